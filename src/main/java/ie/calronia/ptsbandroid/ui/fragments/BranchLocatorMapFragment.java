/*
 * Shows bank branches and ATMs as map markers, with a search bar that filters them and a panel
 * that shows one branch's details. On a fresh start, onViewCreated checks Google Play services and
 * asks APIService for the branch list with request code 13. onBranchInfoListEvent stores the
 * converted entries in BranchRepository and queues an INITIAL map request. requestMapUpdate arms a
 * timeout and calls getMapAsync, and onMapReady carries out whatever mMapRequest holds and then
 * resets it to NONE. Marker taps, search picks and the locate-me button set mFocusedLocation and a
 * request, so camera work flows through one path. Fields marked @State are the ones kept in saved
 * instance state.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.legacy.widget.Space;

import ie.calronia.api.service.APIService;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mypopsy.widget.FloatingSearchView;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;
import com.swrve.sdk.SwrveSDKBase;

import icepick.State;

import ie.calronia.api.models.BranchInfo;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.BranchInfoListEvent;
import ie.calronia.ptsbandroid.adapters.ThreeLineListAdapter;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.BranchRepository;
import ie.calronia.ptsbandroid.helpers.IntentLauncher;
import ie.calronia.ptsbandroid.models.BranchEntry;
import ie.calronia.ptsbandroid.models.SearchResultItem;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.activities.BranchLocatorMapActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import support.appcompat.graphics.drawable.DrawerIconDrawable;
import support.core.view.MarginParamsHelper;

/**
 * The fragment itself is the listener for the map, the marker bubbles, the search view, the text
 * watcher and the menus. Every callback therefore reads and writes the same fields, such as
 * mMapRequest, selectedMarker and mInfoWindowOpen.
 */
public class BranchLocatorMapFragment
    extends PtsbBaseFragment
implements OnMapReadyCallback,
    ThreeLineListAdapter.OnMenuItemClickListener,
    FloatingSearchView.OnIconClickListener,
    FloatingSearchView.OnSearchListener,
    TextWatcher,
    FloatingSearchView.OnSearchFocusChangedListener,
    GoogleMap.InfoWindowAdapter,
    GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnMarkerClickListener,
    ActionMenuView.OnMenuItemClickListener,
    GoogleMap.OnCameraChangeListener,
    GoogleMap.OnInfoWindowCloseListener
{
  // Inner Types
  enum MapRequest
  {
    /**
     * No camera work is pending. Several entry points only start a new request when the value is
     * NONE, so a request already in flight is not overwritten.
     */
    NONE,
    /**
     * First build of the map: add every branch marker, then restore the camera once the map has
     * loaded.
     */
    INITIAL,
    /**
     * Drop a general-location pin at mFocusedLocation, replacing any earlier pin, and animate
     * there at zoom 12.
     */
    LOCATION_PIN,
    /**
     * Animate the camera to mFocusedLocation at zoom 12 without adding a marker.
     */
    LOCATION,
    /**
     * Jump to mFocusedLocation, then scroll by scrollOffsetX so the point sits right of centre.
     */
    CENTER_TO_RIGHT,
    /**
     * Jump to mFocusedLocation, then scroll by scrollOffsetY so the point sits in the map strip
     * above the details panel.
     */
    CENTER_TO_TOP,
  }

  enum TypeFilter
  {
    /**
     * Read by updateToggleButtons to decide which of the two toggle buttons shows as the active
     * one.
     */
    ATMS,
    BRANCHES,
  }

  enum SearchIconType
  {
    /**
     * Chooses the drawable that setSearchIcon puts in the search bar.
     */
    SEARCH,
    DRAWER,
    CUSTOM,
  }


  // Constants
  private static final String EXTRA_LOCATION_NAME = "BranchLocatorMapFragment.EXTRA_LOCATION_NAME";
  /**
   * Passed as the result code of the geocoder network-error dialog. onIntResultEvent reacts to the
   * same value, 46, by leaving the screen.
   */
  private static final int BAD_LOCATION_RESPONSE_CODE = 46;

  /**
   * The tag under which filterBranches shows its network-error dialog, looked up first so a second
   * copy is not stacked on top.
   */
  private static final String GOOGLE_PLAY_ERROR_DIALOG_TAG = "google_maps_dialog";

  // ATTRIBUTES
  @State
  boolean mFreezeSearchTextEvents = false;

  /**
   * True while the full details panel (mInfoContainerRoot) is shown, as opposed to the map's own
   * marker bubble. Change it through setInfoWindowOpen so the panel views follow.
   */
  @State
  boolean mInfoWindowOpen = false;

  /**
   * Set when the branch list is requested or the map starts its first build. It is cleared by
   * restoreCameraPosition, by the error handler or by an empty list. While set, the loading cover
   * stays up and locate-me is ignored.
   */
  @State
  boolean mRequestInProgress = false;

  /**
   * Mirrors the search view's focus; handleBackPressed checks it first, so back clears the search
   * before closing the panel.
   */
  @State
  boolean mSearchViewHasFocus = false;

  /**
   * Stays false until restoreCameraPosition has placed the camera, so the setup moves are not
   * stored as the user's position.
   */
  @State
  boolean mTrackCameraChange = false;

  /**
   * Irish geocoder results, in the same order as their rows in mDataset. onMenuItemClicked finds a
   * picked row's address by comparing its first three address lines.
   */
  @State
  ArrayList<Address> mapAddresses = new ArrayList<>();

  /**
   * The list the adapter shows. filterBranches clears and refills it in place and then notifies
   * the adapter.
   */
  @State
  ArrayList<SearchResultItem> mDataset = new ArrayList<>();

  /**
   * The camera action the next onMapReady performs. Several callers only queue a new one when this
   * is NONE.
   */
  @State
  MapRequest mMapRequest = MapRequest.NONE;

  @State
  TypeFilter mTypeFilter = TypeFilter.BRANCHES;

  /**
   * Title of the selected marker. After recreation, restoreCameraPosition searches markerBranchMap
   * for a marker with this title. It is cleared whenever the selection is dropped.
   */
  @State
  String mLastMarkerClickedName;

  /**
   * Entry shown in the details panel. intResult reads its phone, email and coordinates for the
   * action buttons.
   */
  @State
  BranchEntry mCurrentOpenBranchInfo;

  /**
   * Target point for the LOCATION, LOCATION_PIN and CENTER_* requests; extras may carry the pin
   * title under EXTRA_LOCATION_NAME.
   */
  @State
  Location mFocusedLocation;

  /**
   * Options of the search pin, kept so an INITIAL rebuild can add the same pin back to a fresh
   * map.
   */
  @State
  MarkerOptions mMapLocationMarkerOptions;

  /**
   * Last camera position seen while tracking; used by restoreCameraPosition when no marker title
   * is stored.
   */
  @State
  CameraPosition mLastCameraPosition;


  private ThreeLineListAdapter adapter;

  /**
   * Created with Locale.UK only on the Play services success path; filterBranches uses it for the
   * address search.
   */
  private Geocoder geocoder;

  private FloatingSearchView searchView;

  /**
   * The child map fragment, set in onActivityCreated. Until then requestMapUpdate does nothing and
   * the queued mMapRequest waits.
   */
  private SupportMapFragment mapFragment;

  /**
   * Pixel height of the map strip left above the details panel; feeds scrollOffsetY.
   */
  private int infoMapHeight = 0;

  /**
   * Resting end margin of the locate-me button. The 12 is replaced from a dimension resource in
   * onViewCreated.
   */
  private int mediumSmallMargin = 12;

  /**
   * End margin of the locate-me button while it is pushed aside for an open marker bubble.
   */
  private int locateMePushedMargin = 0;

  /**
   * Minus a quarter of the root view's width, set after the first layout. For example, a width of
   * 1080 px gives -270, so CENTER_TO_RIGHT leaves the point 270 px right of centre.
   */
  private int scrollOffsetX = 0;

  /**
   * Half the root view's height minus half of infoMapHeight. For example, 1920 and 600 give 960 -
   * 300 = 660. Scrolling the camera down 660 px puts the target at y = 300, the middle of the 600
   * px strip.
   */
  private int scrollOffsetY = 0;

  /**
   * Quiet period after the last keystroke before the search analytics event is sent.
   */
  private long searchDelayMillis = 2000;

  /**
   * Time of the last non-empty text change; trackSearchEvent compares against it.
   */
  private long lastSearchTime = 0;

  /**
   * The one timeout timer. Each user cancels and nulls the old one before starting another, so
   * only one timer is armed at a time.
   */
  CountDownTimer countDownTimer;

  /**
   * Bound to the looper of the thread that builds the fragment; runs searchRunnable after the
   * typing delay.
   */
  private Handler handler = new Handler();

  /**
   * Kept as a single instance so removeCallbacks can cancel exactly the pending post.
   */
  private Runnable searchRunnable = () -> trackSearchEvent();

  /**
   * Whether the locate-me button currently has the pushed margin.
   */
  boolean locateMePushed = false;

  /**
   * Filled only by the INITIAL pass in onMapReady. Bubble contents and the details panel look up
   * entries here, and marker searches by title iterate its keys.
   */
  HashMap<Marker, BranchEntry> markerBranchMap = new HashMap<>();

  /**
   * The search pin currently on the map, removed before a new one is added.
   */
  Marker locationMarker;

  /**
   * Inflated once and reused as the contents of every marker bubble.
   */
  private View infoWindowView;

  /**
   * Marker whose bubble is open or whose branch is in the panel; null when nothing is selected.
   */
  private Marker selectedMarker;

  // BINDINGS
  @BindView(R.id.root_container)
  RelativeLayout mRootContainer;

  @BindView(R.id.search_container)
  LinearLayout mSearchContainer;

  @BindView(R.id.search_container_content)
  ViewGroup mSearchContainerContent;

  @BindView(R.id.search_container_space)
  Space mSearchContainerSpace;

  @BindView(R.id.info_container_root)
  ViewGroup mInfoContainerRoot;

  @BindView(R.id.branch_info_container)
  ViewGroup mBranchInfoContainer;

  @BindView(R.id.info_container_scroll_view)
  ScrollView mInfoContainerScrollView;

  @BindView(R.id.ib_back)
  ImageButton mIbBack;

  @BindView(R.id.btn_locate_me)
  ImageButton mBtnLocateMe;

  @BindView(R.id.progress_bar)
  ProgressBar mProgressBar;

  /**
   * Covers the map while loading, so the marker build and camera moves are not visible.
   */
  @BindView(R.id.map_container_cover)
  View mMapContainerCover;

  @BindView(R.id.btn_toggle_branches)
  Button mBtnToggleBranches;

  @BindView(R.id.btn_toggle_atms)
  Button mBtnToggleAtms;

  @BindView(R.id.tv_name)
  TextView mTvName;

  @BindView(R.id.tv_address)
  TextView mTvAddress;

  @BindView(R.id.tv_type)
  TextView mTvType;

  @BindView(R.id.tv_sort_code)
  TextView mTvSortCode;

  @BindView(R.id.tv_telephone)
  TextView mTvTelephone;

  @BindView(R.id.tv_fax)
  TextView mTvFax;

  @BindView(R.id.tv_email)
  TextView mTvEmail;

  @BindView(R.id.tv_opening_hours)
  TextView mTvOpeningHours;

  /**
   * These three labels are chosen by the same rule in several places: a type containing "branch"
   * gives branch-and-ATM or branch-only by hasAtm; any other type gives ATM-only.
   */
  @BindString(R.string.field_atm_only)
  String mTypeAtmOnly;

  @BindString(R.string.field_branch_atm)
  String mTypeBranchAndAtm;

  @BindString(R.string.field_branch_only)
  String mTypeBranchOnly;

  // Field Strings
  @BindString(R.string.field_monday)
  String mFieldMonday;

  @BindString(R.string.field_tuesday)
  String mFieldTuesday;

  @BindString(R.string.field_wednesday)
  String mFieldWednesday;

  @BindString(R.string.field_thursday)
  String mFieldThursday;

  @BindString(R.string.field_friday)
  String mFieldFriday;

  @BindString(R.string.field_saturday)
  String mFieldSaturday;

  /**
   * Appended right after the distance number in search rows, for example "<type> - 3.5<unit>".
   */
  @BindString(R.string.distance_unit_km)
  String mDistanceUnit;

  @BindString(R.string.google_play_services_update)
  String mGooglePlayServicesUpdateMessage;

  /**
   * Text of the header row placed before the first geocoded address when no branch matched.
   */
  @BindString(R.string.no_matching_ptsb_branches)
  String mNoPtsbMatches;

  @BindString(R.string.no_results)
  String mNoResultsFound;

  @BindView(R.id.branch_type_toggle_container)
  LinearLayout mBranchTypeToggleContainer;

  public static BranchLocatorMapFragment newInstance()
  {
    BranchLocatorMapFragment f = new BranchLocatorMapFragment();
    return f;
  }

  // ========================================================================================================
  // Lifecycle Methods
  // ========================================================================================================

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The returned view is the fragment's layout; the map itself is added later as a child
    // fragment.
    View rootView = inflater.inflate(R.layout.fragment_branch_locator_map, container, false);

    // Inflated against the container only for its layout params, not attached, so the map can
    // render it as bubble contents.
    infoWindowView = inflater.inflate(R.layout.map_info_container, container, false);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    SwrveSDKBase.event(getString(R.string.swrve_event_branch_atm_locator));

    searchView = view.findViewById(R.id.floating_search_view);

    // Read here, before the layout listener below uses it to compute scrollOffsetY.
    infoMapHeight = getResources().getDimensionPixelSize(R.dimen.branch_locator_info_map_height);

    // Any status other than SUCCESS takes the error path below, and the map is never initialised.
    int googlePlayServiceResponse = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());

    if (googlePlayServiceResponse != ConnectionResult.SUCCESS) {
      // Google Play services unavailable: hide the controls and show the error dialog.
      if (searchView != null) {
          searchView.setVisibility(View.GONE);
      }

      // The filter toggles are hidden with the search bar, so nothing interactive is left over an
      // unusable map.
      mBranchTypeToggleContainer.setVisibility(View.GONE);

      // The cover hides the empty map while the Play services dialog is up; the spinner is hidden
      // because nothing is loading.
      mMapContainerCover.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);

      // Request code 0 is passed to getErrorDialog. Cancelling or closing the dialog both lead to
      // onBackPressed, so the user leaves the screen.
      Dialog alertDialog = GoogleApiAvailability.getInstance().getErrorDialog(getPtsbActivity(),
          googlePlayServiceResponse,
          0,
          (dialogInterface) -> onErrorDialogCancel(dialogInterface));

      alertDialog.setOnDismissListener((dialogInterface) -> onErrorDialogDismiss(dialogInterface));

      alertDialog.show();

      // No map will load, so any armed timeout is dropped before it can fire onMapLoadTimeout.
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
      }

    } else {
      // Do the normal setup and init the map.
      geocoder = new Geocoder(getContext(), Locale.UK);

      Logger.debug(this,"inital setup, start request");

      // The list is fetched only when nothing is in flight, no map request is queued and the
      // repository holds no list. A cached list or a restored request skips straight to the map. A
      // list that is non-null but empty also goes that way, and onMapReady then returns early.
      if (!mRequestInProgress && mMapRequest == MapRequest.NONE && BranchRepository.getInstance().getBranches() == null) {
        Logger.debug(this,"getting branch info list");
        // No info request in progress, no map request pending, and no branches populated
        // so we need to run an information request
        mRequestInProgress = true;
        // Request code 13 is what onBranchInfoListEvent and handleApiErrorResponse match, so
        // responses to other requests are ignored.
        APIService.requestBranchInfoList(13);
      }
      else {
        // Otherwise (re)start loading the map.
        mRequestInProgress = true;
        Logger.debug(this,"starting google maps");
        // On a fresh fragment mapFragment is still null, so requestMapUpdate returns without work.
        // onActivityCreated, which runs after this method, sees the queued INITIAL and starts the
        // map.
        mMapRequest = MapRequest.INITIAL;
        requestMapUpdate();
      }

      // The adapter is built on mDataset itself, so filterBranches only has to edit that list and
      // call notifyDataSetChanged.
      adapter = new ThreeLineListAdapter(mDataset, this);

      // The fragment registers as every listener the search view offers, routing icon, search,
      // text, focus and menu events to the methods below.
      if (searchView != null) {
        searchView.setAdapter(adapter);
        searchView.setOnIconClickListener(this);
        searchView.setOnSearchListener(this);
        searchView.addTextChangedListener(this);
        searchView.setOnSearchFocusChangedListener(this);
        searchView.setOnMenuItemClickListener(this);
      }

      setSearchIcon(SearchIconType.SEARCH);

      searchView.showIcon(true);

      // Ensure the toggle suits the initial default
      updateToggleButtons();

      // Clear text button only visible while the search has focus
      setClearMenuItemVisible(mSearchViewHasFocus);

      // Resource values replace the field defaults before the first placement of the locate-me
      // button.
      mediumSmallMargin = (int)getResources().getDimension(R.dimen.medium_small_margin);
      locateMePushedMargin = (int)getResources().getDimension(R.dimen.branch_locator_locate_me_pushed);
      // force is true so the margin is applied even though locateMePushed already equals the
      // argument; animate is false so it lands at once.
      animateLocateMeButton(locateMePushed, false, true);


      // Both views follow mRequestInProgress, which both setup branches above have just set.
      mProgressBar.setVisibility(mRequestInProgress ? View.VISIBLE : View.GONE);
      mMapContainerCover.setVisibility(mRequestInProgress ? View.VISIBLE : View.GONE);

      // Measured sizes are only known after layout, so the offsets are computed on the first
      // global layout. The listener then removes itself, so this runs once.
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          scrollOffsetX = -(view.getMeasuredWidth() / 4);
          scrollOffsetY = (view.getMeasuredHeight() / 2) - (infoMapHeight / 2);
        }
      });

      // The view may be absent from the layout, hence the null check before wiring the click.
      if (mIbBack != null) {
        mIbBack.setOnClickListener((view2) -> onBackButtonClicked(view2));
      }

      // Adjust the search text margins.
      View searchTextView = view.findViewById(R.id.fsv_search_text);

      // The search text's start margin comes from a dimension and its end margin is zeroed on its
      // existing layout params.
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)searchTextView.getLayoutParams();
      MarginParamsHelper.setMarginStart(layoutParams, getResources().getDimensionPixelSize(R.dimen.branch_locator_search_bar_text_left_margin));
      MarginParamsHelper.setMarginEnd(layoutParams, 0);

      // ensure everything is in the correct state.
      applyOrientationLayout(getResources().getConfiguration());
    }
  }


  /**
   * Cancelling the Play services dialog leaves the screen; getActivity is null once the fragment
   * is detached, so the call is guarded.
   */
  private void onErrorDialogCancel(DialogInterface dialogInterface) {
    if (getActivity() != null) {
        getActivity().onBackPressed();
    }
  }

  /**
   * Closing the dialog by any means also leaves the screen, with the same detached-fragment guard.
   */
  private void onErrorDialogDismiss(DialogInterface dialogInterface) {
    if (getActivity() != null) {
        getActivity().onBackPressed();
    }
  }

  /**
   * Looks up the clear item by id in the search view's menu; the menu must contain menu_clear.
   */
  private void setClearMenuItemVisible(boolean visible) {
    MenuItem menuItem = searchView.getMenu().findItem(R.id.menu_clear);
    menuItem.setVisible(visible);
  }

  /**
   * Slides the locate-me button between its two end margins. pushed picks the target, animate
   * picks a 300 ms slide or a jump, and force applies even when the state is unchanged. For
   * example, with 36 px and 150 px, at interpolated time 0.5 the margin is 36 + 114 * 0.5 = 93.
   */
  private void animateLocateMeButton(boolean pushed, boolean animate, boolean force) {

    // Without force, a call that does not change the state does nothing, so repeated marker taps
    // do not restart the slide.
    if (force || locateMePushed != pushed) {
      locateMePushed = pushed;

      int startMargin = pushed ? mediumSmallMargin : locateMePushedMargin;
      int endMargin   = pushed ? locateMePushedMargin : mediumSmallMargin;

      if (animate) {
        // The Animation only serves as a per-frame tick: each frame writes the interpolated margin
        // into the button's layout params. Both rightMargin and the end margin are written.
        Animation margineAnimatino = new Animation() {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnLocateMe.getLayoutParams();
            params.rightMargin = (int) (startMargin + (endMargin - startMargin) * interpolatedTime);
            params.setMarginEnd((int) (startMargin + (endMargin - startMargin) * interpolatedTime));
            mBtnLocateMe.setLayoutParams(params);
          }
        };

        margineAnimatino.setDuration(300); // in ms
        mBtnLocateMe.startAnimation(margineAnimatino);
      }
      else {
        // Without animation, the button jumps straight to the target margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnLocateMe.getLayoutParams();
        params.rightMargin = endMargin;
        params.setMarginEnd(endMargin);
        mBtnLocateMe.setLayoutParams(params);
      }
    }
  }

  /**
   * The active button is selected, shows white text and is disabled, so it cannot be tapped again.
   * The other button shows accent text and stays enabled.
   */
  private void updateToggleButtons() {
    if (mTypeFilter == TypeFilter.BRANCHES) {
      mBtnToggleBranches.setSelected(true);
      mBtnToggleAtms.setSelected(false);

      mBtnToggleBranches.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
      mBtnToggleAtms.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));

      mBtnToggleBranches.setEnabled(false);
      mBtnToggleAtms.setEnabled(true);
    }
    else if (mTypeFilter == TypeFilter.ATMS) {
      mBtnToggleBranches.setSelected(false);
      mBtnToggleAtms.setSelected(true);

      mBtnToggleBranches.setTextColor(ContextCompat.getColor(getContext(), R.color.accent));
      mBtnToggleAtms.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

      mBtnToggleBranches.setEnabled(true);
      mBtnToggleAtms.setEnabled(false);
    }
  }

  /**
   * Returns true when it consumed the back press and false to let the caller handle it. Search
   * focus is cleared first; an open details panel is closed second.
   */
  public boolean handleBackPressed() {
    if (mSearchViewHasFocus) {
      // Clear the search view's focus.
      searchView.clearFocus();

      return true;
    }
    else if (mInfoWindowOpen) {
      setInfoWindowOpen(false);

      // on phones re-show the info window over the pin
      if (getPtsbActivity() != null && !getPtsbActivity().isTablet()) {
        if (selectedMarker != null) {
          selectedMarker.showInfoWindow();
          // The LOCATION request is only queued when nothing else is pending, so an active request
          // is not replaced.
          if (mMapRequest == MapRequest.NONE) {
            mMapRequest = MapRequest.LOCATION;
            requestMapUpdate();
          }
        }
      }

      return true;
    }

    return false;
  }

  private void onBackButtonClicked(View view) {
    getActivity().onBackPressed();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // After recreation the child manager may already hold the map fragment, so it is reused
    // instead of adding a second one.
    FragmentManager fragmentManager = getChildFragmentManager();
    SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.branch_locator_map_fragment);
    if (mapFragment == null)
    {
      mapFragment = SupportMapFragment.newInstance();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.branch_locator_map_fragment, mapFragment);
      transaction.commit();
    }
    // The local variable shadows the field; this assignment is what makes the map fragment visible
    // to requestMapUpdate.
    this.mapFragment = mapFragment;

    // Resume any pending map request from the saved state.
    if (mMapRequest != MapRequest.NONE) {
      // This is where the INITIAL request queued in onViewCreated, or one restored from saved
      // state, actually reaches the map.
      requestMapUpdate();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    AnalyticsTracker.getInstance().trackScreen(getString(R.string.analytics_tools_branch_locator),
        getString(R.string.analytics_section_tools),
        getString(R.string.analytics_contenttype_tools),
        getString(R.string.analytics_categorylevel1_tools));


    // Runs on every resume, so the panel, the bubble and the search bar match the restored
    // mInfoWindowOpen.
    updateBranchDetailsVisibility();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancelling the timer keeps onMapLoadTimeout from firing after destruction, and removing the
    // runnable drops any pending search analytics event.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }

    handler.removeCallbacks(searchRunnable);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);

    // The layout is reapplied on rotation, which can also queue a CENTER_TO_TOP request.
    applyOrientationLayout(configuration);
  }


  // ========================================================================================================
  // Triggered Callbacks
  // ========================================================================================================
  @OnClick(R.id.btn_toggle_branches)
  public void onButtonToggleBranchesClicked() {
    // Only acts when ATMs is active; the branches button is disabled in that case anyway.
    if (mTypeFilter == TypeFilter.ATMS) {
      mTypeFilter = TypeFilter.BRANCHES;

      updateToggleButtons();
    }
  }


  @OnClick(R.id.btn_toggle_atms)
  public void onButtonToggleAtmsClicked() {
    // Only acts when branches is active, mirroring the handler above.
    if (mTypeFilter == TypeFilter.BRANCHES) {
      mTypeFilter = TypeFilter.ATMS;

      updateToggleButtons();
    }
  }

  @OnClick(R.id.btn_locate_me)
  public void onLocateMeButtonClicked() {
    // Focus is cleared first, so the search dropdown closes even when the request below is
    // skipped.
    searchView.clearFocus();

    // Ignored while loading or while another camera request is pending.
    if (!mRequestInProgress && mMapRequest == MapRequest.NONE) {
      // The host activity must be BranchLocatorMapActivity; it supplies the last known location
      // and the bad-location alert.
      Location lastLocation = ((BranchLocatorMapActivity) getActivity()).getLastLocation();

      if (lastLocation == null) {
        ((BranchLocatorMapActivity) getActivity()).showBadLocationAlert();
        return;
      }

      // The repository is re-sorted by distance from that location, so the search list shows the
      // nearest entries first.
      updateBranchInfoSort();

      // A copy is taken, so later changes to the activity's location object do not move the
      // target.
      mFocusedLocation = new Location(lastLocation);
      mMapRequest = MapRequest.LOCATION;
      requestMapUpdate();
    }
  }


  /**
   * Runs once for each getMapAsync call and performs the single queued mMapRequest. Every handled
   * branch resets it to NONE. The early return below leaves it and the listeners untouched.
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {

    Logger.debug(this, "onMapReady: " + googleMap);

    // Cancel the fragment's timeout, as the map SDK has loaded.
    if (countDownTimer != null) {
      // The map answered, so the 5 s timeout armed by requestMapUpdate must not fire.
      countDownTimer.cancel();
      countDownTimer = null;
    }

    // Bail if the branch list is NULL or empty.
    if (BranchRepository.getInstance().getBranches() == null || BranchRepository.getInstance().getBranches().isEmpty()) {
        // Nothing is placed on the map until a list exists; mMapRequest stays as it is.
        return;
    }

    // Enabling the location layer without that permission throws a SecurityException.
    if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
      // The blue location dot is enabled only with fine-location permission.
      googleMap.setMyLocationEnabled(true);

      // Ensure we use our own button used as the Locate-Me button.
      googleMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    // Listeners are set on each call; setting them again replaces the previous ones.
    googleMap.setInfoWindowAdapter(this);
    googleMap.setOnInfoWindowClickListener(this);
    googleMap.setOnMarkerClickListener(this);
    googleMap.setOnInfoWindowCloseListener(this);
    googleMap.setOnCameraChangeListener(this);

     // Update the google map with all the branches if this is the first request.
    if (mMapRequest == MapRequest.INITIAL) {
      // Gestures stay off while markers are added and the camera is restored; showMapControls
      // turns them back on.
      googleMap.getUiSettings().setAllGesturesEnabled(false);

      for (BranchEntry branch : BranchRepository.getInstance().getBranches()) {
        // Build the marker
        if (branch.getLatitude() != null && branch.getLongitude() != null && branch.getName() != null) {
          try {
            String typeDisplay;

            // identify branches as those with "branch" in the type field
            if (branch.getType().toLowerCase().contains("branch")) {
              // For example, a type "Branch" with an ATM gets the branch-and-ATM label, while
              // "ATM" gets the ATM-only label.
              typeDisplay = branch.hasAtm() ? mTypeBranchAndAtm : mTypeBranchOnly;
            }
            else {
              typeDisplay = mTypeAtmOnly;
            }

            // The marker title is the branch name. restoreCameraPosition and onMenuItemClicked
            // later find markers by comparing titles to names.
            Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(branch.getLatitude()), Double.parseDouble(branch.getLongitude())))
                .title(branch.getName())
                .snippet(typeDisplay)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_ptsb)));

          markerBranchMap.put(marker, branch);
          } // end: try
          catch(NumberFormatException ex) {
            Logger.error(this, ex.toString());
            Logger.error(this, "Could not add marker for branch");
          }
        }
        else {
          Logger.error(this, "Could not add marker for branch");
        }
      } // end: branch adding loop

      // Read before any camera move and used only in the log below.
      float initialZoom = googleMap.getCameraPosition().zoom;

      // Default to Ireland's overview if there was no marker or camera position kept from before.
      if (mLastMarkerClickedName == null && mLastCameraPosition == null) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(53.2734, -7.778320310000026), 7.0f));
      }

      // Restoring waits for the map-loaded callback, because a bounds-based camera update needs
      // the map to have a size.
      googleMap.setOnMapLoadedCallback(() -> restoreCameraPosition(googleMap));

      Logger.info(this, "initialZoom = " + initialZoom);

      // A search pin from before recreation is put back from its saved options.
      if (mMapLocationMarkerOptions != null) {
        locationMarker = googleMap.addMarker(mMapLocationMarkerOptions);
      }

      mMapRequest = MapRequest.NONE;
    }
    else if (mMapRequest == MapRequest.LOCATION_PIN) {
      if (mFocusedLocation != null) {
        // Only one search pin is kept: the old marker and its saved options are dropped before the
        // new one is built.
        if (locationMarker != null) {
          locationMarker.remove();
          locationMarker = null;
          mMapLocationMarkerOptions = null;
        }

        // Used when the location has no extras. onMenuItemClicked stores the address's first line
        // under EXTRA_LOCATION_NAME.
        String markerName = "Search point";

        if (mFocusedLocation.getExtras() != null) {
            markerName = mFocusedLocation.getExtras().getString(EXTRA_LOCATION_NAME);
        }

        mMapLocationMarkerOptions = new MarkerOptions()
            .position(new LatLng(mFocusedLocation.getLatitude(), mFocusedLocation.getLongitude()))
            .title(markerName)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_general));

        locationMarker = googleMap.addMarker(mMapLocationMarkerOptions);

        // Animated, unlike the CENTER_* cases, because no extra scroll has to follow.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFocusedLocation.getLatitude(), mFocusedLocation.getLongitude()), 12));
      }

      mMapRequest = MapRequest.NONE;
    }
    else if (mMapRequest == MapRequest.LOCATION) {
      if (mFocusedLocation != null) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFocusedLocation.getLatitude(), mFocusedLocation.getLongitude()), 12));
      }

      mMapRequest = MapRequest.NONE;
    }
    else if (mMapRequest == MapRequest.CENTER_TO_RIGHT) {
      if (mFocusedLocation != null) {
        // moveCamera applies immediately, so the scroll that follows starts from the new position.
        // A negative x moves the camera left, putting the point a quarter-width right of centre.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFocusedLocation.getLatitude(), mFocusedLocation.getLongitude()), 12));
        googleMap.moveCamera(CameraUpdateFactory.scrollBy(scrollOffsetX, 0));
      }

      mMapRequest = MapRequest.NONE;
    }
    else if (mMapRequest == MapRequest.CENTER_TO_TOP) {
        if (mFocusedLocation != null) {
          // Same immediate jump; the downward scroll by scrollOffsetY lifts the point into the
          // strip above the details panel.
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFocusedLocation.getLatitude(), mFocusedLocation.getLongitude()), 12));
            googleMap.moveCamera(CameraUpdateFactory.scrollBy(0, scrollOffsetY));
        }

        mMapRequest = MapRequest.NONE;
    }
  }

  // Restore the map camera based on last state stored within the class once the map has loaded.
  private void restoreCameraPosition(final GoogleMap googleMap) {
    // Priority order: the last selected marker, then the last tracked camera position, then fixed
    // bounds with 30 px padding.
    if (mLastMarkerClickedName != null) {
      // User had opened a particular branch info previously, so use it.
      Iterator<Marker> iterator = markerBranchMap.keySet().iterator();
      while(iterator.hasNext()) {
        Marker marker = iterator.next();

        // Every marker whose title matches gets its bubble opened and the camera moved, so if
        // titles repeat, the last match decides the view.
        if (marker.getTitle().equals(mLastMarkerClickedName)) {
          // Open the marker for the user.
          marker.showInfoWindow();

          // Move to the marker's position
          googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
              new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), 12));

          // Move the map to compensate for the layout presentation.
          if ((getPtsbActivity() != null) && mInfoWindowOpen && getPtsbActivity().isTablet()) {
            googleMap.moveCamera(CameraUpdateFactory.scrollBy(0, scrollOffsetY));
          }
        }
      }
    }
    else if (mLastCameraPosition != null) {
      // User had moved the map previously, so use it.
      googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mLastCameraPosition));
    }
    else {
      googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(51.4, -10.6), new LatLng(55.6, -4.8)), 30));
    }

    // Commit to tracking after restoring the camera to the restored coordinates.
    mTrackCameraChange = true;
    // The map is built and placed, so locate-me and later requests are no longer held back.
    mRequestInProgress = false;

    // Delay a little before we show the controls/cover again.
    mMapContainerCover.postDelayed(() -> showMapControls(googleMap), 200);
  }

  /**
   * Runs 200 ms after being posted, so the view fields are null-checked in case they were cleared
   * by then.
   */
  private void showMapControls(GoogleMap googleMap) {
    if (mProgressBar != null) {
      mProgressBar.setVisibility(View.GONE);
    }

    if (mMapContainerCover != null) {
      mMapContainerCover.setVisibility(View.GONE);
    }

    if (searchView != null) {
      // The search bar stays hidden while the details panel is open.
      searchView.setVisibility(mInfoWindowOpen ? View.GONE : View.VISIBLE);
    }

    // Undoes the gesture lock set in the INITIAL pass.
    googleMap.getUiSettings().setAllGesturesEnabled(true);
  }


  /**
   * With no panel open, it records the selection, pushes locate-me aside and queues a zoom to the
   * marker, then returns false so the map also opens the bubble. With the panel open it returns
   * true, and the tap is ignored.
   */
  @Override
  public boolean onMarkerClick(Marker marker) {
    if (!mInfoWindowOpen) {
      selectedMarker = marker;
      mLastMarkerClickedName = marker.getTitle();

      // Makes room for the bubble; onInfoWindowClose slides the button back.
      animateLocateMeButton(true, true, false);

      // The provider string is only a label; only the coordinates are read later.
      mFocusedLocation = new Location("null_service");
      mFocusedLocation.setLatitude(marker.getPosition().latitude);
      mFocusedLocation.setLongitude(marker.getPosition().longitude);

      mMapRequest = MapRequest.LOCATION;
      requestMapUpdate();
    }

    return mInfoWindowOpen;  // true consumes the click while the info panel is open.
  }

  // Keep the camera position so it can be restored when the map is shown again.
  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    // Ignored until restoreCameraPosition enables tracking, so setup moves are not saved.
    if (mTrackCameraChange) {
      mLastCameraPosition = cameraPosition;
    }
  }

  /**
   * Fired by the timer when the map does not become ready in time. With a context, it shows the
   * update message and leaves the screen. Without one, it re-arms a 2 s timer and checks again.
   */
  private void onMapLoadTimeout() {
    if (getContext() != null) {
      Toast.makeText(getContext(), mGooglePlayServicesUpdateMessage, Toast.LENGTH_LONG).show();

      // destroy the fragment out and return to whatever came before again.
      mMapRequest = MapRequest.INITIAL;
      mRequestInProgress = false;
      getActivity().onBackPressed();
    }
    else {
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
      }

      // Try again
      countDownTimer = new CountDownTimer(2000, 1000) {

          public void onTick(long millisUntilFinished) {
          }

          public void onFinish() {
              onMapLoadTimeout();
          }
      };
      countDownTimer.start();
    }
  }



  /**
   * Fills the shared bubble view with the marker's branch name and type label. It returns null for
   * markers without an entry, such as the search pin, which makes the map draw its default
   * contents.
   */
  @Override
  public View getInfoContents(Marker marker) {

    // Opening a bubble closes the search dropdown.
    searchView.clearFocus();

    if (infoWindowView != null) {
      TextView tvTitle = (TextView) infoWindowView.findViewById(R.id.map_info_window_menu_item_title);
      TextView tvType = (TextView) infoWindowView.findViewById(R.id.map_info_window_menu_item_subtitle1);

      if (tvTitle != null && tvType != null) {
        BranchEntry branch = markerBranchMap.get(marker);

        if (branch != null) {
          tvTitle.setText(branch.getName());

          String typeDisplay;

          // identify branches as those with "branch" in the type field
          if (branch.getType().toLowerCase().contains("branch")) {
            typeDisplay = branch.hasAtm() ? mTypeBranchAndAtm : mTypeBranchOnly;
          }
          else {
            typeDisplay = mTypeAtmOnly;
          }

          tvType.setText(typeDisplay);

          return infoWindowView;
        }
      }
    }

    return null;

  }

  // Return null to tell the map SDK to use the default window.
  @Override

  public View getInfoWindow(Marker marker) { return null; }

  @Override
  protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent apiErrorResponseReceivedEvent) {

    Logger.debug(this, "handleApiErrorResponse");

    // Only the branch-list request (code 13) that is still in progress is handled here; any other
    // error goes to the base class.
    if (mRequestInProgress && apiErrorResponseReceivedEvent.getRequestCode() == 13) {
      Logger.debug(this, "handleApiErrorResponse request accepted");

      mRequestInProgress = false;
      // The spinner is hidden and a network error dialog with code 159 is shown.
      mProgressBar.setVisibility(View.GONE);

        AlertErrorDialog
            .newInstance(AlertErrorDialog.AlertType.ALERT, getString(R.string.network_connection_error_title),
                getString(R.string.network_connection_error_message), 159, false)
            .show(getPtsbActivity().getSupportFragmentManager(), "error_dialog");
    }
    else {
        super.handleApiErrorResponse(apiErrorResponseReceivedEvent);
    }
  }

  /**
   * An event-bus subscriber. It acts only while a request is in progress and only on code 13, so
   * stray or late events are ignored.
   */
  @Subscribe
  public void onBranchInfoListEvent(BranchInfoListEvent branchInfoListEvent) {
    Logger.debug(this, "onBranchInfoListEvent");

    if (mRequestInProgress && branchInfoListEvent.getRequestCode() == 13) {

      Logger.debug(this, "onBranchInfoListEvent, request accepted");

      // Post process the branch info list
      if (!branchInfoListEvent.getBranchInfoList().branchInfoList.isEmpty()) {
        // Store the converted entries in the branch repository.
        ArrayList<BranchEntry> branchEntries = new ArrayList<>();
        // Each API record is converted to a BranchEntry before it is stored.
        for (BranchInfo item : branchInfoListEvent.getBranchInfoList().branchInfoList) {
          branchEntries.add(BranchEntry.fromBranchInfo(item));
        }
        // Stored before sorting, because updateBranchInfoSort reads and writes the repository
        // list.
        BranchRepository.getInstance().setBranches(branchEntries);

        updateBranchInfoSort();

        Logger.debug(this, "onBranchInfoListEvent, starting google maps");
        // Queues the first map build; on a fresh fragment this waits for onActivityCreated to set
        // mapFragment.
        mMapRequest = MapRequest.INITIAL;
        requestMapUpdate();
      }
      else {
        // An empty list starts no map, so the loading cover and spinner are simply cleared.
        Logger.debug(this, "onBranchInfoListEvent, no branches!");
        mRequestInProgress = false;
        mProgressBar.setVisibility(View.GONE);
        mMapContainerCover.setVisibility(View.GONE);
      }
    }

  }

  /**
   * Sorts the repository list in place: by name first, then by distance when a location is known.
   * Collections.sort is stable, so entries with equal distances keep their name order.
   */
  public void updateBranchInfoSort() {
    ArrayList<BranchEntry> branchEntries = BranchRepository.getInstance().getBranches();

    if (branchEntries != null && !branchEntries.isEmpty()) {
      // Sort branch entries the default way first.
      Collections.sort(branchEntries, new BranchEntry.NameComparator());

      // The host must be BranchLocatorMapActivity for the last known location.
      Location lastLocation = ((BranchLocatorMapActivity)getActivity()).getLastLocation();

      if (lastLocation != null) {
        // Update the branch distances and re-sort with the new distances.
        for (BranchEntry item : BranchRepository.getInstance().getBranches()) {
          float distance = 0.0f;
          if (item.getLatitude() != null && item.getLongitude() != null) {
            Location poiLocation = new Location("null_provider");

            try {
              poiLocation.setLatitude(Double.parseDouble(item.getLatitude()));
              poiLocation.setLongitude(Double.parseDouble(item.getLongitude()));

              // A zero distance is left at 0.0, the same value used for missing or unparseable
              // coordinates.
              if (lastLocation.distanceTo(poiLocation) != 0) {
                // Metres are converted to kilometres; for example, 12,345 m gives 12.345, shown as
                // 12.3 by addBranchToDataset.
                distance = lastLocation.distanceTo(poiLocation) / 1000;
              }
            }
            catch (NumberFormatException ex) {
              // Bad coordinates give 0, which addBranchToDataset treats as having no distance to
              // show.
              distance = 0.0f;
            }
          }

          item.setDistance(distance);
        }

        // Sort by distance.
        Collections.sort(branchEntries, new BranchEntry.DistanceComparator());
      }
      else {
        // Set distance at zero for each item.
        for (BranchEntry item : BranchRepository.getInstance().getBranches()) {
          // Without a location every distance is 0, so search rows show the type alone.
          item.setDistance(0.0f);
        }
      }

      // The same list object is written back, now in its sorted order.
      BranchRepository.getInstance().setBranches(branchEntries);
    }
  }


  /**
   * i indexes mDataset. Rows with a null title are the no-match and no-results messages, and
   * tapping one does nothing.
   */
  @Override
  public void onMenuItemClicked(int i) {
    SearchResultItem resultItem = mDataset.get(i);

    if (resultItem != null && resultItem.getTitle() == null) {
        return;
    }

    // A pick is ignored while another camera request is pending.
    if (resultItem != null && mMapRequest == MapRequest.NONE) {
      Logger.debug(this, "onMenuItemClicked (" + i + "), " + resultItem.getTitle());

      // While set, afterTextChanged skips filtering and analytics; every exit below that applies a
      // selection resets it.
      mFreezeSearchTextEvents = true;

      // identify the branch entry from the first 2 fields
      BranchEntry branchEntry = BranchRepository.getInstance().findBranch(resultItem.getTitle(), resultItem.getSubtitle1());

      // A match in the repository by title and first subtitle means the row is a branch, so its
      // stored coordinates are used instead of the geocoder.
      if (branchEntry != null) {
        // Focus on the map; no geocoder search needed for a ptsb branch.
        Location focusedLocation = new Location("null_service");
        // parseDouble throws NullPointerException on a null coordinate, so both exceptions abandon
        // the pick and reset the freeze.
        try {
          focusedLocation.setLatitude(Double.parseDouble(branchEntry.getLatitude()));
          focusedLocation.setLongitude(Double.parseDouble(branchEntry.getLongitude()));
        }
        catch (NullPointerException | NumberFormatException ex) {
          Logger.error(this, ex.toString());
          mFreezeSearchTextEvents = false;
          return;
        }
        mFocusedLocation = focusedLocation;

        mMapRequest = MapRequest.LOCATION;
        requestMapUpdate();

        searchView.clearFocus();

        // The old selection is dropped before the matching marker is opened below.
        if (selectedMarker != null) {
          selectedMarker.hideInfoWindow();
          selectedMarker = null;
          mLastMarkerClickedName = null;
        }

        // Markers are matched to the branch by title equal to its name; the last match becomes the
        // selection.
        Iterator<Marker> iterator = markerBranchMap.keySet().iterator();
        while(iterator.hasNext()) {
          Marker marker = iterator.next();

          if (marker.getTitle() != null && marker.getTitle().equals(branchEntry.getName())) {
            marker.showInfoWindow();
            selectedMarker = marker;
            mLastMarkerClickedName = selectedMarker.getTitle();
          }
        }

        mFreezeSearchTextEvents = false;
      }
      else {
        // search for the matching address and set it accordingly.
        for (Address address : mapAddresses) {
          // The row came from a geocoder address; it is matched on the same three lines
          // filterBranches put into the row. The comparison is null-safe because an address can
          // lack some lines.
          if (equalsNullSafe(resultItem.getTitle(), address.getAddressLine(0)) &&
              equalsNullSafe(resultItem.getSubtitle1(), address.getAddressLine(1)) &&
              equalsNullSafe(resultItem.getSubtitle2(), address.getAddressLine(2))) {
            mFocusedLocation = new Location("null_service");
            mFocusedLocation.setLatitude(address.getLatitude());
            mFocusedLocation.setLongitude(address.getLongitude());

            Bundle bundle = new Bundle();
            // The address's first line becomes the pin title in the LOCATION_PIN branch of
            // onMapReady.
            bundle.putString(EXTRA_LOCATION_NAME, address.getAddressLine(0));

            mFocusedLocation.setExtras(bundle);

            mMapRequest = MapRequest.LOCATION_PIN;
            requestMapUpdate();

            searchView.clearFocus();

            if (selectedMarker != null) {
              selectedMarker.hideInfoWindow();
              selectedMarker = null;
              mLastMarkerClickedName = null;
            }

            mFreezeSearchTextEvents = false;
            // Only the first matching address is used.
            break;
          }
        }
      }
    }
    else {
      Logger.debug(this, "onMenuItemClicked (" + i + "), NULL");
    }
  }

  /**
   * Treats two nulls as equal and one null as unequal; for example, (null, null) is true and
   * (null, "x") is false.
   */
  private boolean equalsNullSafe(String s1, String s2) {
      if (s1 == null && s2 == null) {
        return true;
      }
      else if (s1 == null || s2 == null) {
          return false;
      }

      return s1.equals(s2);
  }

  /**
   * Needs mCurrentOpenBranchInfo to be non-null; onInfoWindowClick sets it before opening the
   * panel.
   */
  private void updateBranchDetails() {
    // fill the branch details container views.
    mTvName.setText(mCurrentOpenBranchInfo.getName());

    String address = mCurrentOpenBranchInfo.getAddress();
    if (address != null) {
      mTvAddress.setText(address);
    }
    else {
      // The type decides whether branch-only fields are shown: the container is hidden for
      // ATM-only entries.
      mTvAddress.setText("No address given");
    }

    // identify branches as those with "branch" in the type field
    if (mCurrentOpenBranchInfo.getType().toLowerCase().contains("branch")) {
      mTvType.setText(mCurrentOpenBranchInfo.hasAtm() ?  mTypeBranchAndAtm : mTypeBranchOnly);
      mBranchInfoContainer.setVisibility(View.VISIBLE);
    }
    else {
      mTvType.setText(mTypeAtmOnly);
      mBranchInfoContainer.setVisibility(View.GONE);
    }

    mTvSortCode.setText(mCurrentOpenBranchInfo.getSortCode());
    mTvTelephone.setText(mCurrentOpenBranchInfo.getTelephone());
    mTvFax.setText(mCurrentOpenBranchInfo.getFax());
    mTvEmail.setText(mCurrentOpenBranchInfo.getEmail());

    // Six lines of day label and hours, a blank line, then the hours note; for example, "<Monday>
    // 09:00-17:00".
    String formatter = "%s %s\n" +
        "%s %s\n" +
        "%s %s\n" +
        "%s %s\n" +
        "%s %s\n" +
        "%s %s\n\n" +
        "%s";

    mTvOpeningHours.setText(String.format(formatter,
        mFieldMonday, mCurrentOpenBranchInfo.getMondayHours(),
        mFieldTuesday, mCurrentOpenBranchInfo.getTuesdayHours(),
        mFieldWednesday, mCurrentOpenBranchInfo.getWednesdayHours(),
        mFieldThursday, mCurrentOpenBranchInfo.getThursdayHours(),
        mFieldFriday, mCurrentOpenBranchInfo.getFridayHours(),
        mFieldSaturday, mCurrentOpenBranchInfo.getSaturdayHours(),
        mCurrentOpenBranchInfo.getHoursNote()));
  }

  /**
   * Does nothing when the state is unchanged, so the panel is only refilled and scrolled on a real
   * change.
   */
  private void setInfoWindowOpen(boolean open) {
    if (open != mInfoWindowOpen) {
        mInfoWindowOpen = open;

        updateBranchDetailsVisibility();
    }
  }

  /**
   * Also runs from onResume. When open, it refills the panel, hides the bubble and scrolls to the
   * top; when closed, it reopens the bubble of the selected marker.
   */
  private void updateBranchDetailsVisibility() {
    if (mInfoWindowOpen) {
      updateBranchDetails();

      // Hide the marker's info window so it does not overlap the details panel.
      if (selectedMarker != null) {
        selectedMarker.hideInfoWindow();
      }

      // scroll the info panel to the top any time it is opened.
      mInfoContainerScrollView.scrollTo(0, 0);
    } else {
        if (selectedMarker != null) {
            selectedMarker.showInfoWindow();
        }
    }

    mInfoContainerRoot.setVisibility(mInfoWindowOpen ? View.VISIBLE : View.GONE);

    // Search Bar + menu items
    if (!mRequestInProgress) {
      searchView.setVisibility(mInfoWindowOpen ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Tapping a bubble opens the details panel for that marker's branch. An already open panel is
   * closed first, then reopened with the new branch if no request is pending.
   */
  @Override
  public void onInfoWindowClick(Marker marker) {
    if (mInfoWindowOpen) {
        // close the info window.
        setInfoWindowOpen(false);
    }
    if (mMapRequest == MapRequest.NONE) {
      BranchEntry branchEntry = markerBranchMap.get(marker);

      if (branchEntry != null) {
        mCurrentOpenBranchInfo = branchEntry;

        // Open the branch's information panel.
        setInfoWindowOpen(true);

        SwrveSDKBase.event(getString(R.string.swrve_event_branch_atm_locator_view_branch));

        // set the focused location to this marker for map maintenance.
        mFocusedLocation = new Location("null_service");
        // Coordinates are parsed so the following CENTER_TO_TOP request has a target.
        mFocusedLocation.setLatitude(Double.parseDouble(branchEntry.getLatitude()));
        mFocusedLocation.setLongitude(Double.parseDouble(branchEntry.getLongitude()));


        if ((getPtsbActivity() != null) && !getPtsbActivity().isTablet()) {
          if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
          }
        }

        // Re-centre the map above the info panel
        mMapRequest = MapRequest.CENTER_TO_TOP;
        requestMapUpdate();
      }
    }
  }

  @OnClick(R.id.btn_get_directions)
  public void onGetDirectionsButtonClicked() {
    // Each action button passes a code that matches one of the cases in intResult.
    BranchLocatorMapActivity.createActionAlert(getPtsbActivity(), 93);

    SwrveSDKBase.event(getString(R.string.swrve_event_branch_atm_locator_view_branch_get_directions));
  }

  @OnClick(R.id.btn_call_branch)
  public void onCallBranchButtonClicked() {
    BranchLocatorMapActivity.createActionAlert(getPtsbActivity(), 91);
  }

  @OnClick(R.id.btn_email_branch)
  public void onEmailBranchButtonClicked() {
    BranchLocatorMapActivity.createActionAlert(getPtsbActivity(), 92);
  }

  @Subscribe
  public void onIntResultEvent(IntResultEvent intResultEvent) {
    // Result 46 equals BAD_LOCATION_RESPONSE_CODE, the code of the geocoder network-error dialog.
    switch(intResultEvent.getResult()) {

      case 46:
        // destroy the fragment out and return to whatever came before again.
        mMapRequest = MapRequest.INITIAL;
        mRequestInProgress = false;
        getActivity().onBackPressed();

        break;
    }
  }

  /**
   * Acts on mCurrentOpenBranchInfo, the branch in the details panel.
   */
  public void intResult(int alertResponseCode) {
    switch(alertResponseCode) {
      //   91 = Call Branch
      //   92 = Email Branch
      //   93 = Get Directions

      case 91:        // Phone
        if (mCurrentOpenBranchInfo.getTelephone() != null && !mCurrentOpenBranchInfo.getTelephone().isEmpty()) {
          // Only the first of several comma-separated numbers is dialled; for example, "A,B" dials
          // "A".
          String[] split = mCurrentOpenBranchInfo.getTelephone().split("[,]");
          if (split.length > 0) {
            getPtsbActivity().callSupport(split[0]);
          }
        }
        break;

      case 92:        // Email
        if (mCurrentOpenBranchInfo.getEmail() != null && !mCurrentOpenBranchInfo.getEmail().isEmpty()) {
          // A mailto URI with ACTION_VIEW hands the address to whatever app handles it.
          Intent sendEmail = new Intent(Intent.ACTION_VIEW);
          sendEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          sendEmail.setData(Uri.parse("mailto:" + mCurrentOpenBranchInfo.getEmail()));

          // With no app able to take the intent, the error is only printed.
          try {
            startActivity(sendEmail);
          }
          catch (android.content.ActivityNotFoundException ex) {
              ex.printStackTrace();
          }
        }
        break;

      case 93:
        // For navigation: "google.navigation:q=latitude,longitude"
        String geoCoords = mCurrentOpenBranchInfo.getLatitude() + "," + mCurrentOpenBranchInfo.getLongitude();
        Uri intentUri = Uri.parse("google.navigation:q=" + geoCoords);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, intentUri);

        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is limited to one package. If that package is missing, startActivity throws
        // ActivityNotFoundException, which is caught below.
        mapIntent.setPackage("com.google.android.apps.maps");

        try {
          startActivity(mapIntent);
        }
        catch (ActivityNotFoundException ex) {
          ex.printStackTrace();
        }
        break;
    }
  }

    @Override
    public void onSearchAction(CharSequence searchTerm) {
        // Only logs; the filtering runs from afterTextChanged as the user types.
        Logger.debug(this, "FloatingSearchView onSearchAction, text: " + searchTerm.toString());
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        Logger.debug(this, "FloatingSearchView onFocusChanged: hasFocus? " + hasFocus);

        mSearchViewHasFocus = hasFocus;

      // Gaining focus drops the marker selection and refilters with the current text. Empty text
      // lists every branch, so the dropdown is never blank on focus.
      if(mSearchViewHasFocus) {
          // Clear map association so that marker cannot re-open the map info again.
        if (selectedMarker != null) {
          selectedMarker.hideInfoWindow();
          selectedMarker = null;
          mLastMarkerClickedName = null;
        }

        // Force a new filter list.
        filterBranches(searchView.getText().toString());
      }

      // Show the Clear button only while the search has focus.
      setClearMenuItemVisible(mSearchViewHasFocus);
    }

    @Override
    public void onNavigationClick() {
      Logger.debug(this, "FloatingSearchView onNavigationClick");

      // Toggles the search view's activated state each time the navigation icon is tapped.
      searchView.setActivated(!searchView.isActivated());
    }


  @Override
  public boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      // The clear item empties the query text; any other item is left to other handlers by
      // returning false.
      case R.id.menu_clear:
        searchView.setText(null);
        return true;
    }

    return false;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    // Remove the delayed search so that it is not processed while the user is still typing.
    handler.removeCallbacks(searchRunnable);
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Skipped while onMenuItemClicked applies a selection.
    if (!mFreezeSearchTextEvents) {
        filterBranches(s.toString());

        // Clearing the text refilters but schedules no analytics event. For example, keystrokes at
        // 0 ms and 1000 ms leave one post, due at 3000 ms.
        if (s.length() > 0) {
          // Do a search delay of 2 seconds.
          lastSearchTime = System.currentTimeMillis();
          handler.postDelayed(searchRunnable, searchDelayMillis);
        }
    }
  }

  @Override
  public void onInfoWindowClose(Marker marker) {
    // When the bubble closes without the panel open, the selection is dropped and locate-me slides
    // back. When the panel is open, the selection is kept for the panel.
    if (!mInfoWindowOpen) {
        selectedMarker = null;
        mLastMarkerClickedName = null;

      animateLocateMeButton(false, true, false);
    }
  }

  private void setSearchIcon(SearchIconType searchIconType) {
    Drawable searchIcon = null;
    Context searchContext = searchView.getContext();

    switch (searchIconType) {
      case SEARCH:
        // SEARCH loads a drawable resource, and DRAWER builds a DrawerIconDrawable from the search
        // view's context.
        searchIcon = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.ic_search);
        break;

      case DRAWER:
        searchIcon = new DrawerIconDrawable(searchContext);
        break;
    }

    // The drawable is wrapped by DrawableCompat before being passed to the search view.
    searchIcon = DrawableCompat.wrap(searchIcon);

      searchView.setIcon(searchIcon);
  }

  // ========================================================================================================
  // Business Logic
  // ========================================================================================================

  // Report the search to analytics once the user has stopped typing for the search delay.
  private void trackSearchEvent() {
    // Fires only if the text has been quiet for at least 1500 ms. For example, the last keystroke
    // at 1000 ms and the run at 3000 ms give 3000 > 1000 + 2000 - 500 = 2500, so the event is
    // sent.
    if (System.currentTimeMillis() > lastSearchTime + searchDelayMillis - 500) {
      SwrveSDKBase.event(getString(R.string.swrve_event_branch_atm_locator_search));
    }
  }

  /**
   * Search the datamodel and filter down the results on the menu dropdown.
   *
   * @param filter
   */
  private void filterBranches(String filter)
  {
    // A null filter or a missing branch list leaves mDataset and the adapter as they were.
    if (filter != null && BranchRepository.getInstance().getBranches() != null) {
      mDataset.clear();

      // An empty filter lists every branch.
      if (filter.isEmpty()) {
        for (BranchEntry item : BranchRepository.getInstance().getBranches()) {
          addBranchToDataset(item);
        }

        adapter.notifyDataSetChanged();
      }
      else {
        // Lower-cased once so every field comparison below is case-insensitive substring matching.
        filter = filter.toLowerCase();

        boolean hasBranchMatch = false;

        // Search for ptsb branches/atm's
        for (BranchEntry item : BranchRepository.getInstance().getBranches()) {

          // An entry matches when any one of name, area, town, county or region contains the
          // filter.
          boolean matchesSearchCriteria = false;

          if (item.getName() != null && item.getName().toLowerCase().contains(filter)) {
            matchesSearchCriteria = true;
          }

          if (item.getArea() != null && item.getArea().toLowerCase().contains(filter)) {
            matchesSearchCriteria = true;
          }

          if (item.getTown() != null && item.getTown().toLowerCase().contains(filter)) {
            matchesSearchCriteria = true;
          }

          if (item.getCounty() != null && item.getCounty().toLowerCase().contains(filter)) {
            matchesSearchCriteria = true;
          }

          if (item.getRegion() != null && item.getRegion().toLowerCase().contains(filter)) {
            matchesSearchCriteria = true;
          }

          if (matchesSearchCriteria) {
            hasBranchMatch = true;
            addBranchToDataset(item);
          }
        }

        // Search address if possible
        if (!hasBranchMatch && IntentLauncher.isNetworkAvailable(getContext())) {
          try {
            // Using bounds of Ireland
            List<Address> addresses = geocoder.getFromLocationName(filter, 20, 51.40774560496361, -10.502929685000026, 55.46793173439913, -5.965576169375026);

            // Cleared only when a geocode is made, so it lines up with the address rows added
            // below.
            mapAddresses.clear();

            int addressesAdded = 0;
            for (Address address : addresses) {
              // Only results with country code "ie" become rows.
              if (address.getCountryCode() != null && address.getCountryCode().toLowerCase().equals("ie")) {

                // A header row with a null title goes in before the first address;
                // onMenuItemClicked ignores taps on it.
                if (addressesAdded == 0) {
                  mDataset.add(new SearchResultItem(null, -1, mNoPtsbMatches, null, SearchResultItem.MatchMode.DONT_ENFORCE, false));
                }

                mDataset.add(new SearchResultItem(address.getAddressLine(0), R.drawable.ic_location_general_list,
                    address.getAddressLine(1), address.getAddressLine(2), SearchResultItem.MatchMode.DONT_ENFORCE, false));

                mapAddresses.add(address);

                addressesAdded++;

                // At most 10 addresses are listed; for example, 14 Irish results give 10 rows plus
                // the header.
                if (addressesAdded >= 10) {
                  break;
                }
              }
            }

            // Geocoded results with no Irish address give a single no-results row.
            if (addressesAdded == 0) {
              mDataset.add(new SearchResultItem(null, -1, mNoResultsFound, null, SearchResultItem.MatchMode.DONT_ENFORCE, false));
            }

          }
          catch (IOException ex) {
            // A geocoder failure prints the error and shows the network dialog at most once, found
            // by its tag. Its code 46 is the value onIntResultEvent reacts to by leaving the
            // screen.
            ex.printStackTrace();

            // show the network error dialog once.
            if (getPtsbActivity().getSupportFragmentManager() != null && getPtsbActivity().getSupportFragmentManager().findFragmentByTag(GOOGLE_PLAY_ERROR_DIALOG_TAG) == null) {
              AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, getString(R.string.network_connection_error_title),
                  getString(R.string.network_connection_error_message), BAD_LOCATION_RESPONSE_CODE, false).show(getPtsbActivity().getSupportFragmentManager(), GOOGLE_PLAY_ERROR_DIALOG_TAG);
            }
          }
        }

        // Covers the case where no branch matched and no geocode was made.
        if (mDataset.isEmpty()) {
          // Show the no results message
          mDataset.add(new SearchResultItem(null, -1, mNoResultsFound, null, SearchResultItem.MatchMode.DONT_ENFORCE, false));
        }

        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Builds a search row from the entry: its name, its address, and its type with the distance when
   * positive. findBranch later matches the row on name and address.
   */
  private void addBranchToDataset(BranchEntry branchEntry) {
    String type = branchEntry.getType().toLowerCase().contains("branch") ? branchEntry.hasAtm() ? mTypeBranchAndAtm : mTypeBranchOnly : mTypeAtmOnly;

    if (branchEntry.getDistance() > 0.0f) {
      // For example, a distance of 3.456 becomes "<type> - 3.5<unit>"; %.1f rounds to one decimal.
      mDataset.add(new SearchResultItem(branchEntry.getName(), R.drawable.ic_location_ptsb_list,
          branchEntry.getAddress(), String.format("%s - %.1f%s", type, branchEntry.getDistance(), mDistanceUnit), SearchResultItem.MatchMode.DONT_ENFORCE, false));
    }
    else {
      mDataset.add(new SearchResultItem(branchEntry.getName(), R.drawable.ic_location_ptsb_list,
          branchEntry.getAddress(), type, SearchResultItem.MatchMode.DONT_ENFORCE, false));
    }
  }

  private void applyOrientationLayout(Configuration configuration) {
    // Search Container
    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mSearchContainerContent.getLayoutParams();

    // The search content takes all the spare width and the spacer none.
    lp.weight = 1;

    mSearchContainerContent.setLayoutParams(lp);

    lp = (LinearLayout.LayoutParams)mSearchContainerSpace.getLayoutParams();
    lp.weight = 0;

    mSearchContainerSpace.setLayoutParams(lp);

    // Information Overlay
    RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)mInfoContainerRoot.getLayoutParams();

    // Leave room for the map above the info panel
    relParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.branch_locator_info_map_height), 0, 0);

    // The top margin leaves infoMapHeight of map visible above the details panel.
    mInfoContainerRoot.setLayoutParams(relParams);

    // The in-layout back button is hidden.
    mIbBack.setVisibility(View.GONE);

    // If the info window is open, re-centre the map above it.
    if (mInfoWindowOpen && mMapRequest == MapRequest.NONE) {
      // Only queued when nothing else is pending, so a rotation does not overwrite an active
      // request.
      mMapRequest = MapRequest.CENTER_TO_TOP;
      requestMapUpdate();
    }
  }

  /**
   * Re-arms the 5 s timeout and asks for the map; onMapReady cancels the timer. With no map
   * fragment yet it does nothing, and the queued mMapRequest is picked up in onActivityCreated.
   */
  private void requestMapUpdate() {
    if (mapFragment != null) {
      // Cancelled before a new timer is made, so repeated requests keep only one timer armed.
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
      }

      // Time out if the map does not become ready
      countDownTimer = new CountDownTimer(5000, 1000) {

          public void onTick(long millisUntilFinished) {
          }

          public void onFinish() {
              onMapLoadTimeout();
          }
      };
      countDownTimer.start();

      mapFragment.getMapAsync(this);
    }
  }
}
