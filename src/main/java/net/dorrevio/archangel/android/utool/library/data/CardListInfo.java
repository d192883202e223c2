package net.dorrevio.archangel.android.utool.library.data;

/**
 * カードリスト情報クラス
 *
 */
public class CardListInfo {

	// カード登録ID
	public long id;

	// カードタイトル
	public String card_name;

	// カード番号
	public String card_no;

	// カテゴリかどうか
	public boolean isCategory = false;

}
