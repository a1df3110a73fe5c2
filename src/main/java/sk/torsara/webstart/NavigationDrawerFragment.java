/*
 * Shows the helper's tags in a ListView that is the fragment's whole view, links that list to a
 * DrawerLayout and the action bar's home button, and reports each chosen position to the host
 * activity. The host must implement NavigationDrawerCallbacks and be an ActionBarActivity. It must
 * set myDB before calling LoadTags, and it must call setUp before any menu item reaches
 * onOptionsItemSelected, because only those steps fill the fields they use. MainActivity shares
 * the tag cursor through its Tags field.
 */
package sk.torsara.webstart;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The drawer of tags in name order. Choosing a tag checks its row, closes the drawer and calls
 * back with the row's position.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Assigned by the host; LoadTags dereferences it, so it must be set first.
	 */
	public MyDatabaseHelper myDB;

	private NavigationDrawerCallbacks mCallbacks;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerListView;

	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement NavigationDrawerCallbacks,
		// which selectItem relies on.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this, onOptionsItemSelected would never receive the home button press that
		// mDrawerToggle handles.
		setHasOptionsMenu(true);
		mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Lists the tags. MainActivity reads tag rows from its Tags, so it gets this same cursor, the
	 * one the helper requeries after the first-run import.
	 */
	public void LoadTags() {
		Cursor tags = myDB.GetTags();
		((MainActivity) getActivity()).Tags = tags;
		// As a CursorAdapter, it needs an _id column in the cursor; the activated layout shows the
		// row that selectItem checks as highlighted.
		mDrawerListView.setAdapter(new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_list_item_activated_1, tags,
				new String[] {MyDatabaseHelper.TAG_NAME}, new int[] {android.R.id.text1},
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER));
	}

	public boolean isDrawerOpen() {
		// Returns false before setUp, while mDrawerLayout is still null.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Ties the drawer to the action bar's home button.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The view that holds this fragment in the activity layout; closeDrawer and isDrawerOpen
		// need it to tell which drawer is meant.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// Assumes the theme supplies a support action bar; otherwise getSupportActionBar gives
		// null and the next line throws.
		ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Makes the activity rebuild its menu on every close and open, so the menu can
				// follow the drawer's state.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActivity().supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Sets the home indicator to match whether the drawer is open at this moment.
		mDrawerToggle.syncState();
	}

	private void selectItem(int position) {
		mDrawerListView.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		// The position is the list position, which equals the cursor row, so 1 means "portal" when
		// the tags are news, portal and search.
		mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home item by opening or closing the drawer; every other item
		// goes to super.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
