/*
 * Downloads a fresh tournament database at most once per successful day and installs it. Each
 * broadcast checks the stored last-update day and, if today is later, starts a background task.
 * The task downloads into tournament_tmp.db, passes that name to
 * TournamentInfo.updateTournamentDB, checks that tournament_table can be queried, and copies the
 * file over tournament.db. The optional listener is told the outcome by cancel(), by a
 * cancellation check inside the task, or by onPostExecute. Each of these paths sets mListener to
 * null after calling it, so a later path finds no listener to notify.
 */
package net.dorrevio.archangel.android.utool.library.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.util.DownloadUtil;

public class TournamentInfoReceiver extends BroadcastReceiver {

	private static final String TAG = "TournamentInfoReceiver";
	private static final boolean DEBUG = true;

	/**
	 * Receives true only when the temp database was checked and copied over tournament.db.
	 */
	public static interface TournamentDownloadListener {
		public void onFinishDownload(boolean isSuccess);
	}

	/**
	 * Holds the task from the most recent onReceive; each broadcast replaces it, so cancel()
	 * reaches only that latest task.
	 */
	private TournamentDownloadTask mTask;
	private TournamentDownloadListener mListener;

	
	@Override
	public void onReceive(Context context, Intent intent) {
		// When today is not later than the recorded day, the broadcast does nothing.
		if (UToolApplication.isTournamentUpdate()) {
			mTask = new TournamentDownloadTask();
			mTask.execute();
		}
	}
	
	public void setTounementDownloadListener(TournamentDownloadListener listener){
		mListener = listener;
	}
	
	/**
	 * cancel(false) does not interrupt the running background step. The listener is told false at
	 * once, since a cancelled AsyncTask skips onPostExecute. Clearing mTask makes a second call do
	 * nothing.
	 */
	public void cancel(){
		if ( mTask != null && mTask.isCancelled() == false ){
			mTask.cancel(false);
			if ( mListener != null ){
				mListener.onFinishDownload(false);
			}
			mListener = null;
			mTask = null;
		}
	}

	protected class TournamentDownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... args) {
			File tmp_file = UToolApplication.getDatabaseFile("tournament_tmp.db");
			File org = UToolApplication.getDatabaseFile("tournament.db");

			// The same check is repeated between the download, the import and the copy, so a
			// cancel stops the work at the next step boundary.
			if ( isCancelled() ){
				if ( mListener != null ){
					mListener.onFinishDownload(false);
					mListener = null;
				}
				return false;
			}
			
			// A failed download returns false without calling the listener here; onPostExecute
			// reports it unless the task was cancelled.
			if (!DownloadUtil.downloadZipFile(UToolApplication.getInstance(), CardGameInfo.getTournamentUrl(), tmp_file.getAbsolutePath())) {
				return false;
			}
			
			if ( isCancelled() ){
				if ( mListener != null ){
					mListener.onFinishDownload(false);
					mListener = null;
				}
				return false;
			}
			
			PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
			// The import is given the bare file name, not the absolute path used for the download.
			TournamentInfo.updateTournamentDB("tournament_tmp.db");

			if ( isCancelled() ){
				if ( mListener != null ){
					mListener.onFinishDownload(false);
					mListener = null;
				}
				return false;
			}
			
			boolean successCopy = false;
			// The last day is recorded only when the temp file opens, has tournament_table and is
			// copied whole over tournament.db. A failed check or copy leaves today open for another
			// try.
			if (UToolApplication.canUseDBFile(tmp_file.getAbsolutePath(), "tournament_table") == true
					&& copy(tmp_file, org)) {
				UToolApplication.setTournamentLastDay();
				successCopy = true;
			}

			UtoolLog.LogD(DEBUG, TAG, "tmp=" + tmp_file.getAbsolutePath() + " exist=" + tmp_file.exists() );
			UtoolLog.LogD(DEBUG, TAG, "org=" + org.getAbsolutePath() + " exist=" + org.exists() );

			return successCopy;
		}
		
		/*
		 * ファイルのコピー
		 * Returns true only when every byte of src was written to dst.
		 */
		private boolean copy(File src, File dst) {
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			boolean copied = false;

			try {
				inChannel = new FileInputStream(src).getChannel();
				outChannel = new FileOutputStream(dst).getChannel();
				// Success requires that the channel transfer moved exactly size() bytes, so a
				// short transfer returns false even though dst was partly written.
				copied = inChannel.transferTo(0, inChannel.size(), outChannel) == inChannel.size();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inChannel != null)
						inChannel.close();
				} catch (IOException e) {
				}
				try {
					if (outChannel != null)
						outChannel.close();
				} catch (IOException e) {
					// A failed close of the output channel may leave dst unwritten, so it
					// overrides an earlier success; a failed close of the input is ignored.
					copied = false;
				}
			}
			return copied;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if ( mListener != null ){
				// A null result is treated as failure.
				boolean success = result == null ? false : result;
				mListener.onFinishDownload(success);
				mListener = null;
			}
		}

		/**
		 * Streams the GET response into fileName in 4 KB chunks; any status other than 200 throws
		 * and returns false. It returns true only when Content-Length was known. An unknown length
		 * is -1, so it returns false even after every byte has been written.
		 */
		private boolean downloadFile(String fUrl, String fileName) {
			URL url;
			int fileSize = 0;

			try {
				url = new URL(fUrl);
				
				UtoolLog.LogD(DEBUG, TAG, "filename=" + fileName + " url=" + fUrl);
				
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setAllowUserInteraction(false);
				c.setInstanceFollowRedirects(true);
				c.setRequestMethod("GET");
				c.connect();
				int status = c.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IOException();
				}

				fileSize = c.getContentLength();

				InputStream inputStream = c.getInputStream();
				File outputFile = new File(fileName);
				FileOutputStream fileOutput = new FileOutputStream(outputFile);

				DataInputStream in = new DataInputStream(inputStream);
				DataOutputStream out = new DataOutputStream(
						new BufferedOutputStream(fileOutput));
				byte[] buffer = new byte[1024 * 4];
				int len1 = 0;
				while ((len1 = in.read(buffer)) != -1) {
					out.write(buffer, 0, len1);
				}
				in.close();
				out.close();

				return 0 <= fileSize;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;

		}
	}

}
