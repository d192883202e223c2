/*
 * Shows details of one tournament row read from tournament.db by id, with buttons to share the
 * text, toggle a goto mark, open the shop's detail screen and open the tournament URL. newInstance
 * puts the id and a shop-link flag into the arguments. onCreateDialog builds the view through
 * initializeView and returns null if the id is missing or no row matches. Every click handler
 * shares the mInfo record loaded there, and setDialogInfoText recomputes mIsGoto from
 * TournamentInfo each time it runs.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.data.SimpleHelper;
import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.view.activity.ShopDetailActivity;

public class TournamentDetailDialog extends DialogFragment {

	private static final String TOURNAMENT_ID = "tournament_id";
	private static final String SHOW_SHOP_LINK = "show_shop_link";
	/**
	 * Kept so handlers can check isShowing before acting and myDismiss can close it; it is null
	 * once dismissed.
	 */
	private Dialog mDialog;
	private ImageButton mGotoButton;
	private TextView mDialogInfo;

	private TournamentInfo mInfo;
	/**
	 * Cached goto state, read before a toggle to choose add or remove and refreshed by
	 * setDialogInfoText afterwards.
	 */
	private boolean mIsGoto = false;
	private boolean mShowShopLink = true;

	/**
	 * A bundle passed in by the caller is reused with the two keys added, so any other extras it
	 * carries stay in the arguments.
	 */
	public static TournamentDetailDialog newInstance(long tournamentId, Bundle bundle, boolean isShowShopLink) {
		if(bundle == null) {
			bundle =  new Bundle();
		}
		
		bundle.putLong(TOURNAMENT_ID, tournamentId);
		bundle.putBoolean(SHOW_SHOP_LINK, isShowShopLink);

		TournamentDetailDialog dialog = new TournamentDetailDialog();
		dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.tournment_detail);

		View view = initializeView(savedInstanceState);
		// A null return here means the id was absent or no matching row was found.
		if(view == null) {
			return null;
		}

		builder.setView(view);
		builder.setNegativeButton(R.string.close, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				myDismiss();
			}
		});

		mDialog = builder.create();

		return mDialog;
	}

	private View initializeView(Bundle savedInstanceState) {
		Cursor cur = null;
		// The values are kept in the arguments, which survive recreation.
		savedInstanceState = getArguments();

		// -1 is the marker for a missing id; with it the method returns before opening the
		// database.
		long id = savedInstanceState.getLong(TOURNAMENT_ID, -1);
		mShowShopLink = savedInstanceState.getBoolean(SHOW_SHOP_LINK, true);

		if (id == -1)
			return null;

		mInfo = null;

		SimpleHelper helper = null;
		try {
			helper = new SimpleHelper(getActivity(), "tournament.db");
			SQLiteDatabase db = helper.getReadableDatabase();
			db.acquireReference();

			// Selects the row whose _ID equals id, using the detail projection that TournamentInfo
			// reads with DETAIL_INFO.
			cur = db.query("tournament_table", TournamentInfo.TOURNAMENT_DETAIL_PROJECTION, BaseColumns._ID + "=" + id, null, null, null, null);
			// Positions on the first row when one exists; the count check then decides whether
			// mInfo stays null.
			cur.moveToFirst();
			if (cur.getCount() > 0) {
				mInfo = new TournamentInfo(cur, TournamentInfo.DETAIL_INFO);
			}
			db.releaseReference();

		} finally {
			if (cur != null) {
				cur.close();
			}
			if (helper != null) {
				helper.close();
			}
		}

		if (mInfo == null)
			return null;

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View view = inflater.inflate(R.layout.dialog_tournament_detail, null);

		mDialogInfo = (TextView) view.findViewById(R.id.dialog_info);
		setDialogInfoText();

		TextView timeView = (TextView) view.findViewById(R.id.dialog_time);
		if (timeView != null) {
			// Html.fromHtml renders the markup in dateListString, such as the font color tags the
			// share handler strips, and the br tags put each part on its own line.
			timeView.setText(Html.fromHtml("開催日時：<br>　" + mInfo.dateListString + "<br>　" + mInfo.time));
		}

		TextView tournamentNameView = (TextView) view.findViewById(R.id.dialog_tournament_name);
		if (tournamentNameView != null) {
			tournamentNameView.setText("大会名：\n　" + mInfo.title);
		}

		TextView shopNameView = (TextView) view.findViewById(R.id.dialog_shopname);
		if (shopNameView != null) {
			shopNameView.setText("ショップ名：\n　" + mInfo.shopname);
		}

		TextView capacityView = (TextView) view.findViewById(R.id.dialog_capacity);
		if (capacityView != null) {
			capacityView.setText("人数：\n　" + mInfo.capacity);
		}

		TextView regulationView = (TextView) view.findViewById(R.id.dialog_regulation);
		if (regulationView != null) {
			regulationView.setText("開催種別：\n　" + mInfo.regulation);
		}

		TextView bikouView = (TextView) view.findViewById(R.id.dialog_bikou);
		if (bikouView != null) {
			bikouView.setText("備考：\n　" + mInfo.bikou);
		}

		ImageButton shareButton = (ImageButton) view.findViewById(R.id.dialog_share);
		if (shareButton != null) {
			shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the blue, red and closing font tags so the shared plain text carries
					// no markup.
					String dateListString = mInfo.dateListString.replace("<font color=\"Blue\">", "").replace("<font color=\"Red\">", "").replace("</font>", "");
					String time = mInfo.time;
					String title = mInfo.title;
					String shopName = mInfo.shopname;
					String capacity = mInfo.capacity;
					String regulation = mInfo.regulation;
					String bikou = mInfo.bikou;

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, "開催日時： " + dateListString + " " + time + "\n" + "大会名： " + title + "\n" + "ショップ名： " + shopName + "\n" + "人数： " + capacity + "\n" + "開催種別： " + regulation + "\n" + "備考： " + bikou);

					startActivity(Intent.createChooser(intent, getString(R.string.tournament_info_copy)));
					myDismiss();
				}
			});
		}

		// The initial star comes from TournamentInfo, so it reflects a mark set outside this
		// dialog.
		mIsGoto = TournamentInfo.isGoto(mInfo);
		ImageButton gotoButton = (ImageButton) view.findViewById(R.id.dialog_goto);
		if (gotoButton != null) {
			mGotoButton = gotoButton;

			if (mIsGoto) {
				gotoButton.setImageResource(android.R.drawable.btn_star_big_on);
			} else {
				gotoButton.setImageResource(android.R.drawable.btn_star_big_off);
			}

			gotoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks are ignored once myDismiss has run or the dialog is no longer
					// showing.
					if (mDialog != null && mDialog.isShowing()) {
						if (mIsGoto) {
							TournamentInfo.removeGoto(mInfo);
						} else {
							TournamentInfo.addGoto(mInfo);
						}
						// This call re-reads mIsGoto after the toggle, so the icon and toast below
						// show the new state; for example, true leads to removeGoto, mIsGoto
						// becomes false, and the off star with the delete message follows.
						setDialogInfoText();

						CardGameControllerFragment fragment = (CardGameControllerFragment) getFragmentManager().findFragmentByTag("MANAGER");
						if (fragment != null) {
							fragment.sendEvent(CardEvent.TOURNAMENT_GOTO_CHANGED, null, null);
						}

						if (mIsGoto) {
							mGotoButton.setImageResource(android.R.drawable.btn_star_big_on);
							Toast.makeText(getActivity(), R.string.add_favorite_tournament, Toast.LENGTH_SHORT).show();
						} else {
							mGotoButton.setImageResource(android.R.drawable.btn_star_big_off);
							Toast.makeText(getActivity(), R.string.delete_favorite_tournament, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}

		ImageButton shopButton = (ImageButton) view.findViewById(R.id.dialog_shop);
		if (shopButton != null) {
			// When links are off, the button is hidden with GONE and gets no listener.
			if(mShowShopLink) {
				shopButton.setVisibility(View.VISIBLE);
				shopButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						ShopDetailActivity.startActivity(getActivity(), mInfo.shopname);
						myDismiss();
					}
				});
			} else {
				shopButton.setVisibility(View.GONE);
			}
		}

		ImageButton hpButton = (ImageButton) view.findViewById(R.id.dialog_hp);
		if (hpButton != null) {
			hpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mInfo.url is parsed as it stands and handed to whichever activity handles
					// ACTION_VIEW for it.
					Uri url = Uri.parse(mInfo.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, url);

					startActivity(intent);
				}
			});
		}

		return view;
	}

	private void setDialogInfoText() {
		// Both states are recomputed on every call, so the text follows toggles made within this
		// dialog.
		boolean isFavoriteShop = TournamentInfo.isFavoriteShop(mInfo.shopname);
		mIsGoto = TournamentInfo.isGoto(mInfo);

		TextView infoView = mDialogInfo;

		// After myDismiss has cleared mDialogInfo the view is left alone, though mIsGoto is still
		// refreshed.
		if (infoView != null) {
			
			mDialogInfo = infoView;
			// Favorite-shop text wins even when the tournament is also marked goto; the view is
			// hidden only when neither holds.
			if (isFavoriteShop) {
				infoView.setText(R.string.favorite_text);
				infoView.setVisibility(View.VISIBLE);
			} else if (mIsGoto) {
				infoView.setText(R.string.goto_text);
				infoView.setVisibility(View.VISIBLE);
			} else {
				infoView.setVisibility(View.GONE);
			}
		}
	}

	private void myDismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		// With mDialog null the goto handler ignores further clicks, and a repeated myDismiss call
		// only reassigns nulls.
		mDialog = null;

		mDialogInfo = null;
		mGotoButton = null;
	}
}
