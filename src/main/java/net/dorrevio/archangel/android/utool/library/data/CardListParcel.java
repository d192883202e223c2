/*
 * Carries a list of card strings through a Parcel. writeToParcel writes the list with
 * writeStringList, and CREATOR rebuilds the object through the Parcel constructor, which reads the
 * list back with readStringList.
 */
package net.dorrevio.archangel.android.utool.library.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressLint("ParcelCreator")
public class CardListParcel implements Parcelable {
    public static final Parcelable.Creator<CardListParcel> CREATOR
    = new Parcelable.Creator<CardListParcel>() {
        @Override
        public CardListParcel createFromParcel(Parcel in) {
            return new CardListParcel(in);
        }
 
        @Override
        public CardListParcel[] newArray(int size) {
            return new CardListParcel[size];
        }
    };
    public CardListParcel(Parcel in){
    	mCardList = new ArrayList<String>();
    	in.readStringList(mCardList);
    }
    private ArrayList<String> mCardList;

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeStringList(mCardList);
	}
}
