/*
 * Stand-in for the AdMob SDK's AdManager (an ad service, not rebuilt here): there is no ad
 * service to put into test mode, so the setting changes nothing.
 */
package com.admob.android.ads;

public class AdManager
{
	public static void setInTestMode(boolean testMode)
	{
	}
}
