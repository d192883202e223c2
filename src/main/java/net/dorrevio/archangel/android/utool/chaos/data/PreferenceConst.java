/*
 * Holds the Intent-extra keys that ChaosQueryParcelable.createCache reads to build its search
 * filter: numeric attack and defence bounds, multi-choice rarity, sex and attribute lists, and
 * keyword settings. LIST_KEY names the three multi-choice keys and can refer to KEY_ZOKUSEI
 * declared below it because these are compile-time constants.
 */
package net.dorrevio.archangel.android.utool.chaos.data;

public class PreferenceConst {
	

	/**
	 * リソース：レアリティ
	 */
	public static final String  KEY_RARITY = "rarity";
	
	/**
	 * リソース：性別
	 */
	public static final String  KEY_SEX = "sex";

	/**
	 * リスト形式のキー一覧
	 */
	public static final String[]  LIST_KEY = {
		PreferenceConst.KEY_ZOKUSEI,
		KEY_RARITY,
		KEY_SEX
	};
	
	/**
	 * キー：攻撃力下限
	 */
	public static final String  KEY_ATK_MIN = "atk_min";
	
	/**
	 * キー：攻撃力上限
	 */
	public static final String  KEY_ATK_MAX = "atk_max";

	/**
	 * キー：防御力下限
	 */
	public static final String  KEY_DEF_MIN = "def_min";
	
	/**
	 * キー：防御力上限
	 */
	public static final String  KEY_DEF_MAX = "def_max";
	
	/**
	 * キー：検索ワード
	 */
	public static final String KEY_SEARCH_KEYWORD = "search_keyword";
	
	/**
	 * キー：名前
	 */
	public static final String KEY_TARGET_NAME = "target_name";
	
	/**
	 * キー：テキスト
	 */
	public static final String KEY_TARGET_TEXT = "target_text";
	
	/**
	 * リソース：属性
	 */
	public static final String  KEY_ZOKUSEI = "zokusei";
}
