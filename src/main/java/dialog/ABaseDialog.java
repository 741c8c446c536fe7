/*
 * Base for the app's dialogs; it removes the standard title bar before any subclass sets its
 * content.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public abstract class ABaseDialog extends Dialog
{

    public ABaseDialog(final Context pContext)
    {
        super(pContext);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
