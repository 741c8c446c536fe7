/*
 * Callback receiving the faded view when a fade animation starts.
 */
package animation;

import android.view.View;

public interface IOnFadeStartListener
{
	void onFadeStart(View hView);
}
