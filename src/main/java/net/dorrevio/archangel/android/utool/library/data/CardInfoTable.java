/*
 * Defines the card database's tables as nested classes of column-name constants and content URIs,
 * and holds one subclass instance that supplies the database version, asset names, authority and
 * regulation conversion. Initialize must run first: it stores that instance and builds each
 * table's URI from the authority, and the static accessors dereference the stored instance.
 * RegulationList loads regulation rows through the ContentResolver into a static cache keyed by
 * id. For each row loaded, EasySearchList queries the easy-search table with the converted
 * regulation's query. The EasySearchList caches stay filled until resetEasySearch clears them,
 * which resetRegulationList does before reloading.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.view.fragment.CardQueryFragment;

/**
 * カード情報データベーステーブル定義クラス
 * 
 */
public abstract class CardInfoTable {
	
	/**
	 * Passed as the first argument to each UtoolLog call below.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Stored by Initialize; the static accessors and getEasySearchInfo (through changeRegulation)
	 * dereference it, so they need Initialize to have run.
	 */
	protected static CardInfoTable mInstance = null;

	/**
	 *	処理初期化
	 *
	 *	@param	inter	アプリ側宣言用クラス
	 */
	public static void Initialize(CardInfoTable inter) {
		// Must be stored before getAuthority on the next line, which reads the authority through
		// this instance.
		mInstance = inter;
 
		// データベースのアクセスする情報のURI初期
		final String AUTHOR = getAuthority();
 
		CardList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/card_list");
		RegulationList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/regulation_list");
		ExpantionList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/expantion_list");
		KeywordList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/keyword_list");
		FavoriteList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/favorite_list");
		HistoryList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/history_list");
		TreeList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/tree_list");
		EasySearchList.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/easy_search_index");
		CardLink.CONTENT_URI = Uri.parse("content://" + AUTHOR + "/card_link");
	}

	/**
	 *	データベースの更新が必要かどうかを判定する
	 *
	 *	@param context コンテキスト情報
	 *
	 *	@retval true  更新必要
	 *	@retval false 更新不要
	 */
	public static boolean isUpdateDatabace(Context context) {
		// The installed version is kept under CARD_LIST_DATABACE in the private UtilPreference
		// file, and a missing entry reads as -1, so a first run reports an update for any current
		// version of 0 or more. For example, stored 3 and current 4 gives true, while stored 4 and
		// current 4 gives false.
		SharedPreferences pref = context.getSharedPreferences("UtilPreference", Context.MODE_PRIVATE);
		return pref.getInt(CARD_LIST_DATABACE, -1) < mInstance.getDatabaceVersionInner();
	}

	/**
	 *	現在のデータベースのバージョン番号を取得する
	 *
	 *	@return 現在のデータベースのバージョン番号
	 */
	public static int getDatabaceVersion() {
		return mInstance.getDatabaceVersionInner();
	}

	protected abstract int getDatabaceVersionInner();

	/**
	 *	データベースのアセットファイル名一覧を取得する
	 *
	 *	@return データベースのアセットファイル名一覧
	 */
	public static String[] getDatabaceAssetNames() {
		return mInstance.getDatabaceAssetNamesInner();
	}

	/**
	 * データベースのアセットファイル名一覧で再定義される
	 */
	protected abstract String[] getDatabaceAssetNamesInner();

	/**
	 *	authorityを取得する
	 *
	 *	@return authority
	 */
	public static String getAuthority() {
		// Built once and cached on the instance as the subclass authority plus .cardinfo, so
		// getAuthorityInner is called at most once per instance.
		if(mInstance.mAuthority == null) {
			mInstance.mAuthority = mInstance.getAuthorityInner() + ".cardinfo";
		}
		return mInstance.mAuthority;
	}
	protected abstract String getAuthorityInner();
	private String mAuthority;

	/**
	 *	Regulationテーブルの情報から、実際のRegulationクラスに変換する
	 *
	 *	@param reg Regulationクラス
	 *
	 *	@return 実際のRegulationクラス
	 */
	public abstract RegulationList.Regulation changeRegulation(RegulationList.Regulation reg);

	// データーベースのバージョンを持つSharedPreferenceのパラメータ名
	public static final String CARD_LIST_DATABACE = "card_list_databace_version";

	// カードリストデータベースのテーブル定義
	public static class CardList {

		// テーブル名
		public static final String TABLE = "card_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// Regulation情報
		public static final String REGULATION = "regulation";
		// カード名
		public static final String CARD_NAME = "card_name";
		// カード名のよみ仮名
		public static final String CARD_NAME_KANA = "card_name_kana";
		// レアリティ
		public static final String RARETY = "rarety";
		// カード番号
		public static final String CARD_NO = "card_no";
		// 画像ファイルURL
		public static final String FILE_NAME = "url_name";
		// エキスパンション名
		public static final String EXPANTION = "expantion";
		// 最大カウント数
		public static final String MAX_COUNT = "max_count";
		// リトリーカウント数
		public static final String RETRY_COUNT = "retry_count";
		// 画像バージョン
		public static final String PICTURE_VERSION = "picture_version";
		// 検索結果　
		public static final String LIST_SORT = "list_sort";
	}

	// Regulationリストデータベースのテーブル定義
	public static class RegulationList {

		// テーブル名
		public static final String TABLE = "regulation_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// Regulationタイプ名
		public static final String Regulation_TYPE = "regulation_type";
		// Regulation名
		public static final String Regulation_NAME = "regulation_name";
		// Regulationクエリ
		public static final String Regulation_QUERY = "regulation_query";
		// Regulationソート順
		public static final String Regulation_SORT = "sort_id";

		// タイプ配置定義
		public static final String[] REGULATION_TYPE =
			{"無指定", "作品単", "ネオスタンダード", "スタンダード", "クランファイト", "G-レギュレーション"};
		// タグ文字
		private static final String TAG = "RegulationList";

		// デフォルト選択フォーマット
		private static Regulation mDefaultRegulation = null;

		/**
		 * Id-to-Regulation cache shared by the lookups below. It stays null until
		 * getRegulationList runs while the application is usable, and later loads add or overwrite
		 * entries by id.
		 */
		private static HashMap<Integer, Regulation> mLocalRegulation = null;

		// Regulationフォーマット解析用クラス
		public static class Regulation {

			// ID
			public int id;
			// 種別
			public int type;
			// 名前
			public String name;
			// クエリ
			public String query;
			// ソートID
			public int sort;
			// EasySearchサポートリスト
			public ArrayList<EasySearchList.EasySearch> searchList;
		}

		/*****************************************************************************************/
		/**
		 * デフォルトの選択フォーマット接続行
		 */
		public static void setDefaultRegulation(Context context, int id) {
			// Resolves through getRegulation, so the id need not be in the sorted list. The
			// default becomes null when no row has that id or the application cannot be used yet.
			mDefaultRegulation = getRegulation(context, id);
		}

		public static Regulation getDefaultRegulation() {
			return mDefaultRegulation;
		}

		/**
		 * Regulation名からRegulationを取得する
		 *
		 * @param context	コンテキスト情報
		 * @param name		Regulation名
		 *
		 * @return Regulationクラス
		 */
		public static Regulation getRegulationFromTitle(Context context, String name) {
			// Loads the cache on first use, then scans every cached entry and returns the first
			// whose name equals name. HashMap order is unspecified, so when several regulations
			// share a name, which one is returned is not fixed.
			if(mLocalRegulation == null) {
				getRegulationList(context);
			}

			if(mLocalRegulation != null && name != null) {
				Iterator<Integer> iterator = mLocalRegulation.keySet().iterator();
				while(iterator.hasNext()) {
					Integer key = iterator.next();
					Regulation regulation = mLocalRegulation.get(key);
					if(name.equals(regulation.name)) {
						return regulation;
					}
				}
			}
			return null;
		}

		/**
		 * フィルタフォーマットリスト取得
		 */
		public static void resetRegulationList(Context context) {
			// Clears the easy-search caches first so that the reload queries easy-search rows
			// again instead of reusing the lists cached per regulation id.
			EasySearchList.resetEasySearch();
			getRegulationList(context);
		}

		/**
		 * フィルタフォーマットリスト取得
		 */
		public static ArrayList<Regulation> getRegulationList(Context context) {
			UtoolLog.LogI(DEBUG, TAG, "start getRegulationList");

			if (context == null) {
				throw new IllegalArgumentException();
			}

			// When download support is on and the application cannot be used yet, nothing is
			// loaded, the cache keeps its previous state and the caller gets null.
			if(UToolApplication.isDownloadSupport()) {
				if(!UToolApplication.canUseApplication()) {
					return null;
				}
			}

			// A filled cache is reused, so rows that getRegulation cached but this query excludes
			// stay in it.
			if(mLocalRegulation == null || mLocalRegulation.size() == 0) {
				mLocalRegulation = new HashMap<Integer, Regulation>();
			}

			Cursor cursor = null;
			ArrayList<Regulation> list = null;
			try {
				// Lists only rows with sort_id above 0, highest first, and the returned list keeps
				// that order.
				cursor = context.getContentResolver().query(
						CONTENT_URI,
						new String[] {
								ID,
								Regulation_TYPE,
								Regulation_NAME,
								Regulation_QUERY,
								Regulation_SORT
						},
						Regulation_SORT + " > 0",
						null,
						Regulation_SORT + " DESC");

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						list = new ArrayList<Regulation>();
						int col = 0;
						// Positions the cursor before the first row, so the first moveToNext lands
						// on row 0.
						cursor.move(-1);
						while (cursor.moveToNext()) {
							Regulation data = new Regulation();
							col = 0;
							// Columns are read by position and must follow the projection order:
							// id, type, name, query, sort.
							data.id = (int)cursor.getLong(col++);
							data.type = cursor.getInt(col++);
							data.name = cursor.getString(col++);
							data.query = cursor.getString(col++);
							data.sort = cursor.getInt(col++);
							// Fetches or reuses this regulation's easy-search entries, which costs
							// one content query per regulation id not yet cached.
							data.searchList = EasySearchList.getEasySearchInfo(context, data);

							mLocalRegulation.put(data.id, data);

							list.add(data);
							UtoolLog.LogD(DEBUG, TAG, "Regulation id    = " + data.id);
							UtoolLog.LogD(DEBUG, TAG, "Regulation type  = " + data.type);
							UtoolLog.LogD(DEBUG, TAG, "Regulation name  = " + data.name);
							UtoolLog.LogD(DEBUG, TAG, "Regulation query = " + data.query);
							UtoolLog.LogD(DEBUG, TAG, "Regulation sort  = " + data.sort);
						}
					}
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			UtoolLog.LogI(DEBUG, TAG, "end   getRegulationList list="+list);
			// Null both when the application cannot be used and when no row matches; an empty list
			// is never returned.
			return list;
		}

		/**
		 * フィルタフォーマット接続行を取得する
		 */
		public static Regulation getRegulation(Context context, int no) {
			Regulation data = null;

			// すでにロードされているかどうか
			if(mLocalRegulation == null) {
				getRegulationList(context);
			}
			// Still null when the application cannot be used yet, as getRegulationList then loads nothing.
			if(mLocalRegulation == null) {
				return null;
			}
			// A cache hit returns at once. Otherwise the row is fetched by id alone, without the
			// sort_id filter, so regulations left out of getRegulationList can still be found
			// here.
			data = mLocalRegulation.get(no);
			if(data != null) {
				return data;
			}

			if (context != null) {
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(
							CONTENT_URI,
							new String[] {
									ID,
									Regulation_TYPE,
									Regulation_NAME,
									Regulation_QUERY,
									Regulation_SORT
							},
							ID + " = ?",
							new String[] { String.valueOf(no) },
							null);

					// A row read here is cached under the requested number but gets no searchList,
					// unlike rows loaded by getRegulationList.
					if (cursor != null && cursor.getCount() >= 1) {
						cursor.moveToFirst();

						int col = 0;
						data = new Regulation();
						data.id = (int)cursor.getLong(col++);
						data.type = cursor.getInt(col++);
						data.name = cursor.getString(col++);
						data.query = cursor.getString(col++);
						data.sort = cursor.getInt(col++);
						mLocalRegulation.put(no, data);
					}
				} catch (Exception e) {
					// Query errors are only printed, and the method then returns whatever data
					// holds.
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			return data;
		}
	}

	// Expansionテーブルの定義
	public static class ExpantionList {

		// テーブル名
		public static final String TABLE = "expantion_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI = null;

		// 行ID
		public static final String ID = "_id";
		// エキスパンション名
		public static final String EXPANTION_NAME = "expantion_name";
		// エキスパンションよみ仮名
		public static final String EXPANTION_WORD = "expantion_word";
		// エキスパンション抽出クエリ
		public static final String EXPANTION_QUERY = "expantion_query";
	}

	// キーワードテーブルの定義
	public static class KeywordList {

		// テーブル名
		public static final String TABLE = "keyword_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// キーワード
		public static final String KEY_WORD = "keyword";
		// エキスパンション
		public static final String EXPANTION_WORD = "expantion";
	}

	// お気に入りテーブルの定義
	public static class FavoriteList {

		// テーブル名
		public static final String TABLE = "favorite_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// カード番号
		public static final String CARD_NO = "card_no";
	}

	// 履歴テーブルの定義
	public static class HistoryList {

		// テーブル名
		public static final String TABLE = "history_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// カード番号
		public static final String CARD_NO = "card_no";
		// 最終アクセス
		public static final String LAST_TIME = "last_time";
	}

	// 一覧テーブルの定義
	public static class TreeList {

		// テーブル名
		public static final String TABLE = "tree_list";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;
	}

	// Easy Searchテーブルの定義
	public static class EasySearchList {

		// テーブル名
		public static final String TABLE = "easy_search_index";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// Regulation情報
		public static final String REGULATION = "regulation";
		// カード名
		public static final String NAME = "name";
		// カード名のよみ仮名
		public static final String NAME_KANA = "name_kana";
		// カード番号
		public static final String CARD_NO = "card_no";
		// 優先度
		public static final String PRIORITY = "priority";
		// 表示フラグ
		public static final String VIEW_FLAG = "view_flag";
		// スクリプト
		public static final String DETAIL = "detail";
		// 背景色
		public static final String BACK_COLOR = "back_color";
		// 前景色
		public static final String FONT_COLOR = "font_color";

		/**
		 * Lists of display entries filtered by view flag, keyed by the mask passed to
		 * getSerchInfo.
		 */
		protected static LongSparseArray<ArrayList<EasySearch>> mInfo = new LongSparseArray<ArrayList<EasySearch>>();
		/**
		 * One display entry per easy-search name, copied from the first row seen with that name
		 * across all regulations, without a card number.
		 */
		protected static ArrayMap<String, EasySearch> mDrawInfo = new ArrayMap<String, EasySearch>();
		protected static LongSparseArray<ArrayList<EasySearch>> mRegulationInfo = new LongSparseArray<ArrayList<EasySearch>>();

		public static void resetEasySearch() {
			mInfo.clear();
			mRegulationInfo.clear();
			mDrawInfo.clear();
		}

		/**
		 * A flag that was asked for before returns its cached list, so names added to mDrawInfo
		 * later are missing from that list until resetEasySearch runs.
		 */
		static public ArrayList<EasySearch> getSerchInfo(long flag) {
			ArrayList<EasySearch> target = mInfo.get(flag);
			if(target != null) {
				return target;
			}
			target = new ArrayList<EasySearch>();
			Iterator<String> iterator = mDrawInfo.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				EasySearch info = mDrawInfo.get(key);
				// An entry is kept when it shares any bit with flag. For example, viewFlag 5
				// (binary 101) with flag 4 gives 4 > 0 and the entry is kept, while flag 2 gives 0
				// and it is dropped.
				if((info.viewFlag & flag) > 0) {
					target.add(info);
				}
			}
			mInfo.put(flag, target);
			return target;
		}

		/**
		 * 表示用の文字付きEasySearchの取得
		 * @param context	コンテキスト情報
		 * @param regulation	Regulation情報
		 * @return 取得されたEasySearch情報
		 */
		static public ArrayList<EasySearch> getEasySearchInfo(Context context, RegulationList.Regulation regulation) {
			ArrayList<EasySearch> target = mRegulationInfo.get(regulation.id);
			if(target != null) {
				return target;
			}

			target = new ArrayList<EasySearch>();

			// The subclass maps the table row to the regulation actually used, and that
			// regulation's query string becomes the WHERE clause of the query below.
			RegulationList.Regulation actual = mInstance.changeRegulation(regulation);
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(
						CONTENT_URI,
						new String[] {
								ID,
								REGULATION,
								NAME,
								NAME_KANA,
								BACK_COLOR,
								FONT_COLOR,
								PRIORITY,
								CARD_NO,
								VIEW_FLAG,
								DETAIL
						},
						actual.query,
						null,
						null);

				if (cursor != null && cursor.getCount() > 0) {
					int col = 0;
					cursor.move(-1);
					while (cursor.moveToNext()) {
						EasySearch info = new EasySearch();
						col = 0;
						info.id			= cursor.getLong(col++);
						info.regulation	= cursor.getString(col++);
						info.name		= cursor.getString(col++);
						info.name_kana	= cursor.getString(col++);
						info.backColor	= cursor.getInt(col++);
						info.fontColor	= cursor.getInt(col++);
						info.priority	= cursor.getInt(col++);
						info.cardNo		= cursor.getString(col++);
						info.viewFlag	= cursor.getLong(col++);
						info.detail		= cursor.getString(col++);
						// The first row for each name seeds the shared display entry used by
						// getSerchInfo; later rows with that name leave it unchanged.
						EasySearch addInfo = mDrawInfo.get(info.name);
						if(addInfo == null) {
							addInfo = new EasySearch();
							addInfo.detail = info.detail;
							addInfo.name = info.name;
							addInfo.name_kana = info.name_kana;
							addInfo.viewFlag = info.viewFlag;
							addInfo.priority = info.priority;
							addInfo.backColor = info.backColor;
							addInfo.fontColor = info.fontColor;
							mDrawInfo.put(info.name, addInfo);
						}
						boolean isAdd = true;

						// Rows that share a name become one entry whose cardNo joins their numbers
						// with " or ". For example, rows A/X-1 and A/X-2 give one entry A with
						// cardNo "X-1 or X-2", which getQuery returns.
						Iterator<EasySearch> iterator = target.iterator();
						while(iterator.hasNext()) {
							EasySearch cur = iterator.next();
							if(cur.name.equals(info.name)) {
								cur.cardNo = cur.cardNo + " or " + info.cardNo;
								isAdd = false;
							}
						}

						if(isAdd) {
							target.add(info);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The list is cached even if the query failed part way, so later calls get the entries
			// read before the exception.
			mRegulationInfo.put(regulation.id, target);
			return target;
		}

		/**
		 * EasySearch情報クラス
		 *
		 */
		static public class EasySearch implements CardQueryFragment.SearchInterface {
			public long id;
			public String regulation;
			public String name;
			public String name_kana;
			public String cardNo;
			public String detail;
			public int backColor;
			public int fontColor;
			public int priority;
			public long viewFlag;

			@Override
			public String getText() {
				return name;
			}
			
			@Override
			public String getCategory() {
				// The category label is the left_menu_easy_search string read through the
				// application singleton, so it is the same for every entry.
				UToolApplication app = UToolApplication.getInstance();
				return app.getResources().getString(R.string.left_menu_easy_search);
			}

			@Override
			public String getKana() {
				return name_kana;
			}

			@Override
			public String getQuery(String text) {
				// The typed text is ignored, and the result is the card number string, which may
				// hold several numbers joined with " or ".
				return cardNo;
			}
		}
	}

	// Linkテーブルの定義
	public static class CardLink {

		// テーブル名
		public static final String TABLE = "card_link";
		// データベースアクセス情報を格納するURI
		public static Uri CONTENT_URI;

		// 行ID
		public static final String ID = "_id";
		// カード番号
		public static final String CARD_NO = "card_no";
		// Regulation
		public static final String REGULATION = "regulation";
		// リンク種別
		public static final String TYPE = "type";
		// リンク先カード番号
		public static final String LINK_NO = "link_no";
	}
 }
