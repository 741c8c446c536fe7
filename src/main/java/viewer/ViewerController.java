/*
 * Overlay of page controls that stays hidden until its inactive area is tapped. A tap fades the
 * active control group in, asks mavViewer for fresh content and schedules a fade-out. Each button
 * press forwards one of the ID_ constants to the registered IOnItemClickListener and restarts that
 * timer, so the controls disappear five seconds after the last interaction.
 */
package viewer;

import admob.AdViewViewer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import animation.FadeAnimation;

import com.bravitra.main.R;

public class ViewerController extends RelativeLayout 
{
	/**
	 * Milliseconds the controls stay visible after the last tap.
	 */
	private static final int DELAY_FADE_OUT_CONTROLLER = 5000;
	
	public static final int ID_PREV_PAGE = 0;
	public static final int ID_NEXT_PAGE = 1;
	public static final int ID_ZOOM_IN = 2;
	public static final int ID_ZOOM_OUT = 3;
	public static final int ID_ORIENTATION = 4;
	
	private IOnItemClickListener 	mhOnItemClickListener;
	private FadeAnimation			mhFadeAnimController;
	
	private AdViewViewer			mavViewer;
	
	/**
	 * Any message starts the fade-out; fadeOutDelayed only posts what 0. Being a field, it runs on
	 * the thread that constructs the view.
	 */
	private Handler mhFadeOutHandler = 
			new Handler() 
			{
				@Override
				public void handleMessage(Message hMsg)
				{
					super.handleMessage(hMsg);
					
					mhFadeAnimController.startFadeOut();
				}
			};
			
	public ViewerController(Context hContext, AttributeSet hAttrSet)
	{
		super(hContext, hAttrSet);
		
		LayoutInflater hInflater = LayoutInflater.from(hContext);
		hInflater.inflate(R.layout.viewer_controller, this);
		
		{
			View vgControllerInactive = findViewById(R.id.mvgControllerInactive);
			vgControllerInactive.setOnClickListener(mhOnClick);
			
			View vgControllerActive = findViewById(R.id.mvgControllerActive);		
			vgControllerActive.findViewById(R.id.mvgPrevPage).setOnClickListener(mhOnClick);
			vgControllerActive.findViewById(R.id.mvgNextPage).setOnClickListener(mhOnClick);
			vgControllerActive.findViewById(R.id.mvgZoomIn).setOnClickListener(mhOnClick);
			vgControllerActive.findViewById(R.id.mvgZoomOut).setOnClickListener(mhOnClick);
			vgControllerActive.findViewById(R.id.mvgOrientation).setOnClickListener(mhOnClick);
			// Starts hidden; fade-in is set up with VISIBLE and fade-out with GONE, matching the
			// shown and hidden states.
			vgControllerActive.setVisibility(View.GONE);
			
			mhFadeAnimController = new FadeAnimation(hContext, vgControllerActive);
			mhFadeAnimController.initFadeInAnim(R.anim.fade_in_bottom_down_top, View.VISIBLE);
			mhFadeAnimController.initFadeOutAnim(R.anim.fade_out_bottom_top_down, View.GONE);			
		}
		
		mavViewer = 
				(AdViewViewer)findViewById(R.id.mavViewer);
	}
	
	public void setOnItemClickListener(IOnItemClickListener hOnItemClickListener)
	{
		mhOnItemClickListener = hOnItemClickListener;
	}
	
	public void show()
	{
		// Calling show while already shown fades in again and restarts the timer rather than
		// adding a second one.
		mhFadeAnimController.startFadeIn();
		
		mavViewer.requestFreshAd();
				
		fadeOutDelayed();
	}
	
	private void fadeOutDelayed()
	{
		// Removing the pending message first keeps one fade-out queued, e.g. taps at 0 s and 3 s
		// fade out at 8 s, not 5 s.
		mhFadeOutHandler.removeMessages(0);
		mhFadeOutHandler.sendEmptyMessageDelayed(0, DELAY_FADE_OUT_CONTROLLER);
	}
	
	private void onItemClick(int iId)
	{
		fadeOutDelayed();
		
		// Without a listener, clicks do nothing beyond extending the timer.
		if (mhOnItemClickListener != null)
			mhOnItemClickListener.onClick(iId);
	}
	
	private final OnClickListener mhOnClick = 
			new OnClickListener() 
	{
		
		@Override
		public void onClick(View hView) 
		{
			switch(hView.getId())
			{
			case R.id.mvgPrevPage:
				onItemClick(ID_PREV_PAGE);
				return;
				
			case R.id.mvgNextPage:
				onItemClick(ID_NEXT_PAGE);
				return;
				
			case R.id.mvgZoomIn:
				onItemClick(ID_ZOOM_IN);
				return;
				
			case R.id.mvgZoomOut:
				onItemClick(ID_ZOOM_OUT);
				return;
			
			case R.id.mvgOrientation:
				onItemClick(ID_ORIENTATION);
				return;
				
			// The inactive area only reveals the controls and sends no id to the listener.
			case R.id.mvgControllerInactive:
				show();
				return;
			}
		}
	};
}
