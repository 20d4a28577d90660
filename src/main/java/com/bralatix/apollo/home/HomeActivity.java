package com.bralatix.apollo.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralatix.apollo.R;
import com.bralatix.apollo.drive.DriveFragment;
import com.bralatix.apollo.interfaces.Interfaces;
import com.bralatix.apollo.mydriveclasses.MyDriveActivity;
import com.bralatix.apollo.mydriveclasses.MyDriveTripSummary;
import com.bralatix.apollo.profile.ProfileFragment;
import com.bralatix.apollo.profile.ProfileTripsProvider;
import com.bralatix.apollo.profile.ScoreAdviceFragment;
import com.bralatix.apollo.profile.ScoreAdviceType;
import com.bralatix.apollo.trips.AllTripsProvider;
import com.bralatix.apollo.trips.NoTripsRecordedFragment;
import com.bralatix.apollo.trips.TripDetailFragment;
import com.bralatix.apollo.trips.TripListFragment;
import com.bralatix.apollo.trips.TripMapFragment;
import com.bralatix.apollo.utils.AnimationUtils;
import com.bralatix.apollo.utils.Constants;
import com.bralatix.apollo.utils.DisplayUtils;
import com.bralatix.apollo.utils.MyDriveLogger;
import com.bralatix.apollo.views.MyDriveHorizontalScrollView;
import com.bralatix.apollo.views.MyDriveTabHost;
import com.bralatix.apollo.views.NoTouchOverlay;
import com.bralatix.apollo.yourdetails.YourDetailsFragment;
import com.bralatix.sdk.ObserverCallBack;

public class HomeActivity extends MyDriveActivity 
	implements Interfaces.SelectionListener, Interfaces.MapDataHelper, Interfaces.TripListProviderSource {
	
	public static final String TAG = HomeActivity.class.getName(); 
	
	/*
	 * Strings identifying the tabs 
	 */
	private final String tabDrive = "tabDrive", tabTrips = "tabTrips", tabProfile = "tabProfile", tabInfo = "tabInfo";

	private FrameLayout tabHostParent; 
	private MyDriveTabHost tabHost;
	
	private ViewFlipper tripsFragmentViewFlipper;
	private FrameLayout driveFragmentParent;
	private FrameLayout yourDetailsFragmentParent;
	private FrameLayout noTripsFragmentParent;
	
	private FrameLayout tripListParent;
	private FrameLayout tripDetailParent;
	private FrameLayout tripMapParent;
	
	private FrameLayout profileFragmentParent;
	private FrameLayout profileScoreAdviceParent;
	private FrameLayout profileTripListParent;
	private FrameLayout profileTripDetailParent;
	private FrameLayout profileTripMapParent;
	private FrameLayout helpPanelParent;
	private FrameLayout menuSpacer;
	
	// The ViewFlipper which controls the Profile tab
	private ViewFlipper profileFragmentViewFlipper;
	
	private int menuPanelWidth;
	private MyDriveHorizontalScrollView menuScrollView;
	private MyDriveTripSummary tripTabMapSummary;
	private MyDriveTripSummary profileTabMapSummary;
	
	private ProfileTripsProvider profileTripsProvider;
	private AllTripsProvider allTripsProvider;
	
	// Fragment tags for the trip list and trip detail fragments
	private static final String PROFILE_TRIP_DETAIL_TAG = "PROFILE_TRIP_DETAIL_TAG";
	private static final String PROFILE_TRIP_LIST_TAG = "PROFILE_TRIP_LIST_TAG";
	private static final String TRIP_DETAIL_TAG = "TRIP_DETAIL_TAG";
	private static final String TRIP_LIST_TAG = "TRIP_LIST_TAG";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get the layouts required to control the save menu animatons
		// 	Layout for the dark help panel
		setContentView(R.layout.activity_home);
		helpPanelParent = (FrameLayout)findViewById(R.id.frameLayout_helpPanelParent);
		// work out the menu panel width - 4 /5 of the screen
		menuPanelWidth = Math.round(getApp().getDisplayWidthPx() * 0.8f);  // 4/5 of screen
		//	Set the width of the menu spacer to the width of the menu
		menuSpacer  = (FrameLayout)findViewById(R.id.frameLayout_menuSpacer);
		ViewGroup.LayoutParams menuSpacerParams = menuSpacer.getLayoutParams();
		// A view not yet attached to a parent can have null layout params. Fresh ones are made
		// here so that the width can still be set.
		if (menuSpacerParams == null) {
			menuSpacerParams = new ViewGroup.LayoutParams(null);
		}
		menuSpacerParams.height = 0;
		menuSpacerParams.width = menuPanelWidth;
		menuSpacer.setLayoutParams(menuSpacerParams);

		menuScrollView = (MyDriveHorizontalScrollView)findViewById(R.id.driveSaveHorizontalScrollView_homeActivity);
		menuScrollView.setRespondToTouchEvents(false);
		// Interface for listening to the state of the scroll position of the menu
		menuScrollView.setScrollViewListener(new Interfaces.ScrollViewListener() {
			@Override
			public void onScrollChanged(MyDriveHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
				// A scroll position of 0 means the menu is closed. menuIsDisplayed uses the same
				// test.
				if (x == 0) {
					// The menu has been hidden, don't need to respond to any more touch events (when the panel is displayed
					// the touch events are intercepted by a transparent overlay placed over the tabHostParent
					menuScrollView.setRespondToTouchEvents(false);
				}
			}
		});
		
		// tabHostParent just contains the tabHost - its width is set to the screen width
		tabHostParent = (FrameLayout)findViewById(R.id.frameLayout_tabHostParent);
		// Fixing tabHostParent to the full screen width lets the menu spacer push it sideways
		// instead of squeezing it.
		tabHostParent.getLayoutParams().width = DisplayUtils.getScreenWidthPx(this);
		tabHost = (MyDriveTabHost)findViewById(R.id.tabHost_homePage);
		
		findViews();
		/* Create custom tab view for each of the 4 tabs
		 * See xml files tab_view in layout directory, and state_list_tab_icon in drawable local directory
		 * for main rules.
		 * Note setup method must be called. Here we also make current tab the tab with id tabDrive
		 */
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// updateTitle is delayed, so the title reflects any fragment changes made further
				// down in this listener.
				updateTitle();
				// if the tab changes and we are on the trip map fragment in either tab.
				// force move the map
				moveMapOnTabChange();
				// The trip count is checked again on entering the trips tab, so the screen
				// switches between "no trips" and the list if trips were recorded in the meantime.
				if (tabId.equals(tabTrips)) {
					setTripsFragment();
				}
				refreshCurrentFragment();
			}
		});
		setTabs();
		// Create fragments and add to frame parents
		initialiseFragments();
		
		createMenu();
		
		// Draw first tab
		tabHost.setCurrentTab(0);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(Constants.selectedTabStateKey)) {
				int selectedTab = savedInstanceState.getInt(Constants.selectedTabStateKey);
				tabHost.setCurrentTab(selectedTab);
			}
			if (savedInstanceState.containsKey(Constants.displayedTripResourceStateKey)) {
				tripsFragmentViewFlipper.setDisplayedChild(savedInstanceState.getInt(Constants.displayedTripResourceStateKey));
			}
			if (savedInstanceState.containsKey(Constants.displayedProfileResourceStateKey)) {
				profileFragmentViewFlipper.setDisplayedChild(savedInstanceState.getInt(Constants.displayedProfileResourceStateKey));
			}
			// The saved summaries are restored only when not already set. The map reads them
			// through showTripMap or getDriveSaveTripSummary.
			if (tripTabMapSummary == null) {
				if (savedInstanceState.containsKey(Constants.tripTabMapTripSummaryStateKey)) {
					tripTabMapSummary = savedInstanceState.getParcelable(Constants.tripTabMapTripSummaryStateKey);
				}
			}
			if (profileTabMapSummary == null) {
				if (savedInstanceState.containsKey(Constants.profileTabMapTripSummaryStateKey)) {
					profileTabMapSummary = savedInstanceState.getParcelable(Constants.profileTabMapTripSummaryStateKey);
				}
			}
		}
		// Called again after the restore so the title matches the restored tab and flipper child.
		updateTitle();
	}
	
/** Force the map to reset before the tab animation has taken place
 */
	private void moveMapOnTabChange() {
		if (tabHost.getCurrentTab() == 1) {
			// Child 3 of the trips flipper is the map and child 4 of the profile flipper is the
			// map. Tab indices 1 and 2 follow the addTab order in setTabs.
			if (tripsFragmentViewFlipper.getDisplayedChild() == 3) {
				// Trip map displayed in Trips tab, tab has just become active
				showTripMap(null);
			}
		} else if (tabHost.getCurrentTab() == 2) {
			if (profileFragmentViewFlipper.getDisplayedChild() == 4) {
				showProfileMap(null);
			}
		}
	}
	
	private void updateTitle(){
		// The title is read 50 ms later rather than inline because FragmentTransaction.commit is
		// asynchronous. Fragments added just before this call are not yet findable by id.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				updateTitleNow();
			}
		}, 50);
	}
	private void updateTitleNow() {
		Fragment fragment = getCurrentlyDisplayedFragment();
		if (fragment != null) {
			if (fragment instanceof Interfaces.TitleProvider) {
				Interfaces.TitleProvider titleProvider = (Interfaces.TitleProvider)fragment;
				setTitle(titleProvider.getTitle());
			}
		}
	}
	/**
	 * Returns null when the current frame or flipper child holds no fragment, or when the flipper
	 * has no children. Any tab not matched above is treated as the Info tab.
	 */
	private Fragment getCurrentlyDisplayedFragment() {
		Fragment result = null;
		// returns the currently selected fragment in the current tab
		String tabId = tabHost.getCurrentTabTag();
		View frameParent = null;
		
		if (tabId.equals(tabDrive)) {
			frameParent = driveFragmentParent;
		} else if (tabId.equals(tabTrips)) {
			frameParent = tripsFragmentViewFlipper;
		} else if (tabId.equals(tabProfile)) {
			frameParent = profileFragmentViewFlipper;
		} else {
			frameParent = yourDetailsFragmentParent;
		}
		if (frameParent instanceof ViewFlipper) {
			ViewFlipper vf = (ViewFlipper)frameParent;
			if (vf.getChildCount() > 0) {
				frameParent = vf.getChildAt(vf.getDisplayedChild()); 
			} else {
				frameParent = null;
			}
		}
		if (frameParent != null) {
			result = getSupportFragmentManager().findFragmentById(frameParent.getId());
		}
		
		
		return result;
	}
	
	private void refreshCurrentFragment() {
		Fragment fragment = getCurrentlyDisplayedFragment();
		if (fragment != null) {
			if (fragment instanceof ObserverCallBack) {
				// Fragments are notified only while added and resumed, and only when the app is
				// permitted to run.
				if (fragment.isAdded() && fragment.isResumed()) {
					if (getApp().isRunPermitted()) {
						((ObserverCallBack)fragment).notifyCallBack();
					}
				}
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Remove the observer from telematicsCore and  Observable managers
		getApp().getSDKCoreManagerListenerHelper().removeObserver(this);
		getApp().getSDKTripManagerListenerHelper().removeObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// add observer to telematics core and Observable Managers
		getApp().getSDKCoreManagerListenerHelper().addObserver(this);
		getApp().getSDKTripManagerListenerHelper().addObserver(this);
		// Checked after registering, so a terminated app is handled on every return to the
		// foreground.
		if (!getApp().isRunPermitted()) {
			handleAppTerminated(this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the current tab as a state variable to preserve the
		// position in case we come back through onCreate()
		outState.putInt(Constants.selectedTabStateKey, tabHost.getCurrentTab());
		outState.putInt(Constants.displayedProfileResourceStateKey, profileFragmentViewFlipper.getDisplayedChild());
		outState.putInt(Constants.displayedTripResourceStateKey, tripsFragmentViewFlipper.getDisplayedChild());
		if (tripTabMapSummary != null) {
			outState.putParcelable(Constants.tripTabMapTripSummaryStateKey, tripTabMapSummary);
		}
		if(profileTabMapSummary != null){
			outState.putParcelable(Constants.profileTabMapTripSummaryStateKey, profileTabMapSummary);
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		if (item.getItemId() == R.id.action_menu) {
			if (menuIsDisplayed()) {
				hideSettingsMenu(true);
			} else {
				showSettingsMenu();	
			}
		} else {
			// Pass on to activity or leave android to handle
			handled = false;
		}
		return handled;
	}

	@Override
	protected void showSettingsMenu() {
		// The spacer takes the help panel's measured width, which is 0 if the panel has not been
		// laid out yet.
		int helpPanelWidth = helpPanelParent.getMeasuredWidth ();
		// Set the width of the menu spacer to the width of the help panel
		ViewGroup.LayoutParams menuSpacerParams = menuSpacer.getLayoutParams();
		if (menuSpacerParams == null) {
			menuSpacerParams = new ViewGroup.LayoutParams(null);
		}
		menuSpacerParams.height = 0;
		menuSpacerParams.width = helpPanelWidth;
		menuSpacer.setLayoutParams(menuSpacerParams);
		if (!menuIsDisplayed()) {
			menuScrollView.animateTo(helpPanelWidth,0);			
			// The overlay is looked up first so that repeated calls never stack a second overlay.
			// It blocks touches on the tabs while the menu is open.
			FrameLayout noTouchOverlay = 
					(NoTouchOverlay)tabHostParent.findViewById(R.id.frameLayout_transparentOverlay);
			if (noTouchOverlay == null) {
				noTouchOverlay = (FrameLayout)LayoutInflater.from(this).inflate(
					R.layout.transparent_overlay, tabHostParent, false);
				tabHostParent.addView(noTouchOverlay);
			}
			
			Fragment fragment = getCurrentlyDisplayedFragment();
			// A visible map is hidden while the menu is open. hideSettingsMenu shows it again.
			if (fragment instanceof TripMapFragment) {
				if (fragment.isHidden() == false) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.hide(fragment);
					ft.commit();
				}
			}
		}
		
	}

	@Override
	protected void hideSettingsMenu(boolean animate) {
		if (menuIsDisplayed()) {
			menuScrollView.animateTo(0, 0);
			FrameLayout noTouchOverlay = 
				(NoTouchOverlay)tabHostParent.findViewById(R.id.frameLayout_transparentOverlay);
			if (noTouchOverlay != null) {
				tabHostParent.removeView(noTouchOverlay);
			}
			Fragment fragment = getCurrentlyDisplayedFragment();
			if (fragment instanceof TripMapFragment) {
				if (fragment.isHidden() == true) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.show(fragment);
					ft.commit();
				}
			}
		}	
	}

	private boolean menuIsDisplayed() {
		int scrollX = menuScrollView.getScrollX();
		return (scrollX != 0);
	}

	@Override
	public synchronized void notifyCallBack() {
		super.notifyCallBack();
		runOnUiThread(new Runnable(){
			public void run(){
				refreshFragments();
			}
		});
	}
	
	private void setTabs() {
		assert(tabHost != null);
		// Setup the view group in the design view to control the width of our tabHosts
		if (tabHost.getLayoutParams() == null) {
			tabHost.setLayoutParams(new ViewGroup.LayoutParams(getApp().getDisplayWidthPx(), ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			tabHost.getLayoutParams().width = getApp().getDisplayWidthPx();
		}
		// Set up default
		tabHost.setup();
		
		// Add the specs, which define the tab and tab layout
		TabHost.TabSpec driveSpec = tabHost.newTabSpec(tabDrive);
		driveSpec.setIndicator(getCustomTabView(getString(R.string.drive), R.drawable.state_list_tab_icon_drive));
		// put Drive Fragment in a FrameParent
		driveSpec.setContent(R.id.frameLayout_driveFragmentParent);
		
		TabHost.TabSpec tripsSpec = tabHost.newTabSpec(tabTrips);
		tripsSpec.setIndicator(getCustomTabView(getString(R.string.journeys), R.drawable.state_list_tab_icon_trips));
		tripsSpec.setContent(R.id.viewFlipper_tripsFragmentParent);
		

		TabHost.TabSpec profileSpec = tabHost.newTabSpec(tabProfile);
		profileSpec.setIndicator(getCustomTabView(getString(R.string.profile), R.drawable.state_list_tab_icon_profile));
		profileSpec.setContent(R.id.viewFlipper_profileFragmentParent);

		
		
		TabHost.TabSpec infoSpec = tabHost.newTabSpec(tabInfo);
		infoSpec.setIndicator(getCustomTabView(getString(R.string.info), R.drawable.state_list_tab_icon_reg));
		infoSpec.setContent(R.id.frameLayout_yourDetailsFragmentParent);
		
		// Add the specs
		tabHost.addTab(driveSpec);
		tabHost.addTab(tripsSpec);
		tabHost.addTab(profileSpec);
		tabHost.addTab(infoSpec);
		
	}

/*
 * Makes Custom tab view
 * Creates a tab using the tab_view layout, declaring a String (tab text) and Drawable (tab image)
 * Returns the inflated tab_view layout
 */
	private View getCustomTabView(final String text, final int drawableResource) {
		LinearLayout specLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.tab_view, null);
		TextView tabText = (TextView)specLayout.findViewById(R.id.textView_tabText);
		tabText.setText(text);
		ImageView tabImage = (ImageView)specLayout.findViewById(R.id.imageView_tabImage);
		tabImage.setImageDrawable(getResources().getDrawable(drawableResource));
		
		return specLayout;
	}
/**
 * Find all of the views
 * These are the parent frame layouts which (could) contain the fragments used by the tab host tabs
 */
	private void findViews() {
		driveFragmentParent = (FrameLayout)findViewById(R.id.frameLayout_driveFragmentParent);
		yourDetailsFragmentParent = (FrameLayout)findViewById(R.id.frameLayout_yourDetailsFragmentParent);
		tripsFragmentViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_tripsFragmentParent);
		profileFragmentViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_profileFragmentParent);
		noTripsFragmentParent = (FrameLayout)findViewById(R.id.frameLayout_noTripsFragmentParent);
		// These tags are the back-navigation targets read by backUpViewFlipper: each is the
		// flipper child index to return to. In the trips flipper the children are 0 no trips, 1
		// list, 2 detail and 3 map. A tag of -1 is out of range, so Back is not handled there and
		// falls through to the activity.
		noTripsFragmentParent.setTag(-1);
		tripListParent = (FrameLayout)findViewById(R.id.frameLayout_tripListFragmentParent);
		tripListParent.setTag(-1);
		tripDetailParent = (FrameLayout)findViewById(R.id.frameLayout_tripDetailFragmentParent);
		tripDetailParent.setTag(1);
		tripMapParent = (FrameLayout)findViewById(R.id.frameLayout_tripMapFragmentParent);
		tripMapParent.setTag(2);
		
		profileFragmentParent = (FrameLayout)findViewById(R.id.frameLayout_profileFragmentParent);
		// In the profile flipper the children are 0 profile, 1 score advice, 2 trip list, 3 trip
		// detail and 4 map. Score advice and the trip list both go back to the profile (0), detail
		// goes back to the list (2) and the map goes back to detail (3).
		profileFragmentParent.setTag(-1);
		profileScoreAdviceParent = (FrameLayout)findViewById(R.id.frameLayout_profileScoreAdviceParent);
		profileScoreAdviceParent.setTag(0);
		profileTripListParent = (FrameLayout)findViewById(R.id.frameLayout_profileTripListParent);
		profileTripListParent.setTag(0);
		profileTripDetailParent = (FrameLayout)findViewById(R.id.frameLayout_profileTripDetailParent);
		profileTripDetailParent.setTag(2);
		profileTripMapParent = (FrameLayout)findViewById(R.id.frameLayout_profileTripMapParent);
		profileTripMapParent.setTag(3);
		
	}
	/**
	 * Adds the Info, Drive and Profile fragments, then shows the no-trips screen or the trip list.
	 */
	private void initialiseFragments() {
		// No fragments are added to the trips ViewFlipper here - this is managed by 
		// setTripsFragment, showNoTripsFragment and showTripListFragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// After recreation the FragmentManager has already restored these fragments. Reusing them
		// here avoids adding a second copy to the same frame.
		YourDetailsFragment yourDetailsFragment = (YourDetailsFragment) 
			getSupportFragmentManager().findFragmentById(yourDetailsFragmentParent.getId());
		if (yourDetailsFragment == null) {
			yourDetailsFragment = new YourDetailsFragment();
		}
		if (!yourDetailsFragment.isAdded()) {
			ft.add(yourDetailsFragmentParent.getId(), yourDetailsFragment, YourDetailsFragment.FRAGMENT_TAG);
		}
		
		DriveFragment driveFragment = (DriveFragment)
			getSupportFragmentManager().findFragmentById(driveFragmentParent.getId());
		if (driveFragment == null) {
			driveFragment = new DriveFragment();
		}
		if (!driveFragment.isAdded()) {
			ft.add(driveFragmentParent.getId(), driveFragment, DriveFragment.FRAGMENT_TAG);
		}
		
		ProfileFragment profileFragment = (ProfileFragment)
				getSupportFragmentManager().findFragmentById(profileFragmentParent.getId());
			if (profileFragment == null) {
				profileFragment = new ProfileFragment();
			}
			if (!profileFragment.isAdded()) {
				ft.add(profileFragmentParent.getId(), profileFragment, ProfileFragment.FRAGMENT_TAG);
			}
		ft.commit();
		// This picks either the no-trips or the trip-list screen straight away, since the trips
		// flipper starts with no fragments.
		refreshFragments();
	}

	private void refreshFragments() {
		setTripsFragment();
	}

	private void setTripsFragment() {
		// Only acts while the trips tab shows the no-trips screen (0) or the list (1). A refresh
		// from the SDK therefore never pulls the user out of trip detail (2) or the map (3).
		if (tripsFragmentViewFlipper.getDisplayedChild() < 2) {
			// add fragment and set animations depending on current screen and 
			// no trips recorded
			// Assume too few trips, set no trip screen and animation unless there are trips
			int numberOfTrips = getApp().getTelematicsCore().getTripManager().getNumberOfTrips();
			if (numberOfTrips > 0) {
				// Can safely call this multiple times with add animations - works even if
				// android needs to reinstate fragment
				showTripListFragment();
			} else {
				showNoTripsFragment();
			}
		}
	}
	
	private void showTripListFragment() {
		TripListFragment tripListFragment = (TripListFragment)getSupportFragmentManager().findFragmentById(tripListParent.getId());
		if (tripListFragment == null) {
			tripListFragment = new TripListFragment();
			tripListFragment.setDisplayTitle(getString(R.string.allTrips));
			// The fragment id is how getTripListProvider tells the all-trips list from the profile
			// list.
			tripListFragment.setFragmentId(Constants.allTripsFragmentId);
		}
		if (!tripListFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(tripListParent.getId(), tripListFragment, TRIP_LIST_TAG);
			ft.commit();
		}
		// Switching between "no trips" and the list is not animated; only deeper levels slide in.
		if (tripsFragmentViewFlipper.getDisplayedChild() != 1) {
			tripsFragmentViewFlipper.setInAnimation(null);
			tripsFragmentViewFlipper.setOutAnimation(null);
			tripsFragmentViewFlipper.setDisplayedChild(1);
		}
		updateTitle();
	}
	private void showTripListForProfileTab() {
		TripListFragment profileTripListFragment = (TripListFragment)getSupportFragmentManager().findFragmentById(profileTripListParent.getId());
		if (profileTripListFragment == null) {
			profileTripListFragment = new TripListFragment();
			profileTripListFragment.setDisplayTitle(getString(R.string.profileTrips));
			profileTripListFragment.setFragmentId(Constants.profileTripsFragmentId);
		}
		if (!profileTripListFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(profileTripListParent.getId(), profileTripListFragment, PROFILE_TRIP_LIST_TAG);
			ft.commit();
		}
		if (profileFragmentViewFlipper.getDisplayedChild() != 2) {
			profileFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
			profileFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
			profileFragmentViewFlipper.setDisplayedChild(2);
		}
		updateTitle();
	}

	private void showNoTripsFragment() {
		NoTripsRecordedFragment noTripsRecordedFragment = (NoTripsRecordedFragment)getSupportFragmentManager().findFragmentById(noTripsFragmentParent.getId());
		if (noTripsRecordedFragment == null) {
			noTripsRecordedFragment = new NoTripsRecordedFragment();
		}
		if (!noTripsRecordedFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(noTripsFragmentParent.getId(), noTripsRecordedFragment, NoTripsRecordedFragment.FRAGMENT_TAG);
			ft.commit();
		}
		if (tripsFragmentViewFlipper.getDisplayedChild() != 0) {
			tripsFragmentViewFlipper.setInAnimation(null);
			tripsFragmentViewFlipper.setOutAnimation(null);
			tripsFragmentViewFlipper.setDisplayedChild(0);
		}
		updateTitle();

	}
	private void showTripDetail(MyDriveTripSummary tripSummary) {
		TripDetailFragment tripDetailFragment = (TripDetailFragment)getSupportFragmentManager().findFragmentByTag(TRIP_DETAIL_TAG);
		if (tripDetailFragment == null) {
			tripDetailFragment = new TripDetailFragment();
		}
		if (!tripDetailFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(tripDetailParent.getId(), tripDetailFragment, TRIP_DETAIL_TAG);
			ft.commit();
		}
		if (tripsFragmentViewFlipper.getDisplayedChild() != 2) {
			tripsFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
			tripsFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
			tripsFragmentViewFlipper.setDisplayedChild(2);
		}
		// The summary is set after the commit; the fragment may not have been created yet when
		// this call runs.
		tripDetailFragment.setTripSummary(tripSummary);
		updateTitle();
	}
	private void showProfileTripDetail(MyDriveTripSummary tripSummary) {
		TripDetailFragment tripDetailFragment = (TripDetailFragment)getSupportFragmentManager().findFragmentByTag(PROFILE_TRIP_DETAIL_TAG);
		if (tripDetailFragment == null) {
			tripDetailFragment = new TripDetailFragment();
		}
		if (!tripDetailFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(profileTripDetailParent.getId(), tripDetailFragment, PROFILE_TRIP_DETAIL_TAG);
			ft.commit();
		}
		if (profileFragmentViewFlipper.getDisplayedChild() != 3) {
			profileFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
			profileFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
			profileFragmentViewFlipper.setDisplayedChild(3);
		}
		tripDetailFragment.setTripSummary(tripSummary);
		updateTitle();
	}
	private void showScoreAdviceForType(ScoreAdviceType scoreAdviceType) {
		ScoreAdviceFragment scoreAdviceFragment = (ScoreAdviceFragment)getSupportFragmentManager().findFragmentById(profileScoreAdviceParent.getId());
		if (scoreAdviceFragment == null) {
			scoreAdviceFragment = new ScoreAdviceFragment();
		}
		// The advice type is set on both new and reused fragments, so selecting a different type
		// updates an advice screen that is already shown.
		scoreAdviceFragment.setDefaultScoreAdviceType(scoreAdviceType);
		if (!scoreAdviceFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(profileScoreAdviceParent.getId(), scoreAdviceFragment, ScoreAdviceFragment.FRAGMENT_TAG);
			ft.commit();
		}
		if (profileFragmentViewFlipper.getDisplayedChild() != 1) {
			profileFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
			profileFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
			profileFragmentViewFlipper.setDisplayedChild(1);
		}
		updateTitle();
	}

	
	private TripMapFragment getTripMapFragment() {
		// One map fragment, found by the tag "TripMapFragment", is shared by the trips and profile
		// tabs. At any time it belongs to at most one parent.
		TripMapFragment tripMapFragment = (TripMapFragment)getSupportFragmentManager().findFragmentByTag(TripMapFragment.FRAGMENT_TAG);
		if (tripMapFragment == null) {
			tripMapFragment = new TripMapFragment();
		}
		
		return tripMapFragment;
	}
	/**
	 * Removes the map fragment, if added, and executes the pending transactions
	 * so that the removal is done before the same fragment is added to another parent
	 */
	private void removeMapFragment() {
		TripMapFragment tripMapFragment = (TripMapFragment)getSupportFragmentManager().findFragmentByTag(TripMapFragment.FRAGMENT_TAG);
		if (tripMapFragment != null && tripMapFragment.isAdded()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(tripMapFragment);
			ft.commit();
			// The removal is executed at once so that the same tag can be looked up and added to
			// the other parent straight afterwards. Without this the add would race a
			// still-pending remove.
			fragmentManager.executePendingTransactions();
		}
		
	}

/**
 * See removeMapFragment - hides the map fragment and executes the pending transactions
 */
	private void hideMapFragment() {
		TripMapFragment tripMapFragment = (TripMapFragment)getSupportFragmentManager().findFragmentByTag(TripMapFragment.FRAGMENT_TAG);
		if (tripMapFragment != null && !tripMapFragment.isHidden()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.hide(tripMapFragment);
			ft.commit();
			fragmentManager.executePendingTransactions();
		}
	}
	/**
	 * Returns true if a TripMapFragment is attached to the view parent
	 */
	private boolean tripMapFragmentIsAttachedToViewWithId(int viewId) {
		boolean isAttached = false;
		Fragment frag = getSupportFragmentManager().findFragmentById(viewId);
		if (frag != null) {
			if (frag instanceof TripMapFragment) {
				isAttached = true;
			}
		}
		return isAttached;
	}
	private void showTripMap(MyDriveTripSummary tripSummary) {
		if (canShowMap()) {
			// A null summary keeps the one already stored, as used by moveMapOnTabChange and after
			// state restore.
			if (tripSummary != null) {
				tripTabMapSummary = tripSummary;
			}
			// If the map currently sits in the profile frame, it is removed first.
			// getTripMapFragment then returns a fresh instance for this frame. removeMapFragment
			// does nothing if the map is not added anywhere.
			if (!tripMapFragmentIsAttachedToViewWithId(tripMapParent.getId())) {
				// We can't have one map fragment in two frames
				removeMapFragment();
			} 
			TripMapFragment tripMapFragment = getTripMapFragment();
			if (!tripMapFragment.isAdded() || tripMapFragment.isHidden()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (!tripMapFragment.isAdded()) {
					ft.add(tripMapParent.getId(), tripMapFragment, TripMapFragment.FRAGMENT_TAG);
				}
				if (tripMapFragment.isHidden()) {
					ft.show(tripMapFragment);
				}
				ft.commit();
			} 
			if (tripsFragmentViewFlipper.getDisplayedChild() != 3) {
				tripsFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				tripsFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				tripsFragmentViewFlipper.setDisplayedChild(3);
			} 
			// The map always receives the trips-tab summary, which may be the one restored in
			// onCreate.
			tripMapFragment.setDriveSaveTripSummary(tripTabMapSummary);
			updateTitle();
		}
	}
	private void showProfileMap(MyDriveTripSummary tripSummary) {
		if (canShowMap()) {
			if (tripSummary != null) {
				profileTabMapSummary = tripSummary;
			}
			// This is the profile counterpart of showTripMap: the shared map moves into the
			// profile frame if it is elsewhere, and a null summary keeps the stored one.
			if (!tripMapFragmentIsAttachedToViewWithId(profileTripMapParent.getId())) {
				// We can't have one map fragment in two frames
				removeMapFragment();
			}
			TripMapFragment tripMapFragment = getTripMapFragment();
			if (!tripMapFragment.isAdded() || tripMapFragment.isHidden()) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (!tripMapFragment.isAdded()) {
					ft.add(this.profileTripMapParent.getId(), tripMapFragment, TripMapFragment.FRAGMENT_TAG);	
				}
				if (tripMapFragment.isHidden()) {
					ft.show(tripMapFragment);
				}
				ft.commit();
			} 
			
			if (this.profileFragmentViewFlipper.getDisplayedChild() != 4) {
				profileFragmentViewFlipper.setInAnimation(AnimationUtils.inFromRightAnimation());
				profileFragmentViewFlipper.setOutAnimation(AnimationUtils.outToLeftAnimation());
				profileFragmentViewFlipper.setDisplayedChild(4);
			}
			
			tripMapFragment.setDriveSaveTripSummary(profileTabMapSummary);
			updateTitle();
		}
	}
	@Override
	protected String getTag() {
		return TAG;
	}
	
	private void sendContactEmail() {
		hideSettingsMenu(true);
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		String to = getString(R.string.menuContactTo);
			
		// Build the data string for the email and attach that data
		String body = getString(R.string.menuContactBody, Build.VERSION.RELEASE, getApp().getAppVersionName());
		String uriText = "mailto:" + Uri.encode(to) + 
		    "?subject=" + Uri.encode("") + 
		    "&body=" + Uri.encode(body);
		Uri uri = Uri.parse(uriText);
		intent.setData(uri);
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// only email apps should handle this
		startActivity( Intent.createChooser(intent, getString(R.string.menuContactChoose)));
	}

	private void loadMenuUrl(int urlResource) {
		hideSettingsMenu(true);
		Uri uri = Uri.parse(getString(urlResource));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	private void createMenu(){
		findViewById(R.id.menuTerms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored unless the menu is open, so taps on the hidden menu do
				// nothing.
				if (menuIsDisplayed()) {
					hideSettingsMenu(true);
					Intent intent = WebViewActivity.createIntentForTermsAndConditions(HomeActivity.this);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.menuContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuIsDisplayed()) {
					sendContactEmail();
				}
			}
		});
		
		findViewById(R.id.menuMyDriveOnLine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shouldn't be able to click this if not displayed, but just in case...
				hideSettingsMenu(true);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.autolineOnlineUrl)));
				// ACTION_VIEW throws if no app can open the link. The exception is logged instead
				// of crashing.
				try {
					startActivity(i);	
				} catch (Exception e) {
					MyDriveLogger.Log("e", TAG,  "ON Menu click of mydrive online link", null, e);
				}
			}
		});
	}
	
	/**
	 * Closes the settings menu if it is displayed, otherwise steps back one level
	 * in the view flipper of the Journeys or Profile tab.
	 */
	@Override
	protected boolean backButtonHandled(KeyEvent event) {
		boolean handled = true;
		
		// First menu close, if displayed
		if (menuIsDisplayed()) {
			hideSettingsMenu(true);
		} else {
			int currentTab = tabHost.getCurrentTab();
			// The cases rely on the addTab order: 0 Drive, 1 Trips, 2 Profile, 3 Info.
			switch(currentTab){
			case 1:
				handled = backUpViewFlipper(tripsFragmentViewFlipper, true);
				break;
			case 2:
				handled = backUpViewFlipper(profileFragmentViewFlipper, true);
				break;
			default:
				// Drive and Info tabs are not handled
				handled = false;
				break;
			}
		}
		return handled;
	}
	/**
	 * @param viewFlipper
	 * <br>animate		Animate with default animations iff true
	 * <br>	
	 * @return handled	Handled iff we can go back a level.. 
	 */
	private boolean backUpViewFlipper(ViewFlipper viewFlipper, boolean animate) {
		boolean handled = false;
		Integer nextChild = null;
		
		// A flipper with at most one child has nowhere to go back to.
		if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
			// When leaving either map parent, hide the MapFragment
			int currentViewId = viewFlipper.getCurrentView().getId();
			// An Integer tag gives the explicit target child. Any view without one simply steps
			// back by one index, and from child 0 that is -1, which is rejected below.
			if (viewFlipper.getCurrentView().getTag() instanceof Integer) {
				nextChild = (Integer)viewFlipper.getCurrentView().getTag();
			} else {
				nextChild = viewFlipper.getDisplayedChild() - 1;
			}
			if (nextChild >= 0 && nextChild < viewFlipper.getChildCount()) {
				viewFlipper.setOutAnimation(animate? AnimationUtils.outToRightAnimation() : null);
				viewFlipper.setInAnimation(animate? AnimationUtils.inFromLeftAnimation() : null);
				viewFlipper.setDisplayedChild(nextChild);
				handled = true;
			} 
			if (currentViewId == tripMapParent.getId() || currentViewId == profileTripMapParent.getId()) {
				hideMapFragment();
			}
		}
		// Runs even when nothing was handled, so the title always matches whatever is now shown.
		updateTitle();
		
		return handled;
	}

	/* 
	 * Shows the next level (trip detail, score advice, profile trip list or map)
	 * for the item selected in the sending fragment
	 */
	@Override
	public void itemSelected(Object sender, Object selectedItem) { 
		if (sender instanceof TripListFragment) {
			if (selectedItem instanceof MyDriveTripSummary) {
				// Pass summary so that we know where it has come from
				// (in tripListParent or in profileTripListParent
				if (sender == getSupportFragmentManager().findFragmentById(tripListParent.getId())) {
					showTripDetail((MyDriveTripSummary)selectedItem);
				} else {
					showProfileTripDetail((MyDriveTripSummary) selectedItem);
				}
				
			}
		} else if (sender instanceof ProfileFragment) {
			if (selectedItem instanceof ScoreAdviceType) {
				showScoreAdviceForType((ScoreAdviceType)selectedItem);
			} else if (selectedItem instanceof String) {
				// This string is the only non-ScoreAdviceType item the profile fragment can send
				// that has an effect; any other string is ignored.
				if (((String)selectedItem).equals(Constants.tripsListStateKey)) {
					showTripListForProfileTab();
				}
			}
		} else if (sender instanceof TripDetailFragment) {
			if(selectedItem instanceof MyDriveTripSummary){
				MyDriveTripSummary myDriveTripSummary = (MyDriveTripSummary)selectedItem;
				// Selecting a trip with no map is silently ignored.
				if (myDriveTripSummary.isMapAvailable()) {
					// In the same way, only the detail fragment in tripDetailParent opens the
					// trips-tab map; every other detail fragment opens the profile map.
					if (sender == getSupportFragmentManager().findFragmentById(tripDetailParent.getId())) {
						showTripMap(myDriveTripSummary);
					} else {
						showProfileMap(myDriveTripSummary);
					}
				}
			}
		}
	}
	
	/**
	 * This method gives all requesting fragments access to the driveSaveTrip summary
	 * But will return null if the map is not currently attached to either map frame.
	 * 
	 * @param requester -the Fragment requesting the trip
	 * @return the trip summary for the frame the map is attached to, or null
	 */
	@Override
	public MyDriveTripSummary getDriveSaveTripSummary(Fragment requester) {
		// Returns null for non-map requesters and when the map is in neither frame, for example
		// while it is being moved between frames.
		MyDriveTripSummary result = null;
		if (requester instanceof TripMapFragment) {
			if (tripMapFragmentIsAttachedToViewWithId(tripMapParent.getId())) {
				result = tripTabMapSummary;
			} else if (tripMapFragmentIsAttachedToViewWithId(profileTripMapParent.getId())) {
				result = profileTabMapSummary;
			}
		}
		return (result);
	}
	private AllTripsProvider getAllTripsProvider() {
		// Created lazily and reused, so every list in this activity shares one provider per kind.
		if (allTripsProvider  == null) {
			allTripsProvider = new AllTripsProvider(getApp().getTelematicsCore().getTripManager());
		}
		return allTripsProvider;
	}
	private ProfileTripsProvider getProfileTripsProvider() {
		if (profileTripsProvider  == null) {
			profileTripsProvider = new ProfileTripsProvider(getApp().getTelematicsCore().getTripManager());
		}
		return profileTripsProvider;
	}
	@Override
	public Interfaces.TripListProvider getTripListProvider(Object requester) {
		if (requester instanceof TripListFragment) {
			TripListFragment tripListFragment = (TripListFragment) requester;
			// A list with any other id gets null, as does any requester that is neither a
			// TripListFragment nor a ProfileFragment.
			if (tripListFragment.getFragmentId() == Constants.allTripsFragmentId) {
				return getAllTripsProvider();
			} else if (tripListFragment.getFragmentId() == Constants.profileTripsFragmentId) {
				return getProfileTripsProvider();
			}
		} else if (requester instanceof ProfileFragment) {
			return getProfileTripsProvider();
		}
		return null;
	}
	@Override
	public ProfileTripsProvider getProfileTripsProvider(Object requester) {
		return getProfileTripsProvider();
	}
	
}
