package activity;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's screens: a progress view that covers the screen while work runs, and the
 * inactive state between onPause and onResume.
 */
public abstract class ABaseActivity extends Activity
{
	private View mvProgress;
	private boolean mbInactive = false;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mbInactive = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mbInactive = true;
	}
	
	public boolean isInactive()
	{
		return mbInactive;
	}
	
	protected void setProgressView(View vProgress)
	{
		mvProgress = vProgress;
	}
	
	protected void showProgressView()
	{
		mvProgress.setVisibility(View.VISIBLE);
	}
	
	protected void hideProgressView()
	{
		mvProgress.setVisibility(View.GONE);
	}
	
	/**
	 * A showing progress view means work is running.
	 */
	protected boolean inProgress()
	{
		return mvProgress.getVisibility() == View.VISIBLE;
	}
}
