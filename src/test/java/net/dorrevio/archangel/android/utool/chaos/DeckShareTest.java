/*
 * Drives the deck editor from the home screen with Robolectric. newDeck walks through the deck
 * list, the regulation list and the name dialog, then builds the editor from the started intent
 * under editorController so that a test can recreate it. Each test then acts through an editor
 * menu and checks the result: the printout activity and its shared JPEG, the shared deck file, a
 * VIEW intent that reimports a saved .chd through InitializeActivity, and the upload dialog's web
 * link. nextIntent pops the application's queue of started activities, so newDeck empties that
 * queue before returning.
 */
package net.dorrevio.archangel.android.utool.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import net.dorrevio.archangel.android.utool.library.data.Deck;
import net.dorrevio.archangel.android.utool.library.view.activity.DeckPrintoutActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.InitializeActivity;
import net.dorrevio.archangel.android.utool.library.view.activity.ShowCardListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-17: print-out, sharing, import and web registration of a deck built in the editor. */
public class DeckShareTest extends AppTestBase {

	/**
	 * Kept in a field rather than a local so the upload test can recreate the same editor after
	 * newDeck returns.
	 */
	private ActivityController<ShowCardListActivity> editorController;

	/** Home → deck list → new deck → スタンダード → name dialog; returns the editor. */
	private Activity newDeck(String name) throws Exception {
		Activity home = installCardData();
		click(home, R.id.makeDeck_button);
		Activity decks = next(home);
		click(decks, R.id.new_deck);
		Activity regs = next(decks);
		ListView list = regs.findViewById(android.R.id.list);
		// Passes no view and id 0, so position 0 alone selects the regulation.
		list.performItemClick(null, 0, 0);
		idle();
		// The dialog's custom frame holds the name field as its first child; filling it and
		// pressing OK starts the editor.
		AlertDialog d = dialog(regs, "deckname_input");
		((EditText) ((ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Built from the intent the name dialog started rather than through next, so that
		// editorController owns the editor and can recreate it later.
		editorController = Robolectric.buildActivity(ShowCardListActivity.class, nextIntent()).setup();
		idle();
		// Intents to other apps (the permission screen) are not followed.
		while (nextIntent() != null);
		// The started-activity queue is empty by now, so a test's first nextIntent returns what
		// its own actions launched, or null.
		return editorController.get();
	}

	/** A new deck of one アリス (AB-001), which is also the yome: the smallest printable deck. */
	private Activity printableDeck(String name) throws Exception {
		Activity editor = newDeck(name);
		// Row 2 alone leaves a deck without a yome, as deckWithoutYomeIsNotPrinted shows; picking
		// row 0 afterwards makes the deck printable.
		pick(editor, "AB-001", 2);
		pick(editor, "AB-001", 0);
		return editor;
	}

	/**
	 * Removes and returns the oldest activity intent the application started, or null when none is
	 * queued.
	 */
	private Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A tag with no fragment makes this chain throw a NullPointerException, which fails the test.
	 */
	private AlertDialog dialog(Activity a, String tag) {
		return (AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** Taps the count badge of the card's row in the editor's list and picks the dialog row. */
	private void pick(Activity editor, String cardNo, int row) {
		ViewGroup list = editor.findViewById(R.id.card_expandable_list);
		View badge = null;
		// Scans only the rows currently laid out. If several rows match, the last one's badge is
		// used; if none match, badge stays null and performClick throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView no = list.getChildAt(i).findViewById(R.id.listView_card_no);
			if (no != null && cardNo.equals(no.getText().toString())) badge = list.getChildAt(i).findViewById(R.id.selectDeck);
		}
		assertTrue(badge.performClick());
		idle();
		// Row 3 gives the count of 2 that the import test reads back for AB-002.
		shadowOf(dialog(editor, "count_dialog")).clickOnItem(row);
		idle();
	}

	/** The picture that the image view shows, or null while none is set. */
	private static Bitmap shown(ImageView v) {
		// The cast assumes the view holds a BitmapDrawable whenever it holds any drawable.
		BitmapDrawable d = (BitmapDrawable) v.getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/**
	 * Paths are relative to the external storage root, where these tests find the saved decks and
	 * pictures.
	 */
	private static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** The VIEW intent a file manager sends for a .chd, aimed where the package manager resolves it. */
	private Intent viewIntent(File chd) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(chd), "application/octet-stream");
		// Resolving first proves the manifest routes this VIEW type to InitializeActivity; the
		// explicit class then makes start launch exactly that activity.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
		assertEquals(InitializeActivity.class.getName(), ri.activityInfo.name);
		return view.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	@Test
	public void printoutDrawsBothModesAndSharesTheJpeg() throws Exception {
		Activity editor = printableDeck("print");
		shadowOf(editor).clickMenuItem(R.id.printout_menu);
		Activity p = next(editor);
		assertTrue(p instanceof DeckPrintoutActivity);
		ImageView picture = p.findViewById(R.id.ivPicture);
		// The picture is set some time after the activity starts, so the test idles until a bitmap
		// appears; the first mode draws it 2000 pixels wide.
		idleUntil(() -> shown(picture) != null);
		assertEquals(2000, shown(picture).getWidth());
		click(p, R.id.btnsave_picture);
		Intent send = nextIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI uses the app's FileProvider authority, and its path must end with the
		// name of the single saved file.
		assertEquals("net.dorrevio.archangel.android.utool.chaos.fileprovider", uri.getAuthority());
		File[] saved = ext("Bushiload/ChaosTCG/DeckPicture").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && uri.getPath().endsWith(saved[0].getName()));
		// The registration mode redraws the sheet taller than it is wide.
		p.findViewById(R.id.rbDeckRegistration).performClick();
		idleUntil(() -> shown(picture) != null);
		assertTrue("the portrait sheet", shown(picture).getHeight() > shown(picture).getWidth());
	}

	@Test
	public void deckWithoutYomeIsNotPrinted() throws Exception {
		Activity editor = newDeck("noyome");
		pick(editor, "AB-001", 2);
		shadowOf(editor).clickMenuItem(R.id.printout_menu);
		assertEquals("嫁が設定されていません。", ShadowToast.getTextOfLatestToast());
		// A null here shows that the printout activity never started.
		assertNull(nextIntent());
	}

	@Test
	public void sendMenuSavesAndSharesTheDeckFile() throws Exception {
		Activity editor = newDeck("share");
		pick(editor, "AB-002", 3);
		shadowOf(editor).clickMenuItem(R.id.send_menu);
		Intent send = nextIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] shared = new byte[4096];
		// A single read into a 4096-byte buffer; the n bytes read are decoded as UTF-8 and must
		// contain the card number.
		int n = editor.getContentResolver().openInputStream(uri).read(shared);
		assertTrue(new String(shared, 0, n, StandardCharsets.UTF_8).contains("AB-002"));
	}

	@Test
	public void viewIntentOpensTheDeckAndClosesTheOpenEditor() throws Exception {
		Activity editor = newDeck("imp");
		pick(editor, "AB-002", 3);
		// Saving writes imp.chd into the deck folder, which the VIEW intent below opens.
		shadowOf(editor).clickMenuItem(R.id.save_menu);
		Activity opened = next(start(viewIntent(ext("Bushiload/ChaosTCG/Deck/imp.chd"))));
		// With no unsaved edits, no confirmation appears: the imported deck opens in a new editor
		// and the earlier editor finishes.
		assertTrue(opened instanceof ShowCardListActivity && !opened.isFinishing());
		assertEquals(2, Deck.getEditDeck().getCardCount("AB-002"));
		assertTrue("the editor open before", editor.isFinishing());
	}

	@Test
	public void viewIntentAsksFirstWhileAnEditedDeckIsOpen() throws Exception {
		Activity editor = newDeck("imp");
		pick(editor, "AB-002", 3);
		shadowOf(editor).clickMenuItem(R.id.save_menu);
		// An edit made after saving leaves the deck unsaved, so InitializeActivity asks with the
		// override dialog before loading.
		pick(editor, "AB-001", 2);
		Activity init = start(viewIntent(ext("Bushiload/ChaosTCG/Deck/imp.chd")));
		dialog(init, InitializeActivity.DECKOVERRIDE_DIALOG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(next(init) instanceof ShowCardListActivity);
		// An AB-001 count of 0 shows that the file's contents replaced the unsaved edit.
		assertEquals(0, Deck.getEditDeck().getCardCount("AB-001"));
		assertTrue("the editor open before", editor.isFinishing());
	}

	@Test
	public void uploadDialogOpensTheRegistrationUrlAfterRecreation() throws Exception {
		printableDeck("upl");
		shadowOf(editorController.get()).clickMenuItem(R.id.upload_menu);
		// The activity is recreated while the upload dialog is up, and the dialog must come back
		// in the new instance under its tag.
		editorController.recreate();
		idle();
		Activity editor = editorController.get();
		AlertDialog d = dialog(editor, "UPDATE_DIALOG");
		assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("デッキ登録"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent web = nextIntent();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The positive button opens whatever URL getTocageUrl returns for the current edit deck.
		assertEquals(Deck.getEditDeck().getTocageUrl(editor), web.getData().toString());
	}
}
