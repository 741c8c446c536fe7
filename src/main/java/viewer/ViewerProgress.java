/*
 * Loading overlay with a progress bar, a one-based page label and the chapter name. show and hide
 * toggle the whole overlay and turn setProgress on or off. Both reset the bar to progress 0 and
 * max 0, so callers set a maximum with setMax after show.
 */
package viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitra.main.R;

public class ViewerProgress extends RelativeLayout 
{
	private ProgressBar	mpbLoadProgress;
	private TextView	mtvPageIndex;
	private TextView	mtvChapterDisplayname;
	
	private int			miProgress = 0;
	/**
	 * Gates setProgress, so updates that arrive after hide are dropped.
	 */
	private boolean		mbEnableProgress = false;
	
	public ViewerProgress(Context hContext, AttributeSet hAttrSet)
	{
		super(hContext, hAttrSet);
		
		LayoutInflater hInflater = LayoutInflater.from(hContext);
		hInflater.inflate(R.layout.viewer_progress, this);
		
		mpbLoadProgress = (ProgressBar)findViewById(R.id.mpbLoadProgress);
		mpbLoadProgress.setVisibility(View.GONE);
		
		mtvPageIndex = (TextView)findViewById(R.id.mtvPageIndex);
		mtvPageIndex.setVisibility(View.GONE);
		
		mtvChapterDisplayname = (TextView)findViewById(R.id.mtvChapterDisplayname);
		mtvChapterDisplayname.setVisibility(View.GONE);		
	}
	
	public void init(String sChapterDisplayname)
	{
		// Only sets the text; it becomes visible with the next show.
		mtvChapterDisplayname.setText(sChapterDisplayname);
	}
	
	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}
	
	public void show(int iPageIndexCurrent, int iPageIndexMax)
	{		
		mbEnableProgress = true;
		resetProgress();
		
		// Index 0 of 20 pages reads "1 / 20".
		mtvPageIndex.setText((iPageIndexCurrent + 1) + " / " + iPageIndexMax);
		
		setVisibility(View.VISIBLE);
		mpbLoadProgress.setVisibility(View.VISIBLE);
		mtvPageIndex.setVisibility(View.VISIBLE);
		mtvChapterDisplayname.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		mbEnableProgress = false;
		resetProgress();
		
		setVisibility(View.GONE);
		mpbLoadProgress.setVisibility(View.GONE);
		mtvPageIndex.setVisibility(View.GONE);
		mtvChapterDisplayname.setVisibility(View.GONE);
	}
	
	private void resetProgress()
	{
		miProgress = 0;
		mpbLoadProgress.setProgress(miProgress);
		mpbLoadProgress.setMax(0);
	}
	
	public int getMax()
	{
		return mpbLoadProgress.getMax();
	}
	
	public void setMax(int iProgressMax)
	{
		mpbLoadProgress.setMax(iProgressMax);
	}
	
	public void setProgress(int iProgress)
	{
		// Skips a value equal to the last one and ignores all values while disabled.
		if (mbEnableProgress 
				&& miProgress != iProgress)
		{
			miProgress = iProgress;
			mpbLoadProgress.setProgress(miProgress);
		}
	}
}
