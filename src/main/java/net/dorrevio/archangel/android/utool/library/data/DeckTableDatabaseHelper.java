/*
 * Opens deck.db at schema version 3 for DeckProvider. It creates deck_detail and deck_history on a
 * fresh database and brings older files up to date in onUpgrade.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeckTableDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 3;

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; card_id and
     * deck_count must be present on every row.
     */
    private static final String TABLE_DECK_DETAIL =
        "CREATE TABLE " + DeckTable.DECK_DETAIL.TABLE + " (" +
        DeckTable.DECK_DETAIL.ID + " INTEGER PRIMARY KEY, " +
        DeckTable.DECK_DETAIL.CARD_ID + " INTEGER NOT NULL, " +
        DeckTable.DECK_DETAIL.DECK_COUNT + " INTEGER NOT NULL, " +
        DeckTable.DECK_DETAIL.DECK_DATA + " TEXT" +
        ");";

    private static final String TABLE_DECK_HISTORY =
        "CREATE TABLE " + DeckTable.DECK_HISTORY.TABLE + " (" +
        DeckTable.DECK_HISTORY.ID + " INTEGER PRIMARY KEY, " +
        DeckTable.DECK_HISTORY.NAME + " TEXT NOT NULL, " +
        DeckTable.DECK_HISTORY.PATH + " TEXT NOT NULL, " +
        DeckTable.DECK_HISTORY.REGURATION + " TEXT NOT NULL, " +
        DeckTable.DECK_HISTORY.LASTUPDATE + " INTEGER, " +
        DeckTable.DECK_HISTORY.IS_DECK + " INTEGER NOT NULL, " +
        DeckTable.DECK_HISTORY.INFO_1 + " TEXT, " +
        DeckTable.DECK_HISTORY.INFO_2 + " TEXT " +
        ");";

    private static final String TABLE_DECK_DELETE_HISTORY =
        "DROP TABLE deck_history";

    public DeckTableDatabaseHelper(Context context) {
        super(context, "deck.db" , null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_DECK_DETAIL);
        db.execSQL(TABLE_DECK_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database only gains deck_history. A version 2 one has it dropped and
        // rebuilt, which deletes every stored history row. Any other old version matches no case
        // and is left as it is.
        switch(oldVersion) {
        case 1:
            db.execSQL(TABLE_DECK_HISTORY);
            break;
        case 2:
            db.execSQL(TABLE_DECK_DELETE_HISTORY);
            db.execSQL(TABLE_DECK_HISTORY);
            break;
        }
    }
}
