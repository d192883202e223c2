/*
 * Loads every detail column of one card into public fields by querying the shared card-list
 * content URI for the row whose card number matches exactly. The constructor does all the work: it
 * runs the query with the full column set, copies the first matching row's values using the fixed
 * column indices defined beside that column set, and closes the cursor before returning.
 */
package net.dorrevio.archangel.android.utool.chaos.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import net.dorrevio.archangel.android.utool.library.data.CardDetailInfo;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;

/**********************************************************
 *
 * カード詳細情報
 *
 *
 **********************************************************/
public class ChaosDetailInfo extends CardDetailInfo {

	private static final boolean DEBUG = true;
	private static final String TAG = "ChaosDetailInfo";

	/**
	 * カード名（カナ）
	 */
	public String cardname_kana;

	/**
	 * 種別
	 */
	public String type;


	/**
	 * レアリティ
	 */
	public String rarety;


	/**
	 * 性別
	 */
	public String sex;

	/**
	 * 攻撃力
	 */
	public String atk;

	/**
	 * 防御力
	 */
	public String def;


	/**
	 * 攻撃力(補正値)
	 */
	public String atk_hosei;

	/**
	 * 防御力(補正値)
	 */
	public String def_hosei;

	/**
	 * 拡張ID
	 */
	public String expantion;

	/**
	 * 作品名
	 */
	public String sakuhin;


	/**
	 * スキルテキスト（処理用）
	 */
	public String skill;

	/**
	 * スキルテキスト（表示用）
	 */
	public String text;


	/**
	 * 属性
	 */
	public String zokusei;


	/**
	 * コンストラクタ
	 * @param card_no
	 */
	public ChaosDetailInfo(Context context, String card_no) {
		// The parent constructor runs before the lookup, so any values it sets for card_name or
		// card_no are replaced when a row is found.
		super(context,card_no);

		ContentResolver cr = context.getContentResolver();

		// DBオープン
		Cursor cursor = cr.query(
				CardInfoTable.CardList.CONTENT_URI,
				ChaosTCGCardInfoTable.CardList.FULL_SELECTION,
				ChaosTCGCardInfoTable.CardList.CARD_NO+" = ?",
				new String[]{card_no},
				null);
		// A null cursor or zero rows leaves every field declared in this class null; no exception
		// is raised for an unknown card number.
		if ((cursor != null) && (cursor.getCount() != 0)) {
			// Only the first row is read; further rows with the same card number would be ignored.
			cursor.moveToFirst();

			// データ取得
			card_name = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_CARD_NAME);
			cardname_kana = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_CARD_NAME_KANA);
			type = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_TYPE);
			// The stored card number replaces the argument; since the selection is an exact match,
			// both hold the same text.
			this.card_no = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_CARD_NO);
			rarety = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_RARETY);
			sex = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_SEX);
			atk = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_ATTACK);
			def = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_DEFENCE);
			atk_hosei = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_ATTACK_HOSEI);
			def_hosei = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_DEFENCE_HOSEI);
			expantion = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_EXPANTION);
			sakuhin = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_SAKUHIN);
			skill = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_SKILL_TEXT);
			text = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_TEXT);
			zokusei = cursor.getString(ChaosTCGCardInfoTable.CardList.FULL_SELECTION_ZOKUSEI);
		}

		// DBクローズ
		if (cursor != null) {
			// Closing under its own null check means the cursor is released whether or not a row
			// was found.
			cursor.close();
		}
	}


}
