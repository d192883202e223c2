/*
 * Abstract base for card search queries. It holds the filter state (a where string, a regulation,
 * easy-search text and a query id) and carries it across a Parcel. Subclasses supply the loader,
 * cache and sort behaviour through the abstract methods. setSearchInfo passes the intent on to
 * createCache.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Being abstract, the class has no CREATOR; a concrete subclass needs one to be read back from a
 * Parcel.
 */
@SuppressLint("ParcelCreator")
public abstract class CardQueryParcelable implements Parcelable{
/* ---------
    インターフェースのフィールド
    ----------*/
	
	// クエリービルダー生成
	public abstract CursorLoader createLoader(Context c);
	
	// カードキャッシュクリア
	public abstract void clearCache(boolean isReLoad);
	
	// ソート情報取得
	public abstract CardListSortInfo getCache();
	
	// キャッシュキー取得
	public abstract int getCacheKey();
	
	// カテゴリ変更
	public abstract void changeSort();
	
	// ソート対象リソースID
	public abstract int getSortResource();
	
	// 抽出データ作成
	public abstract void createCache(Context c,Intent intent);
	
	// データ設定
	public abstract void setCardList(CardListInfo[] cls);

/* ---------
    クラスのフィールド
    ----------*/
	public static final String TAG = "CardQueryParcelable"; 
	/**
	 * Starts empty; haveSearchInfo treats any other value as an active filter.
	 */
	protected String mWhere = "";
	protected int mQueryId = 1;
	protected String mRegulation;
	protected String mEasySearch;
	public int getQueryId() {
		return mQueryId;
	}
/* ---------
   Parcelerのフィールド
    ----------*/
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor: regulation, where, a presence flag,
		// then the easy-search text only when the flag is 1.
		dest.writeString(mRegulation);
		dest.writeString(mWhere);
		dest.writeInt(mEasySearch==null?0:1);
		if(mEasySearch != null) dest.writeString(mEasySearch);
	}
/* ---------
    コンストラクタ
    ----------*/
	public CardQueryParcelable() {
		
	}
	public CardQueryParcelable(Parcel in){
		mRegulation = in.readString();
		mWhere = in.readString();
		// Reads the text only when the flag is 1, so an absent value stays null.
		if(in.readInt() == 1) mEasySearch = in.readString(); 
	}
/* ---------
    クラスのパブリックメソッド
    ----------*/
	// ----- Regulationフィルタ設定 ここから-----------------
	public void setRegulation(String reg){
		// A null value leaves the previous regulation in place.
		if(reg != null && !reg.equals(mRegulation)){
			mRegulation = reg;
		}
	}
	public String getRegulation(){
		return mRegulation;
	}
	// ----- Regulationフィルタ設定 ここまで -----------------
	public void setEasySearch(String text){
		mEasySearch = text;
	}
	public String getEasySearch(){
		return mEasySearch;
	}
	public boolean setSearchInfo(Context c,Intent intent){
		// Returns false without building a cache when either argument is null.
		if(c == null || intent == null) return false;
		intent.getExtras();
		createCache(c,intent);
		return true;
	}
	/**
	 * 絞込み条件があるか
	 * @return	TRUE if 絞込み条件が指定されている
	 */
	public boolean haveSearchInfo(){
		// True when mWhere is non-empty or the easy-search text is set, even to an empty string.
		return mWhere.equals("") ? mEasySearch==null ? false : true : true;
	}
}
