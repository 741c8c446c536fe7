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
		
		// The label comes from MangaDirectory.ID_ONEMANGA and is shown under this menu's
		// ID_ONEMANGA, so the two ids must stay paired.
		String sOneManga = MangaDirectory.getDisplayname( MangaDirectory.ID_ONEMANGA );
		addMenuItem( sOneManga, R.drawable.icon_om, ID_ONEMANGA );
		
	}

}
