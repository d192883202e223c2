package net.dorrevio.archangel.android.utool.chaos.data;

import net.dorrevio.archangel.android.utool.library.data.CardListInfo;

/**********************************************************
 *
 * カードリスト情報
 *
 *
 **********************************************************/
public class ChaosCardListInfo
		extends CardListInfo {

	/**
	 * 作品名
	 */
	public String sakuhin;

	/**
	 * レアリティ
	 */
	public String rarety;

	/**
	 * 種別
	 */
	public String type;

	/**
	 * 属性
	 */
	public String zokusei;

	/**
	 * 攻撃力
	 */
	public String attack;

	/**
	 * 攻撃力補正
	 */
	public String attack_hosei;

	/**
	 * 防御力
	 */
	public String deffence;

	/**
	 * 防御力補正
	 */
	public String deffence_hosei;

	/**
	 * 所持ユニット
	 */
	public String have_unit;

	/**
	 * 所持名（「:」区切り）
	 */
	public String have_name;

	/**
	 * 所持特徴（「:」区切り）
	 */
	public String have_tokutyo;

	/**
	 * 最大枚数
	 */
	public String max_count;


	/**
	 * 使用制限コード
	 */
	public String regulation;

	/**
	 * フラグ
	 */
	public long flag;
}
