/*
 * Shows the decks recorded in the deck history content provider as a RecyclerView list, ordered
 * either newest first or grouped by regulation, and lets the user open, edit, create or rescan
 * decks. onResume reads the history through getDeckInfoFromDB, which also sorts it by the mode
 * stored in default SharedPreferences under HISTORY_MODE. When nothing is found or the static
 * mIsChange flag is set, onResume restarts loader 1, whose DeckCheckLoader scan runs under a
 * DeckCheckDialog spinner. onLoadFinished then rereads the history into mHistoryInfo, the list
 * that DeckListAdapter, the sort button and the edit button all share and that changeList sorts in
 * place.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable.RegulationList;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable.RegulationList.Regulation;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.data.DeckTable.DECK_HISTORY;
import net.dorrevio.archangel.android.utool.library.data.DeckTable.DECK_HISTORY.DeckHistoryInfo;
import net.dorrevio.archangel.android.utool.library.view.DeckCheckLoader;
import net.dorrevio.archangel.android.utool.library.view.ViewUtil;

/**
 * The loader's String result is never read; after a scan the list is rebuilt from the history
 * table instead.
 */
public class SelectDeckActivity extends Activity
							    implements LoaderManager.LoaderCallbacks<String> {
	private static final boolean DEBUG = true;
	private static final String TAG = "SelectDeckActivity";
	/**
	 * Preference key for the list mode, MODE_HISTORY or MODE_TITLE; read in onCreate, onResume and
	 * getDeckInfoFromDB and written by the sort button.
	 */
	private static final String HISTORY_MODE = "history_mode";
	private static final int MODE_HISTORY = 0;
	private static final int MODE_TITLE   = 1;

	/**
	 * Indexed by Regulation.type in onBindViewHolder. Entry 0 holds no drawable.
	 */
	public static final int[] REGULATIO_PICTURE = {
		0, R.drawable.title, R.drawable.nstd, R.drawable.std,
		R.drawable.ic_regulation_clan,
		R.drawable.ic_regulation_g
	};

	/**
	 * Static, so it is shared by every instance and outlives the activity; while set, the next
	 * onResume rescans even if the history has rows. It is cleared only by onLoadFinished after a
	 * scan that finds data.
	 */
	private static boolean mIsChange = false;

	/**
	 * Marks the list stale so the next onResume of this screen starts a rescan.
	 */
	public static void changeList() {
		mIsChange = true;
	}

	private CardGameInfo.SelectDeckActivityInfo mInfo;
	private CardGameControllerFragment mController;
    protected RecyclerView.LayoutManager mDeckLayoutManager;
    protected RecyclerView mDeckList;
    protected DeckListAdapter mDeckAdapter;
	private ImageButton mSortButton;
	private TextView mNotingData;

	private int mMode;
	/**
	 * Rows shown by DeckListAdapter; replaced whole by onResume and onLoadFinished, and sorted or
	 * shortened in place by the buttons.
	 */
	private ArrayList<DeckHistoryInfo> mHistoryInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onCreate");
		super.onCreate(savedInstanceState);
		FragmentManager fm = getFragmentManager();

		mMode = MODE_HISTORY;
		mHistoryInfo = new ArrayList<DeckHistoryInfo>();

		// set up fragment controller
		mInfo = CardGameInfo.getSelectDeckActivityInfo();
		// The MANAGER controller fragment is looked up only after this call and setContentView; it
		// is later handed to DeckCheckLoader in onCreateLoader.
		mInfo.setFragmentController(fm);

		setContentView(mInfo.getContentView());

		// get controller
		mController = (CardGameControllerFragment )fm.findFragmentByTag("MANAGER");
		
		// new deck button
		ImageButton button;
		button = (ImageButton )findViewById(R.id.new_deck);
		if (button != null) {
			button.setOnClickListener(null);
			Bitmap bmImg = ViewUtil.changeSizeButton(this, R.drawable.ic_action_new, 1.5);
			button.setImageBitmap(bmImg);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SelectDeckActivity.this, SelectRegulationActivity.class);
					intent.putExtra("mode", SelectRegulationActivity.MODE_NEW);
					startActivity(intent);
				}
			});

		}

		// change list format
		button = (ImageButton )findViewById(R.id.change_list_format);
		if (button != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);			
			// The mode is read again in onResume and in getDeckInfoFromDB, so
			// the stored value always wins over this field.
			mMode = preferences.getInt(HISTORY_MODE, MODE_HISTORY);

			button.setOnClickListener(null);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles between the two modes and swaps the icon to match the new one. The
					// mode is then saved with commit, which writes synchronously, so later reads
					// in getDeckInfoFromDB and onResume see it.
					if (mMode == MODE_HISTORY) {
						mMode = MODE_TITLE;
						if (mSortButton != null) {
							Bitmap bmImg = ViewUtil.changeSizeButton(SelectDeckActivity.this, R.drawable.ic_action_title, 1.5);
							mSortButton.setImageBitmap(bmImg);
						}
					} else if (mMode == MODE_TITLE) {
						mMode = MODE_HISTORY;
						if (mSortButton != null) {
							Bitmap bmImg = ViewUtil.changeSizeButton(SelectDeckActivity.this, R.drawable.ic_action_history, 1.5);
							mSortButton.setImageBitmap(bmImg);
						}
					}
					PreferenceManager.getDefaultSharedPreferences(SelectDeckActivity.this).edit().
						putInt(HISTORY_MODE, mMode).commit();
					// Re-sorts the rows already held, without querying the database again.
					changeList(mHistoryInfo, mMode);
					mDeckAdapter.notifyDataSetChanged();
				}
            });
			// Kept only when the button exists; the icon updates here and in onResume are skipped
			// otherwise.
			mSortButton = button;
		}

		// refresh button
		button = (ImageButton )findViewById(R.id.refresh);
		if (button != null) {
			button.setOnClickListener(null);
			Bitmap bmImg = ViewUtil.changeSizeButton(this, R.drawable.ic_action_refresh, 2.0);
			button.setImageBitmap(bmImg);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same loader id 1 as onResume, so a scan already running is
					// replaced; onCreateLoader cancels it and dismisses its spinner.
					getLoaderManager().restartLoader(1, null, SelectDeckActivity.this);
				}
            });
		}

		mNotingData = (TextView)findViewById(R.id.emptyTextView);

		// deck list
		mDeckList = (RecyclerView )findViewById(R.id.deck_list);
		if (mDeckList != null) {
			mDeckLayoutManager = new LinearLayoutManager(this);
			mDeckList.setLayoutManager(mDeckLayoutManager);
			mDeckList.setHasFixedSize(true);
			mDeckAdapter = new DeckListAdapter();
			mDeckList.setAdapter(mDeckAdapter);
		}

		// notify
		UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Reapplied on every resume so the icon always matches the stored mode.
		mMode = preferences.getInt(HISTORY_MODE, MODE_HISTORY);

		if (mMode == MODE_HISTORY) {
			if (mSortButton != null) {
				Bitmap bmImg = ViewUtil.changeSizeButton(SelectDeckActivity.this, R.drawable.ic_action_history, 1.5);
				mSortButton.setImageBitmap(bmImg);
			}
		} else if (mMode == MODE_TITLE) {
			if (mSortButton != null) {
				Bitmap bmImg = ViewUtil.changeSizeButton(SelectDeckActivity.this, R.drawable.ic_action_title, 1.5);
				mSortButton.setImageBitmap(bmImg);
			}
		}

		// search the decks again when there is no history or the list has changed
		ArrayList<DeckHistoryInfo> info = getDeckInfoFromDB();
		// A null result means the query found no rows or failed. The empty text stays up and the
		// list stays hidden until onLoadFinished sets both.
		if ((info == null) || (mIsChange == true)) {
			mNotingData.setVisibility(View.VISIBLE);
			mDeckList.setVisibility(View.GONE);
			getLoaderManager().restartLoader(1, null, SelectDeckActivity.this);
		} else {
			mNotingData.setVisibility(View.GONE);
			// Only the empty text is hidden here; the list is made VISIBLE only in onLoadFinished.
			mHistoryInfo = info;
		}

		if (mDeckAdapter != null) {
			mDeckAdapter.notifyDataSetChanged();
		}
	}

	public class DeckListAdapter extends RecyclerView.Adapter<DeckDataHolder> {
		@Override
		public int getItemCount() {
			// Zero rows until the first history read succeeds.
			return (mHistoryInfo != null)? (mHistoryInfo.size()): (0);
		}

		@Override
		public void onBindViewHolder(DeckDataHolder holder, int position) {
			if (mHistoryInfo != null) {
				DeckHistoryInfo info;
				info = mHistoryInfo.get(position);
				// Stored so a row click can open the deck without going back to mHistoryInfo.
				holder.mDeckPath = info.fullPath;
				holder.mMainText.setText(info.name);
				holder.mSubText.setText(info.reguration);
				holder.mSub2Text.setText(getResources().getString((info.isDeck)? (R.string.deck_ok): (R.string.deck_ng)));
				// Icon precedence: resource id, then card image, then the regulation icon. A
				// failed resource lookup clears the icon.
				if (info.picture_res > 0) {
					try {
						holder.mIconView.setImageDrawable(getResources().getDrawable(info.picture_res));
					} catch (Exception e) {
						holder.mIconView.setImageDrawable(null);
					}
				} else if (info.picture != null) {
					holder.mIconView.setImageBitmap(CardGameInfo.getCardImageBitmap(SelectDeckActivity.this, info.picture));
				} else {
					// The regulation is found by its title string, and its type indexes
					// REGULATIO_PICTURE.
					Regulation reg = RegulationList.getRegulationFromTitle(SelectDeckActivity.this, info.reguration);
					holder.mIconView.setImageResource(REGULATIO_PICTURE[reg.type]);
				}

				// The position is written at bind time and read back at click time, so a recycled
				// row view acts on the row it was last bound to.
				holder.mEditButton.setTag(Integer.valueOf(position));
				holder.mEditButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mHistoryInfo == null) {
							return;
						}

						// A missing or non-Integer tag makes the click do nothing.
						Object pos = v.getTag();
						if ((pos == null) || !(pos instanceof Integer)) {
							return;
						}
						int position = ((Integer )pos).intValue();

						DeckHistoryInfo info = mHistoryInfo.get(position);

						// If the file can't be read, or its stored path no longer exists, a long
						// toast asks the user to reload with the refresh button, and the stale row
						// is removed from mHistoryInfo.
						Deck deck = Deck.readDeckFile(SelectDeckActivity.this, info.fullPath);
						if (deck == null) {
							Toast toast;
							toast = Toast.makeText(SelectDeckActivity.this, 
									"デッキの保存場所が前回の保存場所から変更されています。\nリフレッシュボタンで再読み込みをかけて下さい。",
									Toast.LENGTH_LONG);
							toast.show();
							mHistoryInfo.remove(position);
							mDeckAdapter.notifyDataSetChanged();
							return;
						}
						File file = new File(deck.getFilePath());
						if (!file.exists()) {
							Toast toast;
							toast = Toast.makeText(SelectDeckActivity.this, 
									"デッキの保存場所が前回の保存場所から変更されています。\nリフレッシュボタンで再読み込みをかけて下さい。",
									Toast.LENGTH_LONG);
							toast.show();
							mHistoryInfo.remove(position);
							mDeckAdapter.notifyDataSetChanged();
							return;
						}

						// The intent's regulation id is read from Deck.getEditDeck() only after
						// startLoadDeck has run with this deck.
						Deck.startLoadDeck(SelectDeckActivity.this, deck);

						Intent intent = new Intent(SelectDeckActivity.this, ShowCardListActivity.class);
						intent.putExtra("REGULATION", Deck.getEditDeck().getRegulation().id);
						intent.putExtra("IS_EDITABLE", true);
						startActivity(intent);
					}
				});
			}
		}

		@Override
		public DeckDataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.listitem_deck_item, parent, false);
			// true makes the whole row clickable through DeckDataHolder.onClick, apart from the
			// edit button.
			DeckDataHolder vh = new DeckDataHolder(v, true);
			return vh;
		}

	}

	/**
	 * Returns null when the cursor is null or has no rows. Exceptions are swallowed, so a failure
	 * partway through returns only the rows read before it. Also reloads mMode from preferences
	 * and sorts the result by it.
	 */
	protected ArrayList<DeckHistoryInfo> getDeckInfoFromDB() {
		UtoolLog.LogI(DEBUG, TAG, "start getDeckInfoFromDB");
		ArrayList<DeckHistoryInfo> info = null;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(DECK_HISTORY.CONTENT_URI, DECK_HISTORY.FULL_SELECTION, null, null,
					"last_update DESC");
			
			if ((cursor != null) && (cursor.getCount() > 0)) {
				UtoolLog.LogI(DEBUG, TAG, "dataCount = " + cursor.getCount());
				info = new ArrayList<DeckHistoryInfo>();

				cursor.move(-1);
				while (cursor.moveToNext()) {
					DeckHistoryInfo data = new DeckHistoryInfo();

					// Columns are read by position, so their order must match
					// DECK_HISTORY.FULL_SELECTION.
					data.id = cursor.getLong(0);
					data.name = cursor.getString(1);
					data.fullPath = cursor.getString(2);
					data.reguration = cursor.getString(3);
					data.lastUpdate = cursor.getLong(4);
					data.info1 = cursor.getString(5);
					data.info2 = cursor.getString(6);
					data.isDeck = (cursor.getInt(7) == 1)? (true): (false);

					// Picks the icon source: a non-empty info2 becomes picture; otherwise a
					// non-empty info1 without a hyphen is parsed as a resource id and one with a
					// hyphen becomes picture. For example, info1 "42" gives picture_res 42, and
					// "a-1" gives picture "a-1". A non-numeric info1 without a hyphen throws,
					// which the catch below swallows, ending the read.
					if ((data.info2 != null) && !data.info2.isEmpty()) {
						data.picture = data.info2;
					} else if ((data.info1 != null) && !data.info1.isEmpty()) {
						if (data.info1.indexOf("-") == -1) {
							data.picture_res = Integer.valueOf(data.info1).intValue();
						} else {
							data.picture = data.info1;
						}
					}

					info.add(data);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (info != null) {
			UtoolLog.LogI(DEBUG, TAG, "info count = " + info.size());
			mMode = PreferenceManager.getDefaultSharedPreferences(SelectDeckActivity.this).
					getInt(HISTORY_MODE, MODE_HISTORY);
			changeList(info, mMode);
		}
		
		UtoolLog.LogI(DEBUG, TAG, "end   getDeckInfoFromDB");
		return info;
	}

	/**
	 * Sorts info in place; null is ignored and any other mode value leaves the order unchanged.
	 */
	protected void changeList(ArrayList<DeckHistoryInfo> info, int mode) {
		if (info == null) {
			return;
		}

		if (mode == MODE_HISTORY) {
			Collections.sort(info, new HistoryComprator());
		} else if (mode == MODE_TITLE) {
			// Orders by time first, then groups rows by regulation in first-seen order, so each
			// group starts with its newest deck. Groups are sorted largest first, and because
			// Collections.sort is stable, groups of equal size keep the order of their newest
			// decks. Example: A(std, t=3), B(G, t=2), C(std, t=1) give groups std [A, C] and G
			// [B], so the list becomes A, C, B.
			Collections.sort(info, new HistoryComprator());
			ArrayList<ArrayList<DeckHistoryInfo>> lists = new ArrayList<ArrayList<DeckHistoryInfo>>();
			ArrayList<String> names = new ArrayList<String>();

			for (DeckHistoryInfo data: info) {
				ArrayList<DeckHistoryInfo> l;
				int index;
				// indexOf compares with equals, so all null regulations fall into one group.
				index = names.indexOf(data.reguration);
				if (index == -1) {
					l = new ArrayList<DeckHistoryInfo>();
					lists.add(l);
					names.add(data.reguration);
				} else {
					l = lists.get(index);
				}
				l.add(data);
			}

			Collections.sort(lists, new TitleComprator());
			
			info.clear();
			for (ArrayList<DeckHistoryInfo > list: lists) {
				info.addAll(list);
			}
		}
	}


	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onCreateLoader");
		// Cancels a scan that is still running before it is replaced.
		if (mLoader != null) {
			mLoader.cancelLoad();
		}
		// The spinner of an earlier scan, also one restored after recreation, gives way to the
		// new one.
		DialogFragment shown = (DialogFragment)getFragmentManager().findFragmentByTag(DECK_CHECK);
		if (shown != null) {
			shown.dismiss();
		}
		mDialog = new DeckCheckDialog();
		mDialog.show(this.getFragmentManager(), DECK_CHECK);

		mLoader = new DeckCheckLoader(this, mController);
		// forceLoad starts the scan now; the loader is returned while it runs.
		mLoader.forceLoad();

		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onCreateLoader");
		return mLoader;
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String data) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onLoadFinished");
		mLoader = null;

		// mHandler was created with the activity on the main thread, so dismissing the dialog and
		// touching views runs as a later main-thread message rather than inside this callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				// Only a non-empty result clears mIsChange, so after an empty scan the next
				// onResume scans again.
				ArrayList<DeckHistoryInfo> info = getDeckInfoFromDB();
				if ((info == null) || (info.size() == 0)) {
					Toast toast;
					toast = Toast.makeText(SelectDeckActivity.this, 
							R.string.searching_deckdata_nodata,
							Toast.LENGTH_LONG);
					toast.show();
					mNotingData.setVisibility(View.VISIBLE);
					mDeckList.setVisibility(View.GONE);
				} else {
					mHistoryInfo = info;
					mDeckList.setVisibility(View.VISIBLE);
					mDeckAdapter.notifyDataSetChanged();
					mNotingData.setVisibility(View.GONE);
					mIsChange = false;
				}
			}
		});
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onLoadFinished");
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		UtoolLog.LogI(DEBUG, TAG, "start DeckListFragment onLoaderReset");
		if (mLoader != null) {
			mLoader.cancelLoad();
		}
		// Same deferred dismissal as onLoadFinished, but the current rows are kept and only
		// redrawn.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}

				if (mDeckAdapter != null) {
					mDeckAdapter.notifyDataSetChanged();
				}
			}
		});
		mLoader = null;
		UtoolLog.LogI(DEBUG, TAG, "end   DeckListFragment onLoaderReset");
	}

	private void makeList(ArrayList<DeckHistoryInfo> info) {
		this.mHistoryInfo = info;
	}

	/**
	 * One list row; the constructor finds its views in listitem_deck_item, and onBindViewHolder
	 * sets mDeckPath.
	 */
	public static class DeckDataHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView mIconView;
        public TextView mMainText;
        public TextView mSubText;
        public TextView mSub2Text;
		public String mDeckPath;
		public ImageButton mEditButton;

		public DeckDataHolder(View v, boolean addListener) {
            super(v);
            mMainText = (TextView )v.findViewById(R.id.title_text);
            mSubText = (TextView )v.findViewById(R.id.reguration_text);
            mSub2Text = (TextView )v.findViewById(R.id.maker_text);
            mIconView = (ImageView )v.findViewById(R.id.iconView);
            mEditButton = (ImageButton )v.findViewById(R.id.deck_edit);
            if (addListener) {
                v.setOnClickListener(this);
            }
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// The deck is read from mDeckPath on every click; an unreadable file shows the no-data
			// toast instead of opening the detail screen.
			Deck deck = Deck.readDeckFile(context, mDeckPath);
			if (deck == null) {
				Toast toast;
				toast = Toast.makeText(context, 
						R.string.searching_deckdata_nodata,
						Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			DeckDetailActivity.startActivity(context, deck);
		}
    }

	/**
	 * Orders by lastUpdate, newest first; it compares the longs instead of subtracting them, so a
	 * large gap can't overflow the int result.
	 */
	public static class HistoryComprator implements java.util.Comparator<DeckHistoryInfo> {
		@Override
		public int compare(DeckHistoryInfo lhs, DeckHistoryInfo rhs) {
			if (lhs.lastUpdate < rhs.lastUpdate) {
				return 1;
			} else if (lhs.lastUpdate > rhs.lastUpdate) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Orders regulation groups by row count, largest first.
	 */
	public static class TitleComprator implements java.util.Comparator<ArrayList<DeckHistoryInfo>> {
		@Override
		public int compare(ArrayList<DeckHistoryInfo> lhs, ArrayList<DeckHistoryInfo> rhs) {
			if (lhs.size() < rhs.size()) {
				return 1;
			} else if (lhs.size() > rhs.size()) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Fragment tag that lets onCreateLoader find a spinner left by an earlier scan.
	 */
	private static final String DECK_CHECK = "deck_check_dialog";

	private DeckCheckLoader mLoader;
	private Handler mHandler = new Handler();
	/**
	 * The most recently shown spinner, dismissed by the runnables posted from the loader
	 * callbacks.
	 */
	private DeckCheckDialog mDialog;

	/**
	 * Spinner shown during a scan. It is dismissed from onLoadFinished or onLoaderReset, or when
	 * the next scan starts.
	 */
	public static class DeckCheckDialog extends DialogFragment {
        /**
         * The dialog built by onCreateDialog; set back to null when the fragment is dismissed.
         */
        private Dialog mDialog;
        
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			ProgressDialog dialog = new ProgressDialog(this.getActivity());
			dialog.setTitle(this.getResources().getString(R.string.searching_deckdata_dialog_title));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setMessage(this.getResources().getString(R.string.searching_deckdata_dialog));
            mDialog = dialog;
			return dialog;
		}

        @Override
        public void onDismiss(DialogInterface dialog) {
            this.mDialog = null;
            super.onDismiss(dialog);
        }
	}
}
