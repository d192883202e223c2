/*
 * Shows a read-only alert holding a result string given at creation. getInstance stores the string
 * in the fragment arguments and onCreateDialog reads it back, so the text survives when the
 * fragment is recreated.
 */
package net.dorrevio.archangel.android.utool.library.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AnalyzeDialog extends DialogFragment {
	
	private static final String ANALYZE = "analyze";
	
	public static AnalyzeDialog getInstance(String analyze) {

		AnalyzeDialog dialog = new AnalyzeDialog();
        Bundle bundle = new Bundle();
        
        bundle.putString(ANALYZE, analyze);
        
        dialog.setArguments(bundle);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final Bundle bundle = getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("分析結果");
		// When the arguments lack the key, the fixed default message is shown instead.
		builder.setMessage(bundle.getString(ANALYZE , "分析に失敗"));
		builder.setPositiveButton("OK", null);
		
		return builder.create();
	}

}
