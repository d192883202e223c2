/*
 * Shows one shop's tournaments and contact details, read from the tournament_table of
 * tournament.db by the shop name in the launch intent. onCreate finishes when the name is missing
 * or empty. Otherwise it queries every row for that shop and turns each into a TournamentInfo kept
 * in mInfo and a time-and-title map for a SimpleAdapter. It then wires the list, map, phone and
 * favourite controls. mInfo and the adapter list are filled in the same order, so a list position
 * indexes mInfo directly. When the shop has no rows, the layout shows an empty list and no control
 * is wired.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;
import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.view.dialog.TournamentDetailDialog;

public class ShopDetailActivity extends Activity {
	private static final String TOURNAMENT_TIME = "tournament_time";
	private static final String SHOPNAME = "shopname";

	private String mShopName;
	private static final String TOURNAMENT_NAME = "tournament_name";
	private ListView mList;
	private SimpleAdapter mAdapter;
	/**
	 * Parallel to the adapter rows: entry n is the tournament shown at list position n, and entry
	 * 0 backs the map and phone buttons.
	 */
	private ArrayList<TournamentInfo> mInfo = new ArrayList<TournamentInfo>();

	/**
	 * A null context is ignored without error. The name is not checked here, since onCreate
	 * refuses a null or empty one.
	 */
	public static void startActivity(Context context,String shopName) {
		if(context != null) {
			Intent intent = new Intent(context, ShopDetailActivity.class);
			intent.putExtra(SHOPNAME, shopName);
			// ショップ詳細画面に遷移
			context.startActivity(intent);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null) {
			mShopName = intent.getStringExtra(SHOPNAME);
		}
		// With no name, the layout is never set and the database is never opened.
		if(mShopName == null || mShopName.equals("")) {
			this.finish();
		} else {
			setContentView(R.layout.activity_shop_detail);
			mList = (ListView)findViewById(R.id.shop_tournament);
			SimpleHelper tournamentHelper = 
					new SimpleHelper(this,"tournament.db");
			SQLiteDatabase db = tournamentHelper.getReadableDatabase();
			db.acquireReference();
			Cursor c = null;

			TournamentInfo t = null;
			try {
				c = db.query(
						"tournament_table",
						TournamentInfo.TOURNAMENT_DETAIL_PROJECTION,
						"shop_name=?",
						new String[]{mShopName},
						null,
						null,
						null
						);
				if(c.getCount() > 0) {
					c.move(-1);
					mInfo.clear();
					ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
					HashMap<String,Object> temp;
					while(c.moveToNext()) {
						temp = new HashMap<String, Object>();
						// Each row yields a tournament. After the loop, t holds the last row,
						// which supplies the header's shop name, phone and address.
						t = new TournamentInfo(c,TournamentInfo.DETAIL_INFO);
						mInfo.add(t);
						// Joins the date text and the time with one space, so date text D and time
						// T give D T; the result is parsed as HTML, so markup in the date text is
						// rendered.
						temp.put(TOURNAMENT_TIME,
								Html.fromHtml(
										t.dateListString+ " " +t.time
										)
								);
						temp.put(TOURNAMENT_NAME,t.title);
						list.add(temp);
					}

					// Each row layout puts the time into region_view and the title into shop_name,
					// pairing the key array and the id array by position.
					mAdapter = new SimpleAdapter(
							ShopDetailActivity.this,
							list,
							R.layout.shop_detail_item,
							new String[]{
								TOURNAMENT_TIME,
								TOURNAMENT_NAME
							},
							new int[]{
								R.id.region_view,
								R.id.shop_name,
								}
					);
					mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							TournamentDetailDialog dialog =
									TournamentDetailDialog.newInstance(mInfo.get(position).id, null,false);
							dialog.show(ShopDetailActivity.this.getFragmentManager(),
									TOURNAMENT_NAME);
						}
					});
					mList.setAdapter(mAdapter);
					mList.invalidate();
					// ショップ名称
					TextView view = (TextView)findViewById(R.id.shop_name);
					if(view != null) {
						view.setText(t.shopname);
					}
					// TEL
					view = (TextView)findViewById(R.id.phone_name);
					if(view != null) {
						view.setText(t.tel);
					}
					// Address
					view = (TextView)findViewById(R.id.address);
					if(view != null) {
						view.setText(t.address);
					}
					ImageButton button =
							(ImageButton)findViewById(R.id.map_button);
					if(button != null) {
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The map and phone buttons read the first row, while the header
								// text came from the last row; both rows were selected by the same
								// shop name.
								TournamentInfo t = mInfo.get(0);
								if(t != null) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									// 住所で地図を検索
									intent.setData(Uri.parse("geo:0,0?q="+t.address));
									startActivity(intent);
								}
							}
						});
					}
					// 電話ボタン
					button =
							(ImageButton)findViewById(R.id.phone_button);
					if(button != null) {
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TournamentInfo t = mInfo.get(0);
								if(t != null) {
									Intent intent = new Intent();
									// ACTION_DIAL opens the dialer with the number filled in and
									// leaves placing the call to the user.
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:" + t.tel));
									startActivity(intent);
								}
							}
						});
					}
					ImageButton favoriteButton =
							(ImageButton)this.findViewById(R.id.favorite_button);
					// お気に入り設定ボタン
					if(favoriteButton != null) {
						// The icon starts from the current favourite state, so it matches what the
						// first click will toggle.
						if(TournamentInfo.isFavoriteShop(mShopName)) {
							favoriteButton.setImageResource(android.R.drawable.star_big_on);
						} else {
							favoriteButton.setImageResource(android.R.drawable.star_big_off);
						}
						favoriteButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ImageButton buttonView =
										(ImageButton)ShopDetailActivity.this.findViewById(R.id.favorite_button);
								// The state is read again on each click, so repeated taps
								// alternate between add and remove, and the icon and toast follow.
								if(TournamentInfo.isFavoriteShop(mShopName)) {
									TournamentInfo.removeFavoriteshop(mShopName);
									buttonView.setImageResource(android.R.drawable.star_big_off);
									Toast.makeText(ShopDetailActivity.this,
											R.string.delete_favorite_shop, Toast.LENGTH_SHORT).show();
								} else {
									TournamentInfo.addFavoriteShop(mShopName);
									buttonView.setImageResource(android.R.drawable.star_big_on);
									Toast.makeText(ShopDetailActivity.this,
											R.string.add_favorite_shop, Toast.LENGTH_SHORT).show();
								}

							}
						});
					}
				}
			} finally {
				// The cursor and helper are closed even if the query or row reading throws. The
				// adapter holds its own list of maps, so closing is fine. The reference taken
				// above is given back first, so the close closes the database.
				if(c!= null) {c.close();}
				db.releaseReference();
				tournamentHelper.close();
			}
		}
	}
}
