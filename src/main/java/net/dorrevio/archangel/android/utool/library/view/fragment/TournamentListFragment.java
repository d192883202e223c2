/*
 * Shows tournaments from the local tournament database as an expandable list with one group per
 * date. The inner adapter's update reads the rows, counts them per date, sorts them and slices
 * them into one array per date; the view methods then read those arrays. A click on a shop
 * tournament opens a detail dialog and remembers the clicked row, so a later goto-changed event
 * can recolour it. The helper is created under mObject in onCreate and used under the same lock in
 * update.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;
import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.view.dialog.TournamentDetailDialog;

public class TournamentListFragment extends TournamentTabFragment {
	private static final String TAG = "TournamentListFragment";
	private static final boolean DEBUG = true;
	
	/**
	 * Set together with mLastSelectedView on a tournament-type click; read when a goto-changed
	 * event arrives.
	 */
	protected TournamentInfo mLastSelectedInfo;
	protected View mLastSelectedView;
	protected ExpandableListView mListView;
	protected TournmentListAdapter mAdapter;
	
	private static final String DETAIL_TAG = "tournament_detail_tag";
	
	protected SimpleHelper mHelper;
	/**
	 * Lock shared by onCreate and the adapter's update so that mHelper is not replaced while a
	 * query runs.
	 */
	protected Object mObject = new Object();

	private class ListItemViewHolder{
		TextView shopName;
		TextView timeView;
		TextView tournamentType;
		TournamentInfo info;
	}

	private class TournmentListAdapter extends BaseExpandableListAdapter {
		private SQLiteDatabase mDB = null;

		private ArrayList<TournamentInfo> mList = new ArrayList<TournamentInfo>();
		/**
		 * One array per date group, in sorted date order; null until the first non-empty query,
		 * which makes the group count 0.
		 */
		private TournamentInfo[][] mInfoList = null;
		/**
		 * With the favorite_state preference on, this filter is used; with it off, only rows with
		 * region_flag=1 are read.
		 */
		private String FAVORITE_STATE_WHERE = "favorite_flag=1 OR goto_flag=1 OR type=0 OR type=1";

		/**
		 * Queries right away, so a new adapter already holds data when it is attached.
		 */
		public TournmentListAdapter () {
			update();
		}

		public void update () {
			// With no helper (its creation failed in onCreate), the list keeps its current data.
			if (mHelper == null) {
				return;
			}
			synchronized (mObject) {
				Cursor cursor = null;
				try {
					boolean favoriteState = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("favorite_state", false);
					mDB = mHelper.getReadableDatabase();
					mDB.acquireReference();
					cursor = mDB.query("tournament_table", TournamentInfo.TOURNAMENT_LIST_PROJECTION, favoriteState ? FAVORITE_STATE_WHERE : "region_flag=1", null, null, null, null);

					// Only a non-empty result replaces mList and mInfoList.
					if (cursor.getCount() > 0) {
						mList.clear();
						cursor.move(-1);
						ArrayList<String> stringList = new ArrayList<String>();
						HashMap<String, Integer> countMap = new HashMap<String, Integer>();
						// Counts rows per dateString and keeps each distinct date once, in
						// stringList. For example, dates X, Y, X give counts X=2 and Y=1.
						while (cursor.moveToNext()) {
							TournamentInfo info = new TournamentInfo(cursor, TournamentInfo.LIST_INFO);
							if (stringList.indexOf(info.dateString) != -1) {
								int count = countMap.get(info.dateString);
								count++;
								countMap.put(info.dateString, count);
							} else {
								countMap.put(info.dateString, 1);
								stringList.add(info.dateString);
							}
							mList.add(info);
						}
						// The slicing below takes rows from mList in order, so the grouping is
						// right only if this natural ordering puts rows in the same date order as
						// the sorted date strings.
						Collections.sort(mList);
						Collections.sort(stringList);
						mInfoList = new TournamentInfo[stringList.size()][];
						// ソート済みのリストを日付ごとの件数で区切ってグループにする
						for (int i = 0, j = 0; i < stringList.size(); i++) {
							int size = countMap.get(stringList.get(i));
							mInfoList[i] = new TournamentInfo[size];
							for (int k = 0; k < size; j++, k++) {
								mInfoList[i][k] = mList.get(j);
							}
						}
					}
					cursor.close();
					mDB.releaseReference();
				} catch (Exception e) {
					if (cursor != null) {
						cursor.close();
					}
					e.printStackTrace();
				}
			}
		}

		@Override
		public int getGroupCount() {
			return mInfoList != null ? mInfoList.length : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (mInfoList == null || groupPosition < 0 || groupPosition >= mInfoList.length) ? 0 : mInfoList[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return (mInfoList == null || groupPosition < 0 || groupPosition >= mInfoList.length) ? null : mInfoList[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (mInfoList == null
					|| groupPosition < 0 || groupPosition >= mInfoList.length
					|| mInfoList[groupPosition] == null
					|| childPosition < 0 || childPosition >= mInfoList[groupPosition].length) ? null : mInfoList[groupPosition][childPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition; 
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Packs both positions into one id; for example, group 2, child 3 gives 203.
			return groupPosition * 100 + childPosition; 
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,  View convertView, ViewGroup parent) {
			TextView dateView = null;
			// Group headers are plain TextViews, so a recycled one is reused and only its text is
			// set again.
			if(convertView instanceof TextView){
				dateView = (TextView)convertView;
			}else{
				dateView = new TextView(getActivity());
				dateView.setTextSize(30);
				dateView.setPadding(80, 5, 5, 5);
			}
			// The header text comes from the first child's dateListString, parsed as HTML. A star
			// is added when the group holds a sale or big-tournament entry.
			TournamentInfo info = (TournamentInfo)getChild(groupPosition, 0);
			if (info != null) {
				dateView.setText(Html.fromHtml(info.dateListString + (haveFavoriteGroup(groupPosition) ? " ★" : "")));
			}
			return dateView;
		}
		
		private boolean haveFavoriteGroup(int index){
			
			int size = mInfoList[index].length;
			// Scans the group from its last entry and stops at the first entry of either type.
			for(int i = size -1; i>-1; i--){
				if(mInfoList[index][i].type==TournamentInfo.ON_SALE_TYPE || mInfoList[index][i].type==TournamentInfo.BIG_TOURNAMENT_TYPE){
					return true;
				}
			}
			
			return false;
			
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ListItemViewHolder holder = null;
			// A recycled row carries its holder as its tag; a missing view or tag means a fresh
			// row is inflated.
			if (convertView != null) {
				holder = (ListItemViewHolder) convertView.getTag();
			}
			if (holder == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tournament_list_item, null);
				holder = new ListItemViewHolder();
				holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
				holder.tournamentType = (TextView) convertView.findViewById(R.id.tournament_type);
				holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
				convertView.setTag(holder);
			}
			// Rows are recycled, so the background is set back to white before the favorite or
			// goto check can turn it yellow.
			convertView.setBackgroundColor(Color.WHITE);
			TournamentInfo info = (TournamentInfo) getChild(groupPosition, childPosition);
			if (info.type == TournamentInfo.TOURNAMENT_TYPE) {
				// The colour is set back to black because a recycled row may still show the red or
				// blue of a sale or big-tournament entry.
				holder.timeView.setTextColor(Color.BLACK);
				holder.shopName.setText("【"+info.todohuken+"】"+info.shopname);
				holder.timeView.setText(info.time);
				holder.tournamentType.setText(info.title);
				holder.shopName.setVisibility(View.VISIBLE);
				holder.tournamentType.setVisibility(View.VISIBLE);
				if(TournamentInfo.isFavoriteShop(info.shopname)||TournamentInfo.isGoto(info)){
					convertView.setBackgroundColor(Color.YELLOW);
				}
			} else {
				// Other entry types show only their title in the time view, coloured by type, and
				// hide the shop and type fields.
				if (info.type == TournamentInfo.ON_SALE_TYPE) {
					holder.timeView.setTextColor(Color.RED);
				} else if(info.type == TournamentInfo.BIG_TOURNAMENT_TYPE){
					holder.timeView.setTextColor(Color.BLUE);
				}
				holder.timeView.setText(info.title);
				holder.shopName.setVisibility(View.GONE);
				holder.tournamentType.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		synchronized (mObject) {
			try {
                // On failure mHelper stays null, so the adapter's update does nothing and the list
                // shows its empty view.
                mHelper = new SimpleHelper(getActivity(), "tournament.db");
            } catch (Exception e) {
                mHelper = null;
            }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_tournament_list, container, false);
		mAdapter = new TournmentListAdapter();

		mListView = (ExpandableListView)rootView.findViewById(R.id.tournament_list);
		if(mListView != null){
			// Request code 0 takes the default branch of updateList, which attaches the adapter
			// and expands the first group.
			updateEvent(0,null,null);
			TextView noItems = (TextView)rootView.findViewById(R.id.no_items);
			mListView.setEmptyView(noItems);
			
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if (mAdapter != null) {
						TournamentInfo info = (TournamentInfo) mAdapter.getChild(groupPosition, childPosition);
						if (info == null) {
							return false;
						}
						// Sale and big-tournament entries open their URL with an ACTION_VIEW
						// intent. A shop tournament opens the detail dialog and records the row
						// for the goto-changed handler. The listener always returns false.
						switch (info.type) {
						case TournamentInfo.ON_SALE_TYPE:
						case TournamentInfo.BIG_TOURNAMENT_TYPE:
							Uri uri = Uri.parse(info.url);
			                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                startActivity(intent);
							break;
						case TournamentInfo.TOURNAMENT_TYPE:
							Bundle args = new Bundle();
	                        mLastSelectedView = v;
	                        mLastSelectedInfo = info;
							TournamentDetailDialog.newInstance(info.id, null, true).show(getFragmentManager(), DETAIL_TAG);
							break;

						default:
							break;
						}
					}
					return false;
				}
				
			});
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Code 0 only re-attaches the existing adapter and expands group 0; it does not query the
		// database again.
		updateList(0, null, null);
	}

	@Override
	protected void updateList(int requestCode, String eventId, Object item) {
		if (mListView != null) {
			switch (requestCode) {
			case CardEvent.TOURNAMENT_GOTO_CHANGED:{
				// Needs a tournament row clicked earlier. Its background is recoloured at once,
				// and then the whole list is read again.
				if (mLastSelectedView != null) {
					if (TournamentInfo.isFavoriteShop(this.mLastSelectedInfo.shopname) || TournamentInfo.isGoto(this.mLastSelectedInfo)) {
						mLastSelectedView.setBackgroundColor(Color.YELLOW);
						PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("favorite_state", false);
					} else {
						mLastSelectedView.setBackgroundColor(Color.WHITE);
					}
					// とりあえずフルで再表示
					mAdapter.update();
					mAdapter.notifyDataSetChanged();
				}
				break;}
			case CardEvent.TOURNAMENT_REGION_CHANGED:
			case CardEvent.TOURNAMENT_FAVORITE_CHANGED:{
				mAdapter.update();
				mAdapter.notifyDataSetChanged();
				break;}
			default:
				// Setting the adapter again rebuilds the list from the adapter's current data.
				mListView.setAdapter(mAdapter);
				mListView.expandGroup(0);
				break;
			}
			mListView.invalidate();
		}
	}

}
