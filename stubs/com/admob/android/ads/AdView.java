/*
 * Stand-in for the AdMob SDK's AdView (an ad service, not rebuilt here). It never has an ad: each
 * request for a fresh ad fails at once and tells the listener so, and the ad views stay hidden.
 */
package com.admob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout
{
	public interface AdListener
	{
		void onReceiveAd(AdView adView);

		void onNewAd();

		void onFailedToReceiveAd(AdView adView);
	}

	private AdListener mhListener;
	private boolean mbGoneWithoutAd = false;

	public AdView(Context context)
	{
		super(context);
	}

	public void setListener(AdListener listener)
	{
		mhListener = listener;
	}

	public boolean isGoneWithoutAd()
	{
		return mbGoneWithoutAd;
	}

	public void setGoneWithoutAd(boolean goneWithoutAd)
	{
		mbGoneWithoutAd = goneWithoutAd;
	}

	public void setRequestInterval(int requestInterval)
	{
	}

	public void setTextColor(int textColor)
	{
	}

	public boolean hasAd()
	{
		return false;
	}

	public void requestFreshAd()
	{
		if (mhListener != null)
		{
			mhListener.onFailedToReceiveAd(this);
		}
	}
}
