/*
 * Tests the helper that start(null) leaves open after Cancel, so its tables start empty. firstId
 * reads column 0, the _id, of the first row, and links counts the webstags rows of one web, which
 * checks links the cursors don't show.
 */
package sk.torsara.webstart;

import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static sk.torsara.webstart.MainActivityTest.names;
import static sk.torsara.webstart.MainActivityTest.start;

/**
 * The rules of the helper that the jobs rest on, on the database that MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {

	static long firstId(Cursor rows) {
		rows.moveToFirst();
		return rows.getLong(0);
	}

	static int links(MyDatabaseHelper db, long webID) {
		return db.getReadableDatabase().rawQuery("SELECT * FROM webstags WHERE idweb=?",
				new String[] {String.valueOf(webID)}).getCount();
	}

	@Test
	public void tagsAreJoinedInNameOrderAndBlankEntriesAddNothing() {
		MyDatabaseHelper db = start(null).myDB;
		// With no tags, the result is one empty string, not an empty array.
		assertArrayEquals(new String[] {""}, db.GetAllTagStrings());

		// "sport" comes first here, but the tags come back in name order; " " and "" add nothing,
		// and " news " is stored trimmed.
		db.NewWeb("A", "https://a", new String[] {"sport", " ", "", " news "}, null);
		long a = firstId(db.GetAllWebs());
		assertEquals("news, sport", db.GetTagStrings(a));
		assertArrayEquals(new String[] {"news", "sport"}, db.GetAllTagStrings());
		assertEquals(2, links(db, a));
	}

	@Test
	public void updateReplacesTheLinksAndDeleteDropsThem() {
		MyDatabaseHelper db = start(null).myDB;
		db.NewWeb("A", "https://a", new String[] {"news", "sport"}, null);
		long a = firstId(db.GetAllWebs());

		// Passing a's id updates that web: its name changes and its two links are replaced by one.
		db.NewWeb("B", "https://b", new String[] {"tech"}, a);
		assertEquals("B", names(db.GetAllWebs()));
		assertEquals("tech", db.GetTagStrings(a));
		assertEquals(1, links(db, a));

		db.DeleteWeb(a);
		assertEquals(0, db.GetAllWebs().getCount());
		assertEquals(0, links(db, a));
		// Deleting the web removes its links but not the tags news, sport and tech.
		assertEquals(3, db.GetTags().getCount());
	}

	@Test
	public void listsFollowTheOrderSetting() {
		MainActivity activity = start(null);
		MyDatabaseHelper db = activity.myDB;
		for (String name : new String[] {"A", "B", "C"}) {
			db.NewWeb(name, "https://" + name, new String[] {"t"}, null);
		}
		long tag = firstId(db.GetTags());
		Cursor webs = db.GetWebs(tag);
		long[] ids = new long[3];
		// The cursor starts before the first row, so the loop reads A, B and C in the default
		// order.
		for (int i = 0; webs.moveToNext(); i++) {
			ids[i] = webs.getLong(0);
		}
		db.SetWebOrder(ids[2], 0);
		db.SetWebOrder(ids[0], 1);
		// sort gives C 0, A 1 and B 2; the visits below give C 1, B 1 and A 0.
		db.SetWebOrder(ids[1], 2);
		db.AddWebVisit(ids[2]);
		db.AddWebVisit(ids[1]);

		// The default order is by name.
		assertEquals("A, B, C", names(db.GetWebs(tag)));
		// commit writes synchronously, and GetWebs reads the setting on each call, so the next
		// query already follows it.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("order", "1").commit();
		assertEquals("C, A, B", names(db.GetWebs(tag)));
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("order", "2").commit();
		// "1" follows the sort column, giving C, A, B; "2" gives B, C, A.
		assertEquals("B, C, A", names(db.GetWebs(tag)));
	}
}
