package menu;

/**
 * A callback that takes an int menu item id, such as the dialog menus' ID_ constants.
 */
public interface IOnMenuItemClickListener {
	public void onMenuItemClick( final int iItemId );
}
