/*
 * Shows the main menu of the card tool: buttons open the deck, regulation, settings and tournament
 * screens. A download button either sends the user to an application update page or runs a
 * two-stage database download through the LoaderManager. The info loader runs a database update
 * check in the background. If that check succeeds and no application update is needed,
 * onLoadFinished shows a progress dialog and restarts the DB loader, which fetches the database,
 * checks that it can be queried and starts the card download service. After each loader finishes,
 * the menu buttons are enabled or disabled from the application's usable state and the download
 * button is made clickable again.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardDownloadService;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.TournamentInfoReceiver;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoDatabaseHelper;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.util.DownloadUtil;

public class SelectActionActivity extends Activity implements
        LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Progress dialog for the DB download stage; shown and dismissed only from runnables posted to
     * mHandler inside onLoadFinished, and cleared to null once dismissed while attached.
     */
    private DatabaceCopyDialog mDialog;

    /**
     * ダウンロードようダイアログのタグ。
     */
    private static final String DOWNLOADING_DIALOG = "downloading_dialog";

    /**
     * Fragment tag for the tournament data download dialog shown from the tournament button.
     */
    private static final String TOURNAMENT_DOWNLOAD_DIALOG = "tournament_download";

    private static final String FIRST_TOURNAMENT = "EULA_TOURNAMENT";

    /**
     * デフォルトロガータグ
     */
    private static final String TAG = "SelectActionActivity";

    /**
     * Passed as the enable flag to each UtoolLog call in this class.
     */
    private static final boolean DEBUG = true;

    /**
     * Loader ids; onCreateLoader maps this one to the update check and the next to the database
     * download, and restartLoader with the same id replaces any earlier loader of that id.
     */
    private static final int LOADER_DOWNLOAD_INFO_FILE = 1;

    private static final int LOADER_DOWNLOAD_DB_FILE = 2;

    /**
     * Created with the activity on the main thread, so runnables posted from onLoadFinished run on
     * the UI thread after that callback returns.
     */
    private Handler mHandler = new Handler();

    /**
     * アクティビティの情報。
     */
    CardGameInfo.SelectActionActivityInfo mInfo;

    /**
     * 最上部にあるバージョン情報ビュー。
     */
    private TextView mTopActivityText;

    /**
     * 上の方にある、アクションボタン。
     */
    private Button mButtonDeck, mButtonSettings, mButtonDownload, mButtonViewList, mButtonTournament;
    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtoolLog.LogI(DEBUG, TAG, "start onCreate");
        super.onCreate(savedInstanceState);
        // The layout comes from per-game activity info, so any button below may be absent; each
        // findViewById result is null-checked before use.
        mInfo = CardGameInfo.getSelectActionActivityInfo();
        setContentView(mInfo.getContentView());

        mButtonViewList = (Button) findViewById(R.id.view_card_button);
        if (mButtonViewList != null) {
            mButtonViewList.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectActionActivity.this,
                            SelectRegulationActivity.class);
                    // Passes MODE_VIEW under the "mode" extra so the regulation screen opens in
                    // that mode.
                    intent.putExtra("mode", SelectRegulationActivity.MODE_VIEW);
                    startActivity(intent);
                }

            });
        }
        mButtonSettings = (Button) findViewById(R.id.settings_button);
        if (mButtonSettings != null) {
            mButtonSettings.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectActionActivity.this,
                            SettingsActivity.class);
                    startActivity(intent);
                }
            });
        }

        mButtonDeck = (Button) findViewById(R.id.makeDeck_button);
        if (mButtonDeck != null) {
            mButtonDeck.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectActionActivity.this,
                            SelectDeckActivity.class);
                    startActivity(intent);
                }
            });
        }
        mButtonTournament = (Button) findViewById(R.id.tournament_button);
        if (mButtonTournament != null) {
            mButtonTournament.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When tournament data needs updating, the download dialog fetches it first
                    // and opens the list itself on new data; otherwise the list opens directly.
                    boolean updataCheck = UToolApplication.isTournamentUpdate();
                    if (updataCheck) {
                        DialogFragment dialog = new TournamentDataDownloadDialog();
                        dialog.show(getFragmentManager(), TOURNAMENT_DOWNLOAD_DIALOG);
                    } else {
                        TournamentListActivity.startActivity(SelectActionActivity.this);
                    }
                }
            });
        }
        mButtonDownload = (Button) findViewById(R.id.download_button);
        if (mButtonDownload != null) {
            // Button setup and the enable/disable pass only run when downloads are supported;
            // otherwise every button keeps its layout default state.
            if(UToolApplication.isDownloadSupport()) {
                setDownloadButton();
                // While the application is not usable, the other four buttons are disabled,
                // leaving the download or update button as the only action.
                if(UToolApplication.canUseApplication()) {
                    if (mButtonDeck != null) {
                        mButtonDeck.setEnabled(true);
                    }
                    if (mButtonSettings != null) {
                        mButtonSettings.setEnabled(true);
                    }
                    if (mButtonTournament != null) {
                        mButtonTournament.setEnabled(true);
                    }
                    if (mButtonViewList != null) {
                        mButtonViewList.setEnabled(true);
                    }
                } else {
                    if (mButtonDeck != null) {
                        mButtonDeck.setEnabled(false);
                    }
                    if (mButtonSettings != null) {
                        mButtonSettings.setEnabled(false);
                    }
                    if (mButtonTournament != null) {
                        mButtonTournament.setEnabled(false);
                    }
                    if (mButtonViewList != null) {
                        mButtonViewList.setEnabled(false);
                    }

                    if (mButtonDownload != null) {
                        setDownloadButton();
                    }
                }
            }
        }

        mTopActivityText = (TextView) findViewById(R.id.action_info_view);
        if (mTopActivityText != null) {
            mTopActivityText.setText(UToolApplication.getVersionInfo());
            // LinkMovementMethod makes any links in the version text respond to taps.
            mTopActivityText.setMovementMethod(LinkMovementMethod.getInstance());
        }

        UtoolLog.LogI(DEBUG, TAG, "end onCreate");
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The download click handler makes the button unclickable to block repeat taps; resuming
        // makes it clickable again in case the activity was left while a load or permission
        // request was pending.
        if(mButtonDownload != null) {
            mButtonDownload.setClickable(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Both permissions must be granted, write at index 0 and read at index 1 in the order
        // requestPermissions used; on grant the update check starts, otherwise the user is told
        // where to grant storage access and the button becomes tappable again.
        if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().restartLoader(LOADER_DOWNLOAD_INFO_FILE, null, this);
        } else {
            Toast.makeText(this, "「設定アプリ→アプリ→UTool→許可」\nでパーミッションの設定をお願いします。", Toast.LENGTH_LONG).show();
            mButtonDownload.setClickable(true);
        }
    }

    /**
     * ダウンロード用ボタンの設定。
     */
    private void setDownloadButton() {
        if(mButtonDownload != null) {
            if(UToolApplication.needApplicationUpdate()){
                // アプリの更新が必要なら、アプリのアップデートを促す。
                mButtonDownload.setText(R.string.update_app);
                mButtonDownload.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the application download URL with whatever app handles ACTION_VIEW
                        // for it.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(UToolApplication.getDownloadApplicationUrl()));
                        startActivity(intent);
                    }
                });
            } else {
                mButtonDownload.setText(R.string.download_db);
                mButtonDownload.setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stays unclickable until onLoadFinished, onResume or a permission refusal
                        // sets it back, so repeated taps cannot start overlapping loads.
                        mButtonDownload.setClickable(false);
                        // Runtime storage permissions only apply from API 23; older versions go
                        // straight to the update check.
                        if(Build.VERSION.SDK_INT >= 23) {
                            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                // With both permissions held, the info loader is restarted so each
                                // tap runs a fresh update check.
                                getLoaderManager().restartLoader(LOADER_DOWNLOAD_INFO_FILE, null,
                                        SelectActionActivity.this);
                            } else if (shouldShowRequestPermissionRationale(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // After an earlier refusal the user is pointed to system settings
                                // instead of being asked again, and the button is re-enabled
                                // because no loader will run.
                                Toast.makeText(SelectActionActivity.this, "「設定アプリ→アプリ→UTool→許可」\nでパーミッションの設定をお願いします。", Toast.LENGTH_LONG).show();
                                mButtonDownload.setClickable(true);
                            } else {
                                // The answer arrives in onRequestPermissionsResult, which reads
                                // the results in this same write-then-read order.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
                            }
                        } else {
                            getLoaderManager().restartLoader(LOADER_DOWNLOAD_INFO_FILE, null,
                                    SelectActionActivity.this);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loader that runs the database update check off the main thread; its Boolean decides in
     * onLoadFinished whether the DB download starts.
     */
    public static class DownloadInfoFileTask  extends AsyncTaskLoader<Boolean> {
        public DownloadInfoFileTask(Context context) {
            super(context);
        }

        @Override
        public Boolean loadInBackground() {
            return UToolApplication.checkDBUpdate();
        }
    }

    /**
     * Loader that downloads the database into the card_info.db path, verifies it can be read, and
     * on success records completion and starts the card download service.
     */
    public static class DownloadDBFileTask  extends AsyncTaskLoader<Boolean> {
        public DownloadDBFileTask(Context context) {
            super(context);
        }

        @Override
        public Boolean loadInBackground() {
            boolean isSuccess = false;
            // Opening and closing the database first makes sure the file exists at the path
            // getDatabasePath returns before the download writes to it.
            SQLiteDatabase db = getContext().openOrCreateDatabase("card_info.db", Context.MODE_PRIVATE, null);
            db.close();
            // The download result alone is not enough: success also requires that the card_list
            // table can be queried afterwards.
            boolean isDownloaded = DownloadUtil.downloadZipFile(getContext(), UToolApplication.getDownloadUrl(),
                    getContext().getDatabasePath("card_info.db").getPath());
            db = null;
            try {
                db = getContext().openOrCreateDatabase("card_info.db",
                        Context.MODE_PRIVATE, null);
                // カード一覧テーブルが読めることを確認する。
                Cursor c = db.query("card_list",
                        new String[] {
                            "_id"
                        }, null, null, null, null, null);
                if(c != null) {
                    c.close();
                }
                // Success needs both a completed download and a readable card_list; for example, a
                // download that returned true but left a file without that table throws from query
                // and yields false.
                isSuccess = isDownloaded;
            } catch (Exception e) {
                // Any failure to open or query the file counts as a failed download.
                isSuccess = false;
            } finally {
                // db stays null if openOrCreateDatabase threw, so only a database that was
                // actually opened is closed.
                if(db != null) {
                    db.close();
                }
            }

            if(isSuccess) {
                // Runs only on success and still on the loader thread: the finish flag is set
                // first, then an insert with null values goes to the card list URI, before the
                // regulation reset and service start.
                UToolApplication.setDBDownloadFinish();
                getContext().getContentResolver().insert(CardInfoTable.CardList.CONTENT_URI, null);
                // ダウンロード管理用テーブルのデータを最新に変更する。
                CardInfoTable.RegulationList.resetRegulationList(getContext());
                // カードダウンロードサービスを開始する。
                Intent i = new Intent(getContext(), CardDownloadService.class);
                // The download_state extra tells the service to run its new-expansion download.
                i.putExtra("download_state", CardDownloadService.DOWNLOAD_NEW_EXPANTION);
                getContext().startService(i);
            }
            return isSuccess;
        }

    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        // An id other than the two loader ids yields null.
        Loader<Boolean> loader = null;
        if(id == LOADER_DOWNLOAD_INFO_FILE) {
            loader = new DownloadInfoFileTask(this);
            // forceLoad starts the background work at once, since these loaders define no
            // onStartLoading that would begin it.
            loader.forceLoad();
        } else if(id == LOADER_DOWNLOAD_DB_FILE) {
            loader = new DownloadDBFileTask(this);
            loader.forceLoad();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean data) {

        // Fragment operations are posted to the handler so they run after this callback returns
        // instead of inside it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mDialog != null) {
                    // Only a dialog that is attached is dismissed and released; one not yet added
                    // stays referenced.
                    if(mDialog.isAdded()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });

        if(loader == null) {
            // Returns early, so button states, clickability and version text below are left as
            // they were.
            Toast.makeText(this, R.string.failed_download_db, Toast.LENGTH_LONG).show();
            return;
        } else {
            // Only the info loader reaches this branch. Its finish chains into the DB download
            // when the check succeeded and does not ask for a newer application.
            boolean isDownloadTask = loader instanceof DownloadDBFileTask;
            // For example, if the check returns true and no app update is needed, the dialog is
            // shown and loader 2 starts; if it returns false, no DB download starts and the
            // failure toast below appears.
            if (!isDownloadTask && data && !UToolApplication.needApplicationUpdate()) {
                // 画面を表示する。
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted after the dismissal runnable above, so on the same handler that
                        // one runs first and the new dialog is shown afterwards.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mDialog = new DatabaceCopyDialog();
                        mDialog.show(getFragmentManager(), DOWNLOADING_DIALOG);
                    }
                });

                // ダウンロード処理を開始する。
                getLoaderManager().restartLoader(LOADER_DOWNLOAD_DB_FILE, null,
                        SelectActionActivity.this);
            }
            // A false result from either loader shows the failure toast, whichever stage failed.
            if (isDownloadTask || loader instanceof DownloadInfoFileTask) {
                if(!data) {
                    Toast.makeText(this, R.string.failed_download_db, Toast.LENGTH_LONG).show();
                }
            }

            // Button states are re-evaluated after each loader finishes. The success toast appears
            // only after a DB download that succeeded.
            if(UToolApplication.canUseApplication()) {
                if (mButtonDeck != null) {
                    mButtonDeck.setEnabled(true);
                }
                if (mButtonSettings != null) {
                    mButtonSettings.setEnabled(true);
                }
                if (mButtonTournament != null) {
                    mButtonTournament.setEnabled(true);
                }
                if (mButtonViewList != null) {
                    mButtonViewList.setEnabled(true);
                }
                if (isDownloadTask && data) {
                    Toast.makeText(this, R.string.success_download_db, Toast.LENGTH_SHORT).show();
                }
            } else {
                // 使えない
                if (mButtonDeck != null) {
                    mButtonDeck.setEnabled(false);
                }
                if (mButtonSettings != null) {
                    mButtonSettings.setEnabled(false);
                }
                if (mButtonTournament != null) {
                    mButtonTournament.setEnabled(false);
                }
                if (mButtonViewList != null) {
                    mButtonViewList.setEnabled(false);
                }
                // Rebuilding the download button lets it switch to the application update action
                // if one is now required.
                if (mButtonDownload != null) {
                    setDownloadButton();
                }
            }
        }
        // Runs for every non-null loader, success or failure, so the download button can be tapped
        // again.
        if(mButtonDownload != null) {
            mButtonDownload.setClickable(true);
        }
        if(mTopActivityText != null) {
            // Refreshed after each load so the header shows the application's current version
            // info.
            mTopActivityText.setText(UToolApplication.getVersionInfo());
        }
    }

    /**
     * Nothing to release; the loaders only hand back a Boolean.
     */
    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
    }

    /**
     * データベースコピー用のフラグメント。
     */
    public static class DatabaceCopyFragment extends Fragment {
        /**
         * 実際のコピー処理実施。
         */
        final Thread mThread = new Thread() {

            @Override
            public void run() {
                // Initializes the database off the main thread; an IOException simply ends the
                // thread.
                UtoolLog.LogI(DEBUG, TAG, "DatabaceCopyFragment Thread start");
                try {
                    CardInfoDatabaseHelper.initializeDataBace(getActivity());
                } catch (IOException e) {
                    // ここで終了。
                }
            }
        };

        /*
         * (非 Javadoc)
         *
         * @see android.app.Fragment#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retained across configuration changes, so onCreate and thus mThread.start run once
            // per fragment instance rather than on each recreation.
            setRetainInstance(true);
            mThread.start();
        }
    }

    /**
     * データベースコピーダイアログ。
     */
    public static class DatabaceCopyDialog extends DialogFragment {

        /*
         * (非 Javadoc)
         *
         * @see
         * android.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Progress dialog for the DB download; the activity dismisses it from onLoadFinished.
            ProgressDialog ret = new ProgressDialog(getActivity());
            ret.setTitle(getResources().getString(R.string.card_list_downloading_title));
            ret.setMessage(getResources().getString(R.string.card_list_downloading_msg));
            return ret;
        }
    }

    /**
     * Dialog that starts the tournament data download and, when notified through the listener,
     * either opens the tournament list or reports failure.
     */
    public static class TournamentDataDownloadDialog extends DialogFragment implements TournamentInfoReceiver.TournamentDownloadListener {
        Dialog mDialog;
        private TournamentInfoReceiver mReceiver;
        /**
         * Public no-argument constructor, which the framework needs to recreate the fragment.
         */
        public TournamentDataDownloadDialog() {

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The listener is registered before onReceive is called, so completion from that call
            // reaches onFinishDownload; onReceive is invoked directly with a null context and
            // intent rather than by a broadcast.
            mReceiver = new TournamentInfoReceiver();
            mReceiver.setTounementDownloadListener(this);
            mReceiver.onReceive(null, null);
            ProgressDialog ret = new ProgressDialog(getActivity());
            ret.setTitle(getResources().getString(R.string.tournament_info_downloading_title));
            ret.setMessage(getResources().getString(R.string.tournament_info_downloading_msg));
            // Kept so onFinishDownload can dismiss it directly.
            mDialog = ret;
            return ret;
        }

        @Override
        public void onFinishDownload(boolean isNewData) {
            // Only a showing dialog is dismissed; mDialog is still null if the callback arrives
            // before onCreateDialog assigns it.
            if(mDialog != null) {
                if(mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
            if(isNewData) {
                // New data opens the list; otherwise a failure toast is shown and the list is not
                // opened.
                TournamentListActivity.startActivity(getActivity());
            } else {
                Toast.makeText(getActivity(), R.string.faild_download, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
