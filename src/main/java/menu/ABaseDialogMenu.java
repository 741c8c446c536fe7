package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitra.main.R;

import dialog.ABaseDialog;

import java.util.HashMap;

/**
 * A list of items, each with a text and an icon. A click dismisses the menu and reports the item's
 * id to the listener.
 */
public abstract class ABaseDialogMenu extends ABaseDialog {
	private final IOnMenuItemClickListener	mhOnMenuItemClick;
	private final LayoutInflater			mhInflater;
	private final LinearLayout				mvgMenu;
	private final HashMap<Integer, View>	marrMenuItem	= new HashMap<Integer, View>();
	private TextView						mtvTitle;

	public ABaseDialogMenu(Context hContext, IOnMenuItemClickListener hOnClick) {
		super(hContext);

		mhOnMenuItemClick = hOnClick;
		mhInflater = LayoutInflater.from(hContext);

		mvgMenu = new LinearLayout(hContext);
		mvgMenu.setOrientation(LinearLayout.VERTICAL);
		setContentView(mvgMenu);

		generateMenuItems();
	}

	protected abstract void generateMenuItems();

	protected void addMenuItem(String sText, int iIconId, final int iItemId) {
		View vItem = mhInflater.inflate(R.layout.dialog_menu_item, mvgMenu, false);
		((ImageView)vItem.findViewById(R.id.mivMenuItem)).setImageResource(iIconId);
		((TextView)vItem.findViewById(R.id.mtvMenuItem)).setText(sText);
		vItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mhOnMenuItemClick.onMenuItemClick(iItemId);
			}
		});

		mvgMenu.addView(vItem);
		marrMenuItem.put(iItemId, vItem);
	}

	/**
	 * The title view is added above the items on the first call.
	 */
	public void setMenuTitle(String sTitle) {
		if (mtvTitle == null) {
			View vTitle = mhInflater.inflate(R.layout.default_dialog_title_view, mvgMenu, false);
			mtvTitle = (TextView)vTitle.findViewById(R.id.mtvDialogTitle);
			mvgMenu.addView(vTitle, 0);
		}
		mtvTitle.setText(sTitle);
	}

	/**
	 * The item's view, for the caller to show or hide.
	 */
	public View getMenuItem(int iItemId) {
		return marrMenuItem.get(iItemId);
	}
}
