/*
 * Asks the user to confirm opening an external URL, showing the URL as the title and loading an ad
 * each time the dialog is shown. show stores the URL and the OK handler reads it, opening it
 * through an ACTION_VIEW intent; either button dismisses the dialog.
 */
package dialog;

import admob.AdViewDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.bravitra.main.R;

public class DialogExternalLink extends ABaseDialog
{
    private Context mhContext;
    private String msExternalUrl;
    
    private View.OnClickListener mhOnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.mbtnOk:
                final Intent hIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msExternalUrl));
                mhContext.startActivity(hIntent);
                break;
            }

            // Runs for both buttons; after OK, it runs once the intent has been sent.
            dismiss();
        }
    };
    
    public DialogExternalLink(final Context pContext)
    {
        super(pContext);
        
        // Not cancelable, so only the two buttons close the dialog.
        setCancelable(false);
        
        mhContext = pContext;

        setContentView(R.layout.dialog_external_link);

        // Making the title stub visible inflates it, and that is what lets show find the title
        // view.
        findViewById(R.id.mvsDialogTitle).setVisibility(View.VISIBLE);
        
        findViewById(R.id.mbtnOk).setOnClickListener(mhOnClick);
        findViewById(R.id.mbtnCancel).setOnClickListener(mhOnClick);
    }
    
    public void show(String pExternalUrl)
    {
        super.show();

        // set text
        {
            final TextView tvDisplayname = (TextView) findViewById(R.id.mtvDialogTitle);

            tvDisplayname.setText(pExternalUrl);
        }
        
        // load ad
        {
            final AdViewDialog avDialog = (AdViewDialog) findViewById(R.id.mavDialog);
            
            avDialog.requestFreshAd();
        }
        
        // Only the click handler reads the URL, so storing it after the dialog appears is enough.
        msExternalUrl = pExternalUrl;
    }
}
