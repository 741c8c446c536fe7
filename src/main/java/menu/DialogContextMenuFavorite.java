/*
 * A dialog menu with four actions for a favorite entry. Each action is added with a label, an icon
 * and one of the ID_ constants as its id.
 */
package menu;

import android.content.Context;

import com.bravitra.main.R;

public class DialogContextMenuFavorite extends ABaseDialogMenu {

	public static final int ID_CLEAR_HIGHLIGHT			= 0;
	public static final int ID_REMOVE_FROM_FAVORITES		= 1;
	public static final int ID_VIEW_SUMMARY				= 2;
	public static final int ID_CONTINUE					= 3;

	public DialogContextMenuFavorite(Context context, IOnMenuItemClickListener hOnClick) {
		super(context, hOnClick);
	}

	@Override
	protected void generateMenuItems() {
		// The items are added in a different order from their id values. "Remove from favorites"
		// is added first but has id 1, so the id and the list position of an item do not match.
		addMenuItem( "Remove from favorites"	, R.drawable.favorite_no	, ID_REMOVE_FROM_FAVORITES	);	
		addMenuItem( "Clear highlight"			, R.drawable.clear			, ID_CLEAR_HIGHLIGHT		);
		addMenuItem( "View summary"				, R.drawable.view_summary	, ID_VIEW_SUMMARY			);
		addMenuItem( "Continue"					, R.drawable.continue_read	, ID_CONTINUE				);
	}

}
