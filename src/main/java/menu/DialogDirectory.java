package menu;

import android.content.Context;

import com.bravitra.main.R;

import directories.MangaDirectory;

public class DialogDirectory extends ABaseDialogMenu {
	public static final int ID_ONEMANGA				= 0;
	public static final int ID_MANGAHUT				= 1;

	public DialogDirectory(Context context, IOnMenuItemClickListener hOnClick) {
		super(context, hOnClick);
		
		setMenuTitle( "Directories" );
	}

	@Override
	protected void generateMenuItems() {
		
		// The label comes from directory index 0 and is shown under ID_ONEMANGA, so the index and
		// ID must stay paired.
		String sOneManga = MangaDirectory.getDisplayname( 0 );
		addMenuItem( sOneManga, R.drawable.icon_om, ID_ONEMANGA );
		
	}

}
