/*
 * Tests the list of webs under a tag. touch sends raw MotionEvents to the list, so it can press
 * the drag handle, move and release. editRow clicks a row's edit button and picks an entry of the
 * menu that opens. iconOf gives the resource id of a row's icon drawable. visits reads the
 * webs.visits column directly.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.torsara.webstart.MainActivityTest.assertTurningCloses;
import static sk.torsara.webstart.MainActivityTest.chooseTag;
import static sk.torsara.webstart.MainActivityTest.names;
import static sk.torsara.webstart.MainActivityTest.start;

/**
 * The jobs of a tag's list page: open, edit, reorder and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class WebListTest {

	static void touch(ListView list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; one event per action is enough
		// here.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void editRow(MainActivity activity, int row, int item) {
		ListView webs = (ListView) activity.findViewById(R.id.webs);
		// getChildAt counts visible rows, and all rows fit on the screen in these tests.
		webs.getChildAt(row).findViewById(R.id.edit).performClick();
		shadowOf(getMainLooper()).idle();
		// Menu entries: 0 edits, 1 deletes, 2 opens the URL in another app.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
	}

	static int iconOf(ListView webs, int row) {
		ImageView icon = (ImageView) webs.getChildAt(row).findViewById(R.id.icon);
		// A drawable decoded from an icon file has no resource id, so it differs from
		// R.drawable.ic_launcher.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static int visits(MainActivity activity, long web) {
		Cursor visits = activity.myDB.getReadableDatabase().rawQuery(
				"SELECT visits FROM webs WHERE _id=?", new String[] {String.valueOf(web)});
		visits.moveToFirst();
		return visits.getInt(0);
	}

	@Test
	public void tappingAWebCountsAVisitAndOpensIt() {
		MainActivity activity = start(8);
		ListView webs = chooseTag(activity, 0);
		// The row's _id.
		long sme = webs.getItemIdAtPosition(1);
		shadowOf(webs).performItemClick(1);

		// The visit is counted at the tap, before WebActivity runs.
		assertEquals(1, visits(activity, sme));

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(sme, intent.getLongExtra("webid", 0));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("SME", web.getTitle());
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.sme.sk", shadowOf(view).getLastLoadedUrl());

		// Calls the handler directly because Robolectric loads no page that would report an icon.
		shadowOf(view).getWebChromeClient().onReceivedIcon(view, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		assertTrue(new File(activity.getDir("icons", 0), sme + ".png").exists());
		webs = chooseTag(activity, 0);
		// Aktuality has no icon file, so it keeps the launcher icon.
		assertEquals(R.drawable.ic_launcher, iconOf(webs, 0));
		assertNotEquals(R.drawable.ic_launcher, iconOf(webs, 1));
	}

	@Test
	public void editMenuDeletesOpensAndEdits() {
		MainActivity activity = start(8);
		ListView webs = chooseTag(activity, 1);
		long azet = webs.getItemIdAtPosition(0);
		long zoznam = webs.getItemIdAtPosition(1);

		editRow(activity, 0, 1);
		// Deleting Azet also refreshes the list shown on screen.
		assertEquals(0, activity.myDB.GetWeb(azet).getCount());
		assertEquals("Zoznam", names(webs));

		editRow(activity, 0, 2);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The browser entry sends ACTION_VIEW with the mobile URL.
		assertEquals("https://www.zoznam.sk", view.getDataString());

		// A visit before the edit checks that updating the web keeps its visit count.
		activity.myDB.AddWebVisit(zoznam);
		editRow(activity, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Zoznam", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
		assertEquals("https://www.zoznam.sk", ((TextView) dialog.findViewById(R.id.url_mobile)).getText().toString());
		TextView tags = (TextView) dialog.findViewById(R.id.tags);
		// Existing tags are filled in joined in name order.
		assertEquals("portal, search", tags.getText().toString());
		tags.setText("search");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("search", activity.myDB.GetTagStrings(zoznam));
		assertEquals(1, visits(activity, zoznam));

		// Turned while the menu is open: the restored menu has no row to act on, so it closes.
		ActivityController<MainActivity> turned = Robolectric.buildActivity(MainActivity.class).setup();
		// Tag 2 is search, whose only web is Zoznam.
		chooseTag(turned.get(), 2).getChildAt(0).findViewById(R.id.edit).performClick();
		assertTurningCloses(turned, "EditDialogFragment");
	}

	@Test
	public void draggingARowByItsHandleReordersTheList() {
		MainActivity activity = start(null);
		for (String name : new String[] {"A", "B", "C"}) {
			activity.myDB.NewWeb(name, "https://" + name, new String[] {"t"}, null);
		}
		// Calling this directly refreshes the lists as a saved dialog would, because NewWeb
		// bypassed the dialog.
		activity.onDialogPositiveClick(null);
		ListView webs = chooseTag(activity, 0);
		View a = webs.getChildAt(0);
		View handle = a.findViewById(R.id.handler);
		// The x is the middle of the handle; the press lands on row A's handle and the release in
		// the middle of row C.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float toY = webs.getChildAt(2).getTop() + webs.getChildAt(2).getHeight() / 2f;
		touch(webs, MotionEvent.ACTION_DOWN, x, a.getTop() + handle.getTop() + handle.getHeight() / 2f);
		touch(webs, MotionEvent.ACTION_MOVE, x, toY);
		touch(webs, MotionEvent.ACTION_UP, x, toY);
		shadowOf(getMainLooper()).idle();

		// Dragging A from position 0 to 2 gives B, C, A, both on screen and in the sort column.
		assertEquals("B, C, A", names(webs));
		assertEquals("B, C, A", names(activity.myDB.getReadableDatabase().rawQuery(
				"SELECT sort, webname FROM webs WHERE sort=? OR sort=? OR sort=? ORDER BY sort", new String[] {"0", "1", "2"})));
		// A drag switches the order setting to "1", the sort column, so the list keeps the dragged
		// order.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(activity).getString("order", null));
		webs = chooseTag(activity, 0);
		// Reloading the tag shows the stored order.
		assertEquals("B, C, A", names(webs));

		View b = webs.getChildAt(0);
		// A press and release with no move counts as a plain tap on row B, not a drag.
		touch(webs, MotionEvent.ACTION_DOWN, 10, b.getTop() + 10);
		touch(webs, MotionEvent.ACTION_UP, 10, b.getTop() + 10);
		// Lets the list's delayed click callbacks run.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The web opened is the row now at position 0, B.
		assertEquals(webs.getItemIdAtPosition(0), shadowOf(activity).getNextStartedActivity().getLongExtra("webid", 0));
	}

	@Test
	public void bannerShowsOnceLoaded() {
		MainActivity activity = start(8);
		chooseTag(activity, 0);
		// The MoPubView stub reports the banner as loaded at once, and that makes it visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adview).getVisibility());
		assertEquals("loadAd YOUR_MOPUB_AD_UNIT_ID", ShadowLog.getLogsForTag("MoPubView").get(0).msg);
	}

	@Test
	@Config(qualifiers = "large-xhdpi")
	public void largeScreenGetsTheTabletBanner() {
		MainActivity activity = start(8);
		chooseTag(activity, 0);
		View banner = activity.findViewById(R.id.adview);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// 90 dp at twice the base density.
		assertEquals(180, banner.getLayoutParams().height);
		assertEquals("loadAd YOUR_MOPUB_TABLET_AD_UNIT_ID", ShadowLog.getLogsForTag("MoPubView").get(0).msg);
	}
}
