/*
 * Downloads images to files, loads bitmaps from URLs or files, and writes bitmaps to files. Every
 * public method is static synchronized, so calls run one at a time on the class lock and share the
 * stream list arrBufferedIn. Both bitmap loaders make up to six attempts. The first attempt
 * decodes through BitmapDrawable, and each later attempt uses BitmapFactory with RGB_565 and a
 * sample size raised by 2 after each failure. Failures are swallowed and reported as a null
 * result, and CloseBufferedInThread limits the first file decode by closing its stream after a
 * delay.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class BitmapHelper {

	private static final String TAG = BitmapHelper.class.getSimpleName();

	private static final int TIME_OUT_CONNECT = 5000;
	private static final int TIME_OUT_READ_BITMAP = 30000;

	private static final int MAX_ATTEMPT_TO_GET_BITMAP = 5;

	/**
	 * Holds each file stream while its decode attempt runs; getImageBitmapFromFile adds it before
	 * decoding, removes it in finally, and closes every entry when asked to cancel earlier
	 * requests.
	 */
	private static ArrayList<BufferedInputStream> arrBufferedIn = new ArrayList<BufferedInputStream>();

	/**
	 * Streams the body at sImageUrl into hFile in 131072-byte chunks and returns hFile, or null
	 * when any step throws. createNewFile() returns false for an existing file, and
	 * FileOutputStream then writes that file from the start.
	 */
	public static synchronized File getImageFileFromWeb(final String sImageUrl,
			final File hFile, final IProgressListener hProgressListener) {
		HttpURLConnection hCon = null;
		BufferedInputStream hBufferedIn = null;
		BufferedOutputStream hBufferedOut = null;
		try {
			final URL hUrl = new URL(sImageUrl);
			hCon = (HttpURLConnection) hUrl.openConnection();
			hCon.setConnectTimeout(TIME_OUT_CONNECT);
			hCon.setReadTimeout(TIME_OUT_READ_BITMAP);
			// Taken from the response headers; it is -1 when the server sends none, and that -1 is
			// passed to the listener as the total.
			final int iImageSize = hCon.getContentLength();
			int iReadedByteCounter = 0;

			final int BUFFER_SIZE = 131072;
			hBufferedIn = new BufferedInputStream(hCon.getInputStream(),
					BUFFER_SIZE);
			hFile.createNewFile();
			hBufferedOut = new BufferedOutputStream(new FileOutputStream(hFile),
					BUFFER_SIZE);

			final byte[] arrBuffer = new byte[BUFFER_SIZE];
			for (int iReadedBytes; (iReadedBytes = hBufferedIn.read(arrBuffer)) != -1;) {
				hBufferedOut.write(arrBuffer, 0, iReadedBytes);

				if (hProgressListener != null) {
					// Running total, so reads of 131072 and then 40000 bytes report 131072 and
					// then 171072.
					iReadedByteCounter += iReadedBytes;
					hProgressListener.onProgress(iReadedByteCounter,
							iImageSize);
				}
			}
			hBufferedOut.flush();
		} catch (Exception e) {
			// A failed download gives null, not a file that is empty or holds part of the image.
			return null;
		} finally {
			// The connection is released first, then both streams are closed, with close errors
			// ignored.
			if (hCon != null) {
				hCon.disconnect();
			}
			if (hBufferedIn != null) {
				try {
					hBufferedIn.close();
				} catch (final IOException e) {
				}
			}
			if (hBufferedOut != null) {
				try {
					hBufferedOut.close();
				} catch (final IOException e) {
				}
			}
		}
		return hFile;
	}

	/**
	 * Tries to load the bitmap several times, decoding with an increasing
	 * sample size after each failed attempt.
	 */
	public static synchronized Bitmap getImageBitmapFromWeb(
			final String sImageUrl) {
		Bitmap hBitmap = null;
		boolean blnOpenStream = false;
		HttpURLConnection hCon = null;
		BufferedInputStream hBufferedIn = null;
		final BitmapFactory.Options hOpts = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel and applies only to the BitmapFactory attempts after
		// the first.
		hOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		hOpts.inJustDecodeBounds = false;
		// Starts at 0 and grows by 2 per failed attempt, so attempts 1 to 5 decode with sample
		// sizes 2, 4, 6, 8 and 10.
		hOpts.inSampleSize = 0;
		// i runs from 0 to MAX_ATTEMPT_TO_GET_BITMAP inclusive, giving up to six attempts, each
		// with a new request.
		for (int i = 0; i <= MAX_ATTEMPT_TO_GET_BITMAP; i++) {
			try {
				final URL hUrl = new URL(sImageUrl);
				final HttpGet hHttpGet = new HttpGet(hUrl.toURI());
				final HttpClient hHttpClient = new DefaultHttpClient();
				final HttpParams hHttpParams = hHttpClient.getParams();
				// Sets a socket read timeout of 5000 ms for this client.
				hHttpParams.setParameter("http.socket.timeout",
						TIME_OUT_CONNECT);
				final HttpResponse hHttpResponse = hHttpClient
						.execute(hHttpGet);
				// BufferedHttpEntity reads the whole response body into memory before decoding
				// starts.
				final BufferedHttpEntity hEntity = new BufferedHttpEntity(
						hHttpResponse.getEntity());
				hBufferedIn = new BufferedInputStream(hEntity.getContent(),
						8 * 1024);
				if (i == 0) {
					final BitmapDrawable hBitmapDrawable = new BitmapDrawable(
							hBufferedIn);
					hBitmap = hBitmapDrawable.getBitmap();
				} else {
					hBitmap = BitmapFactory.decodeStream(hBufferedIn, null,
							hOpts);
				}
				if (hBitmap != null) {
					break;
				}
			} catch (final OutOfMemoryError e) {
				System.gc();
			} catch (final Exception e) {
			} finally {
				// Raised in finally, so the sample size also grows after an exception or
				// OutOfMemoryError.
				if (hBitmap == null) {
					hOpts.inSampleSize += 2;
				}
				if (blnOpenStream) {
					hCon.disconnect();
				}
				if (hBufferedIn != null) {
					try {
						hBufferedIn.close();
					} catch (final IOException e) {
					}
				}
			}
		}
		return hBitmap;
	}

	/**
	 * Tries to load the bitmap several times, decoding with an increasing
	 * sample size after each failed attempt. Optionally closes the streams of
	 * earlier requests first.
	 */
	public static synchronized Bitmap getImageBitmapFromFile(File hFile,
			boolean bCancelPrevRquest) {
		Bitmap hBitmap = null;
		BufferedInputStream hBufferedIn = null;

		// Closes every stream still listed in arrBufferedIn; failures to close are ignored.
		if (bCancelPrevRquest) {
			for (BufferedInputStream hBufferedInPrev : arrBufferedIn) {
				try {
					hBufferedInPrev.close();
				} catch (Exception e) {
				}
			}
		}

		final BitmapFactory.Options hOpts = new BitmapFactory.Options();
		hOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		hOpts.inJustDecodeBounds = false;
		hOpts.inSampleSize = 0;

		for (int i = 0; i <= MAX_ATTEMPT_TO_GET_BITMAP; i++) {
			try {
				// Each attempt reopens hFile because a decode consumes the stream.
				hBufferedIn = new BufferedInputStream(new FileInputStream(
						hFile), 8 * 1024);
				arrBufferedIn.add(hBufferedIn);

				if (i == 0) {
					// A background thread closes the first attempt's stream after 2000 ms, so a
					// decode still reading it loses its input and the loop moves on to the sampled
					// attempts.
					final CloseBufferedInThread hThread = new CloseBufferedInThread(
							hBufferedIn, 2000);
					hThread.start();
					final BitmapDrawable hBitmapDrawable = new BitmapDrawable(
							hBufferedIn);
					hBitmap = hBitmapDrawable.getBitmap();
				} else {
					hBitmap = BitmapFactory.decodeStream(hBufferedIn, null,
							hOpts);
				}
				if (hBitmap != null) {
					break;
				}
			} catch (final OutOfMemoryError e) {
				System.gc();
			} catch (final Exception e) {
			} finally {
				if (hBitmap == null) {
					hOpts.inSampleSize += 2;
				}
				if (hBufferedIn != null) {
					try {
						hBufferedIn.close();
					} catch (final Exception e) {
					}
				}
				// Removed after closing, so the list keeps only the streams of attempts still
				// running.
				arrBufferedIn.remove(hBufferedIn);
			}
		}
		return hBitmap;
	}

	/**
	 * Compresses hBitmap into hFile with the given format and quality, and returns hFile, or null
	 * when compress reports false or writing throws.
	 */
	public static synchronized File getImageFileFromBitmap(
			final Bitmap hBitmap, final File hFile,
			final Bitmap.CompressFormat hFormat, final int iQuality) {
		BufferedOutputStream hBufferedOut = null;
		try {
			hFile.createNewFile();
			final int BUFFER_SIZE = 8 * 1024;
			hBufferedOut = new BufferedOutputStream(new FileOutputStream(hFile),
					BUFFER_SIZE);
			if (!hBitmap.compress(hFormat, iQuality, hBufferedOut)) {
				return null;
			}
			hBufferedOut.flush();
		} catch (final Exception e) {
			// A file that could not be written gives null.
			return null;
		} finally {
			if (hBufferedOut != null) {
				try {
					hBufferedOut.close();
				} catch (final Exception e) {
				}
			}
		}
		return hFile;
	}

	/**
	 * Closes the given stream after the timeout has passed.
	 */
	private static class CloseBufferedInThread extends Thread {

		private final BufferedInputStream mhBufferedIn;
		private final long mlTimeout;

		public CloseBufferedInThread(final BufferedInputStream hBufferedIn,
				final long lTimeout) {
			mhBufferedIn = hBufferedIn;
			mlTimeout = lTimeout;
		}

		/**
		 * Lowers its own priority, waits mlTimeout milliseconds, then closes the stream.
		 * Thread.run() without a target does nothing, and errors from the sleep or the close are
		 * swallowed.
		 */
		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
			try {
				sleep(mlTimeout);
				mhBufferedIn.close();
			} catch (final Exception e) {
			}
		}

	}

}
