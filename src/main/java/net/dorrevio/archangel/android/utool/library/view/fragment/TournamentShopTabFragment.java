/*
 * Lists the distinct shops that hold shop tournaments, one row each with its region and shop name,
 * read from the local tournament database. updateList re-runs the query into mData, the list
 * backing the SimpleAdapter, and tapping a row opens the shop detail screen for that row's shop
 * name. mData and the adapter are created in onCreate, before onResume calls updateList.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;
import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.view.activity.ShopDetailActivity;

public class TournamentShopTabFragment extends TournamentTabFragment {
    private static final String TAG = "TournamentShopTabFragment";
    private static final boolean DEBUG = true;
    
    protected static final String REGION = "region";
    protected static final String SHOP = "shop";
    
    protected ArrayList<HashMap<String, String> > mData;
    
    protected ListView mListView;
    protected SimpleAdapter mAdapter;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mData = new ArrayList<HashMap<String, String> >();
        
        // Binds the REGION and SHOP keys of each map in mData to the region and shop name views of
        // a row.
        mAdapter = new SimpleAdapter(getActivity(), mData,
                    R.layout.shop_list_item,
                    new String[] {REGION, SHOP},
                    new int[] {R.id.region_view, R.id.shop_name});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_shop_list, container, false);
        mListView = (ListView)rootView.findViewById(R.id.shop_list);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
            TextView noItems = (TextView)rootView.findViewById(R.id.no_items);
            mListView.setEmptyView(noItems);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes mData directly, because the adapter is built on that
                    // same list.
                    HashMap<String, String> item = mData.get(position);
                    ShopDetailActivity.startActivity(getActivity(), item.get(SHOP));
                }
            });
        }
        return rootView;
    }

    @Override
    protected void updateList(int requestCode, String eventId, Object item) {
        SimpleHelper helper = null;
        SQLiteDatabase db = null;
        try {
            helper = new SimpleHelper(getActivity(), "tournament.db");
            db = helper.getReadableDatabase();
            db.acquireReference();
            
            boolean favoriteState = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("favorite_state", false);
            Cursor cursor = db.query(true, "tournament_table", TournamentInfo.SHOP_PROJECTION, "type=2 AND " + (favoriteState ? "(favorite_flag=1 OR goto_flag=1)" : "region_flag=1"), null, null, null, "todohuken, shop_name", null);
            
            // Cleared before the read, so an empty result empties the list and shows the empty
            // view.
            mData.clear();
            if (cursor.getCount() > 0) {
                cursor.move(-1);
                while (cursor.moveToNext()) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Column 0 goes to REGION and column 1 to SHOP, which depends on the column
                    // order of SHOP_PROJECTION.
                    map.put(REGION, cursor.getString(0));
                    map.put(SHOP, cursor.getString(1));
                    mData.add(map);
                }
            }
            cursor.close();
            if (mListView != null) {
                mListView.invalidate();
                mAdapter.notifyDataSetChanged();
            }
        } finally {
            if (db != null) {
                db.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateList(0, null, null);
    }

}
