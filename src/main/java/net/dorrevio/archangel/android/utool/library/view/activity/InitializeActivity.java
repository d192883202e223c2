/*
 * Decides what the app shows first: it prepares the card database when needed, then either opens a
 * deck file passed in the launch intent or goes to the action selection screen. A deck read from
 * the intent data path goes into static mDeck, which the nested DeckOverrideDialog also reads. If
 * a deck is already being edited, the dialog asks before replacing it, and this activity stays
 * open only until the user answers or the activity stops.
 */
package net.dorrevio.archangel.android.utool.library.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

import net.dorrevio.archangel.android.utool.library.control.UToolApplication;
import net.dorrevio.archangel.android.utool.library.control.UtoolLog;
import net.dorrevio.archangel.android.utool.library.data.CardInfoDatabaseHelper;
import net.dorrevio.archangel.android.utool.library.data.CardInfoTable;
import net.dorrevio.archangel.android.utool.library.data.Deck;

public class InitializeActivity extends Activity {

	private static final boolean DEBUG = true;

	private static final String TAG = "InitializeActivity";

	public static final String DECKOVERRIDE_DIALOG = "deckoverride_dialog";

	/**
	 * Non-null only while the override dialog is showing; onStop checks it to close the dialog and
	 * this activity together.
	 */
	private DeckOverrideDialog mDialog = null;
	/**
	 * Static so that the static nested dialog class, which has no reference to this activity
	 * instance, can reach the deck read in onCreate.
	 */
	private static Deck mDeck = null;

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UtoolLog.LogI(DEBUG, TAG, "start onCreate");
		super.onCreate(savedInstanceState);

		// When downloading is not supported, the database is refreshed from within the app; an
		// IOException is only printed, and the regulation list is loaded anyway.
		if (!UToolApplication.isDownloadSupport()) {
			try {
				if (CardInfoTable.isUpdateDatabace(this)) {
					CardInfoDatabaseHelper.initializeDataBace(this);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			CardInfoTable.RegulationList.getRegulationList(this);
		}

		Intent intent = getIntent();
		Uri getdata = null;
		if (intent != null) {
			getdata = intent.getData();
		}

		String path = null;
		if (getdata != null) {
			path = getdata.getPath();
		}

		// With no intent, no data URI or no path, mDeck is cleared so that an earlier launch's
		// deck is not reused.
		if (path != null) {
			mDeck = Deck.readDeckFile(this, path);
		} else {
			mDeck = null;
		}

		if (mDeck != null) {
			Deck deck = Deck.getEditDeck();

			// Opening a deck while another one has unsaved edits goes through the dialog, and this
			// activity is left open until the user chooses.
			if (null != deck && deck.isEdited()) {
				mDialog = new DeckOverrideDialog();
				mDialog.show(getFragmentManager(), DECKOVERRIDE_DIALOG);

			} else {
				Deck.startLoadDeck(this, mDeck);

				// The ACTION_DELETE broadcast is limited to this app's own package.
				Intent showcardlistintent = new Intent(Intent.ACTION_DELETE).setPackage(getPackageName());
				sendBroadcast(showcardlistintent);

				showcardlistintent = new Intent(this, ShowCardListActivity.class);
				// The regulation id is read from Deck.getEditDeck() after startLoadDeck has run.
				showcardlistintent.putExtra("REGULATION", Deck.getEditDeck().getRegulation().id);
				showcardlistintent.putExtra("IS_EDITABLE", true);

				startActivity(showcardlistintent);
				finish();
			}
		} else {
			Intent selectactionintent = new Intent(this, SelectActionActivity.class);
			startActivity(selectactionintent);
			finish();
		}
		UtoolLog.LogI(DEBUG, TAG, "end   onCreate");
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen while the dialog is up closes it and finishes, so the pending deck is
		// not opened.
		if (null != mDialog) {
			mDialog.onDismiss(mDialog.getDialog());
			mDialog = null;
			finish();
		}
	}

	public static class DeckOverrideDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("デッキ編集中です");
			builder.setMessage("現在編集中のデッキがあります。\n新しいデッキを開きますか？\n（以前編集していたデータは削除されます。）");
			builder.setPositiveButton("新しくデッキを開く", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Repeats the direct-open path from onCreate. If mDeck is null the click does
					// nothing and the dialog simply closes.
					if (mDeck != null) {
						Deck.startLoadDeck(getActivity(), mDeck);
						getActivity().sendBroadcast(new Intent(Intent.ACTION_DELETE).setPackage(getActivity().getPackageName()));
						Intent showcardlistintent = new Intent(getActivity(), ShowCardListActivity.class);
						showcardlistintent.putExtra("REGULATION", Deck.getEditDeck().getRegulation().id);
						showcardlistintent.putExtra("IS_EDITABLE", true);
						startActivity(showcardlistintent);
						getActivity().finish();
					}
				}
			});
			builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			return builder.create();
		}

		/*
		 * (非 Javadoc)
		 *
		 * @see
		 * android.app.DialogFragment#onCancel(android.content.DialogInterface)
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			// Back or a tap outside the dialog ends the activity, just as the cancel button does.
			getActivity().finish();
			super.onCancel(dialog);
		}

	}

}
