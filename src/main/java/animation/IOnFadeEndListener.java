/*
 * Callback receiving the faded view when a fade animation ends.
 */
package animation;

import android.view.View;

public interface IOnFadeEndListener
{
	void onFadeEnd(View hView);
}
