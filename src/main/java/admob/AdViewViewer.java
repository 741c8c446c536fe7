/*
 * Ad view built with attributes, set to hide while empty, use request interval 0, and show white
 * text on opaque dark grey.
 */
package admob;

import android.content.Context;
import android.util.AttributeSet;

public final class AdViewViewer extends ABaseAdView
{
	public AdViewViewer(Context context, AttributeSet hAttrs) 
	{
		super(context, hAttrs);
	}
	
	@Override 
	protected void init()
	{
		setGoneWithoutAd(true);
		setRequestInterval(0);
		setBackgroundColor(0xFF333333);
		setTextColor(0xFFFFFFFF);
	}
}
