/*
 * Shows a progress dialog while a PageLoader fetches a chapter's chapter list and page URLs on a
 * background thread. Loading starts each time the dialog starts and again on Try again. A Handler
 * on the UI thread receives the finish message and then either dismisses the dialog, when page
 * URLs exist, or shows an error with the retry and cancel buttons.
 */
package dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bravitra.main.R;

import data.Chapter;

import viewer.PageLoader;

public final class DialogLoadChapter extends ABaseDialog
{
    private final PageLoader mhPageLoader;
    
    private View.OnClickListener mhOnClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.mbtnTryAgain:
                    loadPageList();
                    break;
                case R.id.mbtnCancel:
                    dismiss();
                    break;
            }
        }
    };

    public DialogLoadChapter(final Context pContext, final PageLoader pPageLoader)
    {
        super(pContext);
        
        mhPageLoader = pPageLoader;

        setContentView(R.layout.dialog_load_chapter);
        
        findViewById(R.id.mvsDialogTitle).setVisibility(View.VISIBLE);
        
        findViewById(R.id.mbtnTryAgain).setOnClickListener(mhOnClick);
        findViewById(R.id.mbtnCancel).setOnClickListener(mhOnClick);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        loadPageList();
    }

    private void loadPageList()
    {
        final Chapter hChapter = mhPageLoader.getChapter();

        final View vgBtnContainer = findViewById(R.id.mvgBtnContainer);
        // The buttons stay hidden during a load, so a retry cannot start a second thread before
        // this one reports back.
        vgBtnContainer.setVisibility(View.GONE);

        final TextView tvDisplayname = (TextView) findViewById(R.id.mtvDialogTitle);
        tvDisplayname.setText(hChapter.sDisplayname);

        final TextView tvDialogMsg = (TextView) findViewById(R.id.mtvDialogMsg);
        tvDialogMsg.setText("Loading chapter...");

        // Created on the calling UI thread, so handleMessage runs there and may touch views.
        final Handler hHandler = new Handler(){
            @Override
            public void handleMessage(final Message pMsg){
                super.handleMessage(pMsg);

                // A null page URL list is the only failure checked; the chapter list result is not
                // inspected.
                if (mhPageLoader.getPageUrlList() == null)
                {
                    tvDialogMsg.setText("Unable to load chapter");
                    vgBtnContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    dismiss();
                }
            }
        };

        final Thread hThread = new Thread(new Runnable(){

            @Override
            public void run()
            {
                // These blocking loads run off the UI thread, the chapter list first and then the
                // page URLs.
                mhPageLoader.loadChapterList();
                mhPageLoader.loadPageUrlList();

                // The message carries no data; handleMessage reads the result back from the
                // loader.
                hHandler.sendEmptyMessage(0);
            }
        });
        hThread.start();
    }
}
