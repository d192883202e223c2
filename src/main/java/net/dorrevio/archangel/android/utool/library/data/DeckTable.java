/*
 * Holds the table names, column names, extra path segments and content URIs shared by the deck
 * provider, its database helper and the code that reads deck history. DECK_HISTORY's content URIs
 * start null and are only set when Initialize runs. DECK_DETAIL resolves its authority lazily from
 * CardGameInfo.getDeckProvider(), and the provider matches under that same authority, so both must
 * agree.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.net.Uri;

import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;

public class DeckTable {
    public static final String AUTHORITY = "net.dorrevio.archangel.android.utool.library.data.deck";

    // デッキ履歴用テーブルDB情報
    public static class DECK_HISTORY {
        public static final String TABLE = "deck_history";

        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String PATH = "path";
        public static final String REGURATION = "reguration";
        public static final String LASTUPDATE = "last_update";
        public static final String IS_DECK = "is_deck";
        public static final String INFO_1 = "info_1";
        public static final String INFO_2 = "info_2";

        /**
         * Path segments that DeckProvider maps to begin, commit and rollback of a transaction when
         * inserted into; they name no table.
         */
        public static final String START_TRANSACTION = "deck_history_transaction";
        public static final String END_COMMIT = "deck_history_commit";
        public static final String END_ROLLBACK = "deck_history_rollback";

        /**
         * Column positions inside FULL_SELECTION, so a cursor queried with that projection is read
         * by these indexes: SELECTION_IS_DECK is 0 + 7 = 7, and FULL_SELECTION[7] is IS_DECK. This
         * order differs from the CREATE TABLE column order, which does not matter because a
         * projection names its columns.
         */
        public static final int SELECTION_ID = 0;
        public static final int SELECTION_NAME = (SELECTION_ID + 1);
        public static final int SELECTION_PATH = (SELECTION_ID + 2);
        public static final int SELECTION_REGURATION = (SELECTION_ID + 3);
        public static final int SELECTION_LASTUPDATE = (SELECTION_ID + 4);
        public static final int SELECTION_INFO_1 = (SELECTION_ID + 5);
        public static final int SELECTION_INFO_2 = (SELECTION_ID + 6);
        public static final int SELECTION_IS_DECK = (SELECTION_ID + 7);


        /**
         * Must stay in step with the SELECTION_ constants above; moving an entry shifts the index
         * every reader relies on.
         */
        public static final String[] FULL_SELECTION = {
                                                         ID,
                                                         NAME,
                                                         PATH,
                                                         REGURATION,
                                                         LASTUPDATE,
                                                         INFO_1,
                                                         INFO_2,
                                                         IS_DECK
                                                        };


        /**
         * Null until Initialize runs, so none of these four may be read before that.
         */
        public static Uri CONTENT_URI = null;
        public static Uri CONTENT_URI_START_TRANSACTION = null;
        public static Uri CONTENT_URI_END_COMMIT = null;
        public static Uri CONTENT_URI_END_ROLLBACK = null;

        /**
         * Holds one history row plus display fields; picture and picture_res have no column in
         * deck_history.
         */
        public static class DeckHistoryInfo {
            public long id;
            public String name;
            public String fullPath;
            public String reguration;
            public long lastUpdate;
            public String info1;
            public String info2;
            public String picture;
            public int picture_res;
            public boolean isDeck;
        }
    }

    // デッキ詳細用テーブルDB情報
    public static class DECK_DETAIL {
        public static final String TABLE = "deck_detail";

        public static final String ID = "_id";
        public static final String CARD_ID = "card_id";
        public static final String DECK_COUNT = "deck_count";
        public static final String DECK_DATA = "deck_data";

        /**
         * Path segments that DeckProvider matches, though their branches do nothing.
         */
        public static final String IMPORT = "import";
        public static final String EXPORT = "export";

        private static String mAuthority;

        /**
         * Reads CardGameInfo.getDeckProvider() on the first call and caches it, so later changes
         * to that value are not seen; a null result is not cached and is fetched again on the next
         * call.
         */
        public static String getAuthority() {
            if (mAuthority == null) {
                mAuthority = CardGameInfo.getDeckProvider();
            }
            return mAuthority;
        }
    }

    public static final int GAME_VICTORY_SPARK = 1;
    public static final int GAME_CHAOS_TCT = 2;

    private String mAuthority;
    private static DeckTable mInstance;


    public static void Initialize(DeckTable instance, String authority) {
        DeckTable.DECK_HISTORY.CONTENT_URI = Uri.parse("content://" + CardGameInfo.getDeckProvider() + "/" + DeckTable.DECK_HISTORY.TABLE);
        DeckTable.DECK_HISTORY.CONTENT_URI_START_TRANSACTION = Uri.parse("content://" + CardGameInfo.getDeckProvider() + "/" + DeckTable.DECK_HISTORY.START_TRANSACTION);
        DeckTable.DECK_HISTORY.CONTENT_URI_END_COMMIT = Uri.parse("content://" + CardGameInfo.getDeckProvider() + "/" + DeckTable.DECK_HISTORY.END_COMMIT);
        DeckTable.DECK_HISTORY.CONTENT_URI_END_ROLLBACK = Uri.parse("content://" + CardGameInfo.getDeckProvider() + "/" + DeckTable.DECK_HISTORY.END_ROLLBACK);
    }
}
