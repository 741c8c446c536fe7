/*
 * Receives running byte counts and the expected total during downloads.
 */
package helper;

public interface IProgressListener {

	public abstract void onProgress(final int iReadBytes, final int iTotalBytes);
}
