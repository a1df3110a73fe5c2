/*
 * Runs the main screen: a drawer of tags beside a content pane that lists the saved webs of the
 * chosen section. onCreate opens MyDatabaseHelper once and shares that helper and the tag cursor
 * Tags with the drawer and with every PlaceholderFragment made by onNavigationDrawerItemSelected.
 * A selected section's fragment queries its webs, binds them to a drag-and-drop list through
 * MyAdapter, and loads a banner ad. When attached, the fragment calls back onSectionAttached to
 * pick the title, which restoreActionBar applies while the options menu is built. Menu items open
 * settings, WebActivity or NewWebDialogFragment, and that dialog's positive button reloads the
 * tags.
 */
package sk.torsara.webstart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.terlici.dragndroplist.DragNDropListView;

/**
 * Receives the web dialog's button clicks and the drawer's selections through the two listener
 * interfaces it implements.
 */
public class MainActivity extends ActionBarActivity 
		implements  NewWebDialogFragment.NoticeDialogListener,
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Found in onCreate after setContentView, so it is null before that point; LoadTags checks for
	 * this.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Title for restoreActionBar; it starts as the activity title and is replaced for each section
	 * by onSectionAttached.
	 */
	private CharSequence mTitle;

	/**
	 * The one helper opened for this activity; the drawer, each list fragment and each dialog read
	 * and write through this same object.
	 */
	public MyDatabaseHelper myDB;

	/**
	 * Tags ordered by name; row n-1 is the tag of section n, read by onSectionAttached and by
	 * PlaceholderFragment to find the tag id.
	 */
	public Cursor Tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The constructor opens the database, so on first run the tables are created and the
		// import dialog is shown here, before the layout is set.
		myDB = new MyDatabaseHelper(this, MyDatabaseHelper.DATABASE_NAME, null, MyDatabaseHelper.DATABASE_VERSION);
		// mNavigationDrawerFragment is still null at this point, so LoadTags only fills Tags. The
		// drawer loads the tags further down, once it has myDB, and hands its cursor to Tags.
		LoadTags();
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mTitle = getTitle();

		// The drawer must have the helper before setUp and its LoadTags, because both work from
		// it.
		mNavigationDrawerFragment.myDB = myDB;
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
		mNavigationDrawerFragment.LoadTags();
		
	}

	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop, so analytics count only the time this activity is
	  // visible.
	  EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
	}	
	
	/**
	 * Drawer position p becomes section p+1, so position 0 shows section 1, the tag at row 0 of
	 * Tags. The fragment gets myDB and Tags by reference, not copies of their data.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.container, PlaceholderFragment.newInstance(position + 1, myDB, Tags)).commit();
	}

	/**
	 * Called from the fragment's onAttach. Section 0 takes the "all tags" string and section n
	 * takes the name at row n-1; this moves the shared Tags cursor. If Tags is null the title
	 * stays unchanged.
	 */
	public void onSectionAttached(int number) {
		if(Tags!=null)
		{
			if(number>0){
				Tags.moveToPosition(number-1);
				mTitle = Tags.getString(Tags.getColumnIndex(MyDatabaseHelper.TAG_NAME));
			}
			else{
				mTitle = getResources().getString(R.string.alltags);
			}
		}
	}

	/**
	 * Only onCreateOptionsMenu calls this, so a new title shows once the menu is rebuilt.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		boolean ret = false;
		
		// While the drawer is open, the main menu isn't inflated and the title isn't set; the
		// superclass result is returned instead.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			ret = true;
		} 
		else{
			ret = super.onCreateOptionsMenu(menu);
		}
		
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean b;
		
		switch (item.getItemId()) {
		
		case R.id.action_settings:
			{
			 Intent setintent = new Intent(MainActivity.this, SettingsActivity.class);  
			 startActivity(setintent);
			 
			 b=true;
			 break;
			
			}		
		case R.id.action_search:
		{
			Intent intent = new Intent(MainActivity.this, WebActivity.class);
			startActivity(intent);
			b = true;
			break;
		}
		// The dialog writes through the activity's helper; a positive click later reaches
		// onDialogPositiveClick, which reloads the tags.
		case R.id.action_new_web:
			
			NewWebDialogFragment dialog = new  NewWebDialogFragment ();
			dialog.myDB=this.myDB;
			
			dialog.show(getSupportFragmentManager(), "NewWebDialogFragment");
			
			b=true;
			break;
			
		default:
			b=super.onOptionsItemSelected(item);
			break;
		}
		
		return b;	
		
	}

	/**
	 * Shows one section's webs plus a banner. myDB and c are set only by newInstance and are not
	 * stored in the arguments, so an instance built through the empty constructor skips the list
	 * and shows only the banner.
	 */
	public static class PlaceholderFragment extends Fragment implements MoPubView.BannerAdListener{

		private static final String ARG_SECTION_NUMBER = "section_number";

		private Cursor c;

		MyDatabaseHelper myDB;
		
		private MoPubView moPubView;
		
		private Cursor webs;
		
		/**
		 * Only the section number goes into the arguments; myDB and the tag cursor are held as
		 * plain fields.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber, MyDatabaseHelper myDB, Cursor c) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			
			fragment.myDB=myDB;
			fragment.c=c;
			
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
				View rootView = inflater.inflate(R.layout.fragment_main,
				container, false);
				
			if(myDB!=null)
			{
				
				// Section 0 lists every web. Section n reads the tag id from row n-1 of c, so
				// section 3 uses row 2.
				if(this.getArguments().getInt(ARG_SECTION_NUMBER)==0)
				{
					webs = myDB.GetAllWebs();
				}else
				{
				
					c.moveToPosition(this.getArguments().getInt(ARG_SECTION_NUMBER)-1);
					long tagID=c.getLong(c.getColumnIndex(MyDatabaseHelper.TAG_ID));
				
					webs = myDB.GetWebs(tagID);
					
				}
				
				DragNDropListView listView = (DragNDropListView) rootView.findViewById(R.id.webs);
				
				listView.setItemsCanFocus(false);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    // Counts the visit before opening, so visit ordering (preference "2")
					    // reflects it; the row id is passed to WebActivity as "webid".
					    myDB.AddWebVisit(id);
						Intent intent = new Intent(parent.getContext(), WebActivity.class);
						intent.putExtra("webid", id);
						startActivity(intent);					    
					}
				});
				
				listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
					
					@Override
					public void onItemDrag(DragNDropListView parent, View view, int position, long id) {}
					
					@Override
					public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id)
					{
						// Renumbers the sort column from the list's current order after a drop;
						// three rows get 0, 1 and 2. Setting "order" to "1" makes OrderBy sort by
						// that column on later queries.
						for(int i=0;i<parent.getCount();i++)
						{
							myDB.SetWebOrder(parent.getItemIdAtPosition(i), i);
						}
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(parent.getContext());
						
						SharedPreferences.Editor e = settings.edit();

						e.putString("order", "1");
						
						e.commit();
						
					}
				});			
				
				  // Only WEB_NAME is mapped, to R.id.label; MyAdapter.bindView also sets the label
				  // and the icon itself.
				  String[] columns = new String[] {MyDatabaseHelper.WEB_NAME, MyDatabaseHelper.WEB_ID};
				  int[] to = new int[] {R.id.label};

				  MyAdapter dataAdapter = new MyAdapter(this.getActivity(), R.layout.web_list_item, 
				    webs, columns, to, R.id.handler);
				  
				  // The adapter passes these on to the edit dialogs it opens from each row.
				  dataAdapter.fm = getFragmentManager();			    
				  dataAdapter.myDB = myDB;
					    
				  listView.setDragNDropAdapter(dataAdapter);
			  }
			  
			  moPubView = (MoPubView) rootView.findViewById(R.id.adview);  
			  
			  // Of the banner callbacks below, only onBannerLoaded acts: it makes the banner
			  // visible.
			  moPubView.setBannerAdListener(this);
			  
			  
			  // Large and xlarge screens get a banner 90 dp high. LayoutParams.height is in
			  // pixels, so the dp are scaled by the screen's density.
			  if(isTablet(container.getContext()))
			  {
				  
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) moPubView.getLayoutParams();
			  
			    params.height = (int) (90 * getResources().getDisplayMetrics().density);
				 
			    moPubView.setLayoutParams(params);
			    moPubView.setAdUnitId("YOUR_MOPUB_TABLET_AD_UNIT_ID");
			  }
			  else{
			  
			    moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
			  }
			  
			  moPubView.loadAd();
			  
			  return rootView;
			  
		}

		/**
		 * Keeps only the size bits of screenLayout. The size constants rise from small to xlarge,
		 * so >= LARGE holds for large and xlarge screens.
		 */
		public static boolean isTablet(Context context) {
		    return (context.getResources().getConfiguration().screenLayout
		            & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		}		

		@Override
		public void onAttach(Activity activity) {
			// getArguments() is already set by newInstance, so the section number is available
			// here for the title.
			super.onAttach(activity);
			((MainActivity) activity).onSectionAttached(
					getArguments().getInt(ARG_SECTION_NUMBER));
		}

		@Override
        public void onDestroy() {
		  // Releases the banner and the list's cursor before the fragment is torn down.
		  moPubView.destroy();
		  if(webs!=null) webs.close();
		  super.onDestroy();
		}		
		
		@Override
		public void onBannerLoaded(MoPubView banner) {
			Log.d("onBannerLoaded", banner.toString());
			banner.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBannerClicked(MoPubView banner) {
			
		}

		@Override
		public void onBannerCollapsed(MoPubView banner) {
			
		}

		@Override
		public void onBannerExpanded(MoPubView banner) {
			
		}

		@Override
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			
		}		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		
	}

	
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		

		// Reloads Tags and the drawer so tags added in the web dialog appear.
		LoadTags();
		Log.d("loadtags","loadtags");
		
	}
	
	/**
	 * The drawer's LoadTags hands Tags its own cursor, the helper's last tagCursor. After the
	 * first-run import, requerying that cursor refreshes Tags too.
	 */
	private void LoadTags(){
		Tags = myDB.GetTags();
		
		if(mNavigationDrawerFragment!=null)
		{
			mNavigationDrawerFragment.LoadTags();
		}
	}
}
