/*
 * Shows the user's accounts that are signed up for eStatements, grouped under a bank-account
 * header and a credit-card header, and opens the statements of whichever account the user taps. On
 * a fresh start onViewCreated requests sign-up status under request code 32. If any account is
 * eligible and statements are available, the account summaries are then fetched under the same
 * code, and buildDataSetFromAccountSummaries matches the two lists by last four digits. If no
 * account matches, it hands over to the info screen instead. A tapped header makes selectAccount
 * request statements under code 2200, and onEStatementDetailListEvent opens them. mProgressState
 * gates which events are acted on, and the @State fields carry the data across recreation.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import icepick.State;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.EStatementDetailListEvent;
import ie.calronia.api.models.events.GetSignupForEstatementsResponseEvent;
import ie.calronia.api.models.responses.EStatementSignUpAccountInfo;
import ie.calronia.api.models.responses.ErrorData;
import ie.calronia.api.models.responses.GetSignUpForEStatementsResponse;
import ie.calronia.api.services.AccountsApi;
import ie.calronia.api.services.TransactionApi;
import ie.calronia.ptsbandroid.adapters.EStatementsAccountsAdapter;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.DialogHelper;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.models.AccountGroup;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.ui.activities.EStatementsInfoActivity;
import ie.calronia.ptsbandroid.ui.activities.EStatementsRegisterActivity;
import ie.calronia.ptsbandroid.ui.activities.EStatementsViewEStatementsActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;
import ie.calronia.ptsbandroid.ui.fragments.sca.BaseScaFragment;
import ie.calronia.ptsbandroid.ui.views.StickyHeaderView;

import java.util.ArrayList;

/**
 * Registered as the adapter's AccountListener, so row taps reach selectAccount and every row asks
 * getAccountState for its selection.
 */
public class EStatementsViewAccountsFragment extends BaseScaFragment implements EStatementsAccountsAdapter.AccountListener {

    /**
     * START_UP holds until onViewCreated. GETTING_ACCOUNTS covers both code-32 requests.
     * SELECTING_ACCOUNTS means the list is usable. NO_ACCOUNTS_AVAILABLE shows the empty
     * container.
     */
    enum ProgressState {
        START_UP,
        GETTING_ACCOUNTS,
        SELECTING_ACCOUNTS,
        NO_ACCOUNTS_AVAILABLE
    }

    /**
     * Both containers are handed to StickyHeaderView in setupStickyHeader.
     */
    @BindView(R.id.sticky_header_container)
    FrameLayout stickyHeaderContainer;
    @BindView(R.id.sticky_header_container_replacement)
    FrameLayout stickyHeaderContainerReplacement;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.button_register)
    RelativeLayout mBtnRegisterMore;
    @BindView(R.id.empty_list_container)
    RelativeLayout mContainerEmptyList;
    @BindView(R.id.main_container)
    RelativeLayout mContainerMain;
    @BindView(R.id.textViewButtonRegister)
    TextView mTvBtnRegisterMore;

    /**
     * Set by selectAccount, and also read by onProgressChanged when it repeats the statements
     * request.
     */
    @State
    String mAccountNumber;
    @State
    String mAccountName;
    /**
     * Assigned only for VISA and ACTIVE accounts, so other types keep whatever value was there
     * before, possibly null.
     */
    @State
    String mInfoText;
    @State
    boolean mStatementsAvailable = false;
    /**
     * Set to true the first time the first visible row is the last row of a group; the offset
     * below is initialised only then.
     */
    @State
    boolean stickyItemIsFocused = false;
    @State
    int stickyChildDirection = 1;   // sign gives the scroll direction of the first visible child
    /**
     * Zero means not measured yet; updateStickyHeader reads it from the header on first use.
     */
    @State
    int stickyHeaderHeight = 0;
    @State
    int stickyItemOffsetY = 0;
    /**
     * Starts at -1 so the first position seen always counts as a move: position 0 gives direction
     * 0 - (-1) = 1.
     */
    @State
    int stickyLastChildPos = -1;
    @State
    int stickyLastY = 0;
    /**
     * Holds the accounts of the current user.
     */
    @State
    public ArrayList<AccountSummary> mAccountSummaries = new ArrayList<AccountSummary>();
    /**
     * Holds the grouped account items shown in the list.
     */
    @State
    public ArrayList<AccountGroup> mDataSet = new ArrayList<AccountGroup>();
    /**
     * Holds the eStatements sign-up information against the account(s) of the current user.
     * it is populated by get-signup-for-estatements response.
     */
    @State
    public ArrayList<EStatementSignUpAccountInfo> mAccountInfoList = new ArrayList<EStatementSignUpAccountInfo>();


    private EStatementsAccountsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerViewExpandableItemManager mExpandableManager;
    private StickyHeaderView mStickyHeader;

    @State
    ProgressState mProgressState = ProgressState.START_UP;

    /**
     * Walks the sign-up list and keeps only SIGNED_UP entries. Each one goes into a label "Name -
     * 1234" under the first summary whose last four digits equal the entry's account number. VISA
     * summaries go to credit cards and all other types go to bank accounts. mAdapter and
     * mExpandableManager must already exist, so this may run only after onViewCreated.
     */
    private void buildDataSetFromAccountSummaries() {
        if (mAccountInfoList == null || mAccountSummaries == null)
            throw new RuntimeException("Accounts cannot be null");

        Logger.debug(this, "createDataSetFromAccountsList");

        // Cleared in place rather than replaced, because the adapter was built around this same
        // list object.
        mDataSet.clear();
        String item;
        ArrayList<String> bankAccounts = new ArrayList<>();
        ArrayList<String> creditCards = new ArrayList<>();
        for (EStatementSignUpAccountInfo accountInfo : mAccountInfoList) {
            Logger.debug(this, "accountInfo: " + accountInfo);
            if (accountInfo.getStatus() == EStatementSignUpAccountInfo.Status.SIGNED_UP) {
                for (AccountSummary accountSummary : mAccountSummaries) {
                    if (accountSummary.getLast4Digits() != null && accountSummary.getLast4Digits().equals(accountInfo.getAccountNumber())) {
                        if (accountSummary.getAccountType() == AccountSummary.AccountType.VISA) {
                            item = String.format("%s - %s", accountSummary.getName(), accountInfo.getAccountNumber());
                            creditCards.add(item);
                        } else {
                            item = String.format("%s - %s", accountSummary.getName(), accountInfo.getAccountNumber());
                            bankAccounts.add(item);
                        }
                        // Stops at the first matching summary, so one sign-up entry yields at most
                        // one row.
                        break;
                    }
                }
            }
        }

        // The bank group is added before the credit-card group, and an empty group is left out
        // entirely.
        if (!bankAccounts.isEmpty()) {
            mDataSet.add(new AccountGroup(getString(R.string.estatements_header_bankaccounts), bankAccounts));
        }

        if (!creditCards.isEmpty()) {
            mDataSet.add(new AccountGroup(getString(R.string.estatements_header_creditcards), creditCards));
        }

        // With no signed-up accounts and statements available, the user is sent to the info screen
        // with both lists and this screen is closed. If statements are not available, the empty
        // list is shown instead.
        if (bankAccounts.isEmpty() && creditCards.isEmpty() && mStatementsAvailable) {
            Intent intent = new Intent(getActivity(), EStatementsInfoActivity.class);
            intent.putExtra(EStatementsInfoActivity.EXTRA_ACCOUNT_SUMMARY_LIST, mAccountSummaries);
            intent.putExtra(EStatementsInfoActivity.EXTRA_ACCOUNT_INFO_LIST, mAccountInfoList);
            startActivity(intent);
            getActivity().finish();
        } else {
            mAdapter.notifyDataSetChanged();
            mContainerMain.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);

            // Expanded after the data change, so updateStickyHeader counts every child row of both
            // groups.
            mExpandableManager.expandAll();
        }
    }

    public static EStatementsViewAccountsFragment newInstance() {
        EStatementsViewAccountsFragment fragment = new EStatementsViewAccountsFragment();
        return fragment;
    }

    /**
     * The header is recomputed on every scroll callback, whatever the direction or distance.
     */
    private void setupStickyHeader() {
        mStickyHeader = new StickyHeaderView(getContext(), R.layout.account_details_item_header, stickyHeaderContainer, stickyHeaderContainerReplacement);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateStickyHeader();
            }
        });
    }

    /**
     * The main container and the progress bar are always shown opposite to each other.
     */
    private void showProgress(boolean isVisible) {
        ViewUtils.setVisible(mContainerMain, !isVisible);
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showAlert(String header, String validationMessage) {
        // The value 2 passed here is also the result that onIntResultEvent turns into a logout.
        DialogHelper.showAlertDialog(mActivity.getSupportFragmentManager(), header, validationMessage, null, 2, getTag());
    }

    /**
     * Works out which group owns the first visible adapter row and titles the header after it.
     * When that row is the last of its group, the next title is pushed in by the row's movement.
     * Example: groups of 2 and 1 children, both expanded, give counts [3, 2]: headers at 0 and 3,
     * children at 1, 2 and 4.
     */
    private void updateStickyHeader() {
        if (stickyHeaderHeight == 0) {
            stickyHeaderHeight = mStickyHeader.getHeaderHeight();
        }

        // The cast relies on the LinearLayoutManager set in onViewCreated.
        int firstVisibleAdapterPosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

        // calc all children count
        int[] itemsCount = new int[mDataSet.size()];
        for (int i = 0; i < mDataSet.size(); i++) {
            itemsCount[i] = 1;      // the group itself
            if (mExpandableManager.isGroupExpanded(i)) {      // expanded?
                itemsCount[i] += mDataSet.get(i).getItems().size();   // add all children number
            }
        }

        boolean firstVisibleIsLast = false;
        boolean firstVisibleIsFirst = false;

        // find the first visible group position (the last group if none matches)
        int i = 0;
        int currentPos = 0;
        int groupPos = 0;
        // With counts [3, 2], position 0 matches the start of group 0. Position 2 equals 3 - 1 and
        // so is group 0's last row. Position 1 is below 3 and so lies inside group 0. Position 4
        // passes group 0 and equals 5 - 1, so it is group 1's last row. If no case breaks,
        // groupPos stays on the last group.
        for (; i < itemsCount.length; i++) {
            if (firstVisibleAdapterPosition == currentPos) {
                firstVisibleIsFirst = true;
                groupPos = i;
                break;
            }
            currentPos += itemsCount[i];
            if (firstVisibleAdapterPosition == currentPos - 1) {
                firstVisibleIsLast = true;
                groupPos = i;
                break;
            }
            if (firstVisibleAdapterPosition < currentPos) {
                groupPos = i;
                break;
            }
            groupPos = i;
        }

        // True when the first visible row is a group header with no visible children and another
        // group follows it.
        boolean nextSectionIsEmpty = firstVisibleIsFirst && groupPos + 1 < itemsCount.length && itemsCount[groupPos] == 1;

        // track the scroll direction of the first visible child
        if (firstVisibleAdapterPosition != stickyLastChildPos) {
            // The value is positive when later positions scroll into view. It is kept while the
            // same row stays first, so the last direction survives small scrolls.
            stickyChildDirection = firstVisibleAdapterPosition - stickyLastChildPos;
        }
        stickyLastChildPos = firstVisibleAdapterPosition;

        mStickyHeader.setTitle(mDataSet.get(groupPos).getTitle());

        // On first entry the offset starts at 0 when scrolling forward. When scrolling back it
        // starts at minus the row's height, so the push begins fully applied.
        if (firstVisibleIsLast) {
            View child = mRecyclerView.getChildAt(0);
            if (child != null) {
                if (!stickyItemIsFocused) {
                    stickyItemIsFocused = true;
                    stickyItemOffsetY = stickyChildDirection <= 0 ? -child.getMeasuredHeight() : 0;
                    stickyLastY = (int) child.getY();
                }
                // Adds the row's vertical movement since the last call; a row going from y 0 to
                // -12 lowers the offset by 12.
                stickyItemOffsetY += child.getY() - stickyLastY;
                stickyLastY = (int) child.getY();
                // An empty string is passed as the next title when no group follows.
                mStickyHeader.updatePosition(stickyHeaderHeight, child.getMeasuredHeight(), stickyItemOffsetY, groupPos + 1 < mDataSet.size() ? mDataSet.get(groupPos + 1).getTitle() : "");
            }
        }

        if (firstVisibleIsFirst && nextSectionIsEmpty) {
            mStickyHeader.resetPosition();
        }
    }

    @Override
    protected void setLoading(boolean isLoading) {
        showProgress(isLoading);
    }

    /**
     * When progress starts, the statements request for mAccountNumber is reissued under code 2200.
     * Either way the state ends as SELECTING_ACCOUNTS.
     */
    @Override
    protected void onProgressChanged(boolean inProgress) {
        if (inProgress) {
            TransactionApi.getEStatements(AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_estatements_all_accounts)), AnalyticsTracker.getInstance().getCurrentScreen(), mAccountNumber, 2200);
        }
        showProgress(inProgress);
        mProgressState = ProgressState.SELECTING_ACCOUNTS;
    }

    /**
     * Acts only once the list is ready. The header's last four characters, e.g. "1234" from
     * "Current - 1234", are compared with each summary's last four digits. substring throws on a
     * header shorter than four characters. The return is always NOT_SELECTED, so no row is ever
     * marked selected.
     */
    @Override
    public EStatementsAccountsAdapter.SelectionState selectAccount(String header) {
        if (mProgressState == ProgressState.SELECTING_ACCOUNTS) {
            String last4Digits = header.substring(header.length() - 4);
            Logger.debug(this, "last4Digits: " + last4Digits);
            for (AccountSummary accountSummary : mAccountSummaries) {
                if (accountSummary.getLast4Digits() != null && accountSummary.getLast4Digits().equals(last4Digits)) {
                    mAccountNumber = accountSummary.getAccountNumber();
                    if (accountSummary.getAccountType() == AccountSummary.AccountType.VISA)
                        mInfoText = getString(R.string.estatements_important_info_visa);
                    else if (accountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE)
                        mInfoText = getString(R.string.estatements_important_info_active);
                    mAccountName = header;
                    TransactionApi.getEStatements(AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_estatements_all_accounts)), AnalyticsTracker.getInstance().getCurrentScreen(), mAccountNumber, 2200);
                    showProgress(true);
                }
            }
        }
        return EStatementsAccountsAdapter.SelectionState.NOT_SELECTED;
    }

    @Override
    public EStatementsAccountsAdapter.SelectionState getAccountState(String header) {
        // No row is ever shown as selected.
        return EStatementsAccountsAdapter.SelectionState.NOT_SELECTED;
    }

    /**
     * A failure on code 32 sets kill-on-network-error and, when an error response exists, shows an
     * error dialog whose result 3594 finishes the activity in onIntResultEvent; super is not
     * called on that path. Any other code clears kill-on-network-error. It marks validation errors
     * 8070 or 8071 handled and shows them before passing the event to super.
     */
    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent event) {
        if (event.getRequestCode() == 32)
            getPtsbActivity().setKillOnNetworkError(true);
        else
            getPtsbActivity().setKillOnNetworkError(false);

        showProgress(false);

        if (event.getRequestCode() == 32) {
            if (event.getErrorResponse() != null) {
                AlertErrorDialog.newInstance(AlertErrorDialog.AlertType.ALERT, event.getErrorData(), 3594, false)
                        .show(getActivity().getSupportFragmentManager(), "error_dialog");
            }
        } else {
            ErrorData errorData = event.getErrorData();
            if (errorData != null) {
                if (errorData.containsValidationError(8070)) {
                    event.setAlreadyHandled(true);
                    showAlert(errorData.getHeaderTitle(), errorData.getValidationError(8070).getMessage());
                } else if (errorData.containsValidationError(8071)) {
                    event.setAlreadyHandled(true);
                    showAlert(errorData.getHeaderTitle(), errorData.getValidationError(8071).getMessage());
                }
            }
            super.handleApiErrorResponse(event);
        }
    }

    /**
     * This is the second step after the sign-up response. The state check drops summary events
     * that arrive outside account loading. The cast assumes the event carries an ArrayList.
     */
    @Subscribe
    public void onAccountSummaryListEvent(AccountSummaryListEvent event) {
        if (event.getRequestCode() == 32 && mProgressState == ProgressState.GETTING_ACCOUNTS) {
            mAccountSummaries = (ArrayList<AccountSummary>) event.getAccountSummaries();
            buildDataSetFromAccountSummaries();
            // The state changes even when the build has just handed over to the info screen.
            mProgressState = ProgressState.SELECTING_ACCOUNTS;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached; binding and setup happen in onViewCreated.
        return inflater.inflate(R.layout.fragment_estatements_view_accounts, container, false);
    }

    /**
     * This answers code 2200 from either statements request, with no state check. Progress is
     * hidden after the new screen starts, so the list is visible on return.
     */
    @Subscribe
    public void onEStatementDetailListEvent(EStatementDetailListEvent event) {
        if (event.getRequestCode() == 2200) {
            ArrayList eStatementDetailArrayList = (ArrayList) event.getEStatementDetails();
            Logger.debug(this, "Got EStatementDetail list: " + eStatementDetailArrayList);
            Intent intent = new Intent(getActivity(), EStatementsViewEStatementsActivity.class);
            intent.putExtra(EStatementsViewEStatementsActivity.EXTRA_ESTATEMENTS_LIST, eStatementDetailArrayList);
            intent.putExtra(EStatementsViewEStatementsActivity.EXTRA_ACCOUNT_NAME, mAccountName);
            intent.putExtra(EStatementsViewEStatementsActivity.EXTRA_INFO_TEXT, mInfoText);
            startActivity(intent);
            showProgress(false);
        }
    }

    /**
     * This is the first step. Any status other than NOT_ELIGIBLE counts as eligible. Summaries are
     * requested only if some account is eligible and statements are available; otherwise the empty
     * container is shown and loading ends.
     */
    @Subscribe
    public void onGetSignupForEstatementsResponseEvent(GetSignupForEstatementsResponseEvent event) {
        if (event.getRequestCode() == 32 && mProgressState == ProgressState.GETTING_ACCOUNTS) {
            GetSignUpForEStatementsResponse response = event.getGetSignUpForEStatementsResponse();
            mStatementsAvailable = response.isStatementsAvailable();
            mAccountInfoList = (ArrayList<EStatementSignUpAccountInfo>) response.getStatementAccounts();
            Logger.debug(this, "mAccountInfoList: " + mAccountInfoList);
            boolean anyEligible = false;
            for (EStatementSignUpAccountInfo info : mAccountInfoList) {
                if (info.getStatus() != EStatementSignUpAccountInfo.Status.NOT_ELIGIBLE) anyEligible = true;
            }

            if (anyEligible && event.getGetSignUpForEStatementsResponse().isStatementsAvailable()) {
                AccountsApi.getAccountSummaries(AnalyticsTracker.getInstance().getCurrentScreen(), AnalyticsTracker.getInstance().getScreenName(getString(R.string.analytics_estatements_all_accounts)), 32);
            } else {
                Logger.debug(this, "empty list");
                mProgressBar.setVisibility(View.INVISIBLE);
                mContainerEmptyList.setVisibility(View.VISIBLE);
                mProgressState = ProgressState.NO_ACCOUNTS_AVAILABLE;
            }
        }
    }

    /**
     * Result 3594 comes from the code-32 error dialog and closes the host activity; result 2 logs
     * the user out.
     */
    @Subscribe
    public void onIntResultEvent(IntResultEvent event) {
        if (event.getResult() == 3594) {
            getActivity().finish();
        }

        int requestCode = event.getResult();
        switch (requestCode) {
            case 2:
                getPtsbActivity().logout();
                break;
            case 3594:
                getActivity().finish();
                break;
        }
    }

    /**
     * The click is tracked every time but acts only in SELECTING_ACCOUNTS. It passes both lists to
     * registration and closes this screen.
     */
    @OnClick(R.id.button_register)
    public void onRegisterButtonClick() {
        AnalyticsTracker.getInstance().trackButton(getString(R.string.analytics_button_estatements_register), getString(R.string.analytics_placement_bottom_centre));
        if (mProgressState == ProgressState.SELECTING_ACCOUNTS) {
            Intent intent = new Intent(getActivity(), EStatementsRegisterActivity.class);
            intent.putExtra(EStatementsRegisterActivity.EXTRA_ACCOUNT_SUMMARY_LIST, mAccountSummaries);
            intent.putExtra(EStatementsRegisterActivity.EXTRA_ACCOUNT_INFO_LIST, mAccountInfoList);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().trackScreen(
                //screenname
                getString(R.string.analytics_estatements_all_accounts),
                //sitesection
                getString(R.string.analytics_section_account),
                //contenttype
                getString(R.string.analytics_contenttype_registration),
                //category level 1
                getString(R.string.analytics_categorylevel1_estatements_registration), null
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mExpandableManager != null) {
            // save the expandable item manager state
            outState.putParcelable("RecyclerViewExpandableItemManager", mExpandableManager.getSavedState());
        }
    }

    /**
     * Returns before building any list machinery when no mobile number is registered. A fresh
     * start enters GETTING_ACCOUNTS and sends the sign-up request; a restore keeps the saved state
     * and data.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!getPtsbActivity().checkMobileNumberRegistered()) {
            return;
        }

        if (savedInstanceState == null) {
            mProgressState = ProgressState.GETTING_ACCOUNTS;
            //get eligible accounts for e-statements activation
            TransactionApi.getSignUpForEStatements(AnalyticsTracker.getInstance().getCurrentScreen(), AnalyticsTracker.getInstance().getCurrentScreen(), 32);
        } else if (mProgressState != ProgressState.GETTING_ACCOUNTS) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mContainerMain.setVisibility(View.VISIBLE);
        }

        // restore the expandable item manager state
        Parcelable savedState = null;
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getParcelable("RecyclerViewExpandableItemManager");
        }

        // expandable library init
        mExpandableManager = new RecyclerViewExpandableItemManager(savedState);
        // The adapter keeps mDataSet itself, which is why buildDataSetFromAccountSummaries only
        // clears and refills it.
        mAdapter = new EStatementsAccountsAdapter(getContext(), mDataSet, EStatementsAccountsAdapter.IndicatorType.ARROW, this);
        RecyclerView.Adapter wrappedAdapter = mExpandableManager.createWrappedAdapter(mAdapter);

        // set the wrapped adapter
        mRecyclerView.setAdapter(wrappedAdapter);

        // disable change animations
        androidx.recyclerview.widget.SimpleItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
        // With change animations off, updated rows are redrawn in place rather than cross-faded.
        animator.setSupportsChangeAnimations(false);
        mRecyclerView.setItemAnimator(animator);

        mRecyclerView.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Attached after the adapter and layout manager are set on the RecyclerView.
        mExpandableManager.attachRecyclerView(mRecyclerView);

        // Visibility is rebuilt from the restored state. Any state other than the first two,
        // START_UP included, shows only the empty-list container.
        if (mProgressState == ProgressState.GETTING_ACCOUNTS) {
            mContainerMain.setVisibility(View.INVISIBLE);
            mContainerEmptyList.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else if (mProgressState == ProgressState.SELECTING_ACCOUNTS) {
            mContainerMain.setVisibility(View.VISIBLE);
            mContainerEmptyList.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mContainerMain.setVisibility(View.GONE);
            mContainerEmptyList.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        // Runs last, because the scroll listener reads the layout manager, the expandable manager
        // and the containers set above.
        setupStickyHeader();
    }

}
