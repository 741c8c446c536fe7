package helper;

/**
 * Help to create some log output.
 * 
 */
public class LogHelper {

	/**
	 * Returns a fixed separator line for marking sections of log output.
	 */
	public synchronized static String line() {
		return "---------------------------------------------------------";
	}

}
