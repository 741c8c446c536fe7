/*
 * Shows a manga's details (title, author, artist, genre, summary and an optional cover) with a
 * Read button that opens the chapter screen for that manga and a Back button. One instance is
 * reused: setData refills every field and scrolls to the top, while onStop clears the cover and
 * resets the manga's extra info, so setData is needed again before each showing. Each start
 * requests a fresh ad. The cover is scaled down to the image view's width after layout, keeping
 * its aspect ratio.
 */
package dialog;

import activity.ActivityChapter;

import admob.AdViewDialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravitra.main.R;

import data.Manga;

public class DialogViewSummary extends ABaseDialog
{
    private Context mhContext;

    /**
     * Set by setData; the Read handler builds the chapter screen's bundle from it.
     */
    private Manga mhManga;

    /**
     * Kept so that setButtonReadVisibility can show or hide Read.
     */
    private View mvRead;
    
    private TextView mtvDisplayname;

    private View.OnClickListener mhOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dismissing here runs onStop, which resets the manga's extra info before the bundle
            // below is built.
            dismiss();

            switch (v.getId())
            {
                case R.id.mbtnRead:
                    final Bundle hBundle = ActivityChapter.BundleHandler.getBundle(mhContext, mhManga, false);
                    final Intent hIntent = new Intent(DialogViewSummary.this.mhContext, ActivityChapter.class);
                    hIntent.putExtras(hBundle);
                    mhContext.startActivity(hIntent);
                    break;
                case R.id.mbtnBack:
                    break;
            }
        }
    };

    public DialogViewSummary(final Context pContext)
    {
        super(pContext);

        mhContext = pContext;

        setContentView(R.layout.dialog_view_summary);

        // The back key cannot close the dialog, so one of the two buttons must be pressed.
        setCancelable(false);

        mvRead = findViewById(R.id.mbtnRead);
        mvRead.setOnClickListener(mhOnClick);

        findViewById(R.id.mbtnBack).setOnClickListener(mhOnClick);
        
        // set dialog title
        {
            final ViewStub vsDialogTitle = (ViewStub) findViewById(R.id.mvsDialogTitle);
            final View vInflate = vsDialogTitle.inflate();
            mtvDisplayname = (TextView) vInflate.findViewById(R.id.mtvDialogTitle);
        }

        // fix size
        {
            final Window hWindow = getWindow();
            final WindowManager.LayoutParams hLayoutParams = hWindow.getAttributes();
            hLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            hLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            hWindow.setAttributes(hLayoutParams);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setButtonReadVisibility(final int pVisibility)
    {
        mvRead.setVisibility(pVisibility);
    }

    public void setData(final Manga pManga)
    {
        mhManga = pManga;
        
        // set scroll view position
        {
            ScrollView svRoot = (ScrollView) findViewById(R.id.msvRoot);
            // The dialog is reused, so without this it would keep the previous manga's scroll
            // position.
            svRoot.scrollTo(0, 0);
        }

        // set title
        mtvDisplayname.setText(pManga.sDisplayname);
        
        // set author
        {
            final TextView tvAuthor = (TextView) findViewById(R.id.mtvAuthor);
            // Each null or empty text field shows a dash.
            if (TextUtils.isEmpty(pManga.sExtraInfoAuthor)) {
                tvAuthor.setText("-");
            } else {
                tvAuthor.setText(pManga.sExtraInfoAuthor);
            }
        }

        // set artist
        {
            final TextView tvArtist = (TextView) findViewById(R.id.mtvArtist);
            if (TextUtils.isEmpty(pManga.sExtraInfoArtist)) {
                tvArtist.setText("-");
            } else {
                tvArtist.setText(pManga.sExtraInfoArtist);
            }
        }

        // set genre
        {
            final TextView tvGenre = (TextView) findViewById(R.id.mtvGenre);
            if (TextUtils.isEmpty(pManga.sExtraInfoGenre)) {
                tvGenre.setText("-");
            } else {
                tvGenre.setText(pManga.sExtraInfoGenre);
            }
        }

        // set summary
        {
            final TextView tvSummary = (TextView) findViewById(R.id.mtvSummary);
            if (TextUtils.isEmpty(pManga.sExtraInfoSummary)) {
                tvSummary.setText("-");
            } else {
                tvSummary.setText(pManga.sExtraInfoSummary);
            }
        }
        
        // set cover
        {
            final ImageView ivCover = (ImageView) findViewById(R.id.mivCover);
            
            // A null or recycled bitmap hides the cover and clears the image, since a recycled
            // bitmap cannot be drawn.
            if (pManga.hExtraInfoCoverBitmap == null || pManga.hExtraInfoCoverBitmap.isRecycled()) 
            {
                ivCover.setImageBitmap(null);
                ivCover.setVisibility(View.GONE);
            }
            else
            {
                ivCover.setVisibility(View.VISIBLE);
                
                // Posted so it runs after layout, when ivCover.getWidth returns the measured width
                // instead of zero.
                ivCover.post(new Runnable(){
                
                    @Override
                    public void run()
                    {
                        Bitmap hBitmap = pManga.hExtraInfoCoverBitmap;
                        
                        final int iBitmapWidth = hBitmap.getWidth();
                        if (iBitmapWidth > 0)
                        {
                            final int iViewWidth = ivCover.getWidth();
                            
                            // shrink the cover to the view width, keeping its aspect ratio
                            if (iBitmapWidth > iViewWidth) 
                            {
                                // For example, a 600x900 bitmap in a 300-pixel view gives a factor
                                // of 0.5 and a 300x450 copy; bitmaps no wider than the view are
                                // set unscaled.
                                double dScaleFactor = (double) iViewWidth / iBitmapWidth;
                                
                                int iNewViewHeight = (int) (hBitmap.getHeight() * dScaleFactor) ;
                                // A height that rounds down to zero, which includes a view width
                                // of zero, would make createScaledBitmap throw, so the cover is
                                // left empty instead.
                                if (iNewViewHeight <= 0)
                                {
                                    return;
                                }
                                
                                // Produces a new bitmap; the manga keeps its original.
                                hBitmap = Bitmap.createScaledBitmap(hBitmap, iViewWidth, iNewViewHeight, true);
                            }
                            
                            ivCover.setImageBitmap(hBitmap);
                        }
                    }});
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // request ad
        {
            final AdViewDialog avDialog = (AdViewDialog) findViewById(R.id.mavDialog);

            avDialog.requestFreshAd();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // clear cover
        {
            final ImageView ivCover = (ImageView) findViewById(R.id.mivCover);
            
            // Drops the image view's reference to the cover bitmap once the dialog is hidden.
            ivCover.setImageBitmap(null);
        }

        // clear extra info
        if (mhManga != null) 
        {
            // Resets the manga's extra info once the dialog stops, which is why setData must run
            // again before the next showing.
            mhManga.resetExtraInfo();
        }
    }
}
