/*
 * Compile-time switches for debug output, ads, extra directories and URL display in list items,
 * plus a support address.
 */
package helper;

/*
 * Sets all constants.
 */
public final class Constants {

	// Debug
	public final static boolean DEBUG = false;

	public final static boolean ENABLE_AD = true;
	public final static boolean ENABLE_MORE_DIRETORIES = false;
	public final static boolean ENABLE_URL_VIEW_IN_LIST_ITEM = false;

	private final static boolean ENABLE_CRASH_HANDLER = false;
	private final static String EMAIL_SUPPORT = "support@app.example";

}
