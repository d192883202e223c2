/*
 * Browses the first regulation's cards through the real screens. Each test installs the card data
 * from the home screen and opens the card list. It then compares the groups and card numbers that
 * the list's ExpandableListAdapter renders, as built by shown(), with expected strings. The sort
 * and type buttons regroup and filter the list. The search screen runs as a started-for-result
 * activity whose result is handed back by hand. The drawer's name field and menu also filter the
 * list. Tapping a row opens a ViewPager of detail pages that carry two related-card grids. Loaders
 * work off the main thread, so checks wait with idleUntil.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectRegulationActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.ShowCardListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Jobs 5-7: browse a regulation's cards, search them and open their detail pages. */
public class CardBrowseTest extends AppTestBase {

	/** スタンダード's cards by sakuhin, all types. */
	private static final String[] ALL = {"作品A: AB-001 AB-002 AB-003 AB-004 AB-005 AB-006 AB-101 AB-102 AB-201 AB-202 AB-301 AB-302",
			"作品B: CD-001 CD-002 CD-003 CD-004 CD-005 CD-006 CD-101 CD-201 CD-301"};

	/**
	 * openList sets this so tests can drive the list's lifecycle afterwards, with pause/resume or
	 * window focus; the other tests leave it unset.
	 */
	private ActivityController<ShowCardListActivity> listController;

	/** From the home screen, picks the first regulation (スタンダード) and waits for its card list. */
	private Activity openList() throws Exception {
		Activity home = installCardData();
		click(home, R.id.view_card_button);
		Activity regulations = next(home);
		ListView lv = (ListView) regulations.findViewById(android.R.id.list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The list is built here rather than through next(), so that its ActivityController is
		// kept in listController; next() would give only the activity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		listController = Robolectric.buildActivity(ShowCardListActivity.class, intent).setup();
		Activity list = listController.get();
		// The adapter stays null until the list's loader has delivered its first result, so the
		// wait ends once the list can be read.
		idleUntil(() -> adapter(list) != null);
		return list;
	}

	/** Lets the screen draw and animate for a second, as the display's frames do. */
	private void frames() {
		// idleFor moves the main looper's clock forward one second and runs everything due by
		// then, so posted animations such as the drawer sliding open are finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private ExpandableListView listView(Activity list) {
		return (ExpandableListView) list.findViewById(R.id.card_expandable_list);
	}

	private ExpandableListAdapter adapter(Activity list) {
		return listView(list).getExpandableListAdapter();
	}

	private View row(Activity list, int group, int child) {
		// Asks the adapter for a fresh row view, with no view to reuse, rather than reading the
		// on-screen child. Rows that are scrolled away can be read this way too.
		return adapter(list).getChildView(group, child, false, null, listView(list));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The groups and card numbers the list shows, as "group: no no ...". */
	private List<String> shown(Activity list) {
		ExpandableListAdapter a = adapter(list);
		List<String> r = new ArrayList<>();
		// One string per group, for example a group 作品A with children AB-001 and AB-002 gives
		// "作品A: AB-001 AB-002", and a group with no children gives "作品A:".
		for (int g = 0; g < a.getGroupCount(); g++) {
			StringBuilder sb = new StringBuilder(a.getGroup(g) + ":");
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				sb.append(' ').append(text(row(list, g, c), R.id.listView_card_no));
			}
			r.add(sb.toString());
		}
		return r;
	}

	/** Waits until the list shows these groups (the loader works in the background). */
	private void expect(Activity list, String... groups) throws Exception {
		List<String> want = Arrays.asList(groups);
		try {
			// idleUntil gives up after about 1000 rounds of 20 ms with a bare "timed out";
			// catching that and comparing again makes the failure show the wanted and the shown
			// groups.
			idleUntil(() -> want.equals(shown(list)));
		} catch (AssertionError e) {
			assertEquals(want, shown(list));
		}
	}

	/** Presses change_search and starts the search screen that the list asked for. */
	private ShadowActivity.IntentForResult pressSearch(Activity list) {
		click(list, R.id.change_search);
		// Popping the for-result request keeps its intent and request code, which search() needs
		// to hand the answer back through receiveResult.
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/** Presses the search screen's search item and hands its result back to the list, as Android does. */
	private void search(Activity list, ShadowActivity.IntentForResult request, Activity search) {
		// The search menu item must finish the search screen. Its result code and intent are then
		// passed to the list by hand, because the two activities were built separately here.
		assertTrue(shadowOf(search).clickMenuItem(R.id.menu_input_search));
		assertTrue(search.isFinishing());
		// Reads the result code and intent that the search screen set on finishing.
		shadowOf(list).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		idle();
	}

	private static PreferenceFragment form(Activity search) {
		// The search inputs are preferences held in the PreferenceFragment placed at
		// input_preference, so tests set them through findPreference by key.
		return (PreferenceFragment) search.getFragmentManager().findFragmentById(R.id.input_preference);
	}

	private View page(Activity list) {
		ViewPager pager = (ViewPager) list.findViewById(R.id.detail_pager);
		// The pager keeps neighbouring pages as children as well. The page on screen is found by
		// matching each child's card id text against the title of the current item.
		String no = pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.txv_cardid).equals(no)) return pager.getChildAt(i);
		}
		throw new AssertionError("no page for " + no);
	}

	/** What the related-card grids of the page on screen show. */
	private String grids(Activity list) {
		return grid(page(list), R.id.card_extra_layout) + " | " + grid(page(list), R.id.card_relation_layout);
	}

	/** The title and card numbers a related-card grid shows ("" when it is not there). */
	private String grid(View page, int layout) {
		View box = page.findViewById(layout);
		GridView grid = (GridView) box.findViewById(R.id.card_grid);
		// A missing grid, a grid without an adapter or one that is not VISIBLE all give "", so " |
		// " alone means neither grid shows.
		if (grid == null || grid.getAdapter() == null || grid.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder(text(box, R.id.grid_text) + ":");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) sb.append(' ').append(((CardListInfo) grid.getAdapter().getItem(i)).card_no);
		return sb.toString();
	}

	@Test
	public void browseRegulationByTypeAndSort() throws Exception {
		Activity home = installCardData();
		click(home, R.id.view_card_button);
		Activity regulations = next(home);
		assertTrue(regulations instanceof SelectRegulationActivity);
		ListView lv = (ListView) regulations.findViewById(android.R.id.list);
		// The regulation screen lists three regulations; the first and third rows are checked by
		// their title and regulation texts.
		assertEquals(3, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("スタンダード", text(first, R.id.title_text));
		assertEquals("スタンダード", text(first, R.id.reguration_text));
		assertTrue(((ImageView) first.findViewById(R.id.iconView)).getDrawable() != null);
		assertEquals("けものフレンズ", text(lv.getAdapter().getView(2, null, lv), R.id.title_text));
		assertEquals("作品単", text(lv.getAdapter().getView(2, null, lv), R.id.reguration_text));
		lv.performItemClick(first, 0, 0);
		Activity list = next(regulations);
		assertTrue(list instanceof ShowCardListActivity);
		idleUntil(() -> adapter(list) != null);
		expect(list, ALL);
		View row = row(list, 0, 0);
		assertEquals("アリス", text(row, R.id.listView_name));
		assertEquals("SR", text(row, R.id.listView_rarety));
		// The list shows attack and defence with a bracketed extra value, as in "3 (+1)".
		assertEquals("3 (+1)", text(row, R.id.listView_atk));
		assertEquals("2 (0)", text(row, R.id.listView_def));
		assertTrue(((ImageView) row.findViewById(R.id.picture)).getDrawable() != null);

		// Each press of change_sort moves to the next grouping. The first press groups by the
		// names on the cards, and a card can sit in more than one group, as CD-005 does under ソラ
		// and ユイ. The second press groups by the 学生/剣士 labels, and the third returns to the
		// sakuhin groups of ALL.
		click(list, R.id.change_sort);
		expect(list, "アリス: AB-001 AB-006 AB-101", "ボブ: AB-002 AB-102", "ミナト: CD-001 CD-101", "ソラ: CD-003 CD-005",
				"キャロル: AB-003", "デイブ: AB-004", "エレン: AB-005", "カイ: CD-002", "リク: CD-004", "ユイ: CD-005", "ハル: CD-006");
		click(list, R.id.change_sort);
		expect(list, "学生: AB-001 AB-002 AB-005 AB-006", "剣士: CD-001 CD-002 CD-004 CD-006", "魔法使い: AB-001 AB-003 AB-006",
				"巫女: CD-003 CD-005", "騎士: AB-004");
		click(list, R.id.change_sort);
		expect(list, ALL);

		// Each press of change_type narrows the list to one range of numbers: the 001-006 cards,
		// then the 101s, the 201s and the 301s. The fifth press shows all types again.
		click(list, R.id.change_type);
		expect(list, "作品A: AB-001 AB-002 AB-003 AB-004 AB-005 AB-006", "作品B: CD-001 CD-002 CD-003 CD-004 CD-005 CD-006");
		click(list, R.id.change_type);
		expect(list, "作品A: AB-101 AB-102", "作品B: CD-101");
		click(list, R.id.change_type);
		expect(list, "作品A: AB-201 AB-202", "作品B: CD-201");
		click(list, R.id.change_type);
		expect(list, "作品A: AB-301 AB-302", "作品B: CD-301");
		click(list, R.id.change_type);
		expect(list, ALL);
	}

	@Test
	public void searchScreenFiltersTheListAndItsHistoryRestoresTheInput() throws Exception {
		Activity list = openList();
		ShadowActivity.IntentForResult request = pressSearch(list);
		Activity search = start(request.intent);
		PreferenceFragment form = form(search);
		((EditTextPreference) form.findPreference("search_keyword")).setText("アリス");
		((CheckBoxPreference) form.findPreference("target_text")).setChecked(false);
		((EditTextPreference) form.findPreference("atk_min")).setText("3");
		((EditTextPreference) form.findPreference("def_max")).setText("2");
		((MultiSelectListPreference) form.findPreference("rarity")).setValues(new HashSet<>(Arrays.asList("SR", "R")));
		((MultiSelectListPreference) form.findPreference("sex")).setValues(new HashSet<>(Arrays.asList("女")));
		((MultiSelectListPreference) form.findPreference("zokusei")).setValues(new HashSet<>(Arrays.asList("火")));
		// All the inputs apply together: keyword アリス with target_text off, attack at least 3,
		// defence at most 2, rarity SR or R, 女 and 火. Only AB-001 passes.
		search(list, request, search);
		expect(list, "作品A: AB-001");

		// Pressing change_search while a search is in force clears it and shows every card again,
		// without opening the search screen.
		click(list, R.id.change_search);
		expect(list, ALL);

		request = pressSearch(list);
		search = start(request.intent);
		// The new search screen starts empty; the history menu item fills it back with the last
		// search's keyword.
		assertEquals("", ((EditTextPreference) form(search).findPreference("search_keyword")).getText());
		assertTrue(shadowOf(search).clickMenuItem(R.id.menu_input_history));
		assertEquals("アリス", ((EditTextPreference) form(search).findPreference("search_keyword")).getText());
		search(list, request, search);
		expect(list, "作品A: AB-001");
	}

	@Test
	public void searchMatchingNothingShowsTheEmptyView() throws Exception {
		Activity list = openList();
		View empty = list.findViewById(R.id.empty_view);
		// The empty view stays GONE while the list has cards, and becomes VISIBLE once a search
		// leaves no groups.
		assertEquals(View.GONE, empty.getVisibility());
		((DrawerLayout) list.findViewById(R.id.card_query_fragment)).openDrawer(Gravity.LEFT);
		// The drawer has to finish opening before its detail search button takes the click.
		frames();
		click(list, R.id.detail_search_button);
		ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
		Activity search = start(request.intent);
		((EditTextPreference) form(search).findPreference("search_keyword")).setText("該当なし");
		search(list, request, search);
		// Passing no groups waits for the list to show nothing at all.
		expect(list);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void drawerNameAndEasySearchFilterTheList() throws Exception {
		Activity list = openList();
		// The drawer is the query fragment's root view, which takes the id of its <fragment> tag.
		DrawerLayout drawer = (DrawerLayout) list.findViewById(R.id.card_query_fragment);
		// The system gives the shown window the focus; the name field filters only in a focused window.
		listController.windowFocusChanged(true);
		drawer.openDrawer(Gravity.LEFT);
		frames();
		MultiAutoCompleteTextView name = (MultiAutoCompleteTextView) list.findViewById(R.id.easy_search_text);
		name.requestFocus();
		// Inserting at the cursor goes through the field's text watchers as typing does, so the
		// auto-complete filter starts.
		name.getText().insert(name.getSelectionStart(), "ありす");
		// Filtering runs in the background, so this waits until the suggestions have arrived.
		idleUntil(() -> name.getAdapter().getCount() > 0);
		// The widget opens its list itself once the filter ends, but only in a window the system
		// shows as visible, which this host's windows are not.
		name.showDropDown();
		assertEquals("アリス", name.getAdapter().getItem(0));
		frames();
		// Taking the first suggestion filters the list to the two cards of that name and closes
		// the drawer.
		assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0));
		expect(list, "作品A: AB-001 AB-006");
		assertTrue(!drawer.isDrawerOpen(Gravity.LEFT));

		drawer.openDrawer(Gravity.LEFT);
		frames();
		RecyclerView menu = (RecyclerView) list.findViewById(R.id.easy_search_list);
		View kensi = null;
		// Only the menu rows laid out as children are searched, so the 剣士 row has to be on screen
		// after the drawer opens.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (text(menu.getChildAt(i), android.R.id.text1).equals("剣士")) kensi = menu.getChildAt(i);
		}
		assertTrue(kensi.performClick());
		expect(list, "作品B: CD-001 CD-002 CD-004 CD-006");
		View row = row(list, 0, 0);
		// In this filter each row shows the item1 and item2 labels and keeps item3 INVISIBLE.
		assertEquals("アタッカー", text(row, R.id.item1));
		assertEquals("防御", text(row, R.id.item2));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.item3).getVisibility());
	}

	@Test
	public void cardDetailPagesWithRelatedGrids() throws Exception {
		Activity list = openList();
		// Runs the picture downloads that the install started, so the detail page has a card image
		// to show.
		runStartedServices();
		ExpandableListView lv = listView(list);
		// The list's click position is a flat position that counts group rows, so it is derived
		// from the packed position of group 0, child 0 rather than passed as 0.
		lv.performItemClick(row(list, 0, 0), lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		idle();
		ViewPager pager = (ViewPager) list.findViewById(R.id.detail_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		View page = page(list);
		assertEquals("AB-001", text(page, R.id.txv_cardid));
		assertEquals("SR", text(page, R.id.txv_rarety));
		assertEquals("3", text(page, R.id.txv_atk));
		assertEquals("作品A", text(page, R.id.txv_sakuhin));
		assertTrue(((ImageView) page.findViewById(R.id.imv_cardimage)).getDrawable() != null);
		// The related-card grids load in the background. The first holds AB-101 and the second
		// AB-006.
		idleUntil(() -> grids(list).equals("Extra関連: AB-101 | 関連する効果を持つカード: AB-006"));

		// Pausing and resuming makes the grids reload. The wait holds until they show the same
		// cards and have their tap listener back.
		listController.pause().resume();
		// The grids keep their cards while they reload; taps work again once the reload has ended.
		GridView extra = (GridView) page(list).findViewById(R.id.card_extra_layout).findViewById(R.id.card_grid);
		idleUntil(() -> grids(list).equals("Extra関連: AB-101 | 関連する効果を持つカード: AB-006") && extra.getOnItemClickListener() != null);

		// Tapping AB-101 in the extra grid moves the pager to its page. Back returns to AB-001,
		// the next Back hides the pager, and a third Back finishes the list.
		extra.performItemClick(extra.getAdapter().getView(0, null, extra), 0, 0);
		idle();
		assertEquals("AB-101", text(page(list), R.id.txv_cardid));
		list.onBackPressed();
		idle();
		assertEquals("AB-001", text(page(list), R.id.txv_cardid));
		list.onBackPressed();
		idle();
		assertEquals(View.GONE, pager.getVisibility());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}
}
