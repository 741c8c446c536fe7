/*
 * Hosts one ad view inside a frame layout, lets subclasses style it through the abstract init
 * hook, forwards fresh-ad requests at most once per 300,000 ms of uptime, and switches the frame's
 * own visibility from ad results and a randomly delayed reveal. The listener is attached only when
 * the hook enables hide-without-ad, and both the listener and the handler change visibility from
 * queued work rather than inline.
 */
package admob;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.Random;

abstract public class ABaseAdView extends FrameLayout
{
	private static final String TAG = ABaseAdView.class.getSimpleName();

	private static final int ADMOB_NEW_AD_THRESHOLD = 300 * 1000;
	/**
	 * Exclusive upper bound for the random reveal delay in showDelayed.
	 */
	private static final int DELAY_VISIBILITY_MAX = 2000;
	
	private AdView mhAdView;
	/**
	 * Set at construction, so requests made in the first five minutes after building the view are
	 * dropped.
	 */
	private long mlLastRequestedFreshAdTime = -1;
	
	public ABaseAdView(Context hContext)
	{
		super(hContext);
		
		init(hContext);
	}
	
	protected ABaseAdView(Context hContext, AttributeSet hAttrs) 
	{
		super(hContext, hAttrs);
		
		init(hContext);

	}
	
	private void init(Context hContext)
	{
		AdManager.setInTestMode(false);
		
		mhAdView = new AdView(hContext);
		
		// Runs before the check below so the subclass's hide-without-ad setting decides whether
		// the listener is attached; subclass fields are not yet initialized at this point.
		init();

		if (mhAdView.isGoneWithoutAd())
		{
			mhAdView.setListener(mhAdListener);
		}

		mlLastRequestedFreshAdTime = getTime();

		addView(mhAdView);
	}
	
	abstract protected void init();
	
	protected void setGoneWithoutAd(boolean hide)
	{
		mhAdView.setGoneWithoutAd(hide);
	}
	
	protected void setRequestInterval(int requestInterval)
	{
		mhAdView.setRequestInterval(requestInterval);
	}

	@Override
	public void setBackgroundColor(int color)
	{
		mhAdView.setBackgroundColor(color);
	}
	
	protected void setTextColor(int textColor)
	{
		mhAdView.setTextColor(textColor);
	}
	
	public void requestFreshAd()
	{
		long lCurrentTime = getTime();
		
		// Example: built at uptime 10,000, a call at 200,000 is skipped, while one at 320,001 is
		// forwarded and becomes the new reference time.
		if (lCurrentTime-mlLastRequestedFreshAdTime > ADMOB_NEW_AD_THRESHOLD)
		{
			mlLastRequestedFreshAdTime = lCurrentTime;

			mhAdView.requestFreshAd();
		}
	}
	
	private long getTime()
	{
		return SystemClock.uptimeMillis();
	}

	private AdView.AdListener mhAdListener = new AdView.AdListener()
	{
		@Override 
		public void onReceiveAd(AdView adView)
		{
			post(new Runnable()
			{
				public void run()
				{
					setVisibility(View.VISIBLE);
				}
			});
		}
		
		@Override 
		public void onNewAd()
		{
		}
		
		@Override
		public void onFailedToReceiveAd(AdView adView)
		{
			post(new Runnable()
			{
				public void run()
				{
					// A failure after an earlier success keeps the already loaded ad showing.
					if (mhAdView.hasAd() == false)
					{
						setVisibility(View.GONE);
					}
				}
			});
		}
	};
	
	public void showDelayed()
	{
		setVisibility(View.GONE);
		
		Random hRandom = new Random();
		// Delay is 0 to 1999 ms; the handler then requests an ad and reveals the frame only if one
		// is loaded.
		mhVisibilityHandler.sendEmptyMessageDelayed(0, hRandom.nextInt(DELAY_VISIBILITY_MAX));
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view.
	 */
	private Handler mhVisibilityHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
				case 0:
				{
					requestFreshAd();
					
					if (mhAdView.hasAd())
					{
						setVisibility(View.VISIBLE);
					}
				}
				break;
				
				case View.GONE:
				{
					setVisibility(View.GONE);
				}
				break;
				
			}
		}
	};
}
