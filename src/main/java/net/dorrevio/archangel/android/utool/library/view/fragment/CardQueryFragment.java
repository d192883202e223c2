/*
 * Hosts a card list with sort, search and deck-only buttons, a left drawer of quick searches plus
 * an autocomplete name box, and a detail ViewPager, while subclasses supply the layout, query,
 * list fragments, row mapping and pager adapter. onCreateView wires whichever views the layout
 * has, and onActivityCreated then finds the controller fragment tagged "MANAGER", installs the
 * current list fragment, starts a loader keyed by the query's cache key and subscribes to
 * controller events. Every search, whether from the search activity, a drawer item or an
 * autocomplete pick, ends in onActivityResult, which restarts the loader; onLoadFinished turns
 * cursor rows into the list shown. Detail navigation is tracked in two static stacks kept in step
 * and used by the back (CAN_FINISH) handling.
 */
package net.dorrevio.archangel.android.utool.library.view.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.dorrevio.archangel.android.utool.library.R;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.CardGameControllerFragment.CardEvent;
import net.dorrevio.archangel.android.utool.library.control.CardGameListControllerFragment;
import net.dorrevio.archangel.android.utool.library.control.DetailCardPagerAdapter;
import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.CardListSortInfo;
import net.dorrevio.archangel.android.utool.library.data.CardQueryParcelable;
import net.dorrevio.archangel.android.utool.library.data.MultiAutoCompleateAdapter;
import net.dorrevio.archangel.android.utool.library.view.ViewUtil;
import net.dorrevio.archangel.android.utool.library.view.activity.InputSearchInfoActivity;

public abstract class CardQueryFragment extends Fragment implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
		CardGameControllerFragment.CardStateChangeListener {
	private static final String TAG = "CardQueryFragment";
	private static final boolean DEBUG = true;
	/**
	 * Serves as both request code and expected result code, so drawer and autocomplete handlers
	 * can call onActivityResult with it twice and share the search activity's path.
	 */
	private static final int RESULT_SEARCH_INFO = 100;
	/**
	 * Depth cap for the detail history: a push that makes a stack hold 6 entries drops index 0
	 * from both stacks.
	 */
	private static final int MAX_BACK_COUNT = 5;

	/** ソートアイコンの変更に関する物 */
	protected ImageButton mSortButton;
	/** 検索アイコンの変更に関する物 */
	protected ImageButton mSearchButton;
	/** デッキアイコンの変更に関する物 */
	protected ImageButton mDeckButton;

	/**
	 * Only the entry at mCurrentList is used, and mCurrentList may come from saved state, so it
	 * must stay a valid index into what getListFragment returns.
	 */
	protected CardListFragment[] mListFragment;
	protected int mCurrentList;

	/**
	 * Toggled by the deck button, pushed to the current list fragment and saved across recreation.
	 */
	protected boolean mIsDeckOnly;

	protected final String SAVE_DECK_ONLY = "deck_only";
	protected final String SAVE_CURRENT_LIST = "currentt_list";
	protected final String SAVE_QUERY = "query";
	protected final String SAVE_VISIBILITY = "visibility";
	protected final String SAVE_LIST = "detail_list";

	protected FrameLayout mFlameLayout;

	/**
	 * Holds the search conditions, sort order and cached results; its cache key is also the loader
	 * id.
	 */
	protected CardQueryParcelable mQuery;

	protected CardGameListControllerFragment mControlFragment;

	protected DrawerLayout mDrawer;

	protected RecyclerView mLeftMenu;

	protected ViewPager mViewPager;

	protected Button mDetailSearchButton;
	protected MultiAutoCompleteTextView mSearchInfoText;
	protected ActionBarDrawerToggle mDrawerToggle;

	protected MultiAutoCompleateAdapter mSearchInfoAdapter;

	protected MenuAdapter mMenuAdapter;
	protected RecyclerView.LayoutManager mMenuManager;
	protected DetailCardPagerAdapter mAdapter;
	/**
	 * Detail history shared by every instance: mDetailNoStack holds card keys (or "group:child"
	 * strings) and mDetailStack holds the list each key belongs to; both are pushed, popped and
	 * cleared together so they stay the same size.
	 */
	protected static Stack<CardListSortInfo> mDetailStack = new Stack<CardListSortInfo>();
	protected static Stack<String> mDetailNoStack = new Stack<String>();
	protected static boolean mFirstBack = false;

	/**
	 * Drawer item click: applies that item's query as the easy search, closes the drawer, on
	 * phones hides an open detail pager with its history so the new list is visible, then runs the
	 * normal search-result path.
	 */
	protected View.OnClickListener mMenuClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			Intent result = new Intent();
			// Gives the synthetic result an extras Bundle, though an empty one.
			result.putExtras(new Bundle());

			// Maps the clicked row view back to its adapter position, which indexes the adapter's
			// displayed list.
			int position = mLeftMenu.getChildPosition(view);
			String query = mMenuAdapter.getItem(position).getQuery(
					null);

			mQuery.setEasySearch(query);
			mDrawer.closeDrawers();

			boolean isFirstVisible = (mViewPager != null && mViewPager
					.getVisibility() != View.GONE);
			if (!mControlFragment.isTablet()) {
				if (isFirstVisible) {
					mDetailNoStack.clear();
					mDetailStack.clear();
					mViewPager.setVisibility(View.GONE);
				}
			}

			onActivityResult(RESULT_SEARCH_INFO, RESULT_SEARCH_INFO,
					result);

		}
	};

	public CardQueryFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onCreateView");

		// The detail pager starts hidden unless a saved visibility says otherwise.
		int visibility = View.GONE;
		if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
			mIsDeckOnly = savedInstanceState.getBoolean(SAVE_DECK_ONLY, false);
			mCurrentList = savedInstanceState.getInt(SAVE_CURRENT_LIST, 0);
			mQuery = savedInstanceState.getParcelable(SAVE_QUERY);
			visibility = savedInstanceState.getInt(SAVE_VISIBILITY, View.GONE);

		}

		// The subclass builds a fresh query only when none was restored.
		if (mQuery == null) {
			mQuery = getQuery();
		}

		View view = inflater.inflate(getContentView(), null);
		if (view != null) {
			// Every lookup below is null-checked, so a subclass layout may leave out any of these
			// views.
			mFlameLayout = (FrameLayout) view
					.findViewById(R.id.fragment_list_frame);

			mSortButton = (ImageButton) view.findViewById(R.id.change_sort);
			if (mSortButton != null) {
				mSortButton.setOnClickListener(this);
				// Runs before mListFragment and mControlFragment are set, so the sort button gets
				// the default alphabetical icon and the deck button is hidden until
				// onActivityCreated.
				changeResource(mSortButton);
			}

			mSearchButton = (ImageButton) view.findViewById(R.id.change_search);
			if (mSearchButton != null) {
				mSearchButton.setOnClickListener(this);
				changeResource(mSearchButton);
			}

			mDeckButton = (ImageButton) view.findViewById(R.id.change_deck);
			if (mDeckButton != null) {
				mDeckButton.setOnClickListener(this);
				changeResource(mDeckButton);
			}

			mViewPager = (ViewPager) view.findViewById(R.id.detail_pager);
			if (mViewPager != null) {
				mViewPager.setVisibility(visibility);
			}

			mDrawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
			if (mDrawer != null) {
				// The same string is used for both the open and close descriptions.
				mDrawerToggle = new ActionBarDrawerToggle(this.getActivity(),
						mDrawer, R.string.left_action_bar_open,
						R.string.left_action_bar_open) {
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}

					@Override
					public boolean onOptionsItemSelected(MenuItem item) {
						return super.onOptionsItemSelected(item);
					}

				};

				// Registering the toggle as the drawer listener keeps the action bar indicator in
				// sync; onOptionsItemSelected hands menu clicks to it first.
				mDrawer.setDrawerListener(mDrawerToggle);

			}

			mLeftMenu = (RecyclerView) view.findViewById(R.id.easy_search_list);
			if (mLeftMenu != null) {

				mMenuManager = new LinearLayoutManager(getActivity());
				mLeftMenu.setLayoutManager(mMenuManager);
				mLeftMenu.setHasFixedSize(true);
			}

			mDetailSearchButton = (Button) view
					.findViewById(R.id.detail_search_button);
			if (mDetailSearchButton != null) {

				// Relies on mControlFragment, which is only assigned in onActivityCreated, to
				// supply the regulation id for the search screen.
				mDetailSearchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						InputSearchInfoActivity.startActivityforResult(
								CardQueryFragment.this, RESULT_SEARCH_INFO,
								mControlFragment.getRegulation().id);

						mDrawer.closeDrawers();
					}

				});
			}

			mSearchInfoText = (MultiAutoCompleteTextView) view
					.findViewById(R.id.easy_search_text);
			if (mSearchInfoText != null) {
				// The space tokenizer lets several words be typed, each completed on its own.
				mSearchInfoText
						.setTokenizer(new MultiAutoCompleateAdapter.SpaceTokenizer());
				mSearchInfoAdapter = new MultiAutoCompleateAdapter(
						this.getActivity(), "card_name_kana");
				mSearchInfoText.setAdapter(mSearchInfoAdapter);
				mSearchInfoText
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The dropdown position indexes the adapter's keyword list; a name
								// O'Neil becomes the condition card_name='O''Neil'. Any exception
								// here is swallowed, so the remaining steps are skipped.
								try {
									Intent result = new Intent();
									result.putExtras(new Bundle());

									// シングルクォートはSQLの文字列リテラル用にエスケープする
									mQuery.setEasySearch("card_name='"
											+ mSearchInfoAdapter.mKeyWord
													.get(position).replace("'", "''") + "'");

									mDrawer.closeDrawers();
									// Hides the soft keyboard once a suggestion has been chosen.
									InputMethodManager manager = (InputMethodManager) CardQueryFragment.this
											.getActivity().getSystemService(
													Context.INPUT_METHOD_SERVICE);
									manager.hideSoftInputFromWindow(
											mSearchInfoText.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

									boolean isFirstVisible = (mViewPager != null && mViewPager
											.getVisibility() != View.GONE);
									if (!mControlFragment.isTablet()) {
										if (isFirstVisible) {
											mDetailNoStack.clear();
											mDetailStack.clear();
											mViewPager
													.setVisibility(View.GONE);
										}
									}

									onActivityResult(RESULT_SEARCH_INFO,
											RESULT_SEARCH_INFO, result);
								} catch (Exception e) {
									// 異常時
								}
							}

						});
			}

		}

		// Clears the static history on every view creation, so a rebuilt view never inherits
		// detail entries from an earlier one.
		mDetailNoStack.clear();
		mDetailStack.clear();

		UtoolLog.LogI(DEBUG, TAG, "end   onCreateView");
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets first chance at the home/drawer menu item.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		FragmentManager manager = getFragmentManager();
		// The controller fragment must already be added under tag "MANAGER"; every later call here
		// dereferences it.
		mControlFragment = (CardGameListControllerFragment) manager
				.findFragmentByTag("MANAGER");
		// Once this is set, changeResource shows the query's own sort icon instead of the default
		// one.
		mListFragment = getListFragment();
		// The regulation filter is set before the loader starts, so the first load is already
		// restricted.
		mQuery.setRegulation(mControlFragment.getRegulation().query);

		if (mDeckButton != null) {
			if (mControlFragment.getEditable()) {
				mDeckButton.setVisibility(View.VISIBLE);
				// The saved deck-only flag is applied only when the controller allows editing.
				mListFragment[mCurrentList].setIsDeckOnly(mIsDeckOnly);
				changeResource(mDeckButton);
			} else {
				mDeckButton.setVisibility(View.GONE);
			}
		}

		// Installs the current list fragment in the frame under its own tag.
		manager.beginTransaction()
				.replace(R.id.fragment_list_frame,
						mListFragment[mCurrentList],
						mListFragment[mCurrentList].getMyTag()).commit();

		// initLoader reuses a live loader with the same id, otherwise calling onCreateLoader;
		// because the id is the query's cache key, a changed query gets its own loader.
		getLoaderManager().initLoader(mQuery.getCacheKey(), null, this);

		// These four events are the ones handled in onStateChange.
		mControlFragment.addEventListener(CardEvent.SHOW_CARD_DETAIL_ARRAY_FIRST, this);
		mControlFragment.addEventListener(CardEvent.SHOW_CARD_DETAIL_ARRAY, this);
		mControlFragment.addEventListener(CardEvent.CAN_FINISH, this);
		mControlFragment.addEventListener(CardEvent.INVALID_DATA, this);

		// Tablets always show the detail pager beside the list.
		if (mControlFragment.isTablet() && mViewPager != null) {
			mViewPager.setVisibility(View.VISIBLE);
		}

		if (mLeftMenu != null) {
			mMenuAdapter = new MenuAdapter(mControlFragment.getRegulation());
			mLeftMenu.setAdapter(mMenuAdapter);

		}

		UtoolLog.LogI(DEBUG, TAG, "end   onActivityCreated");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(SAVE_DECK_ONLY, mIsDeckOnly);
		outState.putInt(SAVE_CURRENT_LIST, mCurrentList);
		outState.putParcelable(SAVE_QUERY, mQuery);
	}

	@Override
	public void onClick(View view) {
		// Sort: after changeSort the cached list for the new order is shown directly if present,
		// otherwise the loader reloads under the new cache key.
		if (view.getId() == R.id.change_sort) {
			mQuery.changeSort();

			CardListSortInfo info = mQuery.getCache();
			if (info == null) {
				getLoaderManager().restartLoader(mQuery.getCacheKey(), null, this);
			} else {
				mListFragment[mCurrentList].setCardList(info);
			}

			changeResource(view);
		} else if (view.getId() == R.id.change_search) {
			// The search button is a toggle: with a search active it clears it (clearCache(true)),
			// reloads, resets the icon and empties the text box; otherwise it opens the search
			// screen.
			if (mQuery.haveSearchInfo()) {
				mQuery.clearCache(true);
				getLoaderManager().restartLoader(mQuery.getCacheKey(), null,
						this);
				changeResource(view);
				if (mSearchInfoText != null) {
					mSearchInfoText.setText("");
				}
			} else {
				InputSearchInfoActivity.startActivityforResult(this,
						RESULT_SEARCH_INFO, mControlFragment.getRegulation().id);
			}
		} else if (view.getId() == R.id.change_deck) {
			// Toggling deck-only discards the detail adapter and history, so the next detail event
			// builds a new adapter.
			mIsDeckOnly = !mIsDeckOnly;
			mListFragment[mCurrentList].setIsDeckOnly(mIsDeckOnly);
			changeResource(view);

			mDetailNoStack.clear();
			mDetailStack.clear();
			if (mViewPager != null) {
				mViewPager.setAdapter(null);
			}
			mAdapter = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// No loader is created until the controller is known; initLoader is only called after it
		// is assigned.
		if (mControlFragment == null) {
			return null;
		} else {
			return mQuery.createLoader(this.getActivity());
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			// Rewinds to before the first row so every row is read even if the cursor was already
			// moved; the array holds exactly getCount entries, one per row.
			data.moveToPosition(-1);
			CardListInfo[] result = new CardListInfo[data.getCount()];
			int i = 0;
			while (data.moveToNext()) {
				result[i] = getCardListInfo(data);
				i++;
			}
			// The list fragment receives the query's cache, the same one the sort button reads,
			// not the raw array.
			mQuery.setCardList(result);
			mListFragment[mCurrentList].setCardList(mQuery.getCache());
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * Called once per row with the cursor already positioned on it.
	 */
	protected abstract CardListInfo getCardListInfo(Cursor data);

	protected abstract CardQueryParcelable getQuery();

	/**
	 * The returned array is indexed by mCurrentList.
	 */
	protected abstract CardListFragment[] getListFragment();

	/**
	 * Layout resource id; any of the optional views may be missing from it.
	 */
	protected abstract int getContentView();

	/**
	 * Called each time a fresh detail pager is needed, after any earlier adapter has been dropped.
	 */
	protected abstract DetailCardPagerAdapter getDetailPagerAdapter();

	@Override
	public void onResume() {
		super.onResume();
		// The adapter holds a fragment manager only while resumed and loses it in onPause.
		if (mAdapter != null) {
			mAdapter.setFragmentManager(getFragmentManager());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.setFragmentManager(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both codes must be RESULT_SEARCH_INFO, so cancelled or other results change nothing.
		if (requestCode == RESULT_SEARCH_INFO) {
			UtoolLog.LogD(true, TAG, "result=" + resultCode);
			if (resultCode == RESULT_SEARCH_INFO) {
				// Passes false here, unlike the true passed when a search is cleared.
				mQuery.clearCache(false);
				mQuery.setSearchInfo(getActivity(), data);
				getLoaderManager().restartLoader(mQuery.getCacheKey(), null,
						this);
				// Once search info is present the search button turns into a cancel icon.
				changeResource(mSearchButton);

			}
		}
	}

	@Override
	public void onStateChange(int event, String key, Object data) {
		switch (event) {
		// Refreshes the detail pages; on phones an empty adapter also hides the pager.
		case CardEvent.INVALID_DATA:
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() == 0 && !mControlFragment.isTablet()) {
					mViewPager.setVisibility(View.GONE);
				}
			}
			break;
		// Back handling: the EventItem flag is left false whenever this fragment handles the back
		// step itself. An open drawer is closed first; then, with no detail pager showing, an
		// active search is cleared; otherwise the detail history steps back.
		case CardEvent.CAN_FINISH:
			if (!(data instanceof CardGameControllerFragment.EventItem)) {
				break;
			}
			if (mDrawer != null && mDrawer.isDrawerOpen(Gravity.LEFT)) {
				mDrawer.closeDrawers();
				((CardGameControllerFragment.EventItem) data).flag = false;
				break;
			}
			// Assignment, not comparison: the flag becomes true exactly when no detail pager is
			// showing, and that same value picks the branch.
			if (((CardGameControllerFragment.EventItem) data).flag = //
			mViewPager == null || mViewPager.getVisibility() == View.GONE) {
				if (mQuery != null && mQuery.haveSearchInfo()) {
					mQuery.clearCache(true);
					if (mSearchInfoText != null) {
						mSearchInfoText.setText("");
					}
					getLoaderManager().restartLoader(mQuery.getCacheKey(),
							null, this);
					changeResource(mSearchButton);
					((CardGameControllerFragment.EventItem) data).flag = false;
				}
			} else {
				// Either order removes one entry and shows the new top; e.g. keys [A,B,C] become
				// [A,B] and B's list is reloaded with the pager moved to B's page.
				if (mDetailNoStack.size() > 1) {
					if (!mFirstBack) {
						mDetailNoStack.pop();
						mDetailStack.pop();
					}
					String pop = mDetailNoStack.peek();
					CardListSortInfo popObj = mDetailStack.peek();
					if (mFirstBack) {
						mDetailNoStack.pop();
						mDetailStack.pop();
						pop = mDetailNoStack.peek();
						popObj = mDetailStack.peek();
					}

					mFirstBack = false;
					int pos = mAdapter.setList(popObj, pop,
							mControlFragment.getEditable());
					mAdapter.notifyDataSetChanged();
					if (mViewPager != null) {
						mViewPager.setCurrentItem(pos, false);
					}
				} else {
					// With at most one entry: a tablet with one entry drops the adapter and
					// history while keeping the pager visible, a tablet with none sets the flag,
					// and a phone clears history and hides the pager.
					if (mControlFragment.isTablet()) {
						if (mDetailNoStack.size() == 1) {
							mDetailNoStack.clear();
							mDetailStack.clear();
							if (mViewPager != null) {
								mViewPager.setAdapter(null);
							}
							mAdapter = null;
						} else {
							((CardGameControllerFragment.EventItem) data).flag = //
							true;
						}
					} else {
						mDetailNoStack.clear();
						mDetailStack.clear();
						if (mViewPager != null) {
							mViewPager.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		// Cancels other detail views and resets history and adapter, then deliberately falls
		// through to show the new detail.
		case CardEvent.SHOW_CARD_DETAIL_ARRAY_FIRST:
			mControlFragment.sendEvent(CardEvent.CANCEL_VIEW_DETAIL, null, null);
			mDetailNoStack.clear();
			mDetailStack.clear();
			mAdapter = null;
			// 続けて詳細を表示する
		case CardEvent.SHOW_CARD_DETAIL_ARRAY:
			// On phones an open drawer would cover the details, so it is closed.
			if (!mControlFragment.isTablet() && // タブレットがNG
					mDrawer != null && mDrawer.isDrawerOpen(Gravity.LEFT)) {
				mDrawer.closeDrawers();
			}
			// First detail: a new adapter gets the list, and setList returns the page to start on.
			if (mAdapter == null) {
				mDetailNoStack.clear();
				mDetailStack.clear();

				mAdapter = getDetailPagerAdapter();
				mAdapter.setFragmentManager(getFragmentManager());
				int pos = mAdapter.setList((CardListSortInfo) data, key,
						mControlFragment.getEditable());
				if (mViewPager != null) {
					mViewPager.setAdapter(mAdapter);
					mViewPager.setCurrentItem(pos, false);
				}
			} else {
				// Before adding the new entry, the top key is replaced by the page currently
				// shown, so back returns to that exact card; e.g. group 2 starting at page 10 with
				// current item 13 gives "2:3".
				if (mDetailNoStack.size() > 0) {
					int group = mAdapter.getNowGroup();

					int nowChildPos = mViewPager.getCurrentItem()
							- mAdapter.getGroupPos(group);

					String val = group + ":" + nowChildPos;
					mDetailNoStack.pop();
					mDetailNoStack.push(val);
				}
				int pos = mAdapter.setList((CardListSortInfo) data, key,
						mControlFragment.getEditable());
				mAdapter.notifyDataSetChanged();
				if (mViewPager != null) {
					mViewPager.setCurrentItem(pos, false);
				}
			}
			// Every detail show pushes its key and list, trimming the oldest entry beyond
			// MAX_BACK_COUNT.
			mFirstBack = false;
			mDetailNoStack.push(key);
			mDetailStack.push((CardListSortInfo) data);
			if (mDetailNoStack.size() > MAX_BACK_COUNT) {
				mDetailNoStack.remove(0);
				mDetailStack.remove(0);
			}
			// Re-sets the fragment manager because the adapter may be new.
			mAdapter.setFragmentManager(getFragmentManager());
			if (mViewPager != null) {
				mViewPager.setVisibility(View.VISIBLE);
				int group = mAdapter.getNowGroup();
				int posNo = mViewPager.getCurrentItem()
						- mAdapter.getGroupPos(group);
				String val = group + ":" + posNo;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Picks each button's icon from current state, scaled by 1.5 via ViewUtil; a null view is
	 * ignored. The deck button is shown only when the controller exists and allows editing.
	 */
	protected void changeResource(View touchedView) {
		if (touchedView == null) {
			return;
		}
		if (touchedView.getId() == R.id.change_sort) {
			if (mListFragment != null) {
				mSortButton.setImageBitmap(ViewUtil.changeSizeButton(
						getActivity(), mQuery.getSortResource(), 1.5));
			} else {
				mSortButton
						.setImageBitmap(ViewUtil.changeSizeButton(getActivity(),
								android.R.drawable.ic_menu_sort_alphabetically,
								1.5));
			}
		} else if (touchedView.getId() == R.id.change_search) {
			// A cancel icon marks an active search that the next click will clear.
			if (mQuery.haveSearchInfo()) {
				mSearchButton.setImageBitmap(ViewUtil.changeSizeButton(
						getActivity(),
						android.R.drawable.ic_menu_close_clear_cancel, 1.5));
			} else {
				mSearchButton.setImageBitmap(ViewUtil.changeSizeButton(
						getActivity(), android.R.drawable.ic_menu_search, 1.5));
			}
		} else if (touchedView.getId() == R.id.change_deck) {
			if (mControlFragment != null && mControlFragment.getEditable()) {
				mDeckButton.setVisibility(View.VISIBLE);
				if (mIsDeckOnly) {
					mDeckButton
							.setImageBitmap(ViewUtil.changeSizeButton(
									getActivity(), R.drawable.ic_tab_deck, 1.5));
				} else {
					mDeckButton
							.setImageBitmap(ViewUtil.changeSizeButton(
									getActivity(), R.drawable.ic_tab_list, 1.5));
				}
			} else {
				mDeckButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Holds the two text views of a simple_list_item_2 row.
	 */
	public static class MenuHolder extends RecyclerView.ViewHolder {
		public TextView mainText;
		public TextView subText;
		public boolean isVisible;

		public MenuHolder(View view) {
			super(view);

			this.mainText = (TextView) view.findViewById(android.R.id.text1);
			this.subText = (TextView) view.findViewById(android.R.id.text2);

		}
	}

	/**
	 * One drawer quick-search entry; getQuery's result becomes the easy search, and the drawer
	 * click passes null as its key.
	 */
	public interface SearchInterface {
		public String getText();

		public String getQuery(String key);

		public String getKana();

		public String getCategory();
	}

	/**
	 * Loads the regulation's quick searches once in its constructor; rows are bound from
	 * mViewList, so getItem positions match the rows shown.
	 */
	public class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

		protected ArrayList<SearchInterface> mAllSearchInfo;
		protected ArrayList<SearchInterface> mViewList;
		protected CardInfoTable.RegulationList.Regulation mRegulation;

		public CardQueryFragment.SearchInterface getItem(int position) {
			return this.mViewList.get(position);
		}

		public MenuAdapter(CardInfoTable.RegulationList.Regulation regulation) {
			this.mAllSearchInfo = new ArrayList<SearchInterface>();
			this.mViewList = new ArrayList<SearchInterface>();
			mRegulation = regulation;

			ArrayList<CardInfoTable.EasySearchList.EasySearch> list = CardInfoTable.EasySearchList
					.getEasySearchInfo(UToolApplication.getInstance(),
							mRegulation);
			// Both lists start with the same entries.
			mAllSearchInfo.addAll(list);
			mViewList.addAll(list);
		}

		@Override
		public int getItemCount() {
			return mViewList.size();
		}

		@Override
		public void onBindViewHolder(
				CardQueryFragment.MenuHolder viewHolder, int position) {
			// Resets recycled rows before filling them.
			viewHolder.mainText.setText("");
			viewHolder.subText.setText("");

			CardQueryFragment.SearchInterface si = mViewList.get(position);
			viewHolder.mainText.setText(si.getText());
			// The category is indented by two spaces under the main text.
			viewHolder.subText.setText("  " + si.getCategory());
		}

		@Override
		public CardQueryFragment.MenuHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					android.R.layout.simple_list_item_2, viewGroup, false);

			// White text on both lines; the shared click listener finds the item again by
			// position.
			CardQueryFragment.MenuHolder holder = new CardQueryFragment.MenuHolder(view);
			holder.mainText.setTextColor(Color.WHITE);
			holder.subText.setTextColor(Color.WHITE);
			view.setOnClickListener(mMenuClickListener);
			return holder;
		}

		public class AutoCompleateAdapter extends ArrayAdapter<String> {

			public AutoCompleateAdapter(Context context, int layoutId,
					List<String> words) {
				super(context, layoutId, words);
			}

		}

	}
}
