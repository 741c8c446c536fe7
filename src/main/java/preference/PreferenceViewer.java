/*
 * Builds the viewer settings screen in code. The screen has one "Settings" category with a list
 * for reading direction and checkboxes for "images only" and JavaScript. Each preference is saved
 * under its public PREF_KEY_ constant, and the matching DEFAULT_ constant is its initial value, so
 * code can read back the stored values with the same keys and fallbacks.
 */
package preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;

public final class PreferenceViewer extends PreferenceActivity {

	public static final String	PREF_KEY_VIEWER_READING_DIRECTION	= "PREF_KEY_VIEWER_READING_DIRECTION";
	/**
	 * The class-qualified name allows this forward reference to a constant declared further down.
	 * The stored reading-direction value is the key string itself, not a separate code.
	 */
	public static final String	DEFAULT_READING_DIRECTION			= PreferenceViewer.PREF_KEY_VIEWER_RIGHT_TO_LEFT;

	public static final String	PREF_KEY_VIEWER_LOAD_IMAGE_ONLY		= "PREF_KEY_VIEWER_LOAD_IMAGE_ONLY";
	public static final boolean	DEFAULT_LOAD_IMAGE_ONLY				= true;
	
	public static final String	PREF_KEY_VIEWER_ENABLE_JS			= "PREF_KEY_VIEWER_ENABLE_JS";
	public static final boolean	DEFAULT_ENABLE_JS					= false;
	
	public static final String	PREF_KEY_VIEWER_LEFT_TO_RIGHT		= "PREF_KEY_VIEWER_LEFT_TO_RIGHT";
	public static final String	PREF_KEY_VIEWER_RIGHT_TO_LEFT		= "PREF_KEY_VIEWER_RIGHT_TO_LEFT";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		// Window features must be requested before any content is set, so this call comes before
		// init() installs the preference screen.
		requestWindowFeature( Window.FEATURE_NO_TITLE );

		super.onCreate( savedInstanceState );
		
		init();
	}

	private void init() {
		// The hierarchy is built in code instead of from an XML resource.
		PreferenceScreen psRoot = getPreferenceManager().createPreferenceScreen( this );
		setPreferenceScreen( psRoot );

		PreferenceCategory pcSettings = new PreferenceCategory( this );
		pcSettings.setTitle( "Settings" );
		psRoot.addPreference( pcSettings );

		ListPreference lpReadingDirection = new ListPreference( this );
		lpReadingDirection.setKey( PREF_KEY_VIEWER_READING_DIRECTION );
		lpReadingDirection.setTitle( "Reading direction" );
		lpReadingDirection.setSummary( "Choose between 'left to right' and 'right to left'" );
		lpReadingDirection.setDialogTitle( "Reading direction" );
		// The entries and the entry values are parallel arrays. Choosing the label at index 0,
		// "Right to Left", stores PREF_KEY_VIEWER_RIGHT_TO_LEFT.
		lpReadingDirection.setEntries( new CharSequence[] {
				"Right to Left",
				"Left to Right",
		} );
		lpReadingDirection.setEntryValues( new CharSequence[] {
				PREF_KEY_VIEWER_RIGHT_TO_LEFT,
				PREF_KEY_VIEWER_LEFT_TO_RIGHT,
		} );
		// The default applies only while no value is stored under this key.
		lpReadingDirection.setDefaultValue( DEFAULT_READING_DIRECTION );
		pcSettings.addPreference( lpReadingDirection );

		CheckBoxPreference cpImageOnly = new CheckBoxPreference( this );
		cpImageOnly.setKey( PREF_KEY_VIEWER_LOAD_IMAGE_ONLY );
		cpImageOnly.setTitle( "Images only" );
		cpImageOnly.setSummary( "Select to load images only" );
		// With the default true, the checkbox shows as checked until the user changes it.
		cpImageOnly.setDefaultValue( DEFAULT_LOAD_IMAGE_ONLY );		
		pcSettings.addPreference( cpImageOnly );

		CheckBoxPreference cpJS = new CheckBoxPreference( this );
		cpJS.setKey( PREF_KEY_VIEWER_ENABLE_JS );
		cpJS.setTitle( "Javascript" );
		cpJS.setSummary( "Enable/Disable Javascript" );
		// JavaScript starts disabled because DEFAULT_ENABLE_JS is false.
		cpJS.setDefaultValue( DEFAULT_ENABLE_JS );		
		pcSettings.addPreference( cpJS );
	}

}
