/*
 * Base for card-detail screens that keeps the shown card number, name and editable flag and
 * restores the number and name across recreation. Subclasses redraw through InitializeView, which
 * runs on each resume and on every setCardNo call. The fragment registers with the controller for
 * CANCEL_VIEW_DETAIL, but onStateChange is not defined here, so each concrete subclass must
 * implement it.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.os.Bundle;

import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;

/**
 * カード詳細を表示するフラグメント
 */
public abstract class DetailCardFragment extends Fragment implements CardGameControllerFragment.CardStateChangeListener {
	protected static final String SAVE_CARD_NO = "card_no";
	protected static final String SAVE_CARD_NAME = "card_name";
	
	public static final String FRAGMENT_TAG = "DetailCardFragment";
	/** コントロールフラグメント */
	protected CardGameControllerFragment mController;
	/** 表示内容の管理値 */
	protected long mValue = 0;
	/** 表示カードの型番 */
	protected String mCardNo;
	/** 表示カードの名称 */
	protected String mCardName;
	/** 編集状態 */
	protected boolean mIsEditable;
	
	/**
	 * Stores a long for callers; it defaults to 0 and is not saved in the instance state.
	 */
	public void setValue(long value){
		mValue = value;
	}
	
	public long getValue(){
		return mValue;
	}
	
	/**
	 * Triggers InitializeView at once, in addition to the call made on each onResume.
	 */
	public void setCardNo(String cardNo, boolean isEditable){
		mCardNo = cardNo;
		mIsEditable = isEditable;
		InitializeView();
	}

	/**
	 * フラグメント構築時のコントローラ設定
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Restored values replace any set before recreation; mIsEditable is not saved, so it
        // starts as false in a recreated fragment.
        if(savedInstanceState != null && ! savedInstanceState.isEmpty()){
        	mCardNo = savedInstanceState.getString(SAVE_CARD_NO);
        	mCardName = savedInstanceState.getString(SAVE_CARD_NAME);
        }
		
		// The controller is optional here; without one, no cancel events are received.
		mController = (CardGameControllerFragment) getFragmentManager().findFragmentByTag("MANAGER");
		if(mController != null)
			mController.addEventListener(CardEvent.CANCEL_VIEW_DETAIL, this);
	}
	
	/**
	 * Viewの初期化
	 */
	@Override
	public void onResume() {
		super.onResume();
		InitializeView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_CARD_NO, mCardNo);
		outState.putString(SAVE_CARD_NAME, mCardName);
	}

	/**
	 * 破棄時
	 */
	@Override
	public void onDestroyView() {
		mController = null;
		super.onDestroyView();
	}
	
	/**
	 * 表示されているカードの型番を返します
	 * @return カード型番号
	 */
	public String getCardNo(){
		return mCardNo;
	}

	/**
	 * 初期表示処理(抽象メソッド)
	 */
	protected abstract void InitializeView();
}
