/*
 * Ad view configured to hide while empty, use request interval 0, and show white text on opaque
 * dark grey.
 */
package admob;

import android.content.Context;
import android.util.AttributeSet;

public final class AdViewDefault extends ABaseAdView
{
	public AdViewDefault(Context context, AttributeSet hAttrs)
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
