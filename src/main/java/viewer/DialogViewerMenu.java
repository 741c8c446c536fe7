/*
 * Bottom-anchored menu dialog that lets the reader move a page selection forward or back, reload
 * the selected page through a listener, or open the preference screen. The caller seeds the
 * selection with setData, which stores the current index and page count and shows them as a
 * one-based label. The next and previous buttons only move the stored index and update the label.
 * Nothing is loaded until reload passes the index to the listener and dismisses the dialog, and
 * getPageIndex returns the selection as it stands.
 */
package viewer;

import activity.ActivityViewer;

import admob.AdViewViewer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravitra.main.R;

import preference.PreferenceViewer;

public class DialogViewerMenu extends Dialog
{
	public static final int ID_RELOAD = 0;
	
	/**
	 * Receives the selected index when reload is pressed; it is called without a null check, so
	 * the constructor argument must be set.
	 */
	private ActivityViewer.ILoadPageRequestListener 	mhLoadPageRequest;
	private AdViewViewer		mavViewer; 
	
	private TextView		mtvPageIndex;
	
	private int				miPageIndexCurrent;
	private int				miPageIndexMax;
	
	public DialogViewerMenu(Context hContext, ActivityViewer.ILoadPageRequestListener hLoadPageRequest)
	{
		super(hContext);
		
		mhLoadPageRequest = hLoadPageRequest;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewer_menu_dialog);
		
		Window hWindow = getWindow();
		WindowManager.LayoutParams hParams = hWindow.getAttributes();
		
		// Full width, content height and bottom gravity make the dialog a strip along the bottom
		// edge; the change applies only once written back with setAttributes.
		hParams.width = WindowManager.LayoutParams.FILL_PARENT;
		hParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		hParams.gravity = Gravity.BOTTOM;
		
		hWindow.setAttributes(hParams);
		
		mtvPageIndex = (TextView)findViewById(R.id.mtvPage);
		
		findViewById(R.id.miBtnPreference).setOnClickListener(mhOnClick);
		findViewById(R.id.miBtnSelectNextPage).setOnClickListener(mhOnClick);
		findViewById(R.id.miBtnSelectPrevPage).setOnClickListener(mhOnClick);
		findViewById(R.id.miBtnReloadPage).setOnClickListener(mhOnClick);
		
		mavViewer = 
				(AdViewViewer)findViewById(R.id.mavViewer);
	}
	
	/**
	 * Call before the buttons are used, since next clamps against miPageIndexMax; with a count of
	 * 0, next never advances.
	 */
	public void setData(int iPageIndexCurrent, int iPageIndexMax)
	{
		miPageIndexCurrent = iPageIndexCurrent;
		miPageIndexMax = iPageIndexMax;
		
		setPageIndex();
	}
	
	private void setPageIndex()
	{
		// Turns the zero-based index into a one-based label, e.g. index 4 of 12 pages reads 5/12.
		mtvPageIndex.setText(
				(miPageIndexCurrent + 1) + "/" + miPageIndexMax
		);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		mavViewer.showDelayed();
	}
	
	private void nextPage()
	{
		// Stops at the last page, so with 12 pages the index never passes 11.
		if (miPageIndexCurrent < miPageIndexMax - 1)
		{
			miPageIndexCurrent++;
			setPageIndex();
		}
	}
	
	private void prevPage()
	{
		if (miPageIndexCurrent > 0)
		{
			miPageIndexCurrent--;
			setPageIndex();
		}		
	}
	
	public int getPageIndex()
	{
		return miPageIndexCurrent;
	}
	
	private final View.OnClickListener mhOnClick = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View hBtn) 
		{
			switch(hBtn.getId())
			{
			case R.id.miBtnSelectNextPage:
				nextPage();
				return;
				
			case R.id.miBtnSelectPrevPage:
				prevPage();
				return;
				
			case R.id.miBtnReloadPage:
				// Loads the index as currently selected, which may differ from the one given to
				// setData, then closes the menu.
				mhLoadPageRequest.load(miPageIndexCurrent);
				DialogViewerMenu.this.dismiss();
				return;
				
			case R.id.miBtnPreference:
			{
				Context hContext = getContext();
				
				// Starts the preference activity from the dialog's own context while the menu
				// stays open.
				Intent hIntent = new Intent(hContext, PreferenceViewer.class);
				hContext.startActivity(hIntent);
				return;
			}
			}
		}
	};	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent hEvent)
	{
		boolean bHandled = true;
		
		int iAction = hEvent.getAction();
		int iKeyCode = hEvent.getKeyCode();
		
		switch(iKeyCode)
		{
		// The menu key is consumed on both press and release and never reaches the default
		// dispatch; the dialog closes only on the release.
		case KeyEvent.KEYCODE_MENU:
		{
			if (iAction == KeyEvent.ACTION_UP)
				dismiss();
			break;
		}
		
		default:
			// All other keys, such as back, get the normal dialog handling.
			bHandled = super.dispatchKeyEvent(hEvent);
			break;
		}
		
		return bHandled;
	}
}
