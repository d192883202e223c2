/*
 * Serves deck data through a ContentProvider: query, insert, update and delete each call
 * initializeUri first, then switch on the matched path and run the SQLite call on deck_history or
 * deck_detail. The import and export paths, and any unmatched URI, do nothing and give null or 0.
 * Inserting on three extra history paths drives a transaction on the shared writable database
 * instead of writing a row. A caller begins one, inserts history rows, then either commits or
 * rolls back. The matcher is static and built once, while the database helper is an instance field
 * set in that same step.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

public class DeckProvider extends ContentProvider {

    /**
     * Passed to every UtoolLog call here as the enable flag, with TAG as the log tag.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "DeckProvider";

    /**
     * Match codes returned by mUriMatcher.match; each is bound to one path in initializeUri, and
     * UriMatcher.NO_MATCH (-1) falls to the default branches.
     */
    private static final int DECK_INFO = 1;
    private static final int DECK_IMPORT = 2;
    private static final int DECK_EXPORT = 3;
    private static final int DECK_UPDATE_HISTORY = 4;
    private static final int DECK_UPDATE_HISTORY_TRANSACTION = 5;
    private static final int DECK_UPDATE_HISTORY_COMMIT = 6;
    private static final int DECK_UPDATE_HISTORY_ROLLBACK = 7;

    private DeckTableDatabaseHelper mHelper;

    /**
     * Static, so one matcher serves all instances; it stays null until the first provider call.
     */
    private static UriMatcher mUriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UtoolLog.LogI(DEBUG, TAG, "start DeckProvider delete");
        int ret = 0;
        // Must run before mHelper is read, because the helper is only created inside
        // initializeUri.
        initializeUri();
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        // DECK_UPDATE_HISTORY and DECK_INFO delete from deck_history and deck_detail using the
        // caller's selection; ret is the row count from SQLiteDatabase.delete, and stays 0 for
        // every other path.
        switch (mUriMatcher.match(uri)) {
            case DECK_UPDATE_HISTORY:
                ret = sqLiteDatabase.delete(DeckTable.DECK_HISTORY.TABLE, selection, selectionArgs);
                break;

            case DECK_INFO:
                ret = sqLiteDatabase.delete(DeckTable.DECK_DETAIL.TABLE, selection, selectionArgs);
                break;

            case DECK_EXPORT:
                break;
            case DECK_IMPORT:
                break;
            default:
                break;
        }

        UtoolLog.LogI(DEBUG, TAG, "end   DeckProvider delete");
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UtoolLog.LogI(DEBUG, TAG, "start DeckProvider insert");
        Uri ret = null;
        initializeUri();
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case DECK_UPDATE_HISTORY:
                // The new row id is dropped, so a history insert returns null, just like the
                // unmatched paths.
                sqLiteDatabase.insert(DeckTable.DECK_HISTORY.TABLE, null, values);
                break;

            case DECK_INFO:
                long id = sqLiteDatabase.insert(DeckTable.DECK_DETAIL.TABLE, null, values);
                ret = ContentUris.withAppendedId(Uri.parse("content://" + DeckTable.DECK_DETAIL.getAuthority() + "/"
                        + DeckTable.DECK_DETAIL.TABLE), id);
                break;

            case DECK_UPDATE_HISTORY_TRANSACTION:
                // Opens a transaction that stays open after this call returns; later history
                // inserts run inside it until a commit or rollback URI is inserted.
                sqLiteDatabase.beginTransaction();
                break;

            case DECK_UPDATE_HISTORY_COMMIT:
                // Marking the transaction successful before endTransaction is what makes its
                // changes commit.
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                break;
            case DECK_UPDATE_HISTORY_ROLLBACK:
                // endTransaction without setTransactionSuccessful rolls back every change made
                // since the matching begin.
                sqLiteDatabase.endTransaction();
                break;

            case DECK_EXPORT:
                break;
            case DECK_IMPORT:
                break;
            default:
                break;
        }

        UtoolLog.LogI(DEBUG, TAG, "end   DeckProvider insert");
        return ret;
    }

    @Override
    public boolean onCreate() {
        // Opens nothing here; matcher and helper setup is deferred to initializeUri on the first
        // data call.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        UtoolLog.LogI(DEBUG, TAG, "start DeckProvider query");
        Cursor ret = null;
        initializeUri();
        // Reads use the readable database; the cursor goes back to the caller, which has to close
        // it.
        SQLiteDatabase sqLiteDatabase = mHelper.getReadableDatabase();
        // Only the history and detail paths build a cursor; the rest leave ret null.
        switch (mUriMatcher.match(uri)) {
            case DECK_UPDATE_HISTORY:
                ret = sqLiteDatabase.query(DeckTable.DECK_HISTORY.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DECK_INFO:
                ret = sqLiteDatabase.query(DeckTable.DECK_DETAIL.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case DECK_IMPORT:
                break;
            case DECK_EXPORT:
                break;

            default:
                break;
        }
        UtoolLog.LogI(DEBUG, TAG, "end   DeckProvider query");
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        UtoolLog.LogI(DEBUG, TAG, "start DeckProvider update");
        int ret = 0;
        initializeUri();
        SQLiteDatabase sqLiteDatabase = mHelper.getWritableDatabase();
        switch (mUriMatcher.match(uri)) {
            case DECK_UPDATE_HISTORY:
                ret = sqLiteDatabase.update(DeckTable.DECK_HISTORY.TABLE, values, selection, selectionArgs);
                break;
            case DECK_INFO:
                // ret is the number of rows SQLiteDatabase.update changed, logged below, and 0 for
                // unmatched paths.
                ret = sqLiteDatabase.update(DeckTable.DECK_DETAIL.TABLE, values, selection, selectionArgs);                break;

            case DECK_EXPORT:
                break;
            case DECK_IMPORT:
                break;
            default:
                break;
        }
        UtoolLog.LogI(DEBUG, TAG, "end   DeckProvider update update = "+ret);
        return ret;
    }

    /**
     * Builds the matcher and the helper together, but only while the static matcher is still null.
     * Every path here is matched under the authority from DeckTable.DECK_DETAIL.getAuthority(),
     * which must equal the authority DeckTable.Initialize puts into the history content URIs.
     */
    private synchronized void initializeUri() {
        if(mUriMatcher != null) {
            return;
        }
        // NO_MATCH makes any URI outside the seven paths below match to -1.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_DETAIL.TABLE, DECK_INFO);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_DETAIL.IMPORT, DECK_IMPORT);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_DETAIL.EXPORT, DECK_EXPORT);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_HISTORY.TABLE, DECK_UPDATE_HISTORY);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_HISTORY.START_TRANSACTION, DECK_UPDATE_HISTORY_TRANSACTION);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_HISTORY.END_COMMIT, DECK_UPDATE_HISTORY_COMMIT);
        mUriMatcher.addURI(DeckTable.DECK_DETAIL.getAuthority(), DeckTable.DECK_HISTORY.END_ROLLBACK, DECK_UPDATE_HISTORY_ROLLBACK);

        // Uses the provider's Context from getContext, available once the provider is attached.
        mHelper = new DeckTableDatabaseHelper(getContext());
    }
}
