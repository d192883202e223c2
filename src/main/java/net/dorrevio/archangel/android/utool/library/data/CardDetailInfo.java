/*
 * Holds one card's ID, number, name and box number; the constructor stores only the card number
 * and ignores the context.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.content.Context;

public class CardDetailInfo {
	public long id;			//カードID
	public String card_no;	//カード番号
	public String card_name;	//カード名
	public String cardboxNumber;	//カードBOX番号
	
	public CardDetailInfo(Context context,String card_number){
		card_no = card_number;
	}
}
