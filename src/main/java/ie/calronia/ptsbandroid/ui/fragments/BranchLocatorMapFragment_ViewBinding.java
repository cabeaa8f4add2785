/*
 * Wires a BranchLocatorMapFragment to its inflated layout with Butter Knife. The constructor looks
 * up each required view by id, stores it in the fragment's fields, attaches click listeners that
 * call the fragment's handlers, and copies string resources into further fields. unbind reverses
 * this by nulling the same view fields and removing the listeners. It may run only once per
 * binding.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.nearform.ptsb.R;

/**
 * The Unbinder for one fragment view; it keeps the clicked views so unbind can detach their
 * listeners.
 */
public class BranchLocatorMapFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null here as a second call.
     */
    private BranchLocatorMapFragment target;
    /**
     * Clicked views are kept here as well, because unbind clears their listeners after the
     * target's fields are already null.
     */
    private View viewBtnToggleBranches;
    private View viewBtnToggleAtms;
    private View viewBtnLocateMe;
    private View viewBtnGetDirections;
    private View viewBtnCallBranch;
    private View viewBtnEmailBranch;

    /**
     * The source must contain every id used below. findRequiredView and findRequiredViewAsType
     * throw IllegalStateException naming the field or method when an id is missing, and the AsType
     * form also fails when the view has another class.
     */
    public BranchLocatorMapFragment_ViewBinding(final BranchLocatorMapFragment target, View source) {
        this.target = target;
        target.mRootContainer = Utils.findRequiredViewAsType(source, R.id.root_container, "field 'mRootContainer'", RelativeLayout.class);
        target.mSearchContainer = Utils.findRequiredViewAsType(source, R.id.search_container, "field 'mSearchContainer'", LinearLayout.class);
        target.mSearchContainerContent = Utils.findRequiredViewAsType(source, R.id.search_container_content, "field 'mSearchContainerContent'", ViewGroup.class);
        target.mSearchContainerSpace = Utils.findRequiredViewAsType(source, R.id.search_container_space, "field 'mSearchContainerSpace'", Space.class);
        target.mInfoContainerRoot = Utils.findRequiredViewAsType(source, R.id.info_container_root, "field 'mInfoContainerRoot'", ViewGroup.class);
        target.mBranchInfoContainer = Utils.findRequiredViewAsType(source, R.id.branch_info_container, "field 'mBranchInfoContainer'", ViewGroup.class);
        target.mInfoContainerScrollView = Utils.findRequiredViewAsType(source, R.id.info_container_scroll_view, "field 'mInfoContainerScrollView'", ScrollView.class);
        target.mIbBack = Utils.findRequiredViewAsType(source, R.id.ib_back, "field 'mIbBack'", ImageButton.class);
        target.mBtnLocateMe = Utils.findRequiredViewAsType(source, R.id.btn_locate_me, "field 'mBtnLocateMe'", ImageButton.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // Looked up as a plain View, so the map cover may be any widget type.
        target.mMapContainerCover = Utils.findRequiredView(source, R.id.map_container_cover, "field 'mMapContainerCover'");
        // btn_toggle_branches is looked up twice: here as a Button for the field, and again below
        // as the click target.
        target.mBtnToggleBranches = Utils.findRequiredViewAsType(source, R.id.btn_toggle_branches, "field 'mBtnToggleBranches'", Button.class);
        target.mBtnToggleAtms = Utils.findRequiredViewAsType(source, R.id.btn_toggle_atms, "field 'mBtnToggleAtms'", Button.class);
        target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
        target.mTvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'mTvAddress'", TextView.class);
        target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'mTvType'", TextView.class);
        target.mTvSortCode = Utils.findRequiredViewAsType(source, R.id.tv_sort_code, "field 'mTvSortCode'", TextView.class);
        target.mTvTelephone = Utils.findRequiredViewAsType(source, R.id.tv_telephone, "field 'mTvTelephone'", TextView.class);
        target.mTvFax = Utils.findRequiredViewAsType(source, R.id.tv_fax, "field 'mTvFax'", TextView.class);
        target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mTvEmail'", TextView.class);
        target.mTvOpeningHours = Utils.findRequiredViewAsType(source, R.id.tv_opening_hours, "field 'mTvOpeningHours'", TextView.class);
        target.mBranchTypeToggleContainer = Utils.findRequiredViewAsType(source, R.id.branch_type_toggle_container, "field 'mBranchTypeToggleContainer'", LinearLayout.class);
        viewBtnToggleBranches = Utils.findRequiredView(source, R.id.btn_toggle_branches, "method 'onButtonToggleBranchesClicked'");
        // DebouncingOnClickListener ignores a click that arrives while an earlier debounced click
        // is still pending, so a double tap calls the handler once.
        viewBtnToggleBranches.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonToggleBranchesClicked();
            }
        });
        viewBtnToggleAtms = Utils.findRequiredView(source, R.id.btn_toggle_atms, "method 'onButtonToggleAtmsClicked'");
        viewBtnToggleAtms.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonToggleAtmsClicked();
            }
        });
        // btn_locate_me is also bound to mBtnLocateMe above; this lookup is only for its click.
        viewBtnLocateMe = Utils.findRequiredView(source, R.id.btn_locate_me, "method 'onLocateMeButtonClicked'");
        viewBtnLocateMe.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocateMeButtonClicked();
            }
        });
        // The directions, call and email buttons get no fragment fields; they are reached only
        // through their click handlers.
        viewBtnGetDirections = Utils.findRequiredView(source, R.id.btn_get_directions, "method 'onGetDirectionsButtonClicked'");
        viewBtnGetDirections.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGetDirectionsButtonClicked();
            }
        });
        viewBtnCallBranch = Utils.findRequiredView(source, R.id.btn_call_branch, "method 'onCallBranchButtonClicked'");
        viewBtnCallBranch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCallBranchButtonClicked();
            }
        });
        // The last of the six click bindings; unbind clears the listeners of all six.
        viewBtnEmailBranch = Utils.findRequiredView(source, R.id.btn_email_branch, "method 'onEmailBranchButtonClicked'");
        viewBtnEmailBranch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmailBranchButtonClicked();
            }
        });
        // Strings are read once, at bind time, from the source view's context, so they follow the
        // configuration the view was inflated under.
        Resources res = source.getContext().getResources();
        target.mTypeAtmOnly = res.getString(R.string.field_atm_only);
        target.mTypeBranchAndAtm = res.getString(R.string.field_branch_atm);
        target.mTypeBranchOnly = res.getString(R.string.field_branch_only);
        target.mFieldMonday = res.getString(R.string.field_monday);
        target.mFieldTuesday = res.getString(R.string.field_tuesday);
        target.mFieldWednesday = res.getString(R.string.field_wednesday);
        target.mFieldThursday = res.getString(R.string.field_thursday);
        target.mFieldFriday = res.getString(R.string.field_friday);
        target.mFieldSaturday = res.getString(R.string.field_saturday);
        target.mDistanceUnit = res.getString(R.string.distance_unit_km);
        // Resource strings are plain values, so unbind leaves these fields set.
        target.mGooglePlayServicesUpdateMessage = res.getString(R.string.google_play_services_update);
        target.mNoPtsbMatches = res.getString(R.string.no_matching_ptsb_branches);
        target.mNoResultsFound = res.getString(R.string.no_results);
    }

    @Override
    public void unbind() {
        BranchLocatorMapFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the state check fails on any later call.
        this.target = null;
        target.mRootContainer = null;
        target.mSearchContainer = null;
        target.mSearchContainerContent = null;
        target.mSearchContainerSpace = null;
        target.mInfoContainerRoot = null;
        target.mBranchInfoContainer = null;
        target.mInfoContainerScrollView = null;
        target.mIbBack = null;
        target.mBtnLocateMe = null;
        target.mProgressBar = null;
        target.mMapContainerCover = null;
        target.mBtnToggleBranches = null;
        target.mBtnToggleAtms = null;
        target.mTvName = null;
        target.mTvAddress = null;
        target.mTvType = null;
        target.mTvSortCode = null;
        target.mTvTelephone = null;
        target.mTvFax = null;
        target.mTvEmail = null;
        target.mTvOpeningHours = null;
        target.mBranchTypeToggleContainer = null;
        // Listeners are removed so the views no longer hold handlers that capture the fragment.
        viewBtnToggleBranches.setOnClickListener(null);
        viewBtnToggleBranches = null;
        viewBtnToggleAtms.setOnClickListener(null);
        viewBtnToggleAtms = null;
        viewBtnLocateMe.setOnClickListener(null);
        viewBtnLocateMe = null;
        viewBtnGetDirections.setOnClickListener(null);
        viewBtnGetDirections = null;
        viewBtnCallBranch.setOnClickListener(null);
        viewBtnCallBranch = null;
        viewBtnEmailBranch.setOnClickListener(null);
        viewBtnEmailBranch = null;
    }
}
