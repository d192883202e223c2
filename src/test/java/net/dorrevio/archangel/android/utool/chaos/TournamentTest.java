/*
 * Exercises the tournament screens against the served ChaosTournament.zip. pressTournament starts
 * the download from the home screen and waits until either an activity is started or the failure
 * toast appears; the tests then work in TournamentListActivity. Its list is an ExpandableListView
 * with days as groups and tournaments as children, so the helpers convert between packed
 * positions, flat positions and visible child views before tapping rows. Other tests cover the
 * detail dialog and its buttons, recreation, the region and favourite filters on both tabs, and
 * ShopDetailActivity.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import net.dorrevio.archangel.android.utool.library.data.TournamentInfo;
import net.dorrevio.archangel.android.utool.library.view.activity.ShopDetailActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.TournamentListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 18: tournament information from the stand-in's ChaosTournament.zip. */
public class TournamentTest extends AppTestBase {

	/** Presses the tournament button and waits for what the download dialog leads to (after the permission request of the card download). */
	private Activity pressTournament(Activity home) throws InterruptedException {
		// Clearing first means the wait below reacts only to an activity started by this press.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		click(home, R.id.tournament_button);
		// The wait ends on either outcome, so after a failed download it returns with no activity
		// queued.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				|| home.getString(R.string.faild_download).equals(ShadowToast.getTextOfLatestToast()));
		// Returns home so callers can chain next on it.
		return home;
	}

	private Activity openList() throws InterruptedException {
		return next(pressTournament(installCardData()));
	}

	private Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.tournament_list);
	}

	/** Scrolls the list to the row at the flat position; returns its view. */
	private View scrollTo(ListView list, int flat) {
		list.setSelection(flat);
		idle();
		// Children are indexed from the first visible row: with flat position 12 and first visible
		// position 10, the row is child 2.
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	/** Taps the row at the flat position, scrolling to it first. */
	private View tap(ListView list, int flat) {
		View v = scrollTo(list, flat);
		// Passes the row's adapter id, as a real click would.
		list.performItemClick(v, flat, list.getItemIdAtPosition(flat));
		idle();
		return v;
	}

	/** The packed position of the tournament with the title, or -1 when the list does not show it. */
	private long find(ExpandableListView list, String title) {
		ExpandableListAdapter ad = list.getExpandableListAdapter();
		for (int g = 0; g < ad.getGroupCount(); g++) {
			for (int c = 0; c < ad.getChildrenCount(g); c++) {
				// Titles must match exactly; the first match in group order is returned.
				if (((TournamentInfo) ad.getChild(g, c)).title.equals(title)) {
					return ExpandableListView.getPackedPositionForChild(g, c);
				}
			}
		}
		// The filter tests assert this -1 when a tournament is hidden.
		return -1;
	}

	/** The header of the day holding the tournament. */
	private View dayHeader(ExpandableListView list, String title) {
		// Keeps only the group part of the tournament's packed position, then scrolls to that
		// header's flat position.
		long group = ExpandableListView.getPackedPositionForGroup(ExpandableListView.getPackedPositionGroup(find(list, title)));
		return scrollTo(list, list.getFlatListPosition(group));
	}

	/** Taps the tournament with the title, opening its day first; returns the tapped row. */
	private View tapTournament(ExpandableListView list, String title) {
		// A collapsed day is first expanded by clicking its header. find is then called again,
		// because the flat positions shift once the children are shown.
		if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(find(list, title)))) {
			View header = dayHeader(list, title);
			list.performItemClick(header, list.getPositionForView(header), 0);
			idle();
		}
		return tap(list, list.getFlatListPosition(find(list, title)));
	}

	/** The colour of the weekday in the header of the tournament's day. */
	private int weekdayColour(ExpandableListView list, String title) {
		Spanned s = (Spanned) ((TextView) dayHeader(list, title)).getText();
		// Only the first ForegroundColorSpan is read, and it is taken as the weekday's colour.
		return s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	private AlertDialog dialog(Activity a, String tag) {
		return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private ListView shopTab(Activity a) {
		// Tab 1 holds the shop list.
		a.getActionBar().selectTab(a.getActionBar().getTabAt(1));
		idle();
		return (ListView) a.findViewById(R.id.shop_list);
	}

	@Test
	public void downloadOpensListAndSameDayOpensItDirectly() throws Exception {
		Activity home = installCardData();
		Activity a = next(pressTournament(home));
		assertTrue(a instanceof TournamentListActivity);
		ExpandableListView list = list(a);
				// The Saturday header must be blue and the Sunday header red.
				assertEquals(Color.BLUE, weekdayColour(list, "土曜ショップ大会"));
		assertEquals(Color.RED, weekdayColour(list, "日曜ショップ大会"));
		click(home, R.id.tournament_button);
		// A second press on the same day shows no download dialog and opens the list directly.
		assertNull(home.getFragmentManager().findFragmentByTag("tournament_download"));
		assertTrue(next(home) instanceof TournamentListActivity);
	}

	@Test
	public void cutOffOrRefusedDownloadShowsFailureToast() throws Exception {
		Activity home = installCardData();
		server.cutOff("ChaosTournament.zip");
		pressTournament(home);
		assertEquals(home.getString(R.string.faild_download), ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent());
		// Without this reset, the second wait would end at once on the first failure's toast.
		ShadowToast.reset();
		server.refuse("ChaosTournament.zip");
		pressTournament(home);
		assertEquals(home.getString(R.string.faild_download), ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent());
	}

	@Test
	public void rowsOpenUrlOrDetailWithItsButtons() throws Exception {
		Activity a = openList();
		ExpandableListView list = list(a);
		// 全国大会 opens its URL straight away, while 平日大会 opens the detail dialog.
		tapTournament(list, "全国大会");
		assertEquals("http://utool.example/news/national", nextIntent().getDataString());
		View row = tapTournament(list, "平日大会");
		AlertDialog d = dialog(a, "tournament_detail_tag");
		assertTrue(text(d, R.id.dialog_time).contains("18:30～"));
		assertTrue(text(d, R.id.dialog_tournament_name).contains("平日大会"));
		assertTrue(text(d, R.id.dialog_shopname).contains("ホビー大阪"));
		assertTrue(text(d, R.id.dialog_capacity).contains("8人"));
		assertTrue(text(d, R.id.dialog_regulation).contains("スタンダード"));
		assertTrue(text(d, R.id.dialog_bikou).contains("当日受付"));
		// dialog_goto toggles the favourite: the first press adds it and turns the row yellow, the
		// second removes it and turns the row white.
		d.findViewById(R.id.dialog_goto).performClick();
		idle();
		assertEquals(a.getString(R.string.add_favorite_tournament), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.YELLOW, ((ColorDrawable) row.getBackground()).getColor());
		d.findViewById(R.id.dialog_goto).performClick();
		idle();
		assertEquals(a.getString(R.string.delete_favorite_tournament), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
		d.findViewById(R.id.dialog_hp).performClick();
		assertEquals("http://utool.example/shop/osaka", nextIntent().getDataString());
		// Sharing wraps a SEND intent carrying the tournament text in a chooser, and it closes the
		// dialog.
		d.findViewById(R.id.dialog_share).performClick();
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("大会名： 平日大会"));
		assertFalse(d.isShowing());
	}

	@Test
	public void detailDialogSurvivesRecreation() throws Exception {
		pressTournament(installCardData());
		// Built through a controller from the queued intent so the activity can be recreated.
		ActivityController<TournamentListActivity> c = Robolectric.buildActivity(TournamentListActivity.class, nextIntent()).setup();
		idle();
		tapTournament(list(c.get()), "札幌ショップ大会");
		// The detail dialog lives in a tagged fragment, so it must be showing again after
		// recreation.
		c.recreate();
		idle();
		AlertDialog d = dialog(c.get(), "tournament_detail_tag");
		assertTrue(d.isShowing());
		assertTrue(text(d, R.id.dialog_shopname).contains("トレカ札幌"));
		d.findViewById(R.id.dialog_shop).performClick();
		Intent shop = nextIntent();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("トレカ札幌", ((TextView) start(shop).findViewById(R.id.shop_name)).getText().toString());
	}

	@Test
	public void recreationKeepsOneControllerAndTheFilterWorks() throws Exception {
		pressTournament(installCardData());
		ActivityController<TournamentListActivity> c = Robolectric.buildActivity(TournamentListActivity.class, nextIntent()).setup();
		idle();
		c.recreate();
		idle();
		c.recreate();
		idle();
		Activity a = c.get();
		// Two recreations must still leave exactly one fragment tagged MANAGER.
		assertEquals(1, a.getFragmentManager().getFragments().stream().filter(f -> "MANAGER".equals(f.getTag())).count());
		ListView shops = shopTab(a);
		assertEquals(3, shops.getCount());
		click(a, R.id.favorite_select);
		// With no favourite shop set, the favourite filter empties the shop list.
		assertEquals(0, shops.getCount());
	}

	@Test
	public void regionDialogHidesUntickedPrefecture() throws Exception {
		Activity a = openList();
		click(a, R.id.map_select);
		AlertDialog d = dialog(a, "region_dialog");
		ListView regions = d.getListView();
		assertEquals(47, regions.getCount());
		// Row 12 of the 47 is 東京都, and tapping it toggles that prefecture.
		assertEquals("東京都", ((TextView) tap(regions, 12)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// With Tokyo hidden, its Saturday tournament drops out, the Osaka weekday tournament
		// stays, and the shop count goes from 3 to 2.
		assertEquals(-1, find(list(a), "土曜ショップ大会"));
		assertNotEquals(-1, find(list(a), "平日大会"));
		ListView shops = shopTab(a);
		assertEquals(2, shops.getCount());
		click(a, R.id.map_select);
		d = dialog(a, "region_dialog");
		for (int i = 0; i < 47; i++) {
			// Each row is scrolled into view before it is checked, since tap needs a laid-out
			// view.
			scrollTo(d.getListView(), i);
			if (d.getListView().isItemChecked(i)) {
				tap(d.getListView(), i);
			}
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming with no prefecture ticked shows a toast, and the shop list keeps its previous
		// 2 entries.
		assertEquals(a.getString(R.string.region_dialog_noting), ShadowToast.getTextOfLatestToast());
		assertEquals(2, shops.getCount());
	}

	@Test
	public void favouritesFilterWithNoFavouriteShowsEmptyView() throws Exception {
		Activity a = openList();
		ListView shops = shopTab(a);
		assertEquals(3, shops.getCount());
		click(a, R.id.favorite_select);
		assertEquals(0, shops.getCount());
		// The empty view appears when the filter leaves no shop.
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_items).getVisibility());
	}

	@Test
	public void shopDetailButtonsAndFavourite() throws Exception {
		Activity a = openList();
		ListView shops = shopTab(a);
		// Row 2 is a Tokyo shop; tapping it opens ShopDetailActivity, which lists two tournaments.
		assertEquals("東京都", ((TextView) tap(shops, 2).findViewById(R.id.region_view)).getText().toString());
		Activity shop = next(a);
		assertEquals(2, ((ListView) shop.findViewById(R.id.shop_tournament)).getCount());
		click(shop, R.id.map_button);
		assertEquals("geo:0,0?q=東京都千代田区見本町1-1", nextIntent().getData().toString());
		click(shop, R.id.phone_button);
		Intent dial = nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03-0000-0001", dial.getDataString());
		click(shop, R.id.favorite_button);
		assertEquals(a.getString(R.string.add_favorite_shop), ShadowToast.getTextOfLatestToast());
		// The favourite filter leaves the one marked shop, and the tournament tab then drops 平日大会,
		// which belongs to the Osaka shop.
		click(a, R.id.favorite_select);
		assertEquals(1, shops.getCount());
		a.getActionBar().selectTab(a.getActionBar().getTabAt(0));
		idle();
		assertNotEquals(-1, find(list(a), "日曜ショップ大会"));
		assertEquals(-1, find(list(a), "平日大会"));
		// A second press removes the favourite again.
		click(shop, R.id.favorite_button);
		assertEquals(a.getString(R.string.delete_favorite_shop), ShadowToast.getTextOfLatestToast());
	}
}
