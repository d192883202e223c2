/*
 * An Application base class that keeps its single instance and a Handler in static fields, so any
 * code can reach preferences, database paths and subclass settings. Card-data download progress is
 * kept in default SharedPreferences as one of four STATE_ values. checkDBUpdate reads a remote
 * check file and can move the state to NEED_APPLICATION_UPDATE or WAIT_DOWNLOAD.
 * setDBDownloadFinish moves it to NO_DOWNLOAD, and resetDBDownloadFinish moves it back to
 * WAIT_DOWNLOAD. Once per process, initialize re-examines a pending app-update state. The static
 * methods need the constructor to have run first, because they go through mInstance; subclasses
 * supply the URLs, texts, picture ratio and file provider.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;

import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;
import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.util.DownloadUtil;

public abstract class UToolApplication extends Application {

	/**
	 * STATE_NEED_DOWNLOAD is also the value read when nothing has been stored yet.
	 */
	public static final int STATE_NEED_DOWNLOAD = 0;
	public static final int STATE_NEED_APPLICATION_UPDATE = 1;
	public static final int STATE_WAIT_DOWNLOAD = 2;
	public static final int STATE_NO_DOWNLOAD = 3;

	private static final String TAG = "UtoolApplication";
	private static final boolean DEBUG = true;

	private static final String DOWNLOAD_DB_STATE = "download_db_state";
	private static final String MUST_APP_VERSION = "must_app_version";
	private static final String DOWNLOAD_MUST_DB_VERSION = "download_must_db_version";
	private static final String NOW_DB_VERSION = "now_db_version";
	private static final String DOWNLOAD_DB_URL = "download_db_url";
	private static final String TOP_ACTIVITY_TEXT = "top_activity_text";
	private static final String UPDATE_APP_URL = "update_app_url";
	private static final String AUTHOR = "deck_author";
	private static final String TOURNAMENT_DOWNLOAD = "tournament_download";
	private static final String TOURNAMENT_LASTDAY = "tournament_lastday";
	private static final String PICTURE_VERSION = "picture_version";

	private static UToolApplication mInstance;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the
	 * Application.
	 */
	private static Handler mHandler;
	/**
	 * Set before initialize does its work, because initialize calls getDownloadState, which calls
	 * initialize again; the early flag ends that recursion.
	 */
	private static boolean mInitializeFinish = false;
	protected static int mDownloadState = -1;
	
	protected static float mPictureRaito;

	/**
	 * A null runnable is ignored; others run later on the Handler's thread.
	 */
	public static void postRunnable(Runnable runnable) {
		if ( runnable != null ){
			mHandler.post(runnable);
		}
	}

	public static UToolApplication getInstance() {
		return mInstance;
	}

	public UToolApplication() {
		mInstance = this;
		mHandler = new Handler();
	}

	/**
	 * Only a stored NEED_APPLICATION_UPDATE is acted on. If the installed versionCode has reached
	 * the required app version, for example 121 against a required 120, the state becomes
	 * NEED_DOWNLOAD and the DB version becomes 0, forcing a full card-data download. Otherwise the
	 * same values are written back. A missing required version reads as 9999, so the update state
	 * stays unless versionCode is at least 9999. Any exception leaves the preferences untouched.
	 */
	protected static void initialize() {
		if (mInitializeFinish) {
			return;
		}
		mInitializeFinish = true;

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		int nowState = getDownloadState();
		if (nowState == UToolApplication.STATE_NEED_APPLICATION_UPDATE) {
			try {
				PackageInfo packageInfo = mInstance.getPackageManager()
						.getPackageInfo(mInstance.getPackageName(),
								PackageManager.GET_ACTIVITIES);
				int mustAppVersion = preferences.getInt(MUST_APP_VERSION, 9999);
				int dbVersion = preferences.getInt(NOW_DB_VERSION, 0);
				if (packageInfo.versionCode >= mustAppVersion) {
					nowState = STATE_NEED_DOWNLOAD;
					dbVersion = 0;
				}

				Editor editor = preferences.edit();
				editor.putInt(DOWNLOAD_DB_STATE, nowState);
				editor.putInt(NOW_DB_VERSION, dbVersion);
				editor.commit();
			} catch (Exception e) {
			}
		}
	}

	protected static int getDownloadState() {
		initialize();

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		int nowState = preferences.getInt(DOWNLOAD_DB_STATE,
				STATE_NEED_DOWNLOAD);

		UtoolLog.LogD(DEBUG, TAG, "nowState = " + nowState);

		return nowState;
	}

	/**
	 * Returns true for STATE_NO_DOWNLOAD and for any stored value outside the three blocking
	 * states.
	 */
	public static boolean canUseApplication() {
		int state = getDownloadState();

		boolean needDownload = (STATE_NEED_DOWNLOAD == state);
		boolean needUpdate = (STATE_NEED_APPLICATION_UPDATE == state);
		boolean waitDownload = (STATE_WAIT_DOWNLOAD == state);

		boolean result = (needDownload || needUpdate || waitDownload);

		return !result;
	}

	public static boolean isWaitDBDownload() {
		int state = getDownloadState();
		boolean waitDownload = (STATE_WAIT_DOWNLOAD == state);

		return waitDownload;

	}

	public static boolean needApplicationUpdate() {
		int state = getDownloadState();
		boolean needUpdate = (STATE_NEED_APPLICATION_UPDATE == state);

		return needUpdate;
	}

	public static String getDownloadApplicationUrl() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		String url = preferences.getString(UPDATE_APP_URL,
				"https://support.example/utool");

		return url;
	}

	public abstract String getCheckFileUrl();

	/**
	 * The check file is read as six lines: required app version, required DB version, DB URL, app
	 * URL, top text and picture version. A missing or non-numeric integer line throws, so the
	 * catch deletes the cache and returns false before anything is committed. The app-version test
	 * takes priority. For example, versionCode 10 against a required 12 gives
	 * NEED_APPLICATION_UPDATE. With versionCode 12, a stored DB version of 3 and a required 4, the
	 * state becomes WAIT_DOWNLOAD. If neither test applies, the current state is kept.
	 */
	public static boolean checkDBUpdate() {
		File cacheFile = new File(mInstance.getFilesDir().getPath() + "/utool_cache");
		boolean isSuccess = false;
		BufferedReader bufferedReader = null;
		try {
			// Removing the old cache first means the exists check after the download refers only
			// to a file written by this call.
			if (cacheFile.exists())
				cacheFile.delete();

			if ( DownloadUtil.downloadFile(mInstance.getCheckFileUrl(), cacheFile.getPath(), true) ) {
				if (cacheFile.exists()) {
					FileReader fileReader = new FileReader(cacheFile);
					bufferedReader = new BufferedReader(
							fileReader);

					int mustAppVersion = Integer.parseInt(bufferedReader
							.readLine());
					int mustDbVersion = Integer.parseInt(bufferedReader
							.readLine());
					String dbUrl = bufferedReader.readLine();
					String appUrl = bufferedReader.readLine();
					String topText = bufferedReader.readLine();
					int pictureVersion = Integer.parseInt(bufferedReader.readLine());

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(mInstance);
					int nowState = getDownloadState();
					int nowDBVersion = preferences.getInt(NOW_DB_VERSION, 0);
					PackageInfo packageInfo = mInstance.getPackageManager()
							.getPackageInfo(mInstance.getPackageName(),
									PackageManager.GET_ACTIVITIES);

					if (packageInfo.versionCode < mustAppVersion)
						nowState = UToolApplication.STATE_NEED_APPLICATION_UPDATE;
					else if (nowDBVersion < mustDbVersion) {
						nowState = UToolApplication.STATE_WAIT_DOWNLOAD;
					}

					Editor editor = preferences.edit();
					editor.putInt(DOWNLOAD_DB_STATE, nowState);
					editor.putInt(MUST_APP_VERSION, mustAppVersion);
					editor.putInt(DOWNLOAD_MUST_DB_VERSION, mustDbVersion);
					editor.putString(DOWNLOAD_DB_URL, dbUrl);
					editor.putString(UPDATE_APP_URL, appUrl);
					editor.putString(TOP_ACTIVITY_TEXT, topText);
					editor.putInt(PICTURE_VERSION, pictureVersion);
					editor.commit();

					isSuccess = true;
				}
			}
		} catch (Exception e) {
			if ( cacheFile.exists() ) {
				cacheFile.delete();
			}
		} finally {
			try {
				if (bufferedReader != null)
					bufferedReader.close();
			} catch (IOException e) {
			}
		}

		return isSuccess;
	}

	public static String getAuthor() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		String author = preferences.getString(AUTHOR, "ななしさん");
		
		return author;
	}

	/**
	 * Builds HTML by state. Apps without download support get only the subclass text. The
	 * update-required and download-needed states get fixed Japanese notices followed by a contact
	 * and disclaimer footer. STATE_NO_DOWNLOAD gets the stored top text, the version string and
	 * the same footer. Any other state yields empty HTML.
	 */
	public static CharSequence getVersionInfo() {
		String versionInfo = "";

		int nowState = getDownloadState();
		if (isDownloadSupport() == false) {
			versionInfo = mInstance.getVersionInfoString();
		} else if (nowState == STATE_NEED_APPLICATION_UPDATE) {
			versionInfo = "<font color=\"red\">"
					+ "現在利用しているバージョンは最新のカードデータには対応していません。<br />"
					+ "アプリケーションをアップデートして下さい<br />"
					+ "</font>";
			versionInfo += ("<br/><br/><br/>要望や不具合を発見された方はhttps://support.example/utool まで連絡をお願いいたします。"
					+ "<br /><br/>本ツールを利用したことによるいかなる障害についても、作者はその責を負いませんのでご注意ください。");
		} else if (nowState == STATE_NEED_DOWNLOAD
				|| nowState == STATE_WAIT_DOWNLOAD) {
			versionInfo = "アプリケーションで利用するカードデータをダウンロードする必要があります。<br />";
			versionInfo += ("<font color=\"red\">"
					+ "カードデータダウンロードボタンを押して、カードデータをダウンロードして下さい。</font>"
					+ "<br /><font color=\"blue\">"
					+ "カードデータのダウンロードは、約10MB前後の通信が必要です。<br />"
					+ "初回ダウンロード時はカード画像をキャッシュするため、1ギガ以上のファイルをダウンロードします。（過去にキャッシュした画像ファイルが存在するなら、重複DLは行いません。）<br />"
					+ "初回ダウンロード時はWI-FIを用いた通信を推奨致します。<br />"
					+ "</font>");

			versionInfo += ("<br/><br/><br/>要望や不具合を発見された方はhttps://support.example/utool まで連絡をお願いいたします。"
					+ "<br /><br/>本ツールを利用したことによるいかなる障害についても、作者はその責を負いませんのでご注意ください。");
		} else {
			if (nowState == STATE_NO_DOWNLOAD) {
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(mInstance);
				String topText = preferences.getString(TOP_ACTIVITY_TEXT, "");
				versionInfo = topText;
				versionInfo += "<br /><br />" + mInstance.getVersionInfoString();
				versionInfo += ("<br/><br/><br/>要望や不具合を発見された方はhttps://support.example/utool まで連絡をお願いいたします。"
						+ "<br /><br/>本ツールを利用したことによるいかなる障害についても、作者はその責を負いませんのでご注意ください。");
			}
		}

		return Html.fromHtml(versionInfo);
	}

	protected abstract String getVersionInfoString();

	public static boolean isDownloadSupport() {
		return mInstance.isDownloadSupportTCG();
	}

	protected abstract boolean isDownloadSupportTCG();

	public static String getDownloadUrl() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		String dbUrl = preferences.getString(DOWNLOAD_DB_URL, "");

		return dbUrl;
	}

	/**
	 * Copying the required DB version into the current one means a later checkDBUpdate with the
	 * same required version no longer returns WAIT_DOWNLOAD.
	 */
	public static void setDBDownloadFinish() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		int mustVersion = preferences.getInt(DOWNLOAD_MUST_DB_VERSION, 0);

		Editor editor = preferences.edit();
		editor.putInt(DOWNLOAD_DB_STATE, STATE_NO_DOWNLOAD);
		editor.putInt(NOW_DB_VERSION, mustVersion);
		editor.commit();
	}

	/**
	 * Setting the DB version to 0 makes any positive required DB version trigger WAIT_DOWNLOAD
	 * again on the next check.
	 */
	public static void resetDBDownloadFinish() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);

		Editor editor = preferences.edit();
		editor.putInt(DOWNLOAD_DB_STATE, STATE_WAIT_DOWNLOAD);
		editor.putInt(NOW_DB_VERSION, 0);
		editor.commit();
	}
	
	public static boolean getTournamentDownload(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		boolean enable = preferences.getBoolean(TOURNAMENT_DOWNLOAD, false);
		
		return enable;
	}
	
	public static void setTournamentDownload(boolean enable){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		preferences.edit().putBoolean(TOURNAMENT_DOWNLOAD, enable).commit();
	}
	
	/**
	 * The two days are compared as strings, so the result follows date order only as far as
	 * getDayString yields fixed-width fields. With nothing stored, "0000/00/00" is the day
	 * compared against.
	 */
	public static boolean isTournamentUpdate(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		String lastday = preferences.getString(TOURNAMENT_LASTDAY, "0000/00/00");
		String today = getTodayString();
		boolean update = (today.compareTo(lastday) > 0);
		
		return update;
	}
	
	private static String getTodayString(){
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so March gives 2 + 1 = 3.
		String today = TournamentInfo.getDayString(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		
		return today;
	}
	
	public static void setTournamentLastDay(){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mInstance);
		String today = getTodayString();
		
		preferences.edit().putString(TOURNAMENT_LASTDAY, today).commit();
	}
	
	/**
	 * Opens the file through SimpleHelper and queries every row of tableName. getCount forces the
	 * query to actually run, so a missing table surfaces as an exception. Any exception returns
	 * false, and the finally block still closes the cursor and database.
	 */
	public static boolean canUseDBFile(String path, String tableName) {
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			SimpleHelper mhelper = new SimpleHelper(mInstance, path);
			// データベースからのデータ取り出し
			db = mhelper.getReadableDatabase();

			c = db.query(tableName, null, null, null, null, null, null);
			if (c != null) {
				c.getCount();
			}
			mhelper.getReadableDatabase().close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return true;
	}
	
	protected abstract float getDefaultPictureRaito();
	
	public static float getPictureRaito(){
		return mInstance.getDefaultPictureRaito();
	}

	public abstract int getImageVersion();
	
	/**
	 * Resolves the name inside the app's databases directory; the file does not need to exist.
	 */
	public static File getDatabaseFile(String filename){
		return mInstance.getDatabasePath(filename);
	}

	public static String getFileProviderString(){
		return mInstance.getFileProvider();
	}
	
	public abstract String getFileProvider();
}
