/*
 * Shows the regulations from `CardInfoTable` as a list and reports the tapped one to the
 * controller fragment tagged "MANAGER". `onActivityCreated` finds that controller, takes the mode
 * from it, and ends the activity when the mode is `MODE_NONE`. It then builds the adapter and
 * attaches the click listener. `createAdapter` fills `mRegulationList`, which maps each list
 * position to its regulation, and the click listener resolves taps through that map. The two
 * therefore stay consistent only because both use the same position numbering.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectRegulationActivity;

public class SelectRegulationFragment extends ListFragment {
	private final static String TAG = "SelectRegulationFragment";
	private final static boolean DEBUG = true;

	/**
	 * The key is the row position in the adapter, not the regulation's id.
	 */
	private HashMap<Integer, CardInfoTable.RegulationList.Regulation> mRegulationList;
	protected CardGameControllerFragment mControlFragment;
	// 0 はモード未設定
	protected int mMode = 0;

	/**
	 * Indexed by the regulation's type, in parallel with
	 * `CardInfoTable.RegulationList.REGULATION_TYPE`.
	 */
	private final static int REGULATIO_PICTURE[] 
			= {0, R.drawable.title, R.drawable.nstd, R.drawable.std, R.drawable.ic_regulation_clan, R.drawable.ic_regulation_g}; // レギュレーション画像の定義

	private static final String TITLE = "title"; // リスト項目の列名
	private static final String REGURATION = "reguration"; // リスト項目の列名
	private static final String ICON = "icon"; // リスト項目の列名
	  
	/**
	 * Stores the current mode under "mode". `onActivityCreated` takes the mode from the controller
	 * rather than from this bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mMode);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		mRegulationList = new HashMap<Integer, CardInfoTable.RegulationList.Regulation>();
		
		// The mode comes from the shared controller fragment. If no controller is found, `mMode`
		// keeps its initial 0.
		mControlFragment = (CardGameControllerFragment)getFragmentManager().findFragmentByTag("MANAGER");
		if (mControlFragment != null) {
			mMode = mControlFragment.getMode();
		}
		// Finishing the activity does not stop this method, so adapter setup still runs
		// afterwards.
		if (mMode == SelectRegulationActivity.MODE_NONE) {
			UtoolLog.LogD(DEBUG, TAG, "SelectRegulationFragment is Error mMode is MODE_NONE");
			getActivity().finish();
		}

		SimpleAdapter adapter = createAdapter();
		if (adapter != null) {
			setListAdapter(adapter);
			ListView lv = getListView();
			if (lv != null) {
				lv.setOnItemClickListener(mSelectItemListener);
				adapter.notifyDataSetChanged();
			} else {
				// A missing list view is treated as a failed initialisation: the user is told, the
				// download-finished flag is reset and the activity closes.
				Toast.makeText(getActivity(), "初期化に失敗しています。もう一度初期化してください", Toast.LENGTH_SHORT).show();
				UToolApplication.resetDBDownloadFinish();
				getActivity().finish();
			}
		}

		UtoolLog.LogI(DEBUG, TAG, "end   onActivityCreated");
	}

	private AdapterView.OnItemClickListener mSelectItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UtoolLog.LogI(DEBUG, TAG, "start Regulation onItemClick");
			// The position indexes `mRegulationList` directly, relying on `createAdapter` having
			// numbered the rows from 0 in display order.
			CardInfoTable.RegulationList.Regulation reg = mRegulationList.get(position);
			UtoolLog.LogD(DEBUG, TAG, "select regulation="+reg.name);
			if (mControlFragment != null) {
				// レギュレーション変更イベント
				mControlFragment.sendEvent(CardEvent.SELECT_REGULATION, null, reg);
			}
			UtoolLog.LogI(DEBUG, TAG, "end   Regulation onItemClick");
		}
	};

	/**
	 * Builds one row map per shown regulation and rebuilds the position map at the same time. For
	 * example, with sorts 3, 0, 5 the middle entry is skipped, so position 0 maps to the first
	 * regulation and position 1 to the third.
	 */
	private SimpleAdapter createAdapter() {
		ArrayList<CardInfoTable.RegulationList.Regulation> regulationList = CardInfoTable.RegulationList.getRegulationList(getActivity());
		ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hashmap;
		  
		int count = 0;
		if (mRegulationList != null) {
			mRegulationList.clear();
		} else {
			mRegulationList = new HashMap<Integer, CardInfoTable.RegulationList.Regulation>();
		}
		for (CardInfoTable.RegulationList.Regulation regulationItem : regulationList) {
			if (regulationItem.sort == 0) {
				// ソートが0の場合は一覧には表示しない
				continue;
			}
			// `count` advances only for shown items, which keeps the keys contiguous with the
			// adapter rows.
			mRegulationList.put(count++, regulationItem);
			UtoolLog.LogD(DEBUG, TAG, "id="+count+" name="+ regulationItem.name);
			hashmap = new HashMap<String, Object>();
			hashmap.put(ICON, REGULATIO_PICTURE[regulationItem.type]);
			hashmap.put(TITLE, regulationItem.name);
			hashmap.put(REGURATION, CardInfoTable.RegulationList.REGULATION_TYPE[regulationItem.type]);
			dataList.add(hashmap);
		}
		// The three keys are bound in order to the icon, title and regulation-type views of
		// `listitem_reguration`.
		return new SimpleAdapter(getActivity(), dataList, R.layout.listitem_reguration,
				new String[] {ICON, TITLE, REGURATION}, new int[] {R.id.iconView, R.id.title_text, R.id.reguration_text});
	}

}
