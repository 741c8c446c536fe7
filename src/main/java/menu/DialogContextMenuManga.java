/*
 * A dialog menu with three actions for a manga entry: add to favorites, remove from favorites and
 * view summary. Each is added with a label, an icon and its ID_ constant, and the ids 0 to 2
 * follow the order in which the items are added.
 */
package menu;

import android.content.Context;

import com.bravitra.main.R;

public class DialogContextMenuManga extends ABaseDialogMenu {

	public static final int ID_ADD_TO_FAVORITES			= 0;
	public static final int ID_REMOVE_FROM_FAVORITES	= 1;
	public static final int ID_VIEW_SUMMARY				= 2;

	public DialogContextMenuManga(Context context, IOnMenuItemClickListener hOnClick) {
		super(context, hOnClick);
	}

	@Override
	protected void generateMenuItems() {
		addMenuItem( "Add to favorites"			, R.drawable.favorite_yes	, ID_ADD_TO_FAVORITES	);
		addMenuItem( "Remove from favorites"	, R.drawable.favorite_no	, ID_REMOVE_FROM_FAVORITES	);
		addMenuItem( "View summary"				, R.drawable.view_summary	, ID_VIEW_SUMMARY		);
	}

}
