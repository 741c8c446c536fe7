package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This progress view helps to disable all elements under the progress view. It
 * simply consumes all input events and draws a mostly opaque black background.
 * 
 */
public class ProgressView extends FrameLayout {
	public ProgressView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Being clickable makes touches stop here instead of reaching views underneath.
		setClickable(true);
		// An alpha of 0xdd is 221 of 255, about 87% opaque.
		setBackgroundColor(0xdd000000);
	}
}
