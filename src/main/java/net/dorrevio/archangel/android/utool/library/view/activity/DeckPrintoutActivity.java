/*
 * Draws the edit deck into a bitmap on a background AsyncTask, either as a deck picture or as a
 * registration sheet over a drawable. The radio group chooses which one. The result is shown in an
 * image view, and the button saves it as a JPEG and then shares it through FileProvider. onResume
 * starts drawing when no bitmap exists, a radio change restarts it, and onPause cancels it.
 * mBitmap and mTask are shared by the listeners, the lifecycle methods and the task: the save
 * button acts only when mBitmap is set, and only a task that was not cancelled stores its result.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.Deck;

public class DeckPrintoutActivity extends Activity {
    /* 定数  */
    private static final String TAG = "DeckPrintoutActivity";

    /**
     * Passed as the log switch to the UtoolLog calls.
     */
    private static final boolean DEBUG = true;

    /** 制御情報  */
    protected CardGameInfo.DeckPrintoutActivityInfo mInfo;

    /**
     * The last finished drawing; null until a task completes and after a radio switch, and while
     * it is null the save button does nothing.
     */
    private Bitmap    mBitmap;
    private ProgressBar  mBar;
    private RadioGroup   mGroup;
    private ImageView    mImage;
    /**
     * The drawing task; onPostExecute of a task that was not cancelled sets it back to null.
     */
    private PictureTask  mTask;

    /**
     * Never changed in this class, so every successful save is followed by the share intent.
     */
    private boolean   mIsShare = true;
    /**
     * Set on a save tap and cleared 2000 ms later, so repeated taps in that window are ignored.
     */
    private boolean   mIsClick = false;
    /**
     * Full path of the last saved file, or empty after a failed save, which skips sharing.
     */
    private String    mFileName;

    /**
     * Replaced in onCreate by a handler on a background thread.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onPause() {

        super.onPause();

        if(mTask != null) {
            // cancel(false) does not interrupt doInBackground; the result is just not stored, and
            // since mBitmap stays null, onResume starts a new drawing.
            mTask.cancel(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        UtoolLog.LogI(DEBUG, TAG, "start onCreate");

        // This thread's looper backs mHandler, which only runs the delayed reset of mIsClick;
        // onDestroy quits it.
        HandlerThread thread = new HandlerThread("createbitmap");
        thread.start();
        mHandler = new Handler(thread.getLooper());

        mInfo = CardGameInfo.getDeckPrintoutActivityInfo();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printout);

        mBar = (ProgressBar)this.findViewById(R.id.waitprogress);
        mGroup = (RadioGroup)this.findViewById(R.id.radio_group);
        mImage = (ImageView)this.findViewById(R.id.ivPicture);

        final Button button = (Button)findViewById(R.id.btnsave_picture);

        mGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new drawing starts once a bitmap exists. A switch made while a task is running
                // cancels it and starts another one for the new selection.
                if(mBitmap != null || mTask != null) {
                    if(mTask != null) {
                        mTask.cancel(false);
                    }
                    if(mBitmap != null) {
                        // The old bitmap is recycled before being dropped; the new task's
                        // onPreExecute, run synchronously by execute, then clears the image view.
                        mBitmap.recycle();
                    }
                    mBitmap = null;

                    mTask = new PictureTask();
                    // true draws the deck picture, false the registration sheet.
                    mTask.execute(mGroup.getCheckedRadioButtonId() != R.id.rbDeckRegistration);
                }
            }
        });

        Toast.makeText(this, "デッキ画像をピンチ操作できるようになりました。", Toast.LENGTH_LONG).show();
        Toast.makeText(this, "デッキを出力するときは、\n「画像を共有する」ボタンを押してください。", Toast.LENGTH_LONG).show();

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (mBitmap != null && ! mIsClick) {
                    mIsClick = true;

                    // The reset runs on the handler thread after 2000 ms.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsClick = false;
                        }
                    }, 2000);

                    Bitmap bm = null;
                    FileOutputStream fOut = null;
                    try {
                        bm = mBitmap;

                        String sddir = CardGameInfo.getDeckPicturePath();
                        File dir = new File(sddir);
                        // The result of mkdirs is ignored; a directory that cannot be created
                        // shows up as an exception when the stream opens, and is caught below.
                        dir.mkdirs();

                        Calendar calendar = Calendar.getInstance();
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from zero, hence month+1 in the format below.
                        int month = calendar.get(Calendar.MONTH);
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int min = calendar.get(Calendar.MINUTE);
                        int sec = calendar.get(Calendar.SECOND);

                        // Produces a yyyyMMdd_HHmmss stamp, so names from different seconds
                        // differ.
                        String time = String.format("%04d%02d%02d_%02d%02d%02d", year, month+1, day, hour, min, sec);

                        // The title follows the current radio choice, which matches the shown
                        // bitmap once the drawing for that choice has finished.
                        boolean isDeckPicture = mGroup.getCheckedRadioButtonId() != R.id.rbDeckRegistration ;
                        String title = isDeckPicture ? "デッキ画像":"デッキ登録用紙";

                        mFileName = sddir + title + time + ".jpg";

                        fOut = new FileOutputStream(new File(sddir, title + time + ".jpg"));

                        // Quality 100; a false return counts as a failed save.
                        boolean isOK = bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        if (!isOK) {
                            mFileName = "";
                            Toast.makeText(DeckPrintoutActivity.this, "ファイルの保存に失敗しました", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(DeckPrintoutActivity.this, "ファイルを保存しました\n"+mFileName, Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        // Any exception while saving clears mFileName, so nothing is shared.
                        mFileName = "";
                        Toast.makeText(DeckPrintoutActivity.this, "ファイルの保存に失敗しました", Toast.LENGTH_LONG).show();
                    } finally {
                        try {
                            if (fOut != null) fOut.close();
                            fOut = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // 保存できたファイルがある場合のみ共有する
                    if (mIsShare && mFileName != null && mFileName.length() > 0) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        File file = new File(mFileName);
                        // The file must lie under a path configured for this provider authority,
                        // or getUriForFile throws.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(DeckPrintoutActivity.this, UToolApplication.getFileProviderString(), file));
                        startActivity(intent);
                    }
                }
            }
        });

        UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Draws only when no bitmap exists, so returning from the share screen keeps the existing
        // image.
        if(mBitmap == null) {
            mTask = new PictureTask();
            mTask.execute(mGroup.getCheckedRadioButtonId() != R.id.rbDeckRegistration);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the drawing thread that onCreate started.
        mHandler.getLooper().quit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A recreated instance closes at once instead of redrawing.
        finish();
    }

    /**
     * Takes one Boolean selecting the mode and returns the drawn bitmap, or null if the sheet
     * drawable could not be decoded.
     */
    class PictureTask extends AsyncTask<Boolean, Bitmap, Bitmap>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mBar.setVisibility(View.VISIBLE);

            mImage.setImageBitmap(null);
        }

        @Override
        protected Bitmap doInBackground(Boolean... isDeckPicture) {
            Bitmap bitmap = null;

            if (isDeckPicture[0]) {
                Deck deck = Deck.getEditDeck();
                // Called before the size queries, which are read only after it.
                deck.startDrawPicture();
                int width = deck.getPictureWidth();
                int height = deck.getPictureHeight();
                // A non-positive width or height from the deck falls back to the default size from
                // mInfo.
                if (width > 0 && height > 0)
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                else
                    bitmap = Bitmap.createBitmap(mInfo.getDeckPictureWidth(), mInfo.getDeckPictureHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                // Draws the edit deck onto the bitmap.
                Deck.getEditDeck().drawDeckPicture(DeckPrintoutActivity.this, canvas);
            }
            else {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // The first decode reads only the drawable's size, so no pixels are allocated.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), mInfo.getPrintBaseDrawable(), opt);
                // Integer division plus one keeps the scale at least 1; for example, a 2000x1500
                // drawable with a 1000x1000 base gives max(2000/1000+1, 1500/1000+1) = max(3, 2) =
                // 3, and an exact 1000 fit still gives 2.
                int scale = Math.max(opt.outWidth / mInfo.getPrintBaseWidth() + 1, opt.outHeight / mInfo.getPrintBaseHeight() + 1);

                UtoolLog.LogD(DEBUG, "deck", "scale="+scale);

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = scale;
                Bitmap bmp = BitmapFactory.decodeResource(getResources(),mInfo.getPrintBaseDrawable(), opt);
                if (bmp != null) {
                    // A mutable copy is needed because Canvas cannot draw on an immutable decoded
                    // bitmap; the decoded original is recycled right after.
                    bitmap = bmp.copy(Bitmap.Config.RGB_565, true);

                    bmp.recycle();
                    bmp = null;

                    Canvas canvas = new Canvas(bitmap);
                    Deck.getEditDeck().drawDeckPaper(DeckPrintoutActivity.this, canvas);
                }
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);

            // A null result leaves mBitmap null, so the bar hides but saving stays disabled.
            if(!isCancelled()) {
                mBar.setVisibility(View.GONE);
                if(result != null) {
                    mBitmap = result;
                    mImage.setImageBitmap(mBitmap);
                }
                mTask = null;	// タスク破棄
            }
        }
    }
}
