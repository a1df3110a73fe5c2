/*
 * Stores webs and tags in SQLite, with the webstags table linking them many-to-many. The
 * constructor opens a writable database. On first creation it builds the tables and shows a dialog
 * where the user picks a country, whose bundled XML list is imported through NewWeb. Web queries
 * are ordered by the "order" preference. GetTags and GetAllWebs keep their last cursor so the
 * import can requery them, and the lists showing those cursors refresh.
 */
package sk.torsara.webstart;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Used for the import dialog, preferences and raw resources; MainActivity passes itself, and
	 * the dialog shown in onCreate needs an activity context.
	 */
	private Context cont;

	public static final int DATABASE_VERSION = 10;
	public static final String DATABASE_NAME = "dbwebs";
	private static final String WEBS_TABLE_NAME = "webs";
	
	public static final String WEB_ID = "_id";
	public static final String WEB_NAME = "webname";
	public static final String WEB_URL_MOBILE = "urlmobile";
	public static final String WEB_URL_DESKTOP = "urldesktop";
	public static final String WEB_SORT = "sort";
	public static final String WEB_VISITS = "visits";
	
	private static final String TAGS_TABLE_NAME = "tags";
	
	public static final String TAG_ID = "_id";
	public static final String TAG_NAME = "tagname";
	
	private static final String WEBSTAGS_TABLE_NAME = "webstags";
	
	public static final String WEBSTAGS_ID = "_id";
	public static final String WEBSTAGS_WEB_ID = "idweb";
	public static final String WEBSTAGS_TAG_ID = "idtag";		

	/**
	 * sort holds the drag-and-drop order and visits a counter that AddWebVisit raises; neither is
	 * set by NewWeb's update path.
	 */
	private static final String WEBS_CREATE = "CREATE TABLE "+WEBS_TABLE_NAME+" ( " +
						WEB_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
						WEB_NAME + " TEXT, " +
						WEB_URL_MOBILE + " TEXT, " +
						WEB_URL_DESKTOP + " TEXT, " +
						WEB_SORT + " INTEGER, " +
						WEB_VISITS + " INTEGER);";
	
	private static final String TAGS_CREATE = "CREATE TABLE "+TAGS_TABLE_NAME+" ( " +
					TAG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					TAG_NAME + " TEXT);";
	
	/**
	 * Each row links one web to one tag; DeleteTags removes a web's links.
	 */
	private static final String WEBSTAGS_CREATE = "CREATE TABLE "+WEBSTAGS_TABLE_NAME+" ( " +
					WEBSTAGS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					WEBSTAGS_WEB_ID + " INTEGER, " +
					WEBSTAGS_TAG_ID + " INTEGER);";
	
	
	/**
	 * Last cursors returned by GetTags and GetAllWebs; ReadWebList requeries them after an import.
	 */
	private Cursor tagCursor;
	private Cursor allWebsCursor;
	
	private SQLiteDatabase db;
	 
	 /**
	  * getWritableDatabase runs onCreate when the database doesn't yet exist, so the import dialog
	  * appears during this constructor.
	  */
	 public MyDatabaseHelper(Context context, String name,
		        SQLiteDatabase.CursorFactory factory, int version) {
	        super(context, name, factory, version);
	        
	        cont = context;
	        db = this.getWritableDatabase();
	 }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(WEBS_CREATE);
		db.execSQL(TAGS_CREATE);
		db.execSQL(WEBSTAGS_CREATE);
		
		// Sets the field already during onCreate; the constructor assigns the same database after
		// it returns.
		this.db = db;
		
		  AlertDialog.Builder builder = new AlertDialog.Builder(cont);
          builder.setTitle(R.string.importwebs)
                 .setSingleChoiceItems(R.array.countries, 0, null)
                 .setNegativeButton(R.string.cancel, null )
                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				 {
				          @Override
				          public void onClick(DialogInterface dialog, int whichButton) 
				          {
				             // Reads the label of the checked country, item 0 unless changed, and
				             // imports its list.
				             ListView lw = ((AlertDialog)dialog).getListView();
				              
				             ReadWebList(String.valueOf(lw.getAdapter().getItem(lw.getCheckedItemPosition())));
				          }
				 });
          
          builder.show();		
		
	}

	/**
	 * Raising the version leaves the existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//vytvorenie novej webovej stranky
	public void NewWeb(String WebName, String UrlMobile, String[] Tags, Long webID)
	{
		try
		{
			// Create a new map of values, where column names are the keys
			ContentValues cvWeb = new ContentValues();
			cvWeb.put(MyDatabaseHelper.WEB_NAME, WebName);
			cvWeb.put(MyDatabaseHelper.WEB_URL_MOBILE, UrlMobile);
			//create new
			if(webID==null)
			{
				cvWeb.put(MyDatabaseHelper.WEB_VISITS, 0);
				// The new row id becomes the webID used for the link rows below.
				webID = db.insert(WEBS_TABLE_NAME, null, cvWeb);
			}
			//update
			else
			{
				db.update(WEBS_TABLE_NAME, cvWeb, MyDatabaseHelper.WEB_ID+"=?", new String [] {String.valueOf(webID)});
				
				DeleteTags(webID);
			}
			
			
			for(String tag: Tags)
			{
				tag = tag.trim();
				
				if(tag.length()>0)
				{
					// An exact name match reuses the existing tag; otherwise a new tag row is
					// inserted and its id is used.
					Cursor c = db.query(TAGS_TABLE_NAME, new String [] {MyDatabaseHelper.TAG_ID}, MyDatabaseHelper.TAG_NAME+"=?", new String [] {tag}, null, null, null);
					long idtag;
					if(c.getCount()==0)
					{
							ContentValues cvTag = new ContentValues();
					
							cvTag.put(MyDatabaseHelper.TAG_NAME, tag);
							
							idtag = db.insert(TAGS_TABLE_NAME, null, cvTag);
					
					}else
					{
						c.moveToFirst();
						idtag = c.getLong(0);
					}
					c.close();
					
					ContentValues cvWebsTags = new ContentValues();
					
					cvWebsTags.put(MyDatabaseHelper.WEBSTAGS_WEB_ID, webID);
					cvWebsTags.put(MyDatabaseHelper.WEBSTAGS_TAG_ID, idtag);
					
					db.insert(WEBSTAGS_TABLE_NAME, null, cvWebsTags);
				}
			}
		}catch(Exception e)
		{
			Log.d("NewWeb", e.toString());
		}
		
	}
	
	/**
	 * Removes only link rows; the tags themselves stay, even when no web uses them.
	 */
	public void DeleteTags(Long webID)
	{
		db.delete(WEBSTAGS_TABLE_NAME, MyDatabaseHelper.WEBSTAGS_WEB_ID+"=?", new String [] {String.valueOf(webID)});
	}
	
	public Cursor GetTags()
	{
		
		// Replaces tagCursor with each call; the caller uses the returned cursor.
		tagCursor = db.query(TAGS_TABLE_NAME, new String [] {TAG_ID, TAG_NAME}, null, null, null, null, TAG_NAME);	
		
		return tagCursor;
		
	}
	
	/**
	 * Joins the web's tag names by name order with ", ", giving for example "news, sport", or an
	 * empty string when the web has none.
	 */
	public String GetTagStrings(long webID)
	{
		String tags="";

		String select = "SELECT * FROM "+TAGS_TABLE_NAME+" WHERE _id IN (SELECT idtag FROM "+WEBSTAGS_TABLE_NAME+" WHERE idweb=?) ORDER BY "+TAG_NAME;
				
		Cursor c = db.rawQuery(select, new String [] {String.valueOf(webID)});		
		
		c.moveToFirst();
		
		for(int i=0;i<c.getCount();i++)
		{
			if(tags.length()>0)
			{
				tags+=", ";
			}
			tags+=c.getString(c.getColumnIndex(TAG_NAME));
			
			c.moveToNext();
		}
		c.close();
		
		return tags;
		
	}
	
	/**
	 * Joins every tag name with "," and splits the result again, so the array follows name order.
	 */
	public String [] GetAllTagStrings()
	{
		String tags="";
		String select = "SELECT * FROM "+TAGS_TABLE_NAME+" ORDER BY "+TAG_NAME;
				
		Cursor c  = db.rawQuery(select, null);
		
		c.moveToFirst();
		
		for(int i=0;i<c.getCount();i++)
		{
			if(tags.length()>0)
			{
				tags+=",";
			}
			tags+=c.getString(c.getColumnIndex(TAG_NAME));
			
			c.moveToNext();
		}
		c.close();
		
		return tags.split(",");		
		
	}
	
	/**
	 * Webs linked to one tag through the join table, in OrderBy order; the caller closes the
	 * cursor.
	 */
	public Cursor GetWebs(long tagID)
	{
		
		String select = "SELECT * FROM "+WEBS_TABLE_NAME+" WHERE _id IN (SELECT idweb FROM "+WEBSTAGS_TABLE_NAME+" WHERE idtag=?) ORDER BY "+OrderBy();
		
		return db.rawQuery(select, new String [] {String.valueOf(tagID)});
	}
	
	public Cursor GetAllWebs()
	{
		
		// Returns only id, name and both URLs; sort and visits are used for ordering but not read.
		allWebsCursor = db.query(WEBS_TABLE_NAME, new String [] {WEB_ID, WEB_NAME, WEB_URL_MOBILE, WEB_URL_DESKTOP}, null, null, null, null, OrderBy());
		
		return allWebsCursor;
		
	}	
	
	/**
	 * Maps the "order" preference to an ORDER BY clause: "1" uses sort, "2" uses visits descending
	 * then name, and any other value, including the default "0", uses name.
	 */
	private String OrderBy() 
	{
		String orderBy = WEB_NAME;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(cont);
		String setting = settings.getString("order", "0");
		
		if (setting.equals("1")) {orderBy = WEB_SORT;};
		if (setting.equals("2")) {orderBy = WEB_VISITS+" DESC,"+WEB_NAME;};
	    
	    Log.d("orderBy", orderBy);
	    return orderBy;
	} 	
	
	public Cursor GetWeb(long webID)
	{
		
		return db.query(WEBS_TABLE_NAME, new String [] {WEB_ID, WEB_NAME, WEB_URL_MOBILE, WEB_URL_DESKTOP}, MyDatabaseHelper.WEB_ID+"=?", new String [] {String.valueOf(webID)}, null, null, null);
		
	}
	
	//vymazanie wec stranky
	public void DeleteWeb(long webID)
	{
		
		// The link rows go too, so the web no longer shows under any tag.
		db.delete(WEBS_TABLE_NAME, MyDatabaseHelper.WEB_ID+"=?", new String [] {String.valueOf(webID)});
		
		DeleteTags(webID);
		
	}
	
	/**
	 * Called once per row after a drop, with the row's list index as its new sort value.
	 */
	public void SetWebOrder(long webID, long position)
	{
		
			// Create a new map of values, where column names are the keys
			ContentValues cvWeb = new ContentValues();
			cvWeb.put(MyDatabaseHelper.WEB_SORT, position);
			db.update(WEBS_TABLE_NAME, cvWeb, MyDatabaseHelper.WEB_ID+"=?", new String [] {String.valueOf(webID)});
			
		
	}	
	
	public void AddWebVisit(long webID)
	{
		// Increments in SQL, so the current count isn't read first.
		String update = "UPDATE "+WEBS_TABLE_NAME+" SET "+WEB_VISITS+"="+WEB_VISITS+"+1 WHERE _id=?";

		db.execSQL(update,  new String [] {String.valueOf(webID)});	
	}	
	
	public void Close(){
		db.close();
	}
	
	/**
	 * Starts from the global list and switches to a country file when the label equals that
	 * country's localized string; an unmatched label keeps the global list.
	 */
	private void ReadWebList(String country)
	{
			int xmlFile = R.raw.global;
				
		Log.d("country", country);	
		if(country.equals(cont.getResources().getString(R.string.brasil)))
		{
			xmlFile = R.raw.bra;
		}		
		if(country.equals(cont.getResources().getString(R.string.czechrepublic)))
		{
			xmlFile = R.raw.cze;
		}
		if(country.equals(cont.getResources().getString(R.string.germany)))
		{
			xmlFile = R.raw.deu;
		}
		if(country.equals(cont.getResources().getString(R.string.greatbritain)))
		{
			xmlFile = R.raw.gbr;
		}
		if(country.equals(cont.getResources().getString(R.string.hungary)))
		{
			xmlFile = R.raw.hun;
		}
		if(country.equals(cont.getResources().getString(R.string.india)))
		{
			xmlFile = R.raw.ind;
		}
		if(country.equals(cont.getResources().getString(R.string.russia)))
		{
			xmlFile = R.raw.rus;
		}
		if(country.equals(cont.getResources().getString(R.string.slovakia)))
		{
			xmlFile = R.raw.svk;
		}	
		if(country.equals(cont.getResources().getString(R.string.usa)))
		{
			xmlFile = R.raw.usa;
		}		
		
		InputStream MyInputStream = cont.getResources().openRawResource(xmlFile);

		try {
	        //ziskame DOM parser
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	        // This local db is the XML builder; NewWeb still writes through the database field.
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        //parsovanie suboru

	        Document dom = db.parse(MyInputStream, null);
		     // get <web> elements
		     NodeList webs = dom.getElementsByTagName("web");
		     // Each <web> element gives a name, a mobile URL and a comma-separated tag list, and
		     // is inserted as a new web.
		     for (int i = 0; i < webs.getLength(); i++) {

		        Element e = (Element) webs.item(i);
		        String web_name = e.getAttribute("name");
		        String url_mobile = e.getAttribute("url_mobile");
		        String [] tags = e.getAttribute("tags").split(",");
		        
		        NewWeb(web_name, url_mobile, tags, null);
		        
		     }
		     
		    // Refreshes the cursors last handed out by GetTags and GetAllWebs, so lists showing
		    // them pick up the imported rows.
		    tagCursor.requery();
			allWebsCursor.requery();
			
		} catch(Exception e) {
		     Log.d("ReadDefaultWebList", e.toString());
		} finally {
			// Closed in finally whether or not parsing succeeded; a failure to close is ignored.
			try { MyInputStream.close(); } catch(IOException e) {}
		}
	}
}
