/*
 * Builds an AlertDialog holding name, URL and tags fields, where the tags field suggests existing
 * names from GetAllTagStrings after each comma. OK passes the fields and webID to myDB.NewWeb and
 * then notifies the host; Cancel only notifies. The caller sets myDB, and for an edit also cursor
 * and webID, before showing the dialog. An instance restored without these fields closes itself in
 * onCreate.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

/**
 * Asks for a web's name, mobile URL and comma-separated tags, offering the existing tags. With a
 * cursor standing at a row and its webID, the fields start from that web and OK updates it;
 * without them OK saves a new web.
 */
public class NewWebDialogFragment extends DialogFragment {

	public interface NoticeDialogListener {
		void onDialogPositiveClick(DialogFragment dialog);

		void onDialogNegativeClick(DialogFragment dialog);
	}

	public MyDatabaseHelper myDB;

	/**
	 * Read where it already stands; this class never moves it.
	 */
	public Cursor cursor;

	public Long webID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored by the system, after a rotation for example, it has lost its helper, so it closes.
		if (myDB == null) {
			// Turning off showsDialog keeps the fragment from calling onCreateDialog, which would
			// dereference the null myDB.
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// No parent is given because AlertDialog.Builder.setView places the view itself.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_web, null);
		final EditText name = (EditText) view.findViewById(R.id.name);
		final EditText url = (EditText) view.findViewById(R.id.url_mobile);
		final MultiAutoCompleteTextView tags = (MultiAutoCompleteTextView) view.findViewById(R.id.tags);

		tags.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, myDB.GetAllTagStrings()));
		// Suggestions apply to the text after the last comma, so several tags can be completed in
		// one field.
		tags.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		if (cursor != null) {
			name.setText(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.WEB_NAME)));
			url.setText(cursor.getString(cursor.getColumnIndex(MyDatabaseHelper.WEB_URL_MOBILE)));
			// GetTagStrings gives names joined by ", ", such as "portal, search", which the split
			// in onClick takes apart again.
			tags.setText(myDB.GetTagStrings(webID));
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(cursor == null ? R.string.action_new_web : R.string.edit)
				.setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Splitting "news, , sport" gives "news", " " and " sport". NewWeb trims
						// each entry and skips blank ones, which saves the tags news and sport. A
						// null webID inserts a new web; otherwise that web is updated.
						myDB.NewWeb(name.getText().toString(), url.getText().toString(),
								tags.getText().toString().split(","), webID);
						((NoticeDialogListener) getActivity()).onDialogPositiveClick(NewWebDialogFragment.this);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						((NoticeDialogListener) getActivity()).onDialogNegativeClick(NewWebDialogFragment.this);
					}
				});
		return builder.create();
	}
}
