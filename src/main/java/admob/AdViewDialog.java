/*
 * Ad view, built in code or with attributes, configured to hide while empty, use request interval
 * 0, and show black text on opaque light grey.
 */
package admob;

import android.content.Context;
import android.util.AttributeSet;

public final class AdViewDialog extends ABaseAdView
{
	public AdViewDialog(Context context)
	{
		super(context);
	}
	
	public AdViewDialog(Context context, AttributeSet hAttrs)
	{
		super(context, hAttrs);
	}

	@Override
	protected void init()
	{
		setGoneWithoutAd(true);		
		setRequestInterval(0);		
		setBackgroundColor(0xFFD8D8D8);
		setTextColor(0xFF000000);
	}
}
