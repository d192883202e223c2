/*
 * Serves read queries over the card database tables through content URIs, plus an update that only
 * sets card_list.list_sort. query and update first call initializeUri, which builds the URI
 * matcher and creates the database helper. query then opens a readable database on first use and
 * reuses it. Each list URI reads the table of the same name, while detail URIs return null.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import net.dorrevio.archangel.android.utool.library.control.UtoolLog;

public class CardInfoProvider extends ContentProvider {
	private static final boolean DEBUG = true;
	private static final String TAG = "CardInfoProvider";
	
    /**
     * Returns false and prepares nothing; the helper is made in initializeUri or insert.
     */
    public boolean	onCreate(){
    	return false;
    }
  
    public String getType(Uri uri){
    	return null;
    }
   
    /**
     * Stores no values: it creates a new helper, opens a readable database into mReadDB, and
     * returns null.
     */
    public Uri insert(Uri uri,ContentValues values){
    	mHelper = new CardInfoDatabaseHelper(getContext());
    	mReadDB = mHelper.getReadableDatabase();
    	return null;
    }
    
    /**
     * Match codes from mUriMatcher; keyword codes have no case in query, so they reach default.
     */
    private static final int CARD_LIST = 1;
    private static final int CARD_DETAIL = 2;
    private static final int Regulation_LIST = 3;
    private static final int Regulation_DETAIL = 4;
    private static final int EXPANTION_LIST = 5;
    private static final int EXPANTION_DETAIL = 6;
    private static final int KEYWORD_LIST = 7;
    private static final int KEYWORD_DETAIL = 8;
    private static final int EASY_SEARCH = 9;
    private static final int LINK_INFO = 10;

    /**
     * Static, so one matcher is shared by every instance of this provider.
     */
    private static UriMatcher mUriMatcher;
    private SQLiteDatabase mReadDB = null;
    
    private CardInfoDatabaseHelper mHelper;

    public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs,String sortOrder){
    	initializeUri();
    	// The readable database is opened on the first query and kept for later ones.
    	if(mReadDB == null){
    		mReadDB = mHelper.getReadableDatabase();
    	}
		Cursor c = null;
    	SQLiteDatabase db = mReadDB;
    	try{
	    	// Detail codes leave c null, so the caller gets a null cursor.
	    	switch(mUriMatcher.match(uri)){
	    		case CARD_LIST:
	    			c = db.query("card_list", projection, selection, selectionArgs, null, null, sortOrder);
	    	        break;
	    		case CARD_DETAIL:
	    			break;
	    		case Regulation_LIST:
	    			c = db.query("regulation_list", projection, selection, selectionArgs, null, null, sortOrder);
	    			// getCount runs the query to count its rows; this happens only when DEBUG is
	    			// set.
	    			if(DEBUG)UtoolLog.LogD(DEBUG, TAG, "getCount="+c.getCount());
	    	        break;
	    		case Regulation_DETAIL:
	    			break;
	    		case EXPANTION_LIST:
	    			c = db.query("expantion_list", projection, selection, selectionArgs, null, null, sortOrder);
	    	        break;
	    		case EXPANTION_DETAIL:
	    			break;
	    		case EASY_SEARCH:
	    			c = db.query("easy_search_index", projection, selection, selectionArgs, null, null, sortOrder);
	    			break;
	    		case LINK_INFO:
	    			c = db.query("card_link", projection, selection, selectionArgs, null, null, sortOrder);
	    			break;
	    		default:
	    			// The surrounding catch takes this exception, so an unmatched URI, like a
	    			// failed query, returns null to the caller.
	    			throw new IllegalArgumentException("query Uri is missmatch = "+uri);
	    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return c;
    }
    
    public int	update(Uri uri,ContentValues values,String selection,String[]selectionArgs){
    	initializeUri();
    	// A writable database is requested on every update call.
    	SQLiteDatabase db = mHelper.getWritableDatabase();
		if(DEBUG)UtoolLog.LogD(DEBUG, TAG, "update uri="+uri);
		if(DEBUG)UtoolLog.LogD(DEBUG, TAG, "update selection="+selection);
		//Update文作成
		int ret = 0;
		switch(mUriMatcher.match(uri)){
			case CARD_LIST:
				ContentValues value = new ContentValues();
				// Only list_sort is copied from values; other keys are dropped, and a missing or
				// null list_sort is written as 0.
				Integer listSort = values.getAsInteger("list_sort");
				value.put("list_sort", listSort==null?0:listSort.intValue());
				ret = db.update("card_list", value, selection, selectionArgs);
    	        break;
			default:
    			// This throw is not caught here, so unlike query the caller receives the
    			// IllegalArgumentException.
    			throw new IllegalArgumentException("query Uri is missmatch = "+uri);
		}
		
    	return ret;	
    }
    
    public int	delete(Uri uri,String selection,String[]selectionArgs){
    	// Removes nothing and always reports zero rows.
    	return 0;
    }
    private synchronized void initializeUri(){
    	// After the first build, later calls skip both building the matcher and creating the
    	// helper.
    	if(mUriMatcher!=null)return;
    	// -1 is the code match returns for an unknown URI, which sends it to the default case.
    	mUriMatcher = new UriMatcher(-1);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"card_list", CARD_LIST);
    	mUriMatcher.addURI(CardInfoTable.getAuthority()+"/*","card_list", CARD_DETAIL);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"regulation_list", Regulation_LIST);
    	mUriMatcher.addURI(CardInfoTable.getAuthority()+"/*","regulation_list", Regulation_DETAIL);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"expantion_list", EXPANTION_LIST);
    	mUriMatcher.addURI(CardInfoTable.getAuthority()+"/*","expantion_list", EXPANTION_DETAIL);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"keyword_list", KEYWORD_LIST);
    	mUriMatcher.addURI(CardInfoTable.getAuthority()+"/*","keyword_list", KEYWORD_DETAIL);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"easy_search_index", EASY_SEARCH);
    	mUriMatcher.addURI(CardInfoTable.getAuthority(),"card_link", LINK_INFO);
    	//DB準備
    	mHelper = new CardInfoDatabaseHelper(getContext());
    }
}
