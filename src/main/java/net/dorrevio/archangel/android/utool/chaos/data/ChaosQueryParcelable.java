/*
 * Holds the card-list search state for this game: a card-type filter, a sort mode, a SQL WHERE
 * fragment built from search settings, and a cache of pre-sorted lists keyed by type and sort.
 * createCache turns an Intent's extras into the fragment, createLoader joins it with the
 * regulation and type clauses to query the card list, and setCardList then builds all three sorted
 * views for the current type at once. changeType and changeSort step through their cycles and
 * decide which view getCache returns; clearCache drops the cache and fragment so the next search
 * starts fresh.
 */
package net.dorrevio.archangel.android.utool.chaos.data;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.chaos.R;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.data.CardQueryParcelable;

public class ChaosQueryParcelable extends CardQueryParcelable {
	public static final int SORT_SAKUHIN = 1;
	public static final int SORT_NAME = 2;
	public static final int SORT_TOKUTYO = 3;
	public static final int SORT_END = 4;

	public static final int TYPE_ALL = 0;
	public static final int TYPE_CH = 1;
	public static final int TYPE_EX = 2;
	public static final int TYPE_EV = 3;
	public static final int TYPE_SET = 4;
	public static final int TYPE_END = 5;

	protected static final String SAVE_TYPE = "type";
	/**
	 * Indexed by mType, so the order must follow the TYPE_ constants; "(1)" is always true, so
	 * TYPE_ALL adds no filter.
	 */
	protected static final String[] TYPE_WHERE = {
			"(1)",
			"(type = 'Chara')",
			"(type = 'Extra')",
			"(type = 'Event')",
			"(type = 'Set')"
	};

	protected int mSort = SORT_SAKUHIN;

	protected int mType = TYPE_ALL;

	/**
	 * Maps getCacheKey(type, sort) to a sorted view; it is not written to the parcel, so a
	 * restored instance starts with an empty cache.
	 */
	protected HashMap<Integer, CardListSortInfo> mMap = new HashMap<Integer, CardListSortInfo>();

	public ChaosQueryParcelable() {

	}

	public ChaosQueryParcelable(Parcel in) {
		super(in);
		// Fields must be read in the same order writeToParcel writes them: the parent's first,
		// then mType. mSort is not parceled and falls back to SORT_SAKUHIN.
		mType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mType);
	}

	@Override
	public CursorLoader createLoader(Context context) {
		String order = "sort_id,type_id";

		// The selection joins the regulation clause, the type clause and the search fragment;
		// mWhere is either empty or carries its own AND, so no joiner is added before it. Rows
		// come ordered by sort_id, then type_id.
		return new CursorLoader(
				context,
				CardInfoTable.CardList.CONTENT_URI,
				ChaosTCGCardInfoTable.CardList.LIST_SELECTION,
				mRegulation + " AND " + TYPE_WHERE[mType] + mWhere,
				null,
				order);
	}

	/**
	 * Cycles ALL, CH, EX, EV, SET and back to ALL. Entering EV or SET forces the sort to SAKUHIN,
	 * the only sort changeSort allows for those two types.
	 */
	public void changeType() {
		mType += 1;
		if (mType == TYPE_END) {
			mType = TYPE_ALL;
		} else if ((mType == TYPE_EV) || (mType == TYPE_SET)) {
			mSort = SORT_SAKUHIN;
		}
	}

	/**
	 * Returns 0 for a type outside the five known values.
	 */
	public int getTypeResource() {
		int result = 0;

		switch (mType) {
			case TYPE_ALL:
				result = R.drawable.ic_tab_all;
				break;
			case TYPE_CH:
				result = R.drawable.ic_tab_ch;
				break;
			case TYPE_EX:
				result = R.drawable.ic_tab_ex;
				break;
			case TYPE_EV:
				result = R.drawable.ic_tab_ev;
				break;
			case TYPE_SET:
				result = R.drawable.ic_tab_set;
				break;
			default:
				break;
		}

		return result;
	}

	@Override
	public void changeSort() {
		// Only ALL, CH and EX cycle through SAKUHIN, NAME and TOKUTYO; from TOKUTYO (3) the step
		// reaches SORT_END (4) and wraps to SAKUHIN (1).
		if ((mType == TYPE_ALL) || (mType == TYPE_CH) || (mType == TYPE_EX) ) {
			mSort += 1;
			if (mSort == SORT_END) {
				mSort = SORT_SAKUHIN;
			}
		} else {
			mSort = SORT_SAKUHIN;
		}
	}

	@Override
	public CardListSortInfo getCache() {
		return mMap.get(getCacheKey(mType, mSort));
	}

	@Override
	public void setCardList(CardListInfo[] array) {
		// The check uses the current sort's key, but all three views for the type are built
		// together, so one query result serves every sort mode of that type until clearCache runs.
		if (getCache() == null) {
			CardListSortInfo info = createSortInfo(array, SORT_SAKUHIN);
			mMap.put(getCacheKey(mType, SORT_SAKUHIN), info);

			info = createSortInfo(array, SORT_NAME);
			mMap.put(getCacheKey(mType, SORT_NAME), info);

			info = createSortInfo(array, SORT_TOKUTYO);
			mMap.put(getCacheKey(mType, SORT_TOKUTYO), info);
		}
	}

	/**
	 * Builds one sorted view: for SAKUHIN each card is keyed by its work title; for NAME and
	 * TOKUTYO a card appears once per value in its colon-separated field, so a card with two names
	 * is listed twice.
	 */
	protected CardListSortInfo createSortInfo(CardListInfo[] array, int sort) {
		CardListSortInfo info = new CardListSortInfo();

		Object[] sortArray = new Object[array.length];
		ArrayList<CardListInfo> listInfo = new ArrayList<CardListInfo>();
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < array.length; i++) {
			ChaosCardListInfo chaosInfo = (ChaosCardListInfo)array[i];
			switch (sort) {
				case SORT_SAKUHIN:
					sortArray[i] = chaosInfo.sakuhin;
					break;
				case SORT_NAME:
					// 前後の区切り文字を除き、「:」区切りの値ごとにカードを登録する
					String name = chaosInfo.have_name;
					// An empty field adds no entries for this card; a null field throws
					// NullPointerException at this equals call.
					if (name.equals("")) {
						break;
					}
					// Drops the leading and trailing separators, so ":A:B:" becomes "A:B"; the
					// loop then adds "A", and the remainder "B" is added after it.
					name = name.substring(1, name.length() - 1);
					String _name = "";
					int oldIndex = 0;
					for (int index = name.indexOf(":");
						 index >= 0;
						 oldIndex = index + 1, index = name.indexOf(":", oldIndex)) {
						_name = name.substring(oldIndex, index);
						list.add(_name);
						listInfo.add(array[i]);
					}
					name = name.substring(oldIndex);
					// The remainder is skipped when it equals the previous token, so ":A:A:"
					// yields a single entry for A; for ":A:" the loop adds nothing and A is added
					// here because _name is still empty.
					if (!name.equals(_name)) {
						list.add(name);
						listInfo.add((array[i]));
					}
					break;
				case SORT_TOKUTYO:
					name = chaosInfo.have_tokutyo;
					if (name.equals("")) {
						break;
					}
					name = name.substring(1, name.length() - 1);
					_name = "";
					oldIndex = 0;
					for (int index = name.indexOf(":");
						 index >= 0;
						 oldIndex = index + 1, index = name.indexOf(":", oldIndex)) {
						_name = name.substring(oldIndex, index);
						list.add(_name);
						listInfo.add(array[i]);
					}
					name = name.substring(oldIndex);
					if (!name.equals(_name)) {
						list.add(name);
						listInfo.add((array[i]));
					}
					break;
				default:
					break;
			}
		}

		// When any token was collected, the key and card arrays are replaced by the expanded
		// per-token pair of equal length; for SAKUHIN the list stays empty and the original arrays
		// are kept. If every NAME or TOKUTYO field was empty, sortArray stays all null over the
		// original cards.
		if (list.size() > 0) {
			sortArray = new Object[list.size()];
			ChaosCardListInfo[] sub_array = new ChaosCardListInfo[list.size()];
			for (int i = 0; i < sortArray.length; i++) {
				sortArray[i] = list.get(i);
				sub_array[i] = (ChaosCardListInfo)listInfo.get(i);
			}
			array = sub_array;
		}

		switch (sort) {
			case SORT_SAKUHIN:
				// SAKUHIN differs from the other two sorts only in the last flag passed to
				// sortByCount.
				info.sortByCount(array, sortArray, "", true, true);
				break;
			case SORT_NAME:
				info.sortByCount(array, sortArray, "", true, false);
				break;
			case SORT_TOKUTYO:
				info.sortByCount(array, sortArray, "", true, false);
				break;
			default:
				break;
		}

		return info;
	}

	@Override
	public int getCacheKey() {
		return getCacheKey(mType, mSort);
	}

	@Override
	public void createCache(Context context, Intent intent) {
		StringBuilder sb = new StringBuilder();

		Bundle bundle = intent.getExtras();

		// ATK
		String atk_max = bundle.getString(PreferenceConst.KEY_ATK_MAX, "");
		// A missing value, an empty string or "-" means no bound; any other value goes through
		// Integer.valueOf, which throws NumberFormatException for non-numeric text.
		if (!"-".equals(atk_max) && !"".equals(atk_max)) {
			sb.append(" AND (attack <= '");
			sb.append(Integer.valueOf(atk_max));
			sb.append("')");
		}

		String atk_min = bundle.getString(PreferenceConst.KEY_ATK_MIN, "");
		if (!"-".equals(atk_min) && !"".equals(atk_min)) {
			sb.append(" AND (attack >= '");
			sb.append(Integer.valueOf(atk_min));
			sb.append("')");
		}

		// DEF
		String def_max = bundle.getString(PreferenceConst.KEY_DEF_MAX, "");
		if (!"-".equals(def_max) && !"".equals(def_max)) {
			sb.append(" AND (defence <= ");
			sb.append(Integer.valueOf(def_max));
			sb.append(")");
		}

		String def_min = bundle.getString(PreferenceConst.KEY_DEF_MIN, "");
		if (!"-".equals(def_min) && !"".equals(def_min)) {
			sb.append(" AND (defence >= ");
			sb.append(Integer.valueOf(def_min));
			sb.append(")");
		}

		// レアリティ
		String[] array = bundle.getStringArray(PreferenceConst.KEY_RARITY);
		if ((array != null) && (array.length != 0)) {
			String[] allValues = context.getResources().getStringArray(R.array.list_rarity);
			// Choosing as many rarities as the resource list holds counts as no filter, so only a
			// partial choice adds an OR group of exact matches, with single quotes doubled.
			if ((array != null) && (array.length != allValues.length)) {
				sb.append(" AND (");
				boolean first = true;
				for (String value : array) {
					if (!first) {
						sb.append(" or ");
					}
					sb.append("rarety ='");
					sb.append(value.replace("'", "''"));
					sb.append("'");
					first = false;
				}
				sb.append(")");
			}
		}

		// 性別
		array = bundle.getStringArray(PreferenceConst.KEY_SEX);
		if ((array != null) && (array.length != 0)) {
			String[] allValues = context.getResources().getStringArray(R.array.list_sex);
			if ((array != null) && (array.length != allValues.length)) {
				sb.append(" AND (");
				boolean first = true;
				for (String value : array) {
					if (!first) {
						sb.append(" or ");
					}
					// Sex and attribute use substring LIKE matches rather than the equality used
					// for rarity.
					sb.append("sex like '%");
					sb.append(value.replace("'", "''"));
					sb.append("%'");
					first = false;
				}
				sb.append(")");
			}
		}

		// 属性
		array = bundle.getStringArray(PreferenceConst.KEY_ZOKUSEI);
		if ((array != null) && (array.length != 0)) {
			String[] allValues = context.getResources().getStringArray(R.array.list_zokusei);
			if ((array != null) && (array.length != allValues.length)) {
				sb.append(" AND (");
				boolean first = true;
				for (String value : array) {
					if (!first) {
						sb.append(" or ");
					}
					sb.append("zokusei like '%");
					sb.append(value.replace("'", "''"));
					sb.append("%'");
					first = false;
				}
				sb.append(")");
			}
		}

		// 検索対象
		String searchKeyword = bundle.getString(PreferenceConst.KEY_SEARCH_KEYWORD, "");
		boolean targetName = bundle.getBoolean(PreferenceConst.KEY_TARGET_NAME, true);
		boolean targetText = bundle.getBoolean(PreferenceConst.KEY_TARGET_TEXT, true);
		if ((searchKeyword != null) && (!searchKeyword.isEmpty()) && (targetName | targetText)) {
			// Full-width spaces become ASCII spaces and runs collapse to one, so "fire  dragon"
			// gives the keys fire and dragon; a leading space still leaves an empty first key,
			// which matches any non-null value.
			searchKeyword = searchKeyword.replaceAll("　", " ").replaceAll(" +", " ");
			ArrayList<String> keyList = new ArrayList<String>();

			// キーワードのセパレート
			int oldIndex = 0;
			for (int index = searchKeyword.indexOf(" ");
				 index >= 0;
				 oldIndex = index + 1, index = searchKeyword.indexOf(" ", oldIndex)) {
				keyList.add(searchKeyword.substring(oldIndex, index));
			}
			String last = searchKeyword.substring(oldIndex);
			if (!last.equals(" ")) {
				keyList.add(searchKeyword.substring(oldIndex).trim());
			}

			// ANDの発行
			sb.append(" AND(");

			// 名前の絞り込み
			if (targetName) {
				// Every key must appear in the name (AND), and the name group is ORed with the
				// text group, e.g. ((card_name like '%fire%') AND (card_name like '%dragon%')) OR
				// ((skill_text like '%fire%') AND ...).
				sb.append("(");

				boolean first = true;
				for (String temp : keyList) {
					if (!first) {
						sb.append(" AND ");
					}
					sb.append("(");
					sb.append(ChaosTCGCardInfoTable.CardList.CARD_NAME);
					sb.append(" like '%");
					sb.append(temp.replace("'", "''"));
					sb.append("%')");
					first = false;
				}

				sb.append(")");
			}
			// テキストの絞り込み
			if (targetText) {
				if (targetName) {
					sb.append(" OR ");
				}

				sb.append("(");

				boolean first = true;
				for (String temp : keyList) {
					if (!first) {
						sb.append(" AND ");
					}
					sb.append("(");
					sb.append(ChaosTCGCardInfoTable.CardList.SKILL_TEXT);
					sb.append(" like '%");
					sb.append(temp.replace("'", "''"));
					sb.append("%')");
					first = false;
				}

				sb.append(")");
			}



			sb.append(")");
		} else if (!targetName && !targetText) {
			// With both targets off, the fragment is an always-false clause, so the list comes
			// back empty and the easy-search clause is not applied.
			mWhere = "AND (0)";
			return;
		}

		// イージーモードの対応
		if (mEasySearch != null) {
			sb.append(" AND (");
			sb.append(mEasySearch);
			sb.append(")");
		}

		mWhere = sb.toString();
		UtoolLog.LogD(true, "CardQueryParcelable", mWhere);
	}

	@Override
	public void clearCache(boolean nextSearch) {
		// Removes the current type's three views, then clears the whole map and the WHERE
		// fragment; nextSearch also drops the easy-search clause.
		int cacheKey = getCacheKey(mType, SORT_SAKUHIN);
		if (mMap.containsKey(cacheKey)) {
			mMap.remove(cacheKey);
		}
		cacheKey = getCacheKey(mType, SORT_NAME);
		if (mMap.containsKey(cacheKey)) {
			mMap.remove(cacheKey);
		}
		cacheKey = getCacheKey(mType, SORT_TOKUTYO);
		if (mMap.containsKey(cacheKey)) {
			mMap.remove(cacheKey);
		}

		if (nextSearch) {
			mEasySearch = null;
		}

		if (nextSearch) {
			mEasySearch = null;
		}

		mMap.clear();
		mWhere = "";
	}

	public int getCacheKey(int type, int sort) {
		// Keys stay distinct while sort is below 100; TYPE_EX (2) with SORT_NAME (2) gives 202.
		return type * 100 + sort;
	}

	@Override
	public int getSortResource() {
		return android.R.drawable.ic_menu_sort_alphabetically;
	}

	/**
	 * Lets the framework rebuild instances through the Parcel constructor, which restores the
	 * parent's state and mType.
	 */
	public static final Parcelable.Creator<ChaosQueryParcelable> CREATOR
			= new Parcelable.Creator<ChaosQueryParcelable>() {
		@Override
		public ChaosQueryParcelable createFromParcel(Parcel in) {
			return new ChaosQueryParcelable(in);
		}

		@Override
		public ChaosQueryParcelable[] newArray(int size) {
			return new ChaosQueryParcelable[size];
		}
	};
}
