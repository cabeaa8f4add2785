/*
 * Builds the welcome screen, which has a grid of shortcuts taken from the hosting MainActivity, a
 * manage item below the grid, and a banner whose text follows login state and message count.
 * Tapping a shortcut resolves its name to an intent through WelcomeMenu. A long press, or the
 * manage dialog's edit action, enters an edit mode: dragging is enabled, the Done button replaces
 * the manage item, and the activity window's callback is swapped so a touch over the action bar
 * ends editing. Otto bus events drive the dialogs and the grid, and the fragment is registered on
 * the bus from onCreate to onDestroy. Icepick saves the edit mode and just-logged-out flags.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import app.events.bus.EventBusHolder;
import ie.calronia.api.service.APIService;

import icepick.Icepick;
import icepick.State;

import ie.calronia.api.models.events.BackgroundTimeoutLogoutEvent;
import ie.calronia.api.models.events.LoggedInStatusChangedEvent;
import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.ValidationError;
import ie.calronia.ptsbandroid.PtsbApplication;
import ie.calronia.ptsbandroid.accounts.ShortcutDragCallback;
import ie.calronia.ptsbandroid.accounts.WelcomeBanner;
import ie.calronia.ptsbandroid.adapters.GridAdapter;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.AnalyticsEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ParamKey;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenClass;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker.ScreenName;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.welcomemenu.MenuItemRepository;
import ie.calronia.ptsbandroid.welcomemenu.WelcomeMenu;
import ie.calronia.ptsbandroid.features.application.account.ui.activity.ApplicationActivity;
import ie.calronia.ptsbandroid.models.HiddenMenuItem;
import ie.calronia.ptsbandroid.models.events.ShortcutsSelectedEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutMovedEvent;
import ie.calronia.ptsbandroid.models.events.BottomMenuDismissEvent;
import ie.calronia.ptsbandroid.models.events.BottomMenuActionEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutDeleteEvent;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.models.events.ShortcutPageEvent;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.IntentLauncher;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.CreditProductOverviewActivity;
import ie.calronia.ptsbandroid.ui.activities.DummyActivity;
import ie.calronia.ptsbandroid.ui.activities.LoginActivity;
import ie.calronia.ptsbandroid.ui.activities.MainActivity;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.activities.SwrveInboxActivity;
import ie.calronia.ptsbandroid.ui.dialogs.ShortcutAddMenuDialog;
import ie.calronia.ptsbandroid.ui.dialogs.WelcomeBottomMenuDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Fragment containing the Welcome screen menu
 */
public class MainFragment extends PtsbBaseFragment {

    /**
     * bound views
     */
    @BindView(R.id.appbar)
    AppBarLayout mBarLayout;

    /**
     * Shown only while editing; its click leaves edit mode, and a banner tap during editing is
     * routed to it through performClick.
     */
    @BindView(R.id.button_done)
    Button mDoneEditing;

    @BindView(R.id.grid)
    RecyclerView mGridView;

    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;

    /**
     * Container that addManageItemView inflates the manage item into; it also serves as the
     * handler for the delayed resets of tapGuard and addMenuOpened.
     */
    @BindView(R.id.manage_item)
    ViewGroup mManageItem;

    @BindView(R.id.welcome_content)
    LinearLayout mWelcomeContent;

    /**
     * configuration
     */
    private int columnCount;
    /**
     * Last vertical scroll position of mScrollView; the scroll listener updates it and
     * onDragScrollList shifts it by each drag delta to animate the scroll view.
     */
    private int scrollOffset;

    /**
     * adapter
     */
    private GridAdapter gridAdapter;

    /**
     * main activity
     */
    private MainActivity mainActivity;

    /**
     * state
     */
    @State
    boolean mIsOnEditMode;

    /**
     * bottom menu dialog and drag helper
     */
    private WelcomeBottomMenuDialog manageDialog;
    /**
     * Created in setupGrid, so setEditMode relies on onCreateView having run first; setEditMode
     * toggles whether it allows dragging.
     */
    private ShortcutDragCallback dragHelper;

    /**
     * Set when the add action is handled and cleared 350 ms later, so repeated add events within
     * that window are ignored.
     */
    private boolean addMenuOpened = false;
    /**
     * Set by a manage item tap; only openManageShortcuts clears it, 350 ms after showing the
     * manage dialog.
     */
    private boolean tapGuard = false;

    /**
     * Dialog
     */
    private ShortcutAddMenuDialog addMenuDialog;

    /**
     * set when the user has just logged out
     */
    @State
    boolean mJustLoggedOut;

    /**
     * to see if grid is just refreshed
     */
    private boolean gridRefreshed = false;

    /**
     * format of the last launch date
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy',' HH:mm", Locale.UK);

    /**
     * The Grid adapter ShortcutActionListener implementation
     */
    private GridAdapter.ShortcutActionListener gridAdapterListener = new GridAdapter.ShortcutActionListener() {

        // Every grid tap goes through openShortcut, which ignores taps while editing.
        @Override
        public void onShortcutClicked(String shortcutName) {
            openShortcut(shortcutName);
        }

        // Enters edit mode only from normal mode, so repeated long presses during editing do not
        // rerun setEditMode or its analytics.
        @Override
        public void onGridLongPressed() {
            if (!mIsOnEditMode) {
                setEditMode(true);
            }
        }
    };

    /**
     * Window callback that was in place before edit mode replaced it; setEditMode captures it and
     * restores it when editing ends.
     */
    private Window.Callback savedWindowCallback = null;
    /**
     * Screen-coordinate rectangle from the bottom of the status bar to the bottom of the action
     * bar, across the full window width; it is computed each time edit mode is entered.
     */
    Rect editModeBounds = null;

    /**
     * Full rebind of the grid; the flag stops setupGrid from scheduling this again when this
     * fragment instance rebuilds its view.
     */
    private void notifyGridChanged() {
        gridAdapter.notifyDataSetChanged();
        gridRefreshed = true;
    }

    /**
     * Opens the message inbox screen in normal mode; the banner's message state wires this
     * listener onto its icon and texts.
     */
    private void onSwrveInboxClicked(View view) {
        if (!mIsOnEditMode) {
            Intent intent = new Intent(getContext(), SwrveInboxActivity.class);
            startActivity(intent);
        } else {
            // in edit mode a tap on the banner ends editing
            mDoneEditing.performClick();
        }
    }

    /**
     * Dismiss listener of the add dialog; dismissAddMenuDialog calls dismiss only while the dialog
     * is still added, so this callback does not dismiss it a second time.
     */
    private void onAddMenuDismissedSafely(DialogInterface dialog){
        try{
             dismissAddMenuDialog();
        } catch(NullPointerException ne){
            ne.printStackTrace();
        }
    }

    /**
     * Cancel listener of the add dialog; it takes the same dismissal path without the extra catch.
     */
    private void onAddMenuDismissed(DialogInterface dialog) {
        dismissAddMenuDialog();
    }

    /**
     * Reached through the throttled menu click stream; login or logout is chosen from the API
     * login state at the time of the click, not when the menu was inflated.
     */
    private void onLoginButtonClicked(Unit click) throws Throwable {
        if (!APIService.isLoggedIn()){
            // if they are logged out
            AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_welcome_login),getString(R.string.analytics_placement_top_right));
            ((PtsbBaseActivity)(getActivity())).startNewActivity(LoginActivity.class);
        } else {
            AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_welcome_logout),getString(R.string.analytics_placement_top_right));
            ((PtsbBaseActivity)(getActivity())).logoutClicked();
        }
    }

    private void onDoneEditingClicked(View view) {
        AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_manageshortcuts_done),getString(R.string.analytics_placement_bottom_centre));
        setEditMode(false);
    }

    /**
     * Posted 350 ms after the add menu opens; it re-allows the add action.
     */
    private void clearAddingFlag() {
        addMenuOpened = false;
    }

    /**
     * Runs 200 ms after onPause and clears the application flag that onResume copies into
     * mJustLoggedOut; the flag itself is set by onLoginStatusChanged.
     */
    private void clearLoginFlag() {
        if(getPtsbActivity()!=null) {
            getPtsbActivity().getPtsbApplication().setMainActivityResumed(false);
        }
    }

    private void clearTapGuard() {
        tapGuard = false;
    }

    /**
     * The label text is the shortcut name, so WelcomeMenu resolves the manage item the same way as
     * any grid shortcut.
     */
    private void onManageItemClicked(TextView textView, View view) {
        if (!tapGuard) {
            tapGuard = true; // ignore further taps until the guard is reset
            String name = textView.getText().toString();
            openShortcut(name);
        }
    }

    /**
     * Ignored while editing. A resolved MenuResult supplies both the intent and how to start it. A
     * name with no result opens DummyActivity, which receives the name as its title extra.
     */
    private void openShortcut(String shortcutName) {
        if(mIsOnEditMode) return;

        WelcomeMenu.MenuResult menuResult;

        boolean finishAfterNavigation = false;

        Intent intent;

        menuResult = WelcomeMenu.resolve(shortcutName);

        if(menuResult!=null) {

            intent = menuResult.getIntent();
            finishAfterNavigation = menuResult.shouldFinish();

            // The EMPTY result also opens the manage dialog; any intent it carries is still
            // launched below.
            if(menuResult.equals(WelcomeMenu.MenuResult.EMPTY)) {
                openManageShortcuts();
            }

        } else {
            //dummy activity just to display action bar title
            intent = new Intent(getActivity(), DummyActivity.class);
            Bundle extras = new Bundle();
            extras.putString("DummyActivity.TITLE_EXTRA", shortcutName);
            intent.putExtras(extras);
        }

        // A null intent launches nothing. With shouldFinish() false, IntentLauncher starts the
        // intent. Otherwise setFlags replaces every existing flag on the intent with
        // FLAG_ACTIVITY_NEW_TASK, and the activity starts with a slide-in-from-bottom transition.
        if(intent!=null) {
            if(!finishAfterNavigation){
                IntentLauncher.launch(getContext(), getPtsbActivity().getSupportFragmentManager(), intent);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            }
        }
    }

    /**
     * manageDialog must already exist; showManageDialog creates it from onActivityCreated and
     * again whenever edit mode ends.
     */
    private void openManageShortcuts() {
        AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_manageshortcuts),getString(R.string.analytics_placement_bottom_centre));
        manageDialog.showFromActivity((MainActivity) getPtsbActivity());
        // add a small delay to resetting the tap guard to cater with quick taps
        mManageItem.postDelayed(this::clearTapGuard, 350);
    }

    /**
     * The hidden items are reloaded before showing, so shortcuts removed from the grid since the
     * last load are offered.
     */
    private void prepareAddShortcuts() {
        addMenuDialog.setMenuItems(mainActivity.getHiddenMenuItems());
        addMenuDialog.showFromActivity(getPtsbActivity());
    }

    /**
     * Inflating with mManageItem as root attaches the layout and returns the root, so the lookup
     * searches the whole container; each call appends another child.
     */
    private void addManageItemView() {
        HiddenMenuItem manageItem = mainActivity.getManageItem();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.welcome_menu_manage_item, mManageItem);

        final TextView textView = view.findViewById(R.id.welcome_menu_manage_item_textview);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.accent));
        textView.setCompoundDrawablesWithIntrinsicBounds(null, manageItem.getIcon(), null, null);
        textView.setText(manageItem.getTitle());
        textView.setOnClickListener(v -> onManageItemClicked(textView, v));
    }

    /**
     * Input events are handed to the activity and reported back to the window as unconsumed.
     * Panel, menu, focus and action mode calls are forwarded to savedWindowCallback when it is
     * set.
     */
    private Window.Callback editModeWindowCallback = new Window.Callback() {
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            mActivity.dispatchGenericMotionEvent(event);
            return false;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            mActivity.dispatchKeyEvent(event);
            return false;
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            mActivity.dispatchKeyShortcutEvent(event);
            return false;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            mActivity.dispatchPopulateAccessibilityEvent(event);
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // Only down and pointer-down events during editing are checked. Moves and ups always
            // pass through to the activity.
            if(mIsOnEditMode&&((event.getActionMasked()== MotionEvent.ACTION_DOWN ||
                    (event.getActionMasked()==MotionEvent.ACTION_POINTER_DOWN))))
            {
                // Raw coordinates match editModeBounds, which is in screen space. A down inside
                // the action bar area ends editing and is consumed without reaching the activity.
                if((editModeBounds!=null)&&editModeBounds.contains((int)event.getRawX(),(int)event.getRawY()))
                {
                    setEditMode(false);
                    return true;
                }
            }

            mActivity.dispatchTouchEvent(event);
            return false;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            mActivity.dispatchTrackballEvent(event);
            return false;
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            if(null != savedWindowCallback) {
                savedWindowCallback.onActionModeFinished(mode);
            }
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            if(null != savedWindowCallback) {
                savedWindowCallback.onActionModeStarted(mode);
            }
        }

        @Override
        public void onAttachedToWindow() {
            if (savedWindowCallback != null) {
                savedWindowCallback.onAttachedToWindow();
            }
        }

        @Override
        public void onContentChanged() {
            if (savedWindowCallback != null) {
                savedWindowCallback.onContentChanged();
            }
        }

        // With no saved callback, the boolean panel and menu methods report false and
        // onCreatePanelView returns null.
        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return savedWindowCallback != null && savedWindowCallback.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return savedWindowCallback != null ? savedWindowCallback.onCreatePanelView(featureId) : null;
        }

        @Override
        public void onDetachedFromWindow() {
            if(savedWindowCallback != null) {
                savedWindowCallback.onDetachedFromWindow();
            }
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return savedWindowCallback != null && savedWindowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return savedWindowCallback != null && savedWindowCallback.onMenuOpened(featureId, menu);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            if(savedWindowCallback != null) {
                savedWindowCallback.onPanelClosed(featureId, menu);
            }
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return savedWindowCallback != null && savedWindowCallback.onPreparePanel(featureId, view, menu);
        }

        // The no-argument overload forwards but still returns false. The SearchEvent overload does
        // not consult the saved callback.
        @Override
        public boolean onSearchRequested() {
            if (savedWindowCallback != null) { savedWindowCallback.onSearchRequested(); }
            return false;
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return false;
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            if (savedWindowCallback != null) { savedWindowCallback.onWindowAttributesChanged(attrs); }
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (savedWindowCallback != null) { savedWindowCallback.onWindowFocusChanged(hasFocus); }
        }

        // The typed overload returns null without consulting the saved callback; only the untyped
        // overload forwards.
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return null;
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return savedWindowCallback != null ? savedWindowCallback.onWindowStartingActionMode(callback) : null;
        }
    };

    /**
     * Updates the field, the activity's flag, the drag helper, the adapter and the button
     * visibility before handling the window callback. Entering edit mode installs
     * editModeWindowCallback; leaving restores the saved callback and rebuilds or refreshes both
     * dialogs.
     */
    private void setEditMode(boolean on) {

        // On the first call the current callback is captured, so turning edit mode off before it
        // was ever on restores the same callback.
        if(null == savedWindowCallback)
        {
            savedWindowCallback = mActivity.getWindow().getCallback();
        }

        mIsOnEditMode = on;
        mainActivity.setIsOnEditShortcutsMode(on);

        dragHelper.setDragEnabled(on);
        gridAdapter.setEditMode(on);
        mManageItem.setVisibility(on ? View.INVISIBLE : View.VISIBLE);
        mDoneEditing.setVisibility(on ? View.VISIBLE : View.INVISIBLE);

        if(on) {
            AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_manageshortcuts_edit),getString(R.string.analytics_placement_bottom_centre));

            // The status bar height comes from the platform dimen and stays 0 if the resource is
            // absent. The action bar height comes from the theme attribute. For example, 24 px and
            // 56 px give bounds from top 24 to bottom 80.
            int statusBarHeight = 0;
            int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
            }

            int actionBarHeight = 0;

            TypedValue actionBarHeightValue = new TypedValue();
            if (getContext().getTheme().resolveAttribute(R.attr.actionBarSize, actionBarHeightValue, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(actionBarHeightValue.data,
                        getContext().getResources().getDisplayMetrics());
            }

            actionBarHeight+=statusBarHeight;

            // a touch on the action bar area leaves edit mode
            editModeBounds = new Rect(0, statusBarHeight, mActivity.getWindow()
                    .getDecorView().getWidth(), actionBarHeight);

            // This keeps the edit-mode callback from being saved as the original, which would make
            // it forward to itself after a second setEditMode(true).
            if (mActivity.getWindow().getCallback() != editModeWindowCallback) {
                savedWindowCallback = mActivity.getWindow().getCallback();
            }
            mActivity.getWindow().setCallback(editModeWindowCallback);
        } else {

            // Restores the callback saved on entry, giving input handling back to the normal
            // window callback.
            mActivity.getWindow().setCallback(savedWindowCallback);

            // on leaving edit mode
            showManageDialog();
            showAddMenuDialog();
        }
    }

    /**
     * Dismisses only while the dialog is added. A null dialog posts BottomMenuDismissEvent
     * instead, and an IllegalStateException from dismissing is ignored.
     */
    private void dismissManageDialog() {
        try {
            if (manageDialog.isAdded()) {
                manageDialog.dismiss();
            }
        } catch (NullPointerException ne) {
            EventBusHolder.getBus().post(new BottomMenuDismissEvent());
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    /**
     * Same guard for the add dialog; a null dialog only prints the stack trace.
     */
    private void dismissAddMenuDialog() {
        try {
            if (addMenuDialog.isAdded()) {
                addMenuDialog.dismiss();
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IllegalStateException e) {
            //do nothing
        }
    }

    /**
     * Needs mainActivity and columnCount set first, as onCreateView does. The adapter starts in
     * the current edit mode, and the ItemTouchHelper uses dragHelper, whose dragging setEditMode
     * switches on and off.
     */
    private void setupGrid() {
        List<HiddenMenuItem> shortcutList = mainActivity.getVisibleMenuItems();

        // create GridViewLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
        mGridView.setLayoutManager(gridLayoutManager);

        // create grid adapter
        gridAdapter = new GridAdapter(getContext(), shortcutList, mIsOnEditMode, gridAdapterListener);
        mGridView.setAdapter(gridAdapter);

        // create on drag/drop helper
        dragHelper = new ShortcutDragCallback(gridAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragHelper);
        itemTouchHelper.attachToRecyclerView(mGridView);

        mScrollView.setSmoothScrollingEnabled(true);
        // Keeps scrollOffset in step with the real scroll position, so drag-driven scrolling
        // starts from where the user left it.
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {onGridScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY);});

        addManageItemView();

        // A 100 ms delayed rebind, done only once per fragment instance because notifyGridChanged
        // sets gridRefreshed.
        if (!gridRefreshed) {
            new Handler().postDelayed(() -> notifyGridChanged(), 100);
        }
    }

    /**
     * An existing dialog is kept when refreshItems() returns true. Otherwise a new one is built
     * with both listeners and the current hidden items. The dialog is not shown here;
     * prepareAddShortcuts shows it.
     */
    private void showAddMenuDialog() {
        if (addMenuDialog != null){
            if (addMenuDialog.refreshItems()) {
                return;
            }
            addMenuDialog = null;
        }
        addMenuDialog = new ShortcutAddMenuDialog();
        addMenuDialog.setDismissListener(dialog -> onAddMenuDismissedSafely(dialog));
        addMenuDialog.setCancelListener(dialog -> onAddMenuDismissed(dialog));
        addMenuDialog.setMenuItems(((MainActivity)(getActivity())).getHiddenMenuItems());
    }

    /**
     * Keeps the current dialog when updateResetVisibility() returns true and otherwise replaces
     * it. It is shown only later, from openManageShortcuts.
     */
    private void showManageDialog() {
        if (manageDialog != null) {
            if (manageDialog.updateResetVisibility()) {
                return;
            }
            manageDialog = null;
        }
        manageDialog = new WelcomeBottomMenuDialog();
    }

    private void onGridScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        scrollOffset = scrollY;
    }

    /**
     * On a phone with no stored card number, ApplicationActivity opens at its customer welcome
     * destination. Tablets, or a known card number, go to the credit product overview instead. The
     * analytics event type follows the login state.
     */
    @OnClick(R.id.my_applications)
    public void clickMyApplications() {

        if (!getPtsbActivity().isTablet() && getPtsbActivity().getUserCardNumber() == null){
            //we have no card number and this is not a tablet, go to new application
            Intent applicationIntent = new Intent(PtsbApplication.getInstance(), ApplicationActivity.class);
            applicationIntent.putExtra("ApplicationActivityStartDestination", R.id.applicationWelcomeCustomerFragment);
            startActivity(applicationIntent);
        }
        else
            CreditProductOverviewActivity.launchActivity(getContext(), true);

        Map<ParamKey, String> loggedInParams = new HashMap<>();
        loggedInParams.put(ParamKey.SELECT, PtsbApplication.getInstance().getString(R.string.param_val_my_applications));

        AnalyticsTracker.INSTANCE.logEvent((APIService.isLoggedIn() ? AnalyticsEvent.LOGGEDIN_SCREEN_INTERACTION : AnalyticsEvent.WELCOME_SCREEN_INTERACTION),
                                            loggedInParams);
    }

    /////////////////////////////////////////////////////////////////////////
    // Activity Lifecycle
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Creates both dialogs before any bus event or edit mode change can use them.
        showManageDialog();
        showAddMenuDialog();

        // Edit mode is taken from the activity, which setEditMode keeps in step with this field.
        mIsOnEditMode = mainActivity.getIsOnEditShortcutsMode();
        ViewUtils.setActionBarTitle(((PtsbBaseActivity) getActivity()).getSupportActionBar(), getActivity().getResources().getString(R.string.title_fragment_main));
    }

    /**
     * add selected items to menu
     */
    @Subscribe
    public void onAddingItems(ShortcutsSelectedEvent event) {
        // Each selected item leaves the hidden list and is added to the grid with an increasing
        // offset; three selections get offsets 0, 1 and 2. Afterwards both dialogs are refreshed
        // so the hidden list matches.
        dismissManageDialog();

        int offset = 0;

        for (ShortcutAddMenuDialog.SelectableMenuItem item : event.getSelected()) {

            mainActivity.removeItemFromHidden(item.item);
            gridAdapter.addShortcutDelayed(item, offset);
            AnalyticsTracker.getInstance().trackEvent(null,item.item.getName(),getString(R.string.analytics_added),getString(R.string.analytics_placement_bottom_centre));
            offset++;
        }

        showManageDialog();
        showAddMenuDialog();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log(this, "onConfigurationChanged()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for the fragment's whole life rather than per resume; onDestroy
        // unregisters it.
        EventBusHolder.getBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu resource follows the login state, and both resources are expected to hold
        // LoginButton, since the click stream below looks it up.
        if (APIService.isLoggedIn()) {
            ViewUtils.setLoginLabel(getActivity(),APIService.isLoggedIn() ? R.string.drawer_logout : R.string.drawer_login);
            inflater.inflate(R.menu.fragment_main_logged_in, menu);
        }
        else {
            ViewUtils.setLoginLabel(getActivity(),APIService.isLoggedIn() ? R.string.drawer_logout : R.string.drawer_login);
            inflater.inflate(R.menu.fragment_main, menu);
        }
        // throttleFirst passes only the first click in each 750 ms window on the main thread,
        // which stops a double tap from starting two logins or logouts. A new subscription is made
        // each time the menu is created.
        com.jakewharton.rxbinding4.view.RxMenuItem.clicks(menu.findItem(R.id.LoginButton)).throttleFirst(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe((click) -> onLoginButtonClicked(click));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(this, "onCreateView()");

        final View view = inflater.inflate(R.layout.fragment_main, container, false);

        // Binding must come before setupGrid and the visibility calls below, since they use the
        // bound views.
        ButterKnife.bind(this, view);

        mainActivity = (MainActivity) getActivity();

        setHasOptionsMenu(true);

        // init columns
        columnCount = getResources().getInteger(R.integer.welcome_menu_shortcut_column_number);

        setupGrid();

        // Restores the Done button's visibility from the edit flag, because the fresh layout does
        // not know the current mode.
        mDoneEditing.setVisibility(mIsOnEditMode ? View.VISIBLE : View.INVISIBLE);
        mDoneEditing.setOnClickListener(v -> onDoneEditingClicked(v));

        //init banner
        WelcomeBanner.init(getContext(), mBarLayout, mWelcomeContent);
        // The banner is initialised with the app bar and content views before reload, and
        // updateWelcomeContent later sets its state and texts.
        WelcomeBanner.reload();

        /* Initialise collapsing toolbar mode:
        * set the scroll flags once the view has been laid out
        * */
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so the scroll flags are applied once, after
                // the first layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CollapsingToolbarLayout toolbar = getView().findViewById(R.id.collapsing_toolbar);
                AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                toolbar.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    @Subscribe
    public void onDeleteShortcut(ShortcutDeleteEvent event) {
        // Looks up the removed shortcut by key only for analytics; an unknown key skips tracking,
        // but both dialogs are still refreshed.
        HiddenMenuItem found = MenuItemRepository.findItem(event.getKey());
        if (found != null) {
            AnalyticsTracker.getInstance().trackEvent(null,found.getName(),getString(R.string.analytics_removed),getString(R.string.analytics_placement_bottom_centre));
        }
        showManageDialog();
        showAddMenuDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHolder.getBus().unregister(this);
    }

    @Subscribe
    public void onDragScrollList(ShortcutMovedEvent event) {
        // A negative offset is reset to 0 before a positive delta is added; for example, -30 with
        // a delta of 120 gives 120, not 90. A zero delta starts no animation.
        if (scrollOffset < 0 && event.getDelta() > 0) {
            scrollOffset = 0;
        }

        scrollOffset = scrollOffset + event.getDelta();

        if (event.getDelta() != 0) {
            ObjectAnimator.ofInt(mScrollView, "scrollY", scrollOffset).setDuration(500).start();
        }
    }

    @Subscribe
    public void onEvent(BottomMenuActionEvent event) {
        // 0: edit, 1: add, 2: reset
        if (event.getAction() == 0) {
            // Edit mode is entered before the manage dialog is dismissed.
            setEditMode(true);
            dismissManageDialog();

        } else if (event.getAction() == 1) {
            // guard against opening the add menu twice
            if (!addMenuOpened) {
                addMenuOpened = true;
                AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_manageshortcuts_add),getString(R.string.analytics_placement_bottom_centre));
                prepareAddShortcuts();
                mManageItem.postDelayed(this::clearAddingFlag, 350);
            }

        } else if (event.getAction() == 2) {

            AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_manageshortcuts_reset),getString(R.string.analytics_placement_bottom_centre));

            // Resets the stored shortcut layout, then reloads the grid with the visible items from
            // the activity.
            mainActivity.resetShortcutPreferences();

            dismissManageDialog();
            gridAdapter.setShortcuts(mainActivity.getVisibleMenuItems());

            //showing reset message
            Snackbar snackbar = Snackbar.make(mScrollView,
                    getString(R.string.welcome_menu_reset_shortcuts_message), Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();

            snackbarView.setBackgroundResource(R.color.primaryTextColor);

            // Restyles Material's snackbar text view, centred in white at 14sp, before showing it.
            TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
            textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);

            snackbar.show();

            showManageDialog();
            showAddMenuDialog();
        }
    }

    @Subscribe
    public void onIntResulEvent(IntResultEvent event) {
        // Result code 63 opens a fixed web page in a new task through IntentLauncher and then
        // marks the CMS state as dismissed.
        if (event.getResult() == 63) {

            String cmsUrl = "https://www.bank.example/app/";
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cmsUrl));
            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            IntentLauncher.launch(getContext(), getPtsbActivity().getSupportFragmentManager(), webIntent);

            getPtsbActivity().getPtsbApplication().setCmsState(PtsbApplication.CmsState.CMS_DISMISSED);
        }
    }

    @Subscribe
    public void onLoginStatusChanged(LoggedInStatusChangedEvent event) {
        // On logout the options menu is rebuilt so the logged-out menu and label replace the
        // logged-in ones.
        if (!event.isLoggedIn()) {
            Logger.log(this, "Received Logged out event");

            mJustLoggedOut = true;
            getActivity().invalidateOptionsMenu();
        } else {
            Logger.log(this, "Received Logged in event");

            mJustLoggedOut = false;
        }

        // Stores the flag in the application, so onResume can read it back after the activity is
        // recreated.
        getPtsbActivity().getPtsbApplication().setMainActivityResumed(mJustLoggedOut);

        // A background-timeout logout sets the SCA flow flag, which sends updateWelcomeContent to
        // its second branch and clears the flag there.
        if (event instanceof BackgroundTimeoutLogoutEvent) {
            getPtsbActivity().getPtsbApplication().setScaFlow(true);
        }

        // The banner is not refreshed while the CMS state is REQUESTING.
        if (getPtsbActivity().getPtsbApplication().getCmsState()!=PtsbApplication.CmsState.REQUESTING){
            updateWelcomeContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log(this, "onPause()");

        // Leaving the screen always ends editing, which restores the window callback and rebuilds
        // the dialogs.
        setEditMode(false);
        new Handler().postDelayed(() -> clearLoginFlag(), 200);

        if (addMenuDialog != null) {
            // Refreshes the add dialog's items so they are current when the screen returns.
            addMenuDialog.setMenuItems(((MainActivity)(getActivity())).getHiddenMenuItems());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the field is reset here; onPause has already switched the drag helper, adapter and
        // window callback back.
        mIsOnEditMode = false;

        dismissManageDialog();
        dismissAddMenuDialog();

        Logger.log(this, "onResume()");

        // Shortcut names are refreshed only when a grid adapter exists and holds at least one
        // item.
        if (mGridView != null) {
            if (mGridView.getAdapter() != null) {
                // refresh the shortcuts shown in the grid
                if(mGridView.getAdapter().getItemCount()>0){
                    mainActivity.updatedWelcomeItems();
                    gridAdapter.updateShortcutNames(mainActivity.getVisibleMenuItems());
                }
            }
        }

        // Analytics
        if (APIService.isLoggedIn()) {
            // if they are logged in
            AnalyticsTracker.getInstance().trackScreen(
                    getString(R.string.analytics_welcome_loggedin),
                    getString(R.string.analytics_section_welcome),
                    getString(R.string.analytics_contenttype_login),
                    getString(R.string.analytics_categorylevel1_login), null);
        } else if (!AnalyticsTracker.getInstance().getCurrentScreen().equals(
                AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_welcome_launched)))) {
            // if they are logged out AND the screen was not before welcome screen
            AnalyticsTracker.getInstance().trackScreen(
                    getString(R.string.analytics_welcome_loggedout),
                    getString(R.string.analytics_section_welcome),
                    getString(R.string.analytics_contenttype_login),
                    getString(R.string.analytics_categorylevel1_login), null);
        }

        // clearLoginFlag clears this application flag 200 ms after a pause, so after an ordinary
        // pause and resume it reads false.
        mJustLoggedOut = getPtsbActivity().getPtsbApplication().isMainActivityResumed();
        getActivity().invalidateOptionsMenu();

        updateWelcomeContent();


        // if the first time into welcome Screen then scroll the menu to bottom and back up again
        PtsbApplication application = PtsbApplication.getInstance();

        // Runs once per install, because the screen is marked as seen before scrolling.
        if (application.isFirstTimeInWelcomeScreen()) {
            application.markWelcomeScreenSeen();
            // jump down at once, then scroll back up
            ObjectAnimator downAnimator = ObjectAnimator.ofInt(mScrollView, "scrollY", 548).setDuration(1);
            downAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator.ofInt(mScrollView, "scrollY", 0).setDuration(548).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            downAnimator.start();
        }

        // Applied after the banner content has been updated for this resume.
        WelcomeBanner.reapplyOffset();

        // The screen view is logged as the logged-in or logged-out home screen, following the
        // current login state.
        ScreenName screenName = APIService.isLoggedIn() ? ScreenName.HOME_LOGGED_IN : ScreenName.HOME_LOGGED_OUT;
        AnalyticsTracker.INSTANCE.logScreenView(getActivity(), screenName, ScreenClass.LOGIN);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Logger.logWithTag("MainFragment", "IS ON EDIT MODE ON SAVE?  >>  "+mIsOnEditMode);

        // Stores the @State fields, mIsOnEditMode and mJustLoggedOut.
        Icepick.saveInstanceState(this, savedInstanceState);
    }

    /**
     * scroll the menu down
     */
    @Subscribe
    public void onScrollGridToPosition(ShortcutPageEvent event) {
        // Moves the scroll view to its bottom on a page event.
        mScrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While editing, back only leaves edit mode. Otherwise the callback disables itself and
        // calls onBackPressed again, so the dispatcher moves on to the next handler instead of
        // calling this one again.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (mIsOnEditMode) {
                    exitEditMode();
                } else {
                    if (isEnabled()) {
                        // 关键：临时禁用 callback 再调用 onBackPressed
                        setEnabled(false);
                        requireActivity().onBackPressed();
                    }
                }
            }
        };
        // Tied to the view's lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
    }
    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        // Public entry point for ending edit mode from outside; it does the same full teardown as
        // the Done button.
        setEditMode(false);
    }
    /**
     * Left empty; bus registration is done directly in onCreate and onDestroy.
     */
    @Override
    protected void registerWithEventBus() {

    }

    @Override
    protected void unRegisterWithEventBus() {

    }

    /**
     * Returns early when there is no activity or isActuallyActive() is true. Outside SCA flow it
     * shows the timeout alert and the logged-in or just-logged-out banner. The second block
     * handles SCA flow or a plain logged-out state, clearing both flags and showing the message or
     * default banner.
     */
    public void updateWelcomeContent() {

        if (getActivity() == null || getPtsbActivity() == null || getPtsbActivity().isActuallyActive()) {
            return;
        }

        if (!getPtsbActivity().getPtsbApplication().isScaFlow()) {

            // Suppressed alerts are posted as a single ValidationError through handleErrorData,
            // then unsuppressed so they show only once, and the banner moves to the logged-out
            // state.
            if (getPtsbActivity().getPtsbApplication().isAlertsSuppressed()) {
                String title = getResources().getString(R.string.you_have_been_logged_out);
                String message = getResources().getString(R.string.log_out_through_timeout_message);
                Logger.log(this, "WelcomeContainer: loggedOut 1");

                List<ValidationError> errors = new ArrayList<>();
                errors.add(new ValidationError(message, 12321));

                ErrorData errorData = new ErrorData(title, errors);

                getPtsbActivity().getPtsbApplication().handleErrorData(errorData);

                getPtsbActivity().getPtsbApplication().setAlertsSuppressed(false);

                // logged out state
                WelcomeBanner.transitionToState(1);
                WelcomeBanner.setTopText(getString(R.string.main_logged_out_title), null);
                WelcomeBanner.setBottomText(getString(R.string.main_logged_out_message), null);
            }

            if (APIService.isLoggedIn()) {
                Logger.log(this, "WelcomeContainer: loggedIn");

                Date launchDate = getPtsbActivity().getPtsbApplication().getLaunchDate();
                String lastLaunchDate = (launchDate != null) ? dateFormat.format(launchDate) : null;
                if (lastLaunchDate != null) {
                    // Spaces in the "dd MMM yy, HH:mm" text become non-breaking spaces, so the
                    // date and time stay together on one line of the footer.
                    lastLaunchDate = lastLaunchDate.replace(" ", "\u00A0");
                }
                String supportTelephoneNumber = getString(R.string.support_phone_number);

                // logged in state
                WelcomeBanner.showState(0);
                WelcomeBanner.setTopText(getString(R.string.hi, getPtsbActivity().getPtsbApplication().getUserName()), null);
                WelcomeBanner.setBottomText(getString(R.string.welcome_message_logged_in), null);

                // A launch date more than two hundred years before now, or none at all, leaves the
                // footer empty instead of showing it.
                Calendar thresholdCalendar = Calendar.getInstance();
                thresholdCalendar.add(Calendar.YEAR, -200);
                Date threshold = thresholdCalendar.getTime();

                // only show the last launch footer for a known, plausible launch date
                if ((launchDate != null) && (!launchDate.before(threshold))) {
                    WelcomeBanner.setButtonText(getString(R.string.welcome_footer_logged_in, lastLaunchDate, supportTelephoneNumber), null);
                } else {
                    WelcomeBanner.setButtonText("", null);
                }

            } else if (mJustLoggedOut == true) {

                Logger.log(this, "WelcomeContainer: loggedOut 2");

                // logged out state
                WelcomeBanner.transitionToState(1);
                WelcomeBanner.setTopText(getString(R.string.main_logged_out_title), null);
                WelcomeBanner.setBottomText(getString(R.string.main_logged_out_message), null);
            }
        }

        // Also reached after the first block has shown a logout, but only in SCA flow, because
        // mJustLoggedOut otherwise excludes it.
        if (getPtsbActivity().getPtsbApplication().isScaFlow() || ((!APIService.isLoggedIn()) && (!mJustLoggedOut))) {
            getPtsbActivity().getPtsbApplication().setScaFlow(false);
            getPtsbActivity().getPtsbApplication().setAlertsSuppressed(false);

            // A message count above zero shows the message state; clicks on the icon, texts or
            // button open the inbox.
            if (getPtsbActivity().getNumSwrveMessages() > 0) {
                Logger.log(this, "WelcomeContainer: Swrve messages");

                // Swrve messages state
                WelcomeBanner.showState(2);
                String message = null;

                // update the welcome container to prompt swrve message
                View.OnClickListener onClickListener = (v) -> onSwrveInboxClicked(v);

                WelcomeBanner.setIconClickListener(onClickListener);
                WelcomeBanner.setTopText(getString(R.string.main_welcome_title), onClickListener);
                String textNum = String.valueOf(getPtsbActivity().getNumSwrveMessages());

                // Picks the plural or singular string, with the count text passed as the argument.
                if (getPtsbActivity().getNumSwrveMessages() > 1) {
                    message = getString(R.string.swrve_welcome_messages, textNum);
                } else {
                    message = getString(R.string.swrve_welcome_message, textNum);
                }

                // The bold span covers the first occurrence of the count digits in the message;
                // with 3 messages, textNum is "3" and the span covers that one character.
                int index = message.indexOf(textNum);
                int eIndex = index + textNum.length();
                SpannableStringBuilder bottomText = new SpannableStringBuilder(message);
                bottomText.setSpan(new StyleSpan(Typeface.BOLD), index, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                WelcomeBanner.setBottomText(bottomText, onClickListener);
                WelcomeBanner.setButtonText(null, onClickListener);
            } else {

                //default state
                Logger.log(this, "WelcomeContainer: default");

                // Default state with only the welcome title set; the other banner texts are not
                // touched here.
                WelcomeBanner.showState(3);
                WelcomeBanner.setTopText(getString(R.string.main_welcome_title), null);

            }
        }
    }
}
