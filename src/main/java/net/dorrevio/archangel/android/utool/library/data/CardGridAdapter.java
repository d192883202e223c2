/*
 * Adapts a CardListSortInfo to a grid of card images. Count, item and ID come from the sort info
 * by position, and each cell shows the image loaded for that card's number.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.view.CardGridView;

public class CardGridAdapter extends BaseAdapter {
	
	protected CardListSortInfo	mInfo;
	protected String			mCardNo;
	
	public CardGridAdapter(CardListSortInfo sort,String card_no) {
		mInfo = sort;
		mCardNo = card_no;
	}
	@Override
	public int getCount() {
		return mInfo.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mInfo.getCardInfo(position);
	}

	@Override
	public long getItemId(int position) {
		return mInfo.getCardInfo(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// イメージ格納
		ImageView mImageView = (ImageView)convertView;
		// convertView is cast to ImageView, so recycled cells must be ImageViews; only a null view
		// makes a new CardImageView.
		if (mImageView == null) {
			mImageView = new CardGridView.CardImageView(parent.getContext());
		}
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The bitmap is looked up by card number on every bind, including for recycled views.
		mImageView.setImageBitmap(CardGameInfo.getCardImageBitmap(parent.getContext(), mInfo.getCardInfo(position).card_no));
		return mImageView;
	}

	public CardListSortInfo getSortInfo(){
		return mInfo;
	}
}
