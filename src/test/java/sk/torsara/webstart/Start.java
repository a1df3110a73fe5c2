/*
 * Prints the activity title, the import dialog's title, one line per country marked (*) when
 * checked and ( ) otherwise, and finally the negative and positive button labels in brackets.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the README's start command runs it. It starts MainActivity in Robolectric and prints
 * what the screen shows on first run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Title: " + activity.getTitle());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(dialog).getTitle());
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// isItemChecked reflects the dialog's single choice, which starts on the first
			// country.
			System.out.println((list.isItemChecked(i) ? " (*) " : " ( ) ") + list.getItemAtPosition(i));
		}
		System.out.println(" [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
	}
}
