/*
 * Confirms removing a manga from favorites. OK reports to a caller-supplied listener as
 * BUTTON_POSITIVE, and Cancel only closes the dialog. The dialog inflates its title from a view
 * stub, sets a fixed message, stretches its window to full width, and requests a fresh ad each
 * time it starts.
 */
package dialog;

import admob.AdViewDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravitra.main.R;

public class DialogRemoveFromFavorites extends ABaseDialog
{
    private final DialogInterface.OnClickListener mhOnDialogClick;
    
    private View.OnClickListener mhOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismissed before the callback, so the listener runs with the dialog already closing.
            dismiss();
            
            switch (v.getId())
            {
            case R.id.mbtnOk:
                // Only OK reaches the listener; Cancel sends no callback.
                mhOnDialogClick.onClick(DialogRemoveFromFavorites.this, DialogInterface.BUTTON_POSITIVE);
                break;
                
            case R.id.mbtnCancel:
                break;
            }
        }
    };
    
    public DialogRemoveFromFavorites(final Context pContext, final DialogInterface.OnClickListener pOnClick)
    {
        super(pContext);
        
        mhOnDialogClick = pOnClick;
        
        setContentView(R.layout.dialog_remove_from_favorites);
        
        // The back key cannot close the dialog, so one of the buttons must be pressed.
        setCancelable(false);

        findViewById(R.id.mbtnOk).setOnClickListener(mhOnClick);
        findViewById(R.id.mbtnCancel).setOnClickListener(mhOnClick);

        // set dialog title
        {
            final ViewStub vsDialogTitle = (ViewStub) findViewById(R.id.mvsDialogTitle);
            // Inflating replaces the stub, so this can happen only once per dialog; the
            // constructor is the one place that does it.
            final View vInflate = vsDialogTitle.inflate();
            final TextView tvTitle = (TextView) vInflate.findViewById(R.id.mtvDialogTitle);

            tvTitle.setText("Remove");
        }
        
        // set dialog message
        {
            final TextView tvMessage = (TextView) findViewById(R.id.mtvDialogMsg);

            tvMessage.setText("This manga will be removed from your favorites.");
        }
        
        // fix size
        {
            // The window spans the full width and takes its height from its content.
            final Window hWindow = getWindow();
            final WindowManager.LayoutParams hLayoutParams = hWindow.getAttributes();
            hLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            hLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            hWindow.setAttributes(hLayoutParams);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // request ad
        {
            // Runs on every start, so each showing requests a new ad.
            final AdViewDialog avDialog = (AdViewDialog) findViewById(R.id.mavDialog);
            
            avDialog.requestFreshAd();
        }
    }
}
