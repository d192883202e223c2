/*
 * Builds decks through the real screens. The deck list opens the regulation picker and its name
 * dialog, and the card list then works as an editor whose count dialogs change the deck. Saving
 * writes an XML .chd file under CardGameInfo.getDeckPath(), which tests read back. Helper steps
 * idle the main looper after each tap so dialogs and loaders settle, and dialog() fails unless the
 * tagged dialog is showing. The rule tests cover the name limit shared by two card numbers, the
 * けものフレンズ jungle, editor state kept through a parcel round trip, and the OK/NG mark of a deck.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.dorrevio.archangel.android.utool.library.control.CardGameInfo;
import net.dorrevio.archangel.android.utool.library.data.CardListInfo;
import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.activity.DeckDetailActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectDeckActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.SelectRegulationActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.ShowCardListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-13 and 19: building decks from the home screen, and the deck rules they rest on. */
public class DeckBuildingTest extends AppTestBase {

	@Test
	public void newDeckOpensEmptyEditorAndRefusesTakenName() throws Exception {
		Activity list = openDeckList(installCardData());
		Activity editor = newDeck(list, "スタンダード", "テスト");
		assertTrue(editor instanceof ShowCardListActivity);
		// A fresh deck counts 0/0; the kemono tests show that the number after the slash counts
		// jungle copies.
		assertEquals("デッキ枚数  0/0", deckInfo(editor));
		assertTrue(deckFileAfterSave(editor, "テスト").contains("<Regulation>スタンダード</Regulation>"));
		// A taken name leaves the regulation screen open, so nameDeck returns null and a toast
		// explains the refusal.
		assertNull(newDeck(list, "スタンダード", "テスト"));
		assertEquals("既に登録されているデッキ名か、無効な文字が使われています", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deckNameEnteredAfterRecreationOpensTheEditor() throws Exception {
		Activity list = openDeckList(installCardData());
		click(list, R.id.new_deck);
		// Built with its own controller so the regulation screen can be recreated after a row is
		// picked, as on a configuration change.
		ActivityController<SelectRegulationActivity> c = Robolectric.buildActivity(SelectRegulationActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		idle();
		pickRegulation(c.get(), "けものフレンズ");
		c.recreate();
		// After recreation exactly one fragment tagged MANAGER exists, and the restored name
		// dialog still opens the editor for the picked regulation.
		assertEquals(1, c.get().getFragmentManager().getFragments().stream().filter(f -> "MANAGER".equals(f.getTag())).count());
		Activity editor = nameDeck(c.get(), "回転");
		assertTrue(deckFileAfterSave(editor, "回転").contains("<Regulation>けものフレンズ</Regulation>"));
	}

	@Test
	public void scanSpinnerOfTheDeckListGoesAfterRecreation() throws Exception {
		Activity home = installCardData();
		// AsyncTasks go to a paused executor, so the deck scan cannot end before the list is
		// recreated. runAll then lets it end, and the scan dialog must still go away.
		PausedExecutorService scans = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(scans);
		click(home, R.id.makeDeck_button);
		ActivityController<SelectDeckActivity> c = Robolectric.buildActivity(SelectDeckActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		idle();
		c.recreate();
		idle();
		scans.runAll();
		idleUntil(() -> c.get().getFragmentManager().findFragmentByTag("deck_check_dialog") == null);
	}

	@Test
	public void countsYomeAndDeckOnlyView() throws Exception {
		Activity editor = newDeck(openDeckList(installCardData()), "スタンダード", "編集");
		// On the card list's dialog, item 4 means 3 copies (item 0 is the yome, item n + 1 is n
		// copies), so the badge shows [3].
		pick(editor, "AB-002", 4);
		assertTrue(badge(editor, "AB-002").endsWith("card_select [3]"));
		assertEquals("デッキ枚数  3/0", deckInfo(editor));
		Button count = detailCountButton(editor, "AB-003");
		assertTrue(count.performClick());
		idle();
		// Item 2 of the count dialog opened from the detail page sets 1 copy of AB-003, so the
		// total goes from 3 to 4.
		shadowOf(dialog(editor, ShowCardListActivity.COUNT_DIALOG)).clickOnItem(2);
		idle();
		assertEquals("デッキ投入枚数 :1枚", count.getText().toString());
		assertEquals("デッキ枚数  4/0", deckInfo(editor));
		// Item 0 makes AB-002 the yome. Its badge turns green, the copy count stays 3 and the deck
		// total does not change.
		pick(editor, "AB-002", 0);
		assertTrue(badge(editor, "AB-002").endsWith("card_select_green [3]"));
		// AB-301 opens the number-picker dialog instead of a list. One copy brings the total to 5.
		pickNumber(editor, countDialog(editor, "AB-301"), 1);
		assertEquals("デッキ枚数  5/0", deckInfo(editor));
		// change_deck lists only the cards now in the deck.
		click(editor, R.id.change_deck);
		assertEquals("[AB-002, AB-003, AB-301]", listed(editor));
	}

	@Test
	public void saveMenuAndBothAnswersOnLeaving() throws Exception {
		Activity list = openDeckList(installCardData());
		Activity editor = newDeck(list, "スタンダード", "保存");
		pick(editor, "AB-002", 3);
		assertTrue(shadowOf(editor).clickMenuItem(R.id.save_menu));
		String xml = deckFile("保存");
		// Item 3 puts 2 copies in, so the file holds two <Card>AB-002</Card> entries and splitting
		// on them gives 3 parts.
		assertTrue(xml, xml.contains("<ChaosDeck>") && xml.contains("<Title>保存</Title>") && xml.contains("<Regulation>スタンダード</Regulation>")
				&& xml.contains("<Author>ななしさん</Author>") && xml.split("<Card>AB-002</Card>").length == 3);
		assertEquals("保存", historyName());
		// Adding CD-001 leaves unsaved changes, so Back asks whether to save; the positive answer
		// writes it into the same file.
		pick(editor, "CD-001", 2);
		answerOnLeaving(editor, AlertDialog.BUTTON_POSITIVE);
		assertTrue(deckFile("保存").contains("<Card>CD-001</Card>"));

		Activity other = newDeck(list, "スタンダード", "破棄");
		pick(other, "AB-002", 3);
		// The negative answer closes the editor without writing, so no 破棄.chd is created.
		answerOnLeaving(other, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(new File(deckDir(), "破棄.chd").exists());
	}

	@Test
	public void deckListByDateOrRegulationRescanAndEdit() throws Exception {
		Activity home = installCardData();
		Activity editor = newDeck(openDeckList(home), "スタンダード", "保存済み");
		pick(editor, "AB-002", 3);
		pick(editor, "AB-002", 0);
		saveAndLeave(editor);
		File download = new File(Environment.getExternalStorageDirectory(), "Download");
		download.mkdirs();
		// Deck files dropped into the Download folder are picked up by the list's rescan. They are
		// dated 1000 and 2000 seconds back.
		dropDeck(new File(download, "k.chd"), "取込けもの", "けものフレンズ", 1000);
		dropDeck(new File(download, "s.chd"), "取込スタン", "スタンダード", 2000);
		Activity list = openDeckList(home);
		click(list, R.id.refresh);
		idleUntil(() -> list.getFragmentManager().findFragmentByTag("deck_check_dialog") == null);
		// The first ordering runs from newest to oldest: the deck saved just now, then the file
		// 1000 s old, then the one 2000 s old.
		assertEquals("[保存済み, 取込けもの, 取込スタン]", titles(list));
		click(list, R.id.change_list_format);
		// The second ordering groups by regulation, with the two スタンダード decks before the けものフレンズ
		// one.
		assertEquals("[保存済み, 取込スタン, 取込けもの]", titles(list));
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.deck_list);
		assertTrue(rows.getChildAt(0).findViewById(R.id.deck_edit).performClick());
		Activity reopened = editor(next(list));
		assertEquals("デッキ枚数  2/0", deckInfo(reopened));
		// Reopening from the saved file restores both the 2 copies and AB-002 as the green yome.
		assertTrue(badge(reopened, "AB-002").endsWith("card_select_green [2]"));
	}

	@Test
	public void completeDeckDetailAndAnalysis() throws Exception {
		Activity home = installCardData();
		Activity editor = newDeck(openDeckList(home), "スタンダード", "完成");
		fillCompleteDeck(editor);
		assertTrue(shadowOf(editor).clickMenuItem(R.id.analyze_menu));
		String analysis = shadowOf(dialog(editor, "analyze")).getMessage().toString();
		// The 11 character numbers that fillCompleteDeck picks at 4 copies each give the 44
		// character cards in the analysis.
		assertTrue(analysis, analysis.contains("キャラクターカード： 44枚") && analysis.contains("イベントカード：  6枚"));
		dialog(editor, "analyze").dismiss();
		idle();
		// The deck_info label in the menu opens the same analysis dialog as the analyze menu item.
		assertTrue(editor.getWindow().getDecorView().findViewById(R.id.deck_info).performClick());
		idle();
		assertEquals(analysis, shadowOf(dialog(editor, "analyze")).getMessage().toString());
		saveAndLeave(editor);
		Activity detail = openDetail(openDeckList(home), 0);
		assertEquals("完成", text(detail, R.id.title_text));
		assertEquals("スタンダード", text(detail, R.id.reguration_text));
		assertEquals(detail.getString(R.string.deck_ok), text(detail, R.id.maker_text));
		Bitmap icon = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iconView)).getDrawable()).getBitmap();
		// The deck's icon is the yome's picture, found by its path under Picture/AB.
		assertTrue(shadowOf(icon).getCreatedFromPath().endsWith("/Picture/AB/AB-002.jpg"));
		// The detail grid has one cell per copy, so a 50-card deck gives 50 cells.
		assertEquals(50, ((GridView) detail.findViewById(R.id.deck_list)).getAdapter().getCount());
	}

	@Test
	public void copyRenameAndDelete() throws Exception {
		Activity home = installCardData();
		Activity editor = newDeck(openDeckList(home), "スタンダード", "元");
		pick(editor, "AB-002", 2);
		saveAndLeave(editor);
		Activity detail = openDetail(openDeckList(home), 0);
		assertTrue(shadowOf(detail).clickMenuItem(R.id.copy_menu));
		// Copying asks for a new name; the detail screen finishes and the copy's own detail screen
		// follows.
		Activity copy = answerName(detail, "copy_name_input", "写し");
		assertEquals("写し", text(copy, R.id.title_text));
		assertEquals("[写し, 元]", titles(openDeckList(home)));
		assertTrue(shadowOf(copy).clickMenuItem(R.id.change_name_menu));
		Activity renamed = answerName(copy, "rename_name_input", "改名");
		assertEquals("改名", text(renamed, R.id.title_text));
		assertEquals("[改名, 元]", titles(openDeckList(home)));
		assertTrue(shadowOf(renamed).clickMenuItem(R.id.delete_menu));
		// Confirming the delete dialog finishes the detail screen, and the deck leaves the list.
		dialog(renamed, "delete_dialog").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(renamed.isFinishing());
		assertEquals("[元]", titles(openDeckList(home)));
	}

	@Test
	public void authorSettingGoesIntoTheNextSavedDeck() throws Exception {
		Activity home = installCardData();
		click(home, R.id.settings_button);
		PreferenceActivity settings = (PreferenceActivity) next(home);
		EditTextPreference author = (EditTextPreference) settings.findPreference("deck_author");
		assertEquals("デッキ作成者名：ななしさん", author.getSummary().toString());
		ListView prefs = settings.getListView();
		// The first row of the settings list is taken to be the author entry; clicking it opens
		// its text dialog.
		prefs.performItemClick(prefs.getChildAt(0), 0, 0);
		idle();
		author.getEditText().setText("山田");
		((AlertDialog) author.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The summary shows the new name once OK is pressed, and the next saved deck carries it as
		// <Author>.
		assertEquals("デッキ作成者名：山田", author.getSummary().toString());
		Activity editor = newDeck(openDeckList(home), "スタンダード", "作者");
		pick(editor, "AB-002", 2);
		saveAndLeave(editor);
		assertTrue(deckFile("作者").contains("<Author>山田</Author>"));
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void nameLimitHoldsAcrossTwoPrintings() throws Exception {
		Activity editor = newDeck(openDeckList(installCardData()), "スタンダード", "アリス");
		pick(editor, "AB-001", 2);
		pick(editor, "AB-006", 3);
		Button count = detailCountButton(editor, "AB-001");
		assertTrue(count.performClick());
		idle();
		shadowOf(dialog(editor, ShowCardListActivity.COUNT_DIALOG)).clickOnItem(4);
		idle();
		// A count that would put more cards of one name in the deck than allowed is refused with
		// deck_name_over. AB-001 keeps its count and the total stays the same.
		assertEquals(editor.getString(R.string.deck_name_over), ShadowToast.getTextOfLatestToast());
		assertEquals("デッキ投入枚数 :2枚", count.getText().toString());
		assertEquals("デッキ枚数  4/0", deckInfo(editor));
		pick(editor, "AB-006", 2);
		pick(editor, "AB-001", 4);
		// Lowering AB-006 and then asking for more AB-001 still leaves the total at 4, so the
		// limit is checked across both numbers each time.
		assertEquals("デッキ枚数  4/0", deckInfo(editor));
	}

	@Test
	public void kemonoJungleKeepsTheNameLimit() throws Exception {
		Activity editor = newDeck(openDeckList(installCardData()), "けものフレンズ", "けもの");
		AlertDialog exempt = countDialog(editor, "KF-001");
		// A card that is not a kemono, such as KF-001, has a 6-entry dialog. KF-003's dialog has
		// 11 entries, because items from 6 up put copies in the jungle.
		assertEquals(6, shadowOf(exempt).getItems().length);
		shadowOf(exempt).clickOnItem(2);
		pickNumber(editor, countDialog(editor, "KF-005"), 2);
		pick(editor, "KF-003", 3);
		assertEquals(11, shadowOf(countDialog(editor, "KF-003")).getItems().length);
		shadowOf(dialog(editor, ShowCardListActivity.COUNT_DIALOG)).clickOnItem(7);
		idle();
		// Putting a copy in the jungle also counts against the name limit, so item 7 is refused.
		assertEquals(editor.getString(R.string.deck_name_over), ShadowToast.getTextOfLatestToast());
		assertEquals("デッキ枚数  4/1", deckInfo(editor));
		pick(editor, "KF-001", 0);
		String xml = deckFileAfterSave(editor, "けもの");
		// The jungle copy is saved as one <Kemono> entry beside the two <Card> entries for KF-003.
		assertTrue(xml, xml.split("<Kemono>KF-003</Kemono>").length == 2 && xml.split("<Card>KF-003</Card>").length == 3);
	}

	@Test
	public void jungleCopiesOutliveProcessDeathAndReloadWithoutYome() throws Exception {
		Activity home = installCardData();
		Activity editor = newDeck(openDeckList(home), "けものフレンズ", "密林");
		pick(editor, "KF-003", 7);
		assertEquals("デッキ枚数  0/1", deckInfo(editor));
		// Android saves the editor's state, the process dies, and the editor comes back from it.
		Bundle state = new Bundle();
		// The state goes through a Parcel as on a real process death, and finishEditDeck clears
		// the edit deck kept in static state. The rebuilt editor therefore has only the bundle to
		// go on.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(editor, state);
		Parcel p = Parcel.obtain();
		state.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle restored = p.readBundle();
		p.recycle();
		Deck.finishEditDeck();
		Activity back = editor(Robolectric.buildActivity(ShowCardListActivity.class, editor.getIntent()).setup(restored).get());
		assertEquals("デッキ枚数  0/1", deckInfo(back));
		saveAndLeave(back);
		Activity list = openDeckList(home);
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.deck_list);
		assertTrue(rows.getChildAt(0).findViewById(R.id.deck_edit).performClick());
		// Reopening the saved file still shows the jungle copy, with no yome needed.
		assertEquals("デッキ枚数  0/1", deckInfo(editor(next(list))));
	}

	@Test
	public void zeroFromEitherChaosDialogLeavesDeckOnlyView() throws Exception {
		Activity editor = newDeck(openDeckList(installCardData()), "けものフレンズ", "一覧");
		pickNumber(editor, countDialog(editor, "KF-005"), 2);
		pick(editor, "KF-003", 7);
		click(editor, R.id.change_deck);
		ExpandableListView rows = (ExpandableListView) editor.findViewById(R.id.card_expandable_list);
		// One group row plus the rows of KF-005 and KF-003, the two cards in the deck view.
		assertEquals(1 + 2, rows.getCount());
		// Setting KF-005 to 0 through the picker drops its row at once.
		pickNumber(editor, countDialog(editor, "KF-005"), 0);
		assertEquals(1 + 1, rows.getCount());
		// Item 6 means 0 in the jungle, which takes KF-003 out as well.
		pick(editor, "KF-003", 6);
		assertEquals("only the group row is left", 1, rows.getCount());
	}

	@Test
	public void incompleteDeckIsShownAsNg() throws Exception {
		Activity home = installCardData();
		Activity editor = newDeck(openDeckList(home), "スタンダード", "未完成");
		pick(editor, "AB-002", 5);
		pick(editor, "AB-002", 0);
		saveAndLeave(editor);
		Activity list = openDeckList(home);
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.deck_list);
		// A deck short of the rules shows deck_ng both in its list row and on its detail screen.
		assertEquals(list.getString(R.string.deck_ng), ((TextView) rows.getChildAt(0).findViewById(R.id.maker_text)).getText().toString());
		assertEquals(list.getString(R.string.deck_ng), text(openDetail(list, 0), R.id.maker_text));
	}

	// ---- deck-building steps, for any test that builds decks through the editor ----

	/** Opens the deck list from the home screen; waits for its scan. */
	protected Activity openDeckList(Activity home) throws Exception {
		click(home, R.id.makeDeck_button);
		Activity list = next(home);
		// The scan shows deck_check_dialog while it runs; once it is gone the list is complete.
		idleUntil(() -> list.getFragmentManager().findFragmentByTag("deck_check_dialog") == null);
		return list;
	}

	/** From the deck list: new deck, the regulation's row, the name dialog's OK. Returns the editor, or null if none opened. */
	protected Activity newDeck(Activity deckList, String regulation, String name) throws Exception {
		click(deckList, R.id.new_deck);
		Activity select = next(deckList);
		pickRegulation(select, regulation);
		return nameDeck(select, name);
	}

	/** Taps the regulation's row of the regulation screen. */
	protected void pickRegulation(Activity select, String regulation) {
		ListView regs = (ListView) select.findViewById(android.R.id.list);
		// Only rows laid out as children are searched, so the regulation's row has to be on
		// screen. If no title matches, nothing is tapped.
		for (int i = 0; i < regs.getChildCount(); i++) {
			if (regulation.equals(((TextView) regs.getChildAt(i).findViewById(R.id.title_text)).getText().toString())) {
				regs.performItemClick(regs.getChildAt(i), i, regs.getItemIdAtPosition(i));
			}
		}
		idle();
	}

	/** Types the name into the regulation screen's name dialog and presses OK. Returns the editor, or null if none opened. */
	protected Activity nameDeck(Activity select, String name) throws Exception {
		AlertDialog d = dialog(select, "deckname_input");
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The regulation screen finishes only when the name is accepted. Otherwise the result is
		// null, which the taken-name check relies on.
		return select.isFinishing() ? editor(next(select)) : null;
	}

	/** Waits until the editor's card list has loaded. */
	protected Activity editor(Activity editor) throws Exception {
		idleUntil(() -> {
			ExpandableListView l = (ExpandableListView) editor.findViewById(R.id.card_expandable_list);
			// A group count above zero shows that the loader has delivered the card list.
			return l != null && l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() > 0;
		});
		return editor;
	}

	/** Scrolls the editor's card list to the card and returns its row. */
	protected View row(Activity editor, String cardNo) {
		ExpandableListView l = (ExpandableListView) editor.findViewById(R.id.card_expandable_list);
		ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (cardNo.equals(((CardListInfo) a.getChild(g, c)).card_no)) {
					int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// setSelection scrolls the row into the laid-out children. Its child index is
					// the flat position minus the first visible one, for example flat 12 with 10
					// first gives child 2.
					l.setSelection(flat);
					idle();
					View row = l.getChildAt(flat - l.getFirstVisiblePosition());
					assertEquals(cardNo, ((TextView) row.findViewById(R.id.listView_card_no)).getText().toString());
					return row;
				}
			}
		}
		throw new AssertionError(cardNo + " not listed");
	}

	/** The card numbers that the editor's card list holds. */
	protected String listed(Activity editor) {
		ExpandableListAdapter a = ((ExpandableListView) editor.findViewById(R.id.card_expandable_list)).getExpandableListAdapter();
		java.util.List<String> nos = new java.util.ArrayList<>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				nos.add(((CardListInfo) a.getChild(g, c)).card_no);
			}
		}
		return nos.toString();
	}

	/** Taps the card's count badge and returns the count dialog that opens. */
	protected AlertDialog countDialog(Activity editor, String cardNo) {
		assertTrue(row(editor, cardNo).findViewById(R.id.selectDeck).performClick());
		idle();
		return dialog(editor, ShowCardListActivity.COUNT_DIALOG);
	}

	/** Picks an entry of the card's count dialog (Chara dialog: 0 = yome, n + 1 = n copies; kemono: n + 6 = n in the jungle). */
	protected void pick(Activity editor, String cardNo, int item) {
		shadowOf(countDialog(editor, cardNo)).clickOnItem(item);
		idle();
	}

	/** Turns the number-picker count dialog to the value and presses OK. */
	protected void pickNumber(Activity editor, AlertDialog d, int value) {
		// NumberPicker.setValue does not notify the change listener, so the listener is called by
		// hand as a user's turn would do.
		NumberPicker p = (NumberPicker) shadowOf(d).getView();
		int old = p.getValue();
		p.setValue(value);
		shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the card's row and returns the count button of its detail page. */
	protected Button detailCountButton(Activity editor, String cardNo) {
		View row = row(editor, cardNo);
		ExpandableListView l = (ExpandableListView) editor.findViewById(R.id.card_expandable_list);
		l.performItemClick(row, l.getPositionForView(row), 0);
		idle();
		ViewGroup pager = (ViewGroup) editor.findViewById(R.id.detail_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView no = (TextView) page.findViewById(R.id.txv_cardid);
			if (no != null && cardNo.equals(no.getText().toString())) {
				return (Button) page.findViewById(R.id.change_card_count);
			}
		}
		throw new AssertionError("no detail page for " + cardNo);
	}

	/** What the card's count badge draws: its picture, then its number in brackets. */
	protected String badge(Activity editor, String cardNo) {
		// The shadow canvas records what is drawn. visualize describes the badge's picture, and
		// the first drawn text, if any, is its number.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		row(editor, cardNo).findViewById(R.id.selectDeck).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		return ShadowCanvas.visualize(canvas).trim() + " [" + (drawn.getTextHistoryCount() > 0 ? drawn.getDrawnTextEvent(0).text : "") + "]";
	}

	/** The deck count label of the editor's menu. */
	protected String deckInfo(Activity editor) {
		idle();
		// deck_info sits in the action bar's menu, outside the content view, so it is looked up
		// from the decor view.
		return ((TextView) editor.getWindow().getDecorView().findViewById(R.id.deck_info)).getText().toString();
	}

	/** Fills the editor with a complete スタンダード deck: 50 cards, AB-002 as the yome. */
	protected void fillCompleteDeck(Activity editor) {
		for (String no : new String[] {"AB-001", "AB-002", "AB-003", "AB-004", "AB-005", "CD-001", "CD-002", "CD-003", "CD-004",
				"CD-005", "CD-006", "AB-201"}) {
			// Item 5 on the character dialog is 4 copies, so each of these numbers goes in at 4.
			pick(editor, no, 5);
		}
		pick(editor, "AB-202", 2);
		pick(editor, "AB-002", 0);
		assertEquals("デッキ枚数  50/0", deckInfo(editor));
	}

	/** Presses Back with unsaved changes and gives the save dialog's answer; the editor closes. */
	protected void answerOnLeaving(Activity editor, int button) {
		editor.onBackPressed();
		idle();
		// FINISH_DIALOG appears only when Back is pressed with unsaved changes.
		dialog(editor, ShowCardListActivity.FINISH_DIALOG).getButton(button).performClick();
		idle();
		assertTrue(editor.isFinishing());
	}

	protected void saveAndLeave(Activity editor) {
		answerOnLeaving(editor, AlertDialog.BUTTON_POSITIVE);
	}

	protected String deckFileAfterSave(Activity editor, String name) throws Exception {
		assertTrue(shadowOf(editor).clickMenuItem(R.id.save_menu));
		return deckFile(name);
	}

	/** Taps a row of the deck list; returns the deck detail screen. */
	protected Activity openDetail(Activity deckList, int position) {
		RecyclerView rows = (RecyclerView) deckList.findViewById(R.id.deck_list);
		assertTrue(rows.getChildAt(position).performClick());
		Activity detail = next(deckList);
		assertTrue(detail instanceof DeckDetailActivity);
		return detail;
	}

	/** Types the name into the detail screen's name dialog, presses OK; returns the detail screen that follows. */
	protected Activity answerName(Activity detail, String tag, String name) {
		idle();
		AlertDialog d = dialog(detail, tag);
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(detail.isFinishing());
		return next(detail);
	}

	protected String titles(Activity deckList) {
		RecyclerView rows = (RecyclerView) deckList.findViewById(R.id.deck_list);
		java.util.List<String> t = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
			// RecyclerView binds only the rows near the screen, so each position is scrolled to
			// before its holder is read. The list is scrolled back to the top so later
			// getChildAt(0) calls see the first deck.
			rows.scrollToPosition(i);
			idle();
			t.add(((TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title_text)).getText().toString());
		}
		rows.scrollToPosition(0);
		idle();
		return t.toString();
	}

	protected AlertDialog dialog(Activity a, String tag) {
		idle();
		DialogFragment f = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
		// Fails unless the dialog fragment exists and its dialog is showing.
		assertTrue("no dialog " + tag, f != null && f.getDialog() != null && f.getDialog().isShowing());
		return (AlertDialog) f.getDialog();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static File deckDir() {
		return new File(CardGameInfo.getDeckPath());
	}

	protected static String deckFile(String name) throws Exception {
		// A deck named N is read from N.chd in the deck folder as UTF-8.
		return new String(Files.readAllBytes(new File(deckDir(), name + ".chd").toPath()), StandardCharsets.UTF_8);
	}

	/** The name in the deck history's only row. */
	protected static String historyName() {
		// The deck provider's history table must hold exactly one row.
		Uri uri = Uri.parse("content://net.dorrevio.archangel.android.utool.chaos.deck/deck_history");
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] {"name"}, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** Puts a deck file where another app would, dated some seconds back. */
	protected static void dropDeck(File file, String title, String regulation, int secondsAgo) throws Exception {
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ChaosDeck><Information><Title>" + title
				+ "</Title><Regulation>" + regulation + "</Regulation><Author>誰か</Author></Information><CardList></CardList></ChaosDeck>")
				.getBytes(StandardCharsets.UTF_8));
		// Backdating gives the dropped files a date order, so 1000 s back is newer than 2000 s
		// back. The 1000L keeps the product in long arithmetic.
		file.setLastModified(System.currentTimeMillis() - secondsAgo * 1000L);
	}
}
