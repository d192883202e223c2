/*
 * Runs as an IntentService that downloads missing or unreadable card images in batches, driven by
 * a numeric state carried in each intent's DOWNLOAD_STATE extra. getState combines the requested
 * state with the in-memory state, which is read once from shared preferences. onHandleIntent acts
 * on that state and usually sends itself a DOWNLOAD_NEXT intent, so a download runs as a chain of
 * queued intents handled one at a time. createFileList fills two parallel lists of URLs and target
 * paths, downloadStart works through up to MAX_DOWNLOAD entries per intent, and a DOWNLOAD_FINISH
 * pass rescans and retries a limited number of times. setState persists the state and taboo flag
 * so a later instance resumes from them.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.util.DownloadUtil;

public class CardDownloadService extends IntentService {
    /**
     * The numeric order of these states matters: getState replaces any requested value lower than
     * mNowState with mNowState, so a higher current state overrides lower requests.
     */
    public final static int DOWNLOAD_TABOO = 101;
    public final static int DOWNLOAD_TABOO_END = 102;
    public final static int DOWNLOAD_ALL = 1;
    public final static int DOWNLOAD_NEXT = 2;
    public final static int DOWNLOAD_FINISH = 201;
    public final static int DOWNLOAD_FINISHD = 202;
    public final static int DOWNLOAD_ALL_DELETE = 301;
    public final static int DOWNLOAD_NEW_EXPANTION = 401;

    public final static int DOWNLOAD_INTERRUPT_EXPANTION = 3;
    public final static String DOWNLOAD_EXPANTION_DATA = "download_expantion";
    public final static int DOWNLOAD_EXPANTION_DELETE = 302;
    protected final static int DOWNLOAD_NOSTATE = 0;
    protected final static int DOWNLOAD_CHARENGE = 3;
    // 1回のdownloadStartで行うダウンロード数
    protected final static int MAX_DOWNLOAD = 20;

    // intentのこのサービスに送るパラメータ
    public final static String DOWNLOAD_STATE = "download_state";
    public final static String DOWNLOAD_IS_TABOO = "download_taboo";

    // shared preferenceのパラメータ
    private final static String PICTURE_VERSION = "picture_version";
    private final static String NOW_PICTURE_VERSION = "now_picture_version";

    // 現在の状態と、次の状態
    protected int mNowState;
    protected int mNextState;
    /**
     * Read from preferences together with the state; while true, DOWNLOAD_FINISH does not retry
     * and DOWNLOAD_NEW_EXPANTION switches to DOWNLOAD_TABOO.
     */
    protected boolean mDwonloadTaboo;
    /**
     * Static, so the retry count carries over between service instances in the same process; it is
     * only incremented in this class.
     */
    protected static int mDownloadCharenge;


    // ダウンロードするURLのリスト
    protected LinkedList<String> mUrlList;
    // ダウンロードして保存するファイル名のリスト
    protected LinkedList<String> mFileList;

    private static final String TAG = "CardDownloadService";
    private static final boolean DEBUG = true; // デバグ用フラグ

    public CardDownloadService() {
        super("CardDownloadService");
        UtoolLog.LogI(DEBUG, TAG, "start CardDownloadService");

        // Starting at DOWNLOAD_NOSTATE makes the first getState call load the persisted state and
        // taboo flag.
        mNowState = DOWNLOAD_NOSTATE;
        mNextState = DOWNLOAD_ALL;
        mDwonloadTaboo = false;

        // The two lists stay index-aligned, so entry i of each belongs to the same card, and every
        // add or remove must touch both.
        mUrlList = new LinkedList<String>();
        mFileList = new LinkedList<String>();

        UtoolLog.LogI(DEBUG, TAG, "end   CardDownloadService");
    }

    protected int getState(Intent intent) {
        UtoolLog.LogI(DEBUG, TAG, "start getState");
        int ret = DOWNLOAD_NOSTATE;

        // 起動された時のactionと内部変数を見て、次のstateを決める
        if (intent != null) {
            ret = intent.getIntExtra(DOWNLOAD_STATE, DOWNLOAD_NOSTATE);
        }

        // 初回起動時のみ
        if (mNowState == DOWNLOAD_NOSTATE) {
            // Example: if preferences hold DOWNLOAD_TABOO (101) and an intent asks for
            // DOWNLOAD_ALL (1), the result is 101, so the service stays in the taboo branch until
            // DOWNLOAD_TABOO_END (102) or a higher value arrives.
            mNowState = PreferenceManager.getDefaultSharedPreferences(this).getInt(DOWNLOAD_STATE, DOWNLOAD_NOSTATE);
            mDwonloadTaboo = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(DOWNLOAD_IS_TABOO, false);
        }

        UtoolLog.LogD(DEBUG, TAG, "mNowState=" + mNowState + " newState=" + ret);
        if (ret < mNowState) {
            ret = mNowState;
        }

        UtoolLog.LogI(DEBUG, TAG, "end   getState return=" + ret);
        return ret;
    }

    /**
     * commit writes synchronously, so the state is stored before the handler goes on to queue the
     * next intent.
     */
    protected void setState(int nowState, boolean taboo) {
        SharedPreferences.Editor sharedPreference;
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPreference.putInt(DOWNLOAD_STATE, nowState);
        sharedPreference.putBoolean(DOWNLOAD_IS_TABOO, taboo);
        sharedPreference.commit();
    }

    /**
     * Downloads at most MAX_DOWNLOAD entries from the head of the lists. Returns true once both
     * lists are empty or there is no DownloadManager (nothing more can be done), and false if the
     * batch ends with entries left.
     */
    protected boolean downloadStart() {
        UtoolLog.LogI(DEBUG, TAG, "start downloadStart");

        UtoolLog.LogD(DEBUG, TAG, "url Size=" + mUrlList.size() + " File Size=" + mFileList.size());

        DownloadManager manager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        if (manager == null) {
            return true;
        }

        // A failed download in iterations 0 to 10 stays at the head of the lists and is retried in
        // the next iteration; from iteration 11 on, a failure drops the entry. A batch therefore
        // removes at most MAX_DOWNLOAD entries.
        for (int i = 0; i < MAX_DOWNLOAD; i++) {
            if ((mUrlList.size() == 0) && (mFileList.size() == 0)) {
                return true;
            } else if (DownloadUtil.downloadFile(mUrlList.get(0), mFileList.get(0))) {
                mUrlList.remove(0);
                mFileList.remove(0);
            } else if (i > 10) {
                mUrlList.remove(0);
                mFileList.remove(0);
            }
        }

        return false;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UtoolLog.LogI(DEBUG, TAG, "start onHandleIntent");

        // ダウンロードサポートbuildの場合、ユーザーが登録済みでなければダウンロードを行わない
        boolean next = false;
        if (UToolApplication.isDownloadSupport() && !UToolApplication.canUseApplication()) {
            UtoolLog.LogI(DEBUG, TAG, "application not use");
            UtoolLog.LogI(DEBUG, TAG, "end onHandleIntent");
            return;
        }

        // The URL and file lists exist only in this instance, so each branch that sets next relies
        // on the queued DOWNLOAD_NEXT intent to continue the work.
        int state = getState(intent);
        switch (state) {
            case DOWNLOAD_FINISH:
                // 不足しているファイルが残っている場合、ダウンロードを再開する

                createFileList(null);
                if ((mUrlList.size() == 0) && (mFileList.size() == 0)) {
                    // すべてのファイルがダウンロードされた場合
                    // 次回以降はこのstateだけが呼び出される
                    setState(DOWNLOAD_FINISHD, mDwonloadTaboo);
                } else {
                    // Retries are counted across passes. After DOWNLOAD_CHARENGE (3) failed
                    // rescans, or immediately when taboo is set, mNowState becomes
                    // DOWNLOAD_FINISHD (202). The DOWNLOAD_NEXT (2) sent below is then raised to
                    // 202 by getState and falls to the default branch, which ends the chain.
                    mDownloadCharenge++;
                    if (!mDwonloadTaboo
                            && mDownloadCharenge <= DOWNLOAD_CHARENGE) {
                        // 一定回数までは再チャレンジを行う
                        mNowState = DOWNLOAD_ALL;
                    } else {
                        // 再チャレンジの限界の場合ここで完了とする
                        mNowState = DOWNLOAD_FINISHD;
                    }
                    next = true;
                }
                break;
            case DOWNLOAD_ALL:
                mNowState = DOWNLOAD_ALL;
                // Builds the full list of every card lacking a loadable image; the DOWNLOAD_NEXT
                // sent below starts the first batch.
                createFileList(null);
                next = true;
                break;
            case DOWNLOAD_INTERRUPT_EXPANTION:
                // ダウンロード完了処理中の場合は何もしない
                if (mNowState == DOWNLOAD_FINISH) {
                    break;
                }
                mNowState = DOWNLOAD_ALL;

                // 指定された弾のダウンロードを先に済ませる
                int expantion = -1;
                if (intent != null) {
                    expantion = intent.getIntExtra(DOWNLOAD_EXPANTION_DATA, -1);
                }

                if (expantion >= 0) {
                    CardInfoTable.RegulationList.Regulation regulation;
                    regulation = CardInfoTable.RegulationList.getRegulation(getApplication(), expantion);
                    // createFileList moves files already queued for this regulation to the head of
                    // the lists and appends any new ones, so matching cards already in the queue
                    // download first.
                    createFileList(regulation);
                    next = true;
                } else {
                    UtoolLog.LogE(TAG, "Regulation data is None");
                    return;
                }
                break;
            case DOWNLOAD_TABOO:
                // サービスはこの後タスクが無いので終了する
                // フラグを追加し、次回再開時に何を行うべきかの準備をする
                cancelDownload();
                // next stays false, so no further intent is queued and the persisted
                // DOWNLOAD_TABOO state blocks lower requests until DOWNLOAD_TABOO_END or
                // DOWNLOAD_NEW_EXPANTION arrives.
                mNowState = DOWNLOAD_TABOO;
                setState(DOWNLOAD_TABOO, true);
                break;
            case DOWNLOAD_TABOO_END:
                setState(DOWNLOAD_ALL, false);
                mNowState = DOWNLOAD_ALL;
                next = true;
                break;
            case DOWNLOAD_NEXT:
                // Setting DOWNLOAD_ALL (1) keeps the next DOWNLOAD_NEXT (2) from being raised by
                // getState, so the batch chain continues.
                mNowState = DOWNLOAD_ALL;
                // When downloadStart reports nothing left, a DOWNLOAD_FINISH intent is queued
                // instead of DOWNLOAD_NEXT, which makes createFileList rescan the card table for
                // files still missing.
                if (downloadStart()) {
                    Intent nextIntent = new Intent(intent);
                    nextIntent.putExtra(DOWNLOAD_STATE, DOWNLOAD_FINISH);
                    this.startService(nextIntent);
                } else {
                    // 残りがあれば続けてダウンロードする
                    next = true;
                }
                break;
            case DOWNLOAD_NEW_EXPANTION:
                if (mDwonloadTaboo) {
                    mNowState = DOWNLOAD_TABOO;
                    setState(DOWNLOAD_TABOO, true);
                } else {
                    // ダウンロード状態をDOWNLOAD_ALLに戻し、
                    // 不足しているカードイメージのダウンロードを再開する
                    mNowState = DOWNLOAD_ALL;
                    setState(DOWNLOAD_ALL, false);
                    // Stale images are deleted first. In a fresh instance the lists are empty, so
                    // the following DOWNLOAD_NEXT returns at once and the DOWNLOAD_FINISH pass
                    // rebuilds the list, now including the deleted files.
                    deleteFile();
                    next = true;
                }
                break;
            default:
                break;
        }

        if (next) {
            UtoolLog.LogI(DEBUG, TAG, "send nextIntent");
            Intent nextIntent = new Intent(intent);
            nextIntent.putExtra(DOWNLOAD_STATE, DOWNLOAD_NEXT);
            this.startService(nextIntent);
        }

        UtoolLog.LogD(DEBUG, TAG, "stat=" + state + " mNowState=" + mNowState);
        UtoolLog.LogI(DEBUG, TAG, "end   onHandleIntent");
    }

    /**
     * Has an empty body here; it is protected, so subclasses can override it and run their own
     * step when the DOWNLOAD_TABOO state is entered.
     */
    protected void cancelDownload() {

    }

    // ダウンロードすべきファイルのリストを作成する
    void createFileList(CardInfoTable.RegulationList.Regulation regulation) {
        UtoolLog.LogI(DEBUG, TAG, "start createFileList");

        String query = null;
        // A null regulation means no selection clause, so every card row is scanned; otherwise the
        // regulation's query string is passed as the selection.
        if (regulation != null) {
            query = regulation.query;
        }

        Cursor cursor = null;

        try {
            cursor =
                    this.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI,
                            new String[]{
                                    "card_no",
                                    "url_name"
                            }, query, null, "_id DESC");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.move(-1); // cursor for roop

                while (cursor.moveToNext()) {
                    String target = CardGameInfo.getCardFilePath(cursor.getString(0));
                    File targetFile = new File(target);

                    // 画像として読み込めない場合、ファイルを削除し「.nomedia」が無ければ作成する
                    boolean canLoad = isImage(targetFile) && targetFile.exists();

                    if (!canLoad) {
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }

                        UtoolLog.LogD(DEBUG, TAG, "target = " + target);
                        // The .nomedia file is created in the image folder, with the folder
                        // created first if needed, so the media scanner does not index the card
                        // images there.
                        File nomedia = new File(targetFile.getParent(),
                                ".nomedia");

                        // 画像フォルダをメディアのインデックス対象から除外する
                        if (!nomedia.exists()) {
                            try {
                                new File(targetFile.getParent()).mkdirs();
                                UtoolLog.LogD(DEBUG, TAG, ".media = " + nomedia.getAbsolutePath());
                                nomedia.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 画像として読み込めるファイルが既にある場合はダウンロードしない
                    if (canLoad) {
                        continue;
                    }

                    // A target already queued is moved to the head of both lists, and a new one is
                    // appended to the tail. Example: with [A, B] queued, a scan that finds B and
                    // new C gives [B, A, C].
                    int index = mFileList.indexOf(target);
                    if (index < 0) {
                        mUrlList.add(CardGameInfo.getPictureUri(cursor
                                .getString(1)));
                        mFileList.add(target);
                        continue;
                    } else {
                        mUrlList.remove(index);
                        mFileList.remove(index);
                        mUrlList.add(0, CardGameInfo
                                .getPictureUri(cursor.getString(1)));
                        mFileList.add(0, target);
                        continue;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        UtoolLog.LogI(DEBUG, TAG, "end   createFileList");
        return;
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is used. A missing file
     * returns false without changes, and an existing file with no positive width and height is
     * deleted.
     */
    protected boolean isImage(File file) {
        boolean ret = false;
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            if (opts.outHeight > 0 && opts.outWidth > 0) {
                ret = true;
            } else {
                file.delete();
                ret = false;
            }
        }
        return ret;
    }

    // 画像ファイルの状態をデータベースと比較して、削除する必要が生じたものとsh_prefのバージョンとを比べて、
    // 削除するものが存在すれば削除する
    protected void deleteFile() {
        // 現在のpicture_versionを確認し、自身のnow_picture_version(現在削除が完了しいるバージョン)と差があれば
        // まず削除処理を行う
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref == null) {
            return;
        }

        // Both versions default to 1, so nothing is deleted until the stored picture_version is
        // raised above the recorded now_picture_version.
        int version = pref.getInt(PICTURE_VERSION, 1);
        int now = pref.getInt(NOW_PICTURE_VERSION, 1);
        if (now < version) {
            Cursor cursor = null;
            try {
                cursor =
                        this.getContentResolver().query(CardInfoTable.CardList.CONTENT_URI,
                                new String[]{
                                        "card_no"
                                }, "picture_id > " + now, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.move(-1); // cursor for roop

                    while (cursor.moveToNext()) {
                        String target = CardGameInfo.getCardFilePath(cursor
                                .getString(0));
                        File targetFile = new File(target);
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                    }

                    // The new version is recorded only when the query returned rows; with no rows
                    // the comparison repeats on the next call. Any exception is caught and
                    // ignored, and the version is not updated.
                    pref
                            .edit().putInt(NOW_PICTURE_VERSION,
                            version).commit();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
