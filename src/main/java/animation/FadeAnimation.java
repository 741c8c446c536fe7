/*
 * Loads fade-in and fade-out animations from resource ids for one view and plays them on request.
 * Each init overload replaces the stored animation and attaches a listener that either forwards
 * raw callbacks, reports the start or end to a fade callback along with the view, or sets a given
 * visibility when the animation ends. An init call must come before the matching start call, which
 * otherwise does nothing.
 */
package animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class FadeAnimation
{
	/**
	 * Kept only to load animation resources in the init methods.
	 */
	private Context mhContext;

	private Animation mhFadeInAnim;
	private Animation mhFadeOutAnim;
	
	private View mhView;
	
	public FadeAnimation(Context hContext, View hView)
	{
		mhContext = hContext;
		mhView = hView;
	}

	/**
	 * Returns 0 until initFadeInAnim has loaded an animation.
	 */
	public long getFadeInAnimDuration()
	{
		return (mhFadeInAnim == null ? 0 : mhFadeInAnim.getDuration());
	}
	
	/**
	 * Returns 0 until initFadeOutAnim has loaded an animation.
	 */
	public long getFadeOutAnimDuration()
	{
		return (mhFadeOutAnim == null ? 0 : mhFadeOutAnim.getDuration());
	}
	
	/**
	 * Each overload loads a fresh animation instance, so any listener set by an earlier call is
	 * dropped along with the old one.
	 */
	public void initFadeInAnim(int iAnimId, Animation.AnimationListener hAnimationListener)
	{
		mhFadeInAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeInAnim.setAnimationListener(hAnimationListener);
	}

	/**
	 * Only the start callback is forwarded; repeat and end are ignored.
	 */
	public void initFadeInAnim(int iAnimId, final IOnFadeStartListener hOnFadeStart)
	{
		mhFadeInAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		
		mhFadeInAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				hOnFadeStart.onFadeStart(mhView);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{	
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
	}
	
	/**
	 * Reports the end with the view, so the callback can act once the fade has finished.
	 */
	public void initFadeInAnim(int iAnimId, final IOnFadeEndListener hOnFadeEnd)
	{
		mhFadeInAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeInAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				hOnFadeEnd.onFadeEnd(mhView);
			}
		});
	}
	
	/**
	 * Example: passing View.VISIBLE keeps the view shown after fade-in; the visibility is applied
	 * only once the animation ends.
	 */
	public void initFadeInAnim(int iAnimId, final int iVisibilityAfterAnim)
	{
		mhFadeInAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeInAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mhView.setVisibility(iVisibilityAfterAnim);
			}
		});
	}
	
	public void initFadeOutAnim(int iAnimId, Animation.AnimationListener hAnimationListener)
	{
		mhFadeOutAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeOutAnim.setAnimationListener(hAnimationListener);
	}
	
	/**
	 * Mirrors the fade-in start overload for the fade-out animation.
	 */
	public void initFadeOutAnim(int iAnimId, final IOnFadeStartListener hOnFadeStart)
	{
		mhFadeOutAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		
		mhFadeOutAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				hOnFadeStart.onFadeStart(mhView);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{	
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
	}
	
	public void initFadeOutAnim(int iAnimId, final IOnFadeEndListener hOnFadeEnd)
	{
		mhFadeOutAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeOutAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				hOnFadeEnd.onFadeEnd(mhView);
			}
		});
	}
	
	/**
	 * Example: passing View.GONE hides the view and frees its layout space once the fade-out ends.
	 */
	public void initFadeOutAnim(int iAnimId, final int iVisibilityAfterAnim)
	{
		mhFadeOutAnim = AnimationUtils.loadAnimation(mhContext, iAnimId);
		mhFadeOutAnim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mhView.setVisibility(iVisibilityAfterAnim);
			}
		});
	}
	
	/**
	 * Does nothing if no fade-in animation was loaded.
	 */
	public void startFadeIn()
	{
		if (mhFadeInAnim != null)
		{
			mhView.startAnimation(mhFadeInAnim);
		}
	}
	
	public void startFadeOut()
	{
		if (mhFadeOutAnim != null)
		{		
			mhView.startAnimation(mhFadeOutAnim);
		}
	}
}
