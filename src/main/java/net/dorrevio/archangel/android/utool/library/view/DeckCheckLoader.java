/*
 * A background loader that rebuilds the deck history table. It scans the game's deck directory and
 * the external Download folder for files with the game's extension, and reads each one as a deck.
 * It clears the table and inserts one row per deck inside a transaction, which is started,
 * committed and rolled back through special content URIs. The result is always null, and any
 * throwable rolls back the transaction and propagates.
 */
package net.dorrevio.archangel.android.utool.library.view;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.data.DeckTable;

public class DeckCheckLoader extends AsyncTaskLoader<String> {

    private static final boolean DEBUG = true;
    private static final String TAG = "DeckCheckLoader";
    private CardGameControllerFragment mController;
    private String mExtention;

    public DeckCheckLoader(Context context, CardGameControllerFragment controller) {
        super(context);
        UtoolLog.LogI(DEBUG, TAG, "start DeckCheckLoader DeckCheckLoader");
        mController = controller;
        // The dot is added here so that the filter's suffix test matches only a real extension.
        mExtention = "." + CardGameInfo.getExtension();
        UtoolLog.LogI(DEBUG, TAG, "end   DeckCheckLoader DeckCheckLoader");
    }

    @Override
    public String loadInBackground() {
        UtoolLog.LogI(DEBUG,TAG,"start DeckCheckLoader loadInBackground");
        // Without a controller, nothing is scanned and the table is left as it was.
        if (mController == null) {
            return null;
        }
        ArrayList<ContentValues> items = new ArrayList<ContentValues>();
        checkDirectory(CardGameInfo.getDeckPath(), items);
        String path = Environment.getExternalStorageDirectory() + "/Download";
        checkDirectory(path,items);
        {
            try {
                ContentResolver resolver = getContext().getContentResolver();
                {
                    resolver.insert(DeckTable.DECK_HISTORY.CONTENT_URI_START_TRANSACTION,null);
                    // The selection "1" is true for every row in SQL, so all existing history rows
                    // are removed before the new list is inserted.
                    resolver.delete(DeckTable.DECK_HISTORY.CONTENT_URI, "1", null);
                    for(ContentValues item : items){
                        if (item != null) {
                            resolver.insert(DeckTable.DECK_HISTORY.CONTENT_URI, item);
                        }
                    }
                    resolver.insert(DeckTable.DECK_HISTORY.CONTENT_URI_END_COMMIT,null);
                }
            } catch (Throwable th) {
                // After the rollback the throwable is rethrown, so the loader's caller sees the
                // failure.
                getContext().getContentResolver().insert(DeckTable.DECK_HISTORY.CONTENT_URI_END_ROLLBACK, null);
                throw th;
            }
        }
        UtoolLog.LogI(DEBUG,TAG,"end   DeckCheckLoader loadInBackground");
        return null;
    }

    private FilenameFilter mFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // endsWith is case sensitive, so a file whose extension differs only in letter case is
            // skipped.
            if ((filename != null) && (filename.endsWith(mExtention))) {
                return true;
            }
            return false;
        }
    };

    /**
     * dir_pathで指定したディレクトリ内のデッキファイルを読み込み、
     * その情報をitemsに追加する。
     * @param dir_path 検索するディレクトリ
     * @param items     デッキ情報を追加するリスト
     */
    private void checkDirectory(String dir_path,ArrayList<ContentValues> items) {
        File dir = new File(dir_path);
        // A missing directory is created; if listing still fails, the null check below ends the
        // scan of that directory.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles(mFilter);
        if ((files == null) || (files.length == 0)) {
            return;
        } else {
            for (int i = 0; i < files.length; i++) {
                Deck deck = Deck.readDeckFile(getContext(), files[i].getPath(), false, false);
                if (deck != null) {
                    try {
                        ContentValues map = new ContentValues();
                        // Deck info is refreshed before the title, flag and regulation are read
                        // from the deck.
                        deck.updateDeckInfo(getContext(),null);
                        map.put("name",deck.getTitle());
                        map.put("path",deck.getFilePath());
                        map.put("is_deck",(deck.isDeck() ? 1 : 0));
                        map.put("reguration",deck.getRegulation().name);
                        // File.lastModified gives milliseconds since the epoch, or 0 if the file
                        // cannot be read.
                        map.put("last_update",(new File(deck.getFilePath())).lastModified());
                        deck.setDeckDB(map);
                        items.add(map);
                    }catch(Exception er){
                        // 何もしない
                    }
                }
            }
        }
    }
}
