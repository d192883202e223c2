/*
 * Supplies the parent card-table class with this game's content authority, database version and
 * the ordered list of asset files written into the database, and defines the card_list column
 * names plus two column sets for queries. FULL_SELECTION serves single-card detail lookups, whose
 * cursors are read by the fixed indices that follow it, while LIST_SELECTION is the projection for
 * the card-list loader. changeRegulation passes any regulation through unchanged.
 */
package net.dorrevio.archangel.android.utool.chaos.data;

import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

/**********************************************************
 * 
 * ChaosTCG用DBテーブル
 * 
 *
 **********************************************************/
public class ChaosTCGCardInfoTable extends CardInfoTable {

	/**
	 * オーソリティ
	 */
	private static final String AUTHORITY = "net.dorrevio.archangel.android.utool.chaos";

	/**
	 * テーブルバージョン
	 */
	private static final int DB_VERSION = 56;
	
	/**
	 * DBファイル名
	 */
	private static final String[] DATABASE_NAME_LIST = {
		"ChaosTCG.000",
		"ChaosTCG.001",
		"ChaosTCG.002",
		"ChaosTCG.003",
		"ChaosTCG.004",
		"ChaosTCG.005",
		"ChaosTCG.006",
		"ChaosTCG.007",
		"ChaosTCG.008"
    };
	
	/**
	 * 
	 * DBに書き込むデータファイルのファイル名
	 * 
	 */
	@Override
	protected String[] getDatabaceAssetNamesInner() {
		// Returns the nine asset file names in declared order; the array itself is returned, so a
		// caller that writes into it changes every later result.
		return DATABASE_NAME_LIST;
	}
	
	/**
	 * DBバージョンの取得
	 * @return DBバージョン
	 */
	@Override
	protected int getDatabaceVersionInner() {
		// Returns the DB_VERSION constant unchanged on every call.
		return DB_VERSION;
	}

	/**
	 * オーソリティの取得
	 * @return オーソリティ
	 */
	@Override
	protected String getAuthorityInner() {
		// Returns this game's AUTHORITY constant for the parent to use.
		return AUTHORITY;
	}
	
	/**
	 * Returns the given regulation as is, so no mapping is applied for this game.
	 */
	@Override
	public RegulationList.Regulation changeRegulation(RegulationList.Regulation regulation) {
		// 制限はそのまま使用する
		return regulation;
	}

	/**
	 * カードテーブル
	 * 
	 * 	カードの一意の情報のテーブル
	 */
	public static class CardList {
		/**
		 * テーブル名
		 */
		public static final String TABLE = "card_list";

		/**
		 * ID（無意味）
		 */
		public static final String ID = "_id";
		
		/**
		 * 使用制限状態
		 */
		public static final String REGULATION = "regulation";
		
		/**
		 * カードID
		 */
		public static final String CARD_NO = "card_no";

		/**
		 * カード作品名
		 */
		public static final String SAKUHIN = "sakuhin";

		/**
		 * カード名
		 */
		public static final String CARD_NAME = "card_name";

		/**
		 * ネットワークURL名
		 */
		public static final String PICTURE_URL = "url_name";

		/**
		 * レアリティ
		 */
		public static final String RARETY = "rarety";

		/**
		 * 種別
		 */
		public static final String TYPE = "type";

		/**
		 * 属性
		 */
		public static final String ZOKUSEI = "zokusei";

		/**
		 * 攻撃力
		 */
		public static final String ATTACK = "attack";

		/**
		 * 攻撃力補正
		 */
		public static final String ATTACK_HOSEI = "attack_hosei";

		/**
		 * 防御力
		 */
		public static final String DEFENCE = "defence";

		/**
		 * 防御力補正
		 */
		public static final String DEFENCE_HOSEI = "defence_hosei";

		/**
		 * フラグ
		 */
		public static final String FLAG = "flag";
		
		/**
		 * カード名の読み方
		 */
		public static final String CARD_NAME_KANA = "card_name_kana";
		
		/**
		 * 所持ユニット
		 */
		public static final String HAVE_UNIT = "have_unit";
		
		/**
		 * 所持名
		 */
		public static final String HAVE_NAME = "have_name";
		
		/**
		 * 所持特徴
		 */
		public static final String HAVE_TOKUTYO = "have_tokutyo";
		
		/**
		 * 拡張ID
		 */
		public static final String EXPANTION = "expantion";

		/**
		 * 性別
		 */
		public static final String SEX = "sex";

		/**
		 * Illustrator
		 */
		public static final String ILLUSTRATOR = "illustrator";

		/**
		 * テキスト
		 */
		public static final String TEXT = "text";
		
		/**
		 * テキスト（SKILLのみ）
		 */
		public static final String SKILL_TEXT = "skill_text";
		
		/**
		 * 最大枚数
		 */
		public static final String MAX_COUNT = "max_count";

		/**
		 * ソートＩＤ
		 */
		public static final String SORT_ID = "sort_id";

		/**
		 * タイプＩＤ
		 */
		public static final String TYPE_ID = "type_id";
		
		/**
		 * リレーション名
		 */
		public static final String RELATION_NAME = "relation_name";

		/**
		 * リレーション特徴
		 */
		public static final String RELATION_TOKUTYO = "relation_tokutyo";
		
		/**
		 * リンク名
		 */
		public static final String LINK_NAME = "link_name";
		
		/**
		 * リストカード取得用フル検索選択条件
		 */
		public static final String[] FULL_SELECTION = {
			// カードID
			CARD_NO,
			// 拡張ID
			EXPANTION,
			// 作品名
			SAKUHIN,
			// イラストレータ
			ILLUSTRATOR,
			// カード名
			CARD_NAME,
			// カード名（カナ）
			CARD_NAME_KANA,
			// レアリティ
			RARETY,
			// 性別
			SEX,
			// 種別
			TYPE,
			// 属性
			ZOKUSEI,
			// 攻撃力
			ATTACK,
			// 攻撃力(補正値）
			ATTACK_HOSEI,
			// 防御力
			DEFENCE,
			// 防御力(補正値）
			DEFENCE_HOSEI,
			// スキルテキスト
			SKILL_TEXT,
			// テキスト
			TEXT
		};

		/**
		 * FULL_SELECTION の列インデックス
		 */
		public static final int FULL_SELECTION_CARD_NO = 0;
		/**
		 * Each index is the position of its column in FULL_SELECTION; inserting or reordering a
		 * column there shifts every later index, and ChaosDetailInfo reads its cursor only through
		 * these values.
		 */
		public static final int FULL_SELECTION_EXPANTION = 1;
		public static final int FULL_SELECTION_SAKUHIN = 2;
		public static final int FULL_SELECTION_ILLUSTRATOR = 3;
		/**
		 * CARD_NAME sits at 4 because FULL_SELECTION begins with card number, expansion, title and
		 * illustrator.
		 */
		public static final int FULL_SELECTION_CARD_NAME = 4;
		public static final int FULL_SELECTION_CARD_NAME_KANA = 5;
		public static final int FULL_SELECTION_RARETY = 6;
		public static final int FULL_SELECTION_SEX = 7;
		public static final int FULL_SELECTION_TYPE = 8;
		public static final int FULL_SELECTION_ZOKUSEI = 9;
		public static final int FULL_SELECTION_ATTACK = 10;
		public static final int FULL_SELECTION_ATTACK_HOSEI = 11;
		public static final int FULL_SELECTION_DEFENCE = 12;
		public static final int FULL_SELECTION_DEFENCE_HOSEI = 13;
		/**
		 * SKILL_TEXT (14) fills the processing text and TEXT (15) the display text in
		 * ChaosDetailInfo.
		 */
		public static final int FULL_SELECTION_SKILL_TEXT = 14;
		public static final int FULL_SELECTION_TEXT = 15;

		/**
		 * リストカード取得用選択条件
		 */
		public static final String[] LIST_SELECTION = {
			ID,
			REGULATION,
			CARD_NO,
			SAKUHIN,
			CARD_NAME,
			RARETY,
			TYPE,
			ZOKUSEI,
			ATTACK,
			ATTACK_HOSEI,
			DEFENCE,
			DEFENCE_HOSEI,
			HAVE_NAME,
			HAVE_TOKUTYO,
			HAVE_UNIT,
			MAX_COUNT,
			FLAG
		};
	}
}
