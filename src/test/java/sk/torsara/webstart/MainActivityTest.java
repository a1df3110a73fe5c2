/*
 * Drives MainActivity under Robolectric, and the helpers here serve the other test classes as
 * well. start handles the first-run import dialog, settle finishes drawer animations, chooseTag
 * opens a tag through the drawer, assertTurningCloses checks dialog fragments across recreation,
 * and names joins column 1 of rows into text. Robolectric gives each test fresh app data, so every
 * start shows the import dialog. Importing country 8, Slovakia, gives four webs under the tags
 * news, portal and search.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that start from MainActivity: the first-run import, the drawer, the menu and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the app for the first time and answers the import dialog with that choice, or Cancel. */
	static MainActivity start(Integer country) {
		// setup runs create, start, resume and makes the activity visible; this is the point where
		// the first-run dialog appears.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (country == null) {
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		} else {
			// Picks the country row by position; 8 is Slovakia.
			shadowOf(dialog.getListView()).performItemClick(country);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Runs posted work so the import and the list refresh are done before returning.
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	/** Runs the drawer's animation to its end: Robolectric draws no frames that would do it. */
	static void settle(MainActivity activity) {
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Five 200 ms steps give the clock one second; computeScroll lets the drawer's drag helper
		// move to where that time puts it.
		for (int i = 0; i < 5; i++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			layout.computeScroll();
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Opens the drawer by the home button, chooses the tag at that position and returns the list of its webs. */
	static ListView chooseTag(MainActivity activity, int position) {
		// The home item reaches NavigationDrawerFragment.onOptionsItemSelected, whose toggle opens
		// the drawer.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		settle(activity);
		shadowOf((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(position);
		settle(activity);
		return (ListView) activity.findViewById(R.id.webs);
	}

	/** Recreates the activity, as a rotation does, and checks that the dialog under that tag is gone. */
	static void assertTurningCloses(ActivityController<MainActivity> turned, String tag) {
		// Idling first commits a dialog fragment whose show is still pending, so that it takes
		// part in the recreation.
		shadowOf(getMainLooper()).idle();
		turned.recreate();
		// Lets a restored fragment that dismisses itself in onCreate finish its removal before the
		// check.
		shadowOf(getMainLooper()).idle();
		assertNull(turned.get().getSupportFragmentManager().findFragmentByTag(tag));
	}

	static String names(Cursor rows) {
		String names = "";
		// Rewinding to -1 lists every row even when the cursor was moved earlier; for three rows
		// the result reads "A, B, C".
		rows.moveToPosition(-1);
		while (rows.moveToNext()) {
			names += (names.isEmpty() ? "" : ", ") + rows.getString(1);
		}
		return names;
	}

	static String names(ListView list) {
		String names = "";
		for (int i = 0; i < list.getCount(); i++) {
			// A cursor adapter returns its cursor moved to that row, and the drag adapter follows
			// its dragged order.
			Cursor row = (Cursor) list.getItemAtPosition(i);
			names += (i > 0 ? ", " : "") + row.getString(1);
		}
		return names;
	}

	@Test
	public void firstRunImportsTheChosenCountry() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Import webs", shadowOf(dialog).getTitle());
		ListView countries = dialog.getListView();
		assertEquals(10, countries.getCount());
		// The first country starts checked, so OK with no choice imports it.
		assertTrue(countries.isItemChecked(0));
		assertEquals("Slovakia", countries.getItemAtPosition(8));

		ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
		assertEquals(0, drawer.getCount());
		// LoadTags has already set Tags before any import.
		assertEquals(0, activity.Tags.getCount());

		shadowOf(countries).performItemClick(8);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		assertEquals("Aktuality, Azet, SME, Zoznam", names(activity.myDB.GetAllWebs()));
		// Three tags in name order from the four imported webs.
		assertEquals("news, portal, search", names(drawer));
		// Tags, from which the activity reads the chosen tag, holds the same rows.
		assertEquals("news, portal, search", names(activity.Tags));
	}

	@Test
	public void cancelLeavesTheTablesEmpty() {
		MainActivity activity = start(null);
		// Cancel imports nothing, so both tables stay empty.
		assertEquals(0, activity.myDB.GetAllWebs().getCount());
		assertEquals(0, ((ListView) activity.findViewById(R.id.navigation_drawer)).getCount());
	}

	@Test
	public void choosingATagShowsItsWebs() {
		MainActivity activity = start(8);
		ListView webs = chooseTag(activity, 1);
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// Choosing a tag closes the drawer, sets the title to the tag's name and lists that tag's
		// webs.
		assertFalse(layout.isDrawerOpen(GravityCompat.START));
		assertEquals("portal", activity.getSupportActionBar().getTitle());
		assertEquals("Azet, Zoznam", names(webs));
	}

	@Test
	public void startAndStopReachAnalytics() {
		// The EasyTracker stub logs each call, so the first log is the start and the second is the
		// stop.
		Robolectric.buildActivity(MainActivity.class).setup().stop();
		assertEquals("activityStart MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals("activityStop MainActivity", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
	}

	@Test
	public void newWebSavesOnOkOnly() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_new_web);
		// The dialog fragment is shown through a transaction that needs the looper to run.
		shadowOf(getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.name)).setText("Example");
		// Typed text is cancelled here and must not be saved.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, activity.myDB.GetAllWebs().getCount());

		shadowOf(activity).clickMenuItem(R.id.action_new_web);
		shadowOf(getMainLooper()).idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.name)).setText("Example");
		((TextView) dialog.findViewById(R.id.url_mobile)).setText("https://example.org");
		((TextView) dialog.findViewById(R.id.tags)).setText("news, , sport");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("Example", names(activity.myDB.GetAllWebs()));
		assertEquals("news, sport", names((ListView) activity.findViewById(R.id.navigation_drawer)));

		// Turned while the dialog is open: the restored dialog has no helper, so it closes.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		// No idle here; assertTurningCloses idles first, so the dialog is committed before the
		// recreate.
		shadowOf(turned.get()).clickMenuItem(R.id.action_new_web);
		assertTurningCloses(turned, "NewWebDialogFragment");
	}

	@Test
	public void searchOpensASearchPage() {
		MainActivity activity = start(null);
		shadowOf(activity).clickMenuItem(R.id.action_search);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The search intent carries no "webid", so WebActivity loads the search page.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.google.com/", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void mostVisitedSettingOrdersTheLists() {
		MainActivity activity = start(8);
		ListView webs = chooseTag(activity, 0);
		// Tag 0 is news; clicking SME, at position 1, counts one visit.
		assertEquals("Aktuality, SME", names(webs));
		shadowOf(webs).performItemClick(1);
		// Takes the WebActivity intent out of the queue so that the settings intent comes next.
		shadowOf(activity).getNextStartedActivity();

		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Row 0 is the order preference; its choice dialog opens on click.
		shadowOf(settings.getListView()).performItemClick(0);
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		// The third choice puts SME, visited once, ahead of Aktuality, which has no visits.
		shadowOf(choices).clickOnItem(2);
		// The preference dismisses its dialog from a post to the dialog's window, which Robolectric
		// leaves unattached.
		choices.dismiss();

		// chooseTag reloads the list, so the new order shows without restarting.
		assertEquals("SME, Aktuality", names(chooseTag(activity, 0)));
	}
}
