/*
 * start() returns SystemClock.uptimeMillis(), which is milliseconds since boot, not counting deep
 * sleep. stop() accepts an id, a tag and a text, and its body is empty.
 */
package helper;

import android.os.SystemClock;

import java.util.HashMap;

public final class TimerHelper {

	private static HashMap<Long, Long> arrTimer = new HashMap<Long, Long>();
	
	public static synchronized long start() {
		return SystemClock.uptimeMillis();
	}

	public static synchronized void stop( long lId, String sTag, String sText ) {
	}
	
}
