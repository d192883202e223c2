/*
 * Models one tournament or sale listing read from a SQLite cursor, and keeps two user lists in
 * default SharedPreferences: favorite shops and planned attendances. Each add or remove call loads
 * its set on first use, changes the in-memory copy, writes the whole set back, then mirrors the
 * change into the flag column of tournament_table. updateTournamentDB refreshes the region flags
 * from preferences, deletes past sale and big-tournament rows, and sets every flag on those types,
 * all inside one transaction.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;

public class TournamentInfo implements Comparable<TournamentInfo>{
	/**
	 * Values of the type column; updateTournamentDB treats ON_SALE_TYPE and BIG_TOURNAMENT_TYPE
	 * alike, purging them by date and forcing all their flags to 1.
	 */
	public static final int ON_SALE_TYPE = 0;
	public static final int BIG_TOURNAMENT_TYPE = 1;
	public static final int TOURNAMENT_TYPE = 2;
	public static final int DELETED_TOURNAMENT_TYPE = 3;
	
	/**
	 * Column names, used both as ContentValues keys and inside where clauses.
	 */
	public static final String TYPE = "type";
	public static final String REGION_FLAG = "region_flag";
	public static final String GOTO_FLAG = "goto_flag";
	public static final String TOURNAMENT_FLAG = "tournament_flag";
	public static final String FAVORITE_FLAG = "favorite_flag";
	
	public static final String AUTHORITY = "TOURNAMENT_INFO";
	public static final String DELETE_AUTHORITY = "DELETE_TOURNAMENT_INFO";
	
	private static final String KEY_GOTO = "goto";
	private static final String KEY_FAVORITE_SHOP = "favorite_shop";
	
	public long id;
	public int type;
	public String title;
	public Calendar date;
	/**
	 * Digits from getDayString, used for ordering in compareTo and as the leading part of the goto
	 * key.
	 */
	public String dateString;
	public String dateListString;
	public String youbi;
	public String shopname;
	public String time;
	public String todohuken;
	public String url;
	public boolean region_flag;
	public boolean favorite_flag;
	public boolean tournament_flag;
	public boolean goto_flag;

	public String capacity;
	public String tel;
	public String address;
	public String addressLink;
	public String regulation;
	public String bikou;
	
	/**
	 * Caches stay null until first use; the first read or write loads a mutable copy from
	 * preferences.
	 */
	private static Set<String> mGotoList;
	private static Set<String> mfavoList;
	
	/**
	 * Chooses how many cursor columns the constructor reads.
	 */
	public static final int LIST_INFO = 1;
	public static final int DETAIL_INFO = 2;
	
	public TournamentInfo() {
	}
	
    /**
     * Reads columns by position, so the cursor must follow the order of
     * TOURNAMENT_LIST_PROJECTION, or TOURNAMENT_DETAIL_PROJECTION when queryInfo is DETAIL_INFO.
     */
    public TournamentInfo(Cursor cu, int queryInfo) {
		id = cu.getLong(0);
		type = cu.getInt(1);
		title = cu.getString(2);

		int year = cu.getInt(3);
		int month = cu.getInt(4);
		int day = cu.getInt(5);
		youbi = cu.getString(6);
		time = cu.getString(7);
		
		shopname = cu.getString(8);
		// Only the stored value 1 gives true; any other integer gives false.
		region_flag = (cu.getInt(9) == 1);
		favorite_flag = (cu.getInt(10) == 1);
		tournament_flag = (cu.getInt(11) == 1);
		goto_flag = (cu.getInt(12) == 1);

		date = Calendar.getInstance();
		// The stored month runs from 1, but Calendar months run from 0.
		date.set(year, month - 1, day);
		StringBuffer sb = new StringBuffer();
		// For month 3, day 5 and youbi "土" this builds "3月5日 ( <font color="Blue">土</font> )",
		// with HTML markup that colors Saturday and Sunday.
		sb.append(month); sb.append("月"); sb.append(day); sb.append("日"); sb.append(" ( ");
		if (youbi.equals("土"))
			sb.append("<font color=\"Blue\">土</font>");
		else if (youbi.equals("日"))
			sb.append("<font color=\"Red\">日</font>");
		else
			sb.append(youbi);
		sb.append(" )");
		dateListString = sb.toString();
		dateString = getDayString(year, month, day);
		url = cu.getString(13);
		todohuken = cu.getString(14);
		
		// Columns 15 to 20 exist only in the detail projection; with LIST_INFO these fields stay
		// null.
		if (queryInfo == DETAIL_INFO) {
			capacity = cu.getString(15);
			tel = cu.getString(16);
			address = cu.getString(17);
			addressLink = cu.getString(18);
			regulation = cu.getString(19);
			bikou = cu.getString(20);
		}
	}

	/**
	 * A null, empty or already present name changes nothing; otherwise the set is saved and every
	 * row with that shop_name gets favorite_flag 1.
	 */
	public static void addFavoriteShop (String shopname) {
		if (shopname == null || shopname.equals("")) return;
		if (mfavoList == null)
			loadFavoliteList();
		
		if (!mfavoList.contains(shopname)) {
			mfavoList.add(shopname);
			saveFavoriteList();
			updateFavoriteDB(shopname, true);
		}
	}
	
	private static void saveFavoriteList() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
		// Stores a separate copy rather than the live cache.
		sharedPrefs.edit().putStringSet(KEY_FAVORITE_SHOP, new HashSet<String>(mfavoList)).commit();
	}
	
	private static void loadFavoliteList() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
		// 返されたセットは変更できないのでコピーして持つ
		mfavoList = new HashSet<String>(sharedPrefs.getStringSet(KEY_FAVORITE_SHOP, new HashSet<String>()));
	}
	
	/**
	 * Reports membership from the cached set only; the database flag is not consulted.
	 */
	public static boolean isFavoriteShop(String shopname) {
		if (shopname == null || shopname.equals(""))
			return false;
		
		if (mfavoList == null)
			loadFavoliteList();
		return mfavoList.contains(shopname);
	}
	
	public static void removeFavoriteshop(String shopname) {
		if (shopname == null || shopname.equals("")) return;
		if (mfavoList == null)
			loadFavoliteList();
		
		if (mfavoList.contains(shopname)) {
			mfavoList.remove(shopname);
			saveFavoriteList();
			updateFavoriteDB(shopname, false);
		}
	}
	
	/**
	 * The key comes from getGotoString, which returns null when the date is missing, and then
	 * nothing is stored.
	 */
	public static void addGoto(TournamentInfo ti) {
		String str = getGotoString(ti);
		if (str == null) return;

		if (mGotoList == null)
			loadGotoList();
		if (!mGotoList.contains(str)) {
			mGotoList.add(str);
			saveGotoList();
			updateGotoDB(ti, true);
		}
	}
	
	/**
	 * The key is dateString, a space, then time, shopname and title joined with no separators; a
	 * null part is appended as the text "null".
	 */
	public static String getGotoString(TournamentInfo ti) {
		if (ti == null || ti.dateString == null || ti.dateString.equals(""))
			return null;
		
		if (mGotoList == null)
			loadGotoList();
		
		StringBuffer sb = new StringBuffer();
		sb.append(ti.dateString); sb.append(" ");
		sb.append(ti.time);
		sb.append(ti.shopname); sb.append(ti.title);
		return sb.toString();
	}
	
	/**
	 * Pads month and day to two digits but leaves the year as it is; month 3, day 5 ends the
	 * result with "0305".
	 */
	public static String getDayString(int year, int month, int day) {
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		if (month < 10)
			sb.append("0");
		sb.append(month);
		if (day < 10)
			sb.append("0");
		sb.append(day);
		
		return sb.toString();
	}
	
	/**
	 * Drops keys dated before today and then saves the set.
	 */
	private static void saveGotoList() {
		Calendar cal = Calendar.getInstance();
		String currDay = getDayString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));
		// Loops over an array copy so that removing from mGotoList does not break the iteration.
		String[] gotoArray = mGotoList.toArray(new String[mGotoList.size()]);
		for (String str : gotoArray) {
			// The first 9 characters are the 8-digit date plus its space; today's key compares
			// greater than the 8-character currDay, so only earlier dates are removed. A key
			// shorter than 9 characters makes substring throw.
			String substr = str.substring(0, 9);
			if (currDay.compareTo(substr) > 0) {
				mGotoList.remove(str);
			}
		}
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
		sharedPrefs.edit().putStringSet(KEY_GOTO, new HashSet<String>(mGotoList)).commit();
	}
	
	private static void loadGotoList() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
		// 返されたセットは変更できないのでコピーして持つ
		mGotoList = new HashSet<String>(sharedPrefs.getStringSet(KEY_GOTO, new HashSet<String>()));
	}
	
	public static boolean isGoto(TournamentInfo ti) {
		String gotoStr;
		gotoStr = getGotoString(ti);
		if (gotoStr == null) return false;
		
		if (mGotoList == null)
			loadGotoList();
		return mGotoList.contains(gotoStr);
	}
	
	public static void removeGoto(TournamentInfo ti) {
		String gotoStr;
		gotoStr = getGotoString(ti);
		if (gotoStr == null) return;

		if (mGotoList == null)
			loadGotoList();
		if (mGotoList.contains(gotoStr)) {
			mGotoList.remove(gotoStr);
			saveGotoList();
			updateGotoDB(ti, false);
		}
	}
	
	public static void updateGotoDB(TournamentInfo ti, boolean flag) {
		// A negative id means the object has no stored row, so no update is made.
		if (ti == null || ti.id < 0) return;
		
		SQLiteDatabase db = null;
		SimpleHelper helper = null;
		try {
			helper = new SimpleHelper(UToolApplication.getInstance(), "tournament.db");
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TournamentInfo.GOTO_FLAG, (flag ? 1 : 0));
			// Changes only the row whose _id matches this object.
			db.update("tournament_table", cv, 
					"_id=" + ti.id, null);
		} finally {
			if (helper != null)
				helper.close();
		}
	}
	
	public static void updateFavoriteDB(String shopname, boolean flag) {
		if (shopname == null || shopname.equals("")) return;
		
		SQLiteDatabase db = null;
		SimpleHelper helper = null;
		try {
			helper = new SimpleHelper(UToolApplication.getInstance(), "tournament.db");
			db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(TournamentInfo.FAVORITE_FLAG, (flag ? 1 : 0));
			// Updates every row for the shop, so all its tournaments share the favorite state.
			db.update("tournament_table", cv,
					"shop_name=?", new String[]{shopname});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	public static final String SHOP_PROJECTION[] = {"todohuken", "shop_name"};	
    /**
     * The index comments must match the getters in the constructor.
     */
    public static final String TOURNAMENT_LIST_PROJECTION[] = {
		"_id", // 0
		"type", // 1
		"tournament_name", // 2
		"year", // 3
		"month", // 4
		"day", // 5
		"week", // 6
		"time", // 7
		"shop_name", // 8
		"region_flag", // 9
		"favorite_flag", // 10
		"tournament_flag", // 11
		"goto_flag", // 12
		"hp_url", // 13
		"todohuken" // 14
    };

    public static final String TOURNAMENT_DETAIL_PROJECTION[] = {
    	"_id", // 0
		"type", // 1
		"tournament_name", // 2
		"year", // 3
		"month", // 4
		"day", // 5
		"week", // 6
		"time", // 7
		"shop_name", // 8
		"region_flag", // 9
		"favorite_flag", // 10
		"tournament_flag", // 11
		"goto_flag", // 12
		"hp_url", // 13
		"todohuken", // 14
		"capacity", // 15
    	"tel", // 16
    	"address", // 17
    	"address_url", // 18
    	"regulation", // 19
    	"bikou" // 20
    };

	@Override
	public int compareTo(TournamentInfo another) {
		// Orders by comparing dateString text; a null dateString on either side throws
		// NullPointerException.
		return this.dateString.compareTo(another.dateString);
	}

	/**
	 * Regions, deletions and flag updates run in one transaction; region preferences are committed
	 * in finally even if the database work fails.
	 */
	public static void updateTournamentDB(String table) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(UToolApplication.getInstance());
    	SharedPreferences.Editor editor = sharedPrefs.edit();
        String[] regionList = UToolApplication.getInstance().getResources().getStringArray(R.array.region_array);
        
        SimpleHelper dbhelper = null;
        SQLiteDatabase db = null;
        Cursor dateCursor = null;
        try {
        	dbhelper = new SimpleHelper(UToolApplication.getInstance(), table);
        	db = dbhelper.getWritableDatabase();
        	// Paired with releaseReference in the finally block.
        	db.acquireReference();
        	db.beginTransaction();
        	// Walks indices 0 to 46, so region_array needs at least 47 entries. An unset
        	// preference defaults to true, and that value is written back.
        	for (int i = 0; i < 47; i++) {
        		boolean flag = sharedPrefs.getBoolean("region_" + i, true);
        		editor.putBoolean("region_" + i, flag);
        		ContentValues cv = new ContentValues();
        		cv.put(TournamentInfo.REGION_FLAG, (flag ? 1 : 0));
        		db.update("tournament_table", cv, "todohuken=?", new String[] {regionList[i]});	
        	}
	
    		// 過去分のデータを消す
		    dateCursor = db.query("tournament_table",
		    	new String[]{"_id", "year", "month", "day"},
		    	TournamentInfo.TYPE + "=" + TournamentInfo.ON_SALE_TYPE + " OR " + TournamentInfo.TYPE + "=" + TournamentInfo.BIG_TOURNAMENT_TYPE,
			    null, null, null, null);
	
		    // 今日より前の日付のものを消す
		    if (dateCursor != null && dateCursor.getCount() > 0) {
		    	dateCursor.move(-1);
		    	Calendar cal = Calendar.getInstance();
		    	String currDay = TournamentInfo.getDayString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
		    			cal.get(Calendar.DATE));
		    	// Compares each row's date with today's, both formatted by getDayString.
		    	while (dateCursor.moveToNext()) {
		    		String targetDate = TournamentInfo.getDayString(dateCursor.getInt(1),
		    				dateCursor.getInt(2), dateCursor.getInt(3));
		    		// Deletes only rows dated strictly before today; today's rows stay.
		    		if (currDay.compareTo(targetDate) > 0) {
                         db.delete("tournament_table", "_id=?", new String[]{String.valueOf(dateCursor.getLong(0))});
		    		}
		    	}
		    }
		    	
		    // Sets the region, goto and favorite flags on every sale and big-tournament row,
		    // whatever the user preferences are.
		    ContentValues cv = new ContentValues();
		    cv.put(TournamentInfo.REGION_FLAG, 1);
		    cv.put(TournamentInfo.GOTO_FLAG, 1);
		    cv.put(TournamentInfo.FAVORITE_FLAG, 1);
		    	
		    // 発売情報と大型大会のフラグをすべて立てる
		    db.update("tournament_table", cv, TournamentInfo.TYPE + "=" + TournamentInfo.ON_SALE_TYPE + " OR " + TournamentInfo.TYPE + "=" + TournamentInfo.BIG_TOURNAMENT_TYPE, null);
        	// Without this call, endTransaction rolls back the region updates, the deletions and
        	// the flag update.
        	db.setTransactionSuccessful();
        } finally {
        	if (dateCursor != null)
        		dateCursor.close();
        	if (db != null) {
        		db.endTransaction();
        		db.releaseReference();
        	}
        	if (dbhelper != null)
        		dbhelper.close();
        	// Runs even after an exception, so the region defaults are still saved.
        	editor.commit();
        }
	}
}
