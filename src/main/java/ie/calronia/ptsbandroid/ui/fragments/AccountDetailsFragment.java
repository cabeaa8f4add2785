/*
 * Shows one account: a collapsing header built from the AccountSummary, and an expandable list
 * whose groups are the AccountDetailSection entries in mDataset. Most groups hold one month of
 * transactions; footer, placeholder and mortgage groups are told apart by their titles. Data comes
 * from the fragment arguments or from TransactionApi requests whose answers arrive as @Subscribe
 * bus events, and mCallStatus decides which answers are taken and when a load-more runs.
 * appendTransactions turns transaction lists into month groups, updateStickyHeader keeps a pinned
 * title in step with scrolling, and the other handlers export a CSV or open payment, transfer and
 * info screens.
 */
package ie.calronia.ptsbandroid.ui.fragments;

import android.animation.Animator;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.nearform.ptsb.R;
import com.squareup.otto.Subscribe;
import com.swrve.sdk.SwrveSDKBase;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import api.client.network.requests.ErrorTracker;
import api.client.network.requests.VisaStatusApi;

import icepick.State;

import ie.calronia.api.models.AccountDetail;
import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.MortgageStatement;
import ie.calronia.api.models.PendingTransaction;
import ie.calronia.api.models.StandardTransaction;
import ie.calronia.api.models.Transaction;
import ie.calronia.api.models.VisaTransaction;
import ie.calronia.api.models.events.AccountDetailEvent;
import ie.calronia.api.models.events.AccountSummaryListEvent;
import ie.calronia.api.models.events.ApiErrorResponseReceivedEvent;
import ie.calronia.api.models.events.CustomStatementEvent;
import ie.calronia.api.models.events.CustomVisaStatementEvent;
import ie.calronia.api.models.events.MiniStatementResponseEvent;
import ie.calronia.api.models.events.MortgageStatementEvent;
import ie.calronia.api.models.events.PreLaunchCheckerInfoResponseEvent;
import ie.calronia.api.models.events.VisaStatementEvent;
import ie.calronia.api.models.responses.PreLaunchCheckerInfoResponse;
import ie.calronia.api.services.TransactionApi;
import ie.calronia.ptsbandroid.accounts.AccountDetailHeader;
import ie.calronia.ptsbandroid.adapters.AccountDetailsAdapter;
import ie.calronia.ptsbandroid.adapters.listeners.AccountDetailsViewListener;
import ie.calronia.ptsbandroid.base.utils.CsvFileWriter;
import ie.calronia.ptsbandroid.base.utils.DateUtils;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.activities.ManageCardsAndPinsActivity;
import ie.calronia.ptsbandroid.helpers.AmountFormatter;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.helpers.CsvExporter;
import ie.calronia.ptsbandroid.helpers.IntentLauncher;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.models.AccountDetailRow;
import ie.calronia.ptsbandroid.models.AccountDetailSection;
import ie.calronia.ptsbandroid.models.events.AccountDetailInfoClickedEvent;
import ie.calronia.ptsbandroid.models.events.DownloadClickedEvent;
import ie.calronia.ptsbandroid.models.events.GoRewardsClickedEvent;
import ie.calronia.ptsbandroid.models.events.IntResultEvent;
import ie.calronia.ptsbandroid.models.events.ManageCardsClickedEvent;
import ie.calronia.ptsbandroid.models.events.MoreButtonClickedEvent;
import ie.calronia.ptsbandroid.models.events.PayBillClickedEvent;
import ie.calronia.ptsbandroid.models.events.PaySomeoneClickedEvent;
import ie.calronia.ptsbandroid.models.events.PayVisaBillClickedEvent;
import ie.calronia.ptsbandroid.models.events.SearchFilterClickedEvent;
import ie.calronia.ptsbandroid.models.events.TransferBetweenAccountsClickedEvent;
import ie.calronia.ptsbandroid.models.events.ViewBicIbanEvent;
import ie.calronia.ptsbandroid.ui.activities.AccountDetailInfoActivity;
import ie.calronia.ptsbandroid.ui.activities.FilterAccountActivity;
import ie.calronia.ptsbandroid.ui.activities.GoRewardsActivity;
import ie.calronia.ptsbandroid.ui.activities.InternalTransferActivity;
import ie.calronia.ptsbandroid.ui.activities.PayBillActivity;
import ie.calronia.ptsbandroid.ui.activities.PaySomeoneBankAccountActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AccountDetailMoreDialog;
import ie.calronia.ptsbandroid.ui.dialogs.ActionCancelDialog;
import ie.calronia.ptsbandroid.ui.dialogs.AlertErrorDialog;
import ie.calronia.ptsbandroid.ui.dialogs.DiallerDialog;
import ie.calronia.ptsbandroid.ui.dialogs.InfoDialog;
import ie.calronia.ptsbandroid.ui.fragments.sca.BaseScaFragment;
import ie.calronia.ptsbandroid.ui.views.AttachAwareView;
import ie.calronia.ptsbandroid.ui.views.StickyHeaderView;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AccountDetailsFragment extends BaseScaFragment implements AccountDetailsViewListener, AccountDetailsAdapter.LoadMoreListener {

    /**
     * Account being shown. onViewCreated finishes the activity when it is null, and many methods
     * below dereference it without a check.
     */
    @State AccountSummary mAccountSummary;
    /**
     * Filled from the arguments or by onAccountDetail, so it can still be null. populateHeader and
     * onActionMore check for null; onViewBicIban reads it directly for non-mortgage accounts.
     */
    @State AccountDetail mAccountDetail;
    /**
     * Latched by showIdentityDialog so the identity-documents dialog appears at most once, also
     * across recreation.
     */
    @State boolean mShowIdDialogHasBeenShown;
    /**
     * The three transaction lists come only from the fragment arguments in onCreate and are not
     * saved state.
     */
    private List<PendingTransaction> pendingTransactions;
    /**
     * Handed to appendTransactions, which removes every item it groups, so after the first load
     * this list is empty.
     */
    private List<StandardTransaction> standardTransactions;
    private List<VisaTransaction> visaTransactions;
    /**
     * Set from the arguments or from onMortgageStatementEvent. Read for the mortgage section and
     * for the BIC/IBAN dialog of mortgage accounts.
     */
    @State MortgageStatement mMortgageStatement;

    @BindView(R.id.app_bar_layout) AppBarLayout mBarLayout;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.account_detail_header_container) LinearLayout mHeaderCollapsableContainer;
    @BindView(R.id.account_detail_bottom_sheet) ViewGroup mBottomSheetContainer;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * mProgressBar tracks list loading and the pay-visa-bill request. mProgressBarSpinner is shown
     * only when a visa status request is still pending as the view is created, and is hidden by
     * that request's answer or by an error.
     */
    @BindView(R.id.account_detail_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.account_detail_progress_spinner) ProgressBar mProgressBarSpinner;

    /**
     * Whether the open-CSV bottom sheet is showing. It is kept so onViewCreated can replay it on
     * the new view with a forced toggle.
     */
    @State boolean mBottomSheetContainerShowing = false;
    /**
     * True from the pay-visa-bill request (code 14) until its AccountSummaryListEvent or an API
     * error with the same code arrives. It blocks a second request meanwhile.
     */
    @State boolean mVisaStatusRequestInProgress = false;

    /**
     * When true, appendTransactions ends the list with a NO_MORE footer instead of LOAD_MORE.
     * onResume sets it from the show-more argument, and updateFooterState can only turn it on.
     */
    @State boolean mNoMoreFooterAdded;

    /**
     * The header container shows the current section title; the replacement container carries the
     * next section's title while that section pushes in. Both are handed to StickyHeaderView in
     * setupStickyHeader.
     */
    @BindView(R.id.sticky_header_container) FrameLayout stickyHeaderContainer;

    @BindView(R.id.sticky_header_container_replacement) FrameLayout stickyHeaderContainerReplacement;

    private StickyHeaderView stickyHeader;

    /**
     * Group indices that the sticky top and bottom views toggle when clicked. A value of -1 means
     * no group, and clicks are then ignored.
     */
    @State int stickyHeaderBottomGroup = -1;
    /**
     * Sticky header height, cached on first use in updateStickyHeader. A value of 0 means it has
     * not been measured yet.
     */
    @State int stickyHeaderHeight = 0;
    @State int stickyHeaderTopGroup = -1;

    /**
     * First visible adapter position seen by the previous updateStickyHeader pass, or -1 before
     * any pass.
     */
    @State int stickyLastChildPos = -1;
    /**
     * Groups of the list in display order. This list is passed to the adapter in onViewCreated,
     * and notifyDataSetChanged redraws it. Titles mark special groups: the LOAD_MORE and NO_MORE
     * footer names, an empty placeholder, the mortgage title and the dummy header titles.
     */
    @State ArrayList<AccountDetailSection> mDataset = new ArrayList<>();
    /**
     * Load state machine. loadDataIfNeeded moves NOT_CALLED to IN_PROGRESS, and the status becomes
     * COMPLETED once data is shown. A load-more request moves COMPLETED to TO_LOAD_MORE, then
     * LOADING_MORE while the request runs, then back to COMPLETED. unRegisterWithEventBus steps
     * IN_PROGRESS and LOADING_MORE back so the next resume starts them again.
     */
    @State AccountDetailsFragment.CallStatus mCallStatus = AccountDetailsFragment.CallStatus.NOT_CALLED;



    /**
     * File name shared by downloadCsv and onBottomSheetButtonClicked, so both ask CsvFileWriter
     * for the same file.
     */
    @BindString(R.string.csv_file_name) String mCsvFilename;
    @BindString(R.string.account_details_no_more_transactions) String mNoMoreTransactionsMessage;

    /**
     * Stages of mCallStatus. The handlers for the first load act only while it is IN_PROGRESS.
     */
    enum CallStatus {
        NOT_CALLED,
        IN_PROGRESS,
        COMPLETED,
        TO_LOAD_MORE,
        LOADING_MORE
    }

    /**
     * Set by setStickyHeaderVisible. It is true only while the app bar is fully collapsed, and
     * updateStickyHeader hides the pinned header whenever it is false.
     */
    private boolean stickyHeaderVisible;

    /**
     * Null until onViewCreated, which is why onDestroy checks it.
     */
    private AccountDetailsAdapter accountDetailsAdapter;

    /**
     * Always a LinearLayoutManager; updateStickyHeader casts it back to read the first visible
     * position.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Tracks which groups are expanded and maps group indices to adapter rows. onSaveInstanceState
     * saves its state and onViewCreated restores it.
     */
    private RecyclerViewExpandableItemManager  expandableItemManager;

    private boolean headerBound = false;

    /**
     * Shared scratch calendar. populateHeader, isInGroup and appendTransactions each set it before
     * reading it, so no value carries from one to another.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * shortDateFormat renders the next payment date in the header, and slashDateFormat the from
     * and to dates sent to the statement APIs. monthFormat gives the full month name that, with
     * the year, forms each group title.
     */
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd MMM yy", Locale.UK);
    private SimpleDateFormat slashDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
    private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.UK);

    /**
     * Created on the first onActionMore and reused after that. downloadCsv dismisses it after a
     * successful export.
     */
    private AccountDetailMoreDialog accountDetailMoreDialog;
    /**
     * Message last shown by onViewBicIban. It is copied to the clipboard when that dialog returns
     * result 125.
     */
    private String bicIbanMessage;

    /**
     * INVISIBLE rather than GONE keeps the header's space in the layout. Becoming visible triggers
     * updateStickyHeader, so the title matches the current scroll position at once.
     */
    private void setStickyHeaderVisible(boolean visible) {
        stickyHeaderVisible = visible;
        stickyHeader.getHeaderView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        if (visible) {
            updateStickyHeader();
        }
    }

    /**
     * Fades the bottom sheet in or out over 500 ms. It acts only when the requested state differs
     * from mBottomSheetContainerShowing, unless force is set; onViewCreated uses force to apply a
     * restored state to a fresh view.
     */
    private void toggleBottomSheet(final boolean visible, boolean force) {
        if(mBottomSheetContainerShowing != visible || force) {
            mBottomSheetContainerShowing = visible;
            mBottomSheetContainer.animate()
                    .alpha(mBottomSheetContainerShowing ? 1 : 0)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The sheet becomes VISIBLE at the start of a fade-in and GONE only at
                            // the end of a fade-out, so it stays on screen while fading. The
                            // callbacks read the field when they fire, so a toggle during a
                            // running fade decides the final visibility.
                            if(mBottomSheetContainerShowing) {
                                mBottomSheetContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if(!mBottomSheetContainerShowing) {
                                mBottomSheetContainer.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Ignore
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Ignore
                        }
                    }).start();
        }
    }

    /**
     * Removes a LOAD_MORE section at the head of the list when other sections follow it, then
     * latches mNoMoreFooterAdded once the last section is a NO_MORE footer. Example: [LOAD_MORE,
     * month, NO_MORE] becomes [month, NO_MORE] and the flag turns true; a lone [LOAD_MORE] is
     * kept.
     */
    private void updateFooterState() {
        if (mDataset.size() > 1 && mDataset.get(0).getTitle().equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name())) {
            mDataset.remove(0);
        }

        mNoMoreFooterAdded = mNoMoreFooterAdded || hasNoMoreFooter();
    }

    /**
     * Turning loading off hides the bar, marks the call COMPLETED and lets the adapter offer
     * load-more again. Turning it on only shows the bar and leaves mCallStatus alone.
     */
    @Override
    protected void setLoading(boolean loading) {
        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        if(!loading) {
            mCallStatus = CallStatus.COMPLETED;
            accountDetailsAdapter.enableLoadMore();
        }
    }

    /**
     * Progress callback. True queues a load-more (TO_LOAD_MORE) and starts it at once. False
     * settles back to COMPLETED and re-enables the adapter's load-more.
     */
    @Override
    protected void onProgressChanged(boolean loadingMore) {

        if (loadingMore) {
            mProgressBar.setVisibility(View.VISIBLE);
            mCallStatus = CallStatus.TO_LOAD_MORE;

            loadMoreTransactions();

        } else {
            mProgressBar.setVisibility(View.GONE);
            mCallStatus = CallStatus.COMPLETED;

            accountDetailsAdapter.enableLoadMore();
        }

    }

    /**
     * Reached from the download dialog's result 10. It returns without exporting when the host
     * activity reports no storage permission.
     */
    private void downloadCsvIfPermitted() {
        if (!getPtsbActivity().hasStoragePermission(2)) {
            return;
        }
        downloadCsv();
    }

    /**
     * Writes the current list as a CSV and reports the outcome. CsvExporter writes mDataset for
     * the account type into a stream from CsvFileWriter. On success, a notification opens the file
     * and the bottom sheet offers to open it. On any exception, notification id 124 carries a
     * failure text and a toast is shown. The writer is closed in finally either way.
     */
    public void downloadCsv() {
        Toast.makeText(getContext(),
                getString(R.string.csv_download_toast_alert),
                Toast.LENGTH_SHORT)
                .show();
        final NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        boolean success = false;
        CsvFileWriter fileWriter = CsvFileWriter.create(getContext());

        try {
            fileWriter.setFileName(mCsvFilename);
            // The stream is closed before the view intent is built, so the file is complete before
            // anything can open it.
            OutputStream fileDescriptor = fileWriter.openOutputStream("text/csv");
            CsvExporter.write(getContext(), fileDescriptor, this.mDataset, mAccountSummary.getAccountType());
            fileDescriptor.close();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileWriter.getUri(), "text/csv");
            // Read permission on the content URI lets the app that opens the CSV read it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Recent Android versions require PendingIntents to declare a mutability flag, so
            // FLAG_IMMUTABLE is set. The fixed notification id 124 means a later export replaces
            // this notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(this.getContext(),
                    0, intent, PendingIntent.FLAG_IMMUTABLE);

            // Uses the "Accounts" channel that onViewCreated creates on Android O and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getActivity(), "Accounts");
            notificationBuilder.setContentTitle(getString(R.string.csv_download_alert_title));
            notificationBuilder.setContentText(getString(R.string.estatements_view_pdf_download_success_notificiation_body));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(ContextCompat.getColor(this.getContext(), R.color.primary));
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);

            // Id 124 is shared with the failure notification below and is cancelled by
            // onBottomSheetButtonClicked.
            notificationManager.notify(124, notificationBuilder.build());

            toggleBottomSheet(true, false);

            success = true;
        } catch (Exception e) {
            Logger.error(this, e.getMessage(), e);
        } finally {
            fileWriter.close();
        }

        // Failure path: same channel and id, but no content intent, since there is no file to
        // open.
        if (!success) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.getActivity(), "Accounts");
            notificationBuilder.setContentTitle(getString(R.string.csv_download_alert_title));
            notificationBuilder.setContentText(getString(R.string.estatements_view_pdf_download_failed_notificiation_body));
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setColor(ContextCompat.getColor(this.getContext(), R.color.primary));
            notificationBuilder.setAutoCancel(true);
            notificationManager.notify(124, notificationBuilder.build());
            Toast.makeText(getContext(), getString(R.string.estatements_view_pdf_download_failed_notificiation_body), Toast.LENGTH_SHORT).show();
        } else {
            // Success closes the More dialog that may have started the export. An
            // IllegalStateException from dismiss is printed and ignored.
            if (this.accountDetailMoreDialog != null) {
                try {
                    this.accountDetailMoreDialog.dismiss();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds one section holding a single row with the mortgage statement, titled with the mortgage
     * title; updateStickyHeader shows no sticky header for that title. It then rebinds the header,
     * expands every group and hides the progress bar, so a mortgage screen starts with all groups
     * open.
     */
    private void addMortgageStatement() {
        List<AccountDetailRow> rows = new ArrayList<AccountDetailRow>();
        AccountDetailRow row = new AccountDetailRow();
        row.setMortgageStatement(mMortgageStatement);
        rows.add(row);
        AccountDetailSection section = new AccountDetailSection(mAccountSummary,
                getResources().getString(R.string.MORTGAGE_INFORMATION_TITLE), rows);
        mDataset.add(section);
        accountDetailsAdapter.notifyDataSetChanged();
        populateHeader();

        for (int i = 0; i < mDataset.size(); i++) {
            expandableItemManager.expandGroup(i);
        }
        mProgressBar.setVisibility(View.GONE);

        trackAccountAnalytics();
    }

    /**
     * Adds a PENDING_TRANSACTIONS section when the list has items. An empty (not null) list
     * instead adds a LOAD_MORE footer, unless the list already ends with a footer. In all cases
     * the standard transactions from the arguments, when present, are appended afterwards.
     */
    private void addPendingTransactions(List<PendingTransaction> pendingTransactions) {
        if(pendingTransactions != null && pendingTransactions.size() > 0) {
            List<AccountDetailRow> rows = new ArrayList<>();
            for (int i = 0; i < pendingTransactions.size(); i++) {
                AccountDetailRow row = new AccountDetailRow();
                row.setPendingTransaction(pendingTransactions.get(i));
                rows.add(row);
            }
            AccountDetailSection section = new AccountDetailSection(mAccountSummary,
                    getResources().getString(R.string.PENDING_TRANSACTIONS), rows);
            mDataset.add(section);
        }

        if (pendingTransactions != null && pendingTransactions.size() <= 0) {

            // isEndOfList is true when the last section is already a footer of either kind, which
            // stops a second footer being added.
            if (!isEndOfList()) {

                mCallStatus = CallStatus.COMPLETED;
                String footerState = AccountDetailsAdapter.FooterState.LOAD_MORE.name();
                List<AccountDetailRow> tempRows = new ArrayList<>();
                AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary, footerState, tempRows);

                mDataset.add(tempSection);
                updateFooterState();
                accountDetailsAdapter.notifyDataSetChanged();
            }
        }

        if (standardTransactions!= null) {
            appendTransactions(this.standardTransactions);
        }

    }

    /**
     * An empty list first gets a LOAD_MORE footer, and appendTransactions then settles it. Example
     * after requestTransactions added the empty-titled placeholder P: [P] becomes [P, LOAD_MORE].
     * appendTransactions sees two sections and replaces index 1 with its footState, leaving [P,
     * LOAD_MORE], or [P, NO_MORE] when mNoMoreFooterAdded is set.
     */
    private void addVisaTransactions(List<VisaTransaction> transactions) {

        if (transactions != null && transactions.size() <= 0) {

            mCallStatus = CallStatus.COMPLETED;
            String footerState = AccountDetailsAdapter.FooterState.LOAD_MORE.name();
            List<AccountDetailRow> tempRows = new ArrayList<>();
            AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary, footerState, tempRows);

            mDataset.add(tempSection);
            accountDetailsAdapter.notifyDataSetChanged();
        }

        appendTransactions(transactions);
        accountDetailsAdapter.notifyDataSetChanged();

        trackAccountAnalytics();
    }

    /**
     * Rebuilds the full-month-name-plus-year key that appendTransactions stores in groupDates and
     * compares it with the group title. It overwrites the shared calendar.
     */
    private boolean isInGroup(String groupDate, Transaction transaction) {
        calendar.setTime(transaction.getDate());
        String transactionDate = monthFormat.format(calendar.getTime()) + " " + calendar.get(Calendar.YEAR);
        Logger.verbose(this, "GroupDate:" + groupDate + " TransactionDate:" + transactionDate);
        return groupDate.equals(transactionDate);
    }

    /**
     * Binds the collapsing header through AccountDetailHeader's static setters and registers the
     * app bar listener that drives sticky header visibility. Amounts use the euro formatter for
     * EURO accounts and the other-currency formatter otherwise. A LOAN shows its interest rate
     * with 3 decimals, other types with 2. Sets headerBound, which loadDataIfNeeded reads.
     */
    private void populateHeader() {
        mBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(appBarLayout, verticalOffset));

        AccountDetailHeader.initialize(getContext(),
                getPtsbActivity(),
                mBarLayout,
                mToolbar,
                mHeaderCollapsableContainer);

        // The calendar is set only when a due date exists, and nextPayment below reads it only in
        // that case, so no earlier calendar value is shown as a due date.
        if (mAccountSummary.getNextPaymentDue() != null) {
            calendar.setTime(mAccountSummary.getNextPaymentDue());
        }

        String accountName = String.format("%1$s - %2$s", mAccountSummary.getName(), mAccountSummary.getLast4Digits());

        boolean isEuro = mAccountSummary.getCurrencyType() == AccountSummary.CurrencyType.EURO;

        String availableBalance = isEuro ? AmountFormatter.formatEuro(mAccountSummary.getAvailableBalance()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getAvailableBalance());
        String balance = isEuro ? AmountFormatter.formatEuro(mAccountSummary.getBalance()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getBalance());
        String termLoanRepayment = isEuro ? AmountFormatter.formatEuro(mAccountSummary.getRegularRepayment()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getRegularRepayment());
        int decimals = mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN ? 3 : 2;
        String interestRate = String.format(getContext().getResources().getString(R.string.account_details_header_interest_rate),
                AmountFormatter.formatRate(mAccountSummary.getInterest(), decimals));
        String nextPayment = mAccountSummary.getNextPaymentDue() != null ?
                String.format(getContext().getResources().getString(R.string.account_details_header_next_payment),
                        shortDateFormat.format(calendar.getTime())) : null;
        String creditLimit = String.format(getContext().getResources().getString(R.string.account_details_header_credit_limit),
                isEuro ? AmountFormatter.formatEuro(mAccountSummary.getCreditLimit()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getCreditLimit()));
        String lastStatementBalance = String.format(getContext().getResources().getString(R.string.account_details_header_last_statement_balance),
                isEuro ? AmountFormatter.formatEuro(mAccountSummary.getLastStatementBalance()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getLastStatementBalance()));
        String minimumPaymentDue = String.format(getContext().getResources().getString(R.string.account_details_header_min_payment_due),
                isEuro ? AmountFormatter.formatEuro(mAccountSummary.getMinimumPaymentDue()) : AmountFormatter.formatOtherCurrency(mAccountSummary.getMinimumPaymentDue()));
        boolean internetTransactionsAllowed = mAccountSummary.isInternetTransactionsAllowed();

        // mAccountDetail can still be null on the first bind; onAccountDetail calls this method
        // again once the detail arrives.
        if (mAccountDetail != null) {
            if (mAccountDetail.isDocumentUpdateRequired()) {
                AccountDetailHeader.setAccountWithIholdVisible(true);

                // The on-hold message comes with the pre-launch answer; without one it is asked
                // for, and onPreLaunchCheckerInfoResponseEvent shows the dialog.
                if (getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse() != null) {
                    showIdentityDialog();
                } else {
                    ErrorTracker.requestPreLaunchCheck("Android", "5.2.1", 0);
                }

            } else {
                AccountDetailHeader.setAccountWithIholdVisible(false);
            }
        }

        // Header variant by account type. ACTIVE uses the current header, or the term-loan layout
        // with its last flag true when internet transactions are not allowed. VISA uses the credit
        // header. LOAN uses the term-loan layout with the regular repayment in place of the
        // available balance. Both mortgage types use the mortgage header. Other types, such as
        // DORMANT, set no variant here.
        if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE) {
            if (internetTransactionsAllowed) {
                AccountDetailHeader.setCurrentHeader(accountName, availableBalance, balance);
            } else {
                AccountDetailHeader.setTermLoanHeader(accountName,
                        availableBalance,
                        balance,
                        true);
            }

        } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA) {
            AccountDetailHeader.setCreditHeader(accountName,
                    availableBalance,
                    balance,
                    creditLimit,
                    lastStatementBalance,
                    minimumPaymentDue,
                    nextPayment);

        } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {
            AccountDetailHeader.setTermLoanHeader(accountName,
                    termLoanRepayment,
                    balance,
                    false);

        } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.DIS_MORTGAGE) {
            AccountDetailHeader.setMortgageHeader(accountName,
                    termLoanRepayment,
                    balance,
                    interestRate,
                    nextPayment);

        } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE) {
            AccountDetailHeader.setMortgageHeader(accountName,
                    termLoanRepayment,
                    balance,
                    interestRate,
                    nextPayment);
        }

        headerBound = true;
    }

    /**
     * True when the last section is the NO_MORE footer, and false for an empty list.
     */
    private boolean hasNoMoreFooter() {
        return !mDataset.isEmpty() && mDataset.get(mDataset.size() -1).getTitle().equals(AccountDetailsAdapter.FooterState.NO_MORE.name());
    }

    /**
     * True when the last section is either footer, LOAD_MORE or NO_MORE, and false for an empty
     * list. addPendingTransactions uses it to avoid adding a second footer.
     */
    private boolean isEndOfList() {
        return !mDataset.isEmpty() && (mDataset.get(mDataset.size()  - 1).getTitle().equals(AccountDetailsAdapter.FooterState.NO_MORE.name())
                || mDataset.get(mDataset.size() - 1) .getTitle().equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name()));
    }

    /**
     * Runs from a post on the RecyclerView queued by onGroupExpanded, so it sees the list after
     * the expand call has returned.
     */
    private void refreshStickyHeaderLater() {
        updateStickyHeader();
    }

    /**
     * Same as above, for the post queued by onGroupCollapsed.
     */
    private void refreshStickyHeaderOnPost() {
        updateStickyHeader();
    }

    /**
     * verticalOffset runs from 0 when expanded down to minus the total scroll range when
     * collapsed. Example with a range of 300: offset -300 gives 300 - 300 = 0, so the sticky
     * header shows; offset -120 gives -180, so it hides.
     */
    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        setStickyHeaderVisible(Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0);
    }

    /**
     * Toggles the group under the pinned header. The refresh is posted so it reads positions after
     * the change. With no group set (-1), the click does nothing.
     */
    private void onStickyHeaderTopClicked(View view) {

        if (stickyHeaderTopGroup != -1) {
            if (expandableItemManager.isGroupExpanded(stickyHeaderTopGroup)) {
                expandableItemManager.collapseGroup(stickyHeaderTopGroup);
            } else {
                expandableItemManager.expandGroup(stickyHeaderTopGroup);
            }

            mRecyclerView.post(this::updateStickyHeader);
        }
    }

    /**
     * Same as above, for the group named by the replacement view, which is set while the next
     * section's header pushes in.
     */
    private void onStickyHeaderBottomClicked(View view) {

        if (stickyHeaderBottomGroup != -1) {
            if (expandableItemManager.isGroupExpanded(stickyHeaderBottomGroup)) {
                expandableItemManager.collapseGroup(stickyHeaderBottomGroup);
            } else {
                expandableItemManager.expandGroup(stickyHeaderBottomGroup);
            }

            mRecyclerView.post(this::updateStickyHeader);
        }
    }

    private void loadDataIfNeeded() {
        // headerBound is not a @State field, so it starts false on a new fragment instance even
        // when the restored mCallStatus is COMPLETED. That case rebinds the header, and keeps a
        // restored list as it is.
        boolean headerNeedsbinding = (!headerBound && mCallStatus == CallStatus.COMPLETED);

        // Only the first entry into the screen, or a missing header binding with an empty list,
        // starts a load. Resuming mid load-more continues it instead.
        if (headerNeedsbinding && !mDataset.isEmpty()) {
            populateHeader();
            mProgressBar.setVisibility(View.GONE);
        } else if ((mDataset.isEmpty()  && mCallStatus == CallStatus.NOT_CALLED) || headerNeedsbinding) {
            mCallStatus = CallStatus.IN_PROGRESS;

            populateHeader();

            // Here ACTIVE and LOAN accounts take transactions only from the argument lists, and
            // mortgages only from the argument statement. Every other type, VISA included, uses
            // the pending list from the arguments or asks the server through requestTransactions.
            if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE ||
                    mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {
                loadTransactions();
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE ||
                    mAccountSummary.getAccountType() == AccountSummary.AccountType.DIS_MORTGAGE) {

                if (mMortgageStatement != null) {
                    addMortgageStatement();
                }
            } else {
                if (pendingTransactions != null) {
                    addPendingTransactions(pendingTransactions);
                } else {
                    requestTransactions();
                }
            }
        } else if (mCallStatus == CallStatus.TO_LOAD_MORE) {
            // TO_LOAD_MORE is still set here when unRegisterWithEventBus interrupted a running
            // load-more, so the load-more is started again.
            loadMoreTransactions();
        } else if (mCallStatus == CallStatus.COMPLETED) {
            // Nothing is left to load; only the progress bar is cleared.
            mProgressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only in TO_LOAD_MORE and only for ACTIVE, VISA and LOAN accounts. It moves to
     * LOADING_MORE before sending, so a second call does nothing until the status changes. The
     * window ends today and starts 9 months back for ACTIVE and LOAN custom statements, or 6
     * months back for VISA statements, both formatted dd/MM/yyyy.
     */
    private void loadMoreTransactions() {
        Logger.debug(this, "loadMoreTransactions");

        if(mCallStatus == CallStatus.TO_LOAD_MORE) {
            if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE ||
                    mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA ||
                    mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {

                mCallStatus = CallStatus.LOADING_MORE;
                mProgressBar.setVisibility(View.VISIBLE);
                Date today = new Date();
                String toDate = slashDateFormat.format(today);
                String fromDate = slashDateFormat.format(DateUtils.addMonths(today, -9));

                Logger.debug(this, "From date:" + fromDate + " To date:" + toDate);

                if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE ||
                        mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {

                    TransactionApi.getCustomStatement(
                            AnalyticsTracker.getInstance().getApiRequestHeader(),
                            AnalyticsTracker.getInstance().getApiRequestHeader(),
                            mAccountSummary.getAccountNumber(),
                            fromDate,
                            toDate,
                            2200);
                } else if(mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA) {
                    fromDate = slashDateFormat.format(DateUtils.addMonths(today, -6));
                    TransactionApi.getVisaStatement(AnalyticsTracker.getInstance().getApiRequestHeader(),
                            AnalyticsTracker.getInstance().getApiRequestHeader(),
                            mAccountSummary.getAccountNumber(),
                            fromDate,
                            toDate,
                            2200);
                }
            }
        }
    }

    /**
     * Turns a transaction list into month groups plus a footer. Types other than ACTIVE, VISA and
     * LOAN first get a header section with a dummy title and never get a footer. The footer is
     * LOAD_MORE on a first load, and NO_MORE during a load-more or once mNoMoreFooterAdded is set.
     */
    private void appendTransactions(List<? extends Transaction> transactions) {
        int headerPos = 0;
        boolean expandedSections[] = null;

        if (mAccountSummary.getAccountType() != AccountSummary.AccountType.ACTIVE &&
                mAccountSummary.getAccountType() != AccountSummary.AccountType.VISA &&
                mAccountSummary.getAccountType() != AccountSummary.AccountType.LOAN) {
            AccountDetailSection sectionForHeader = new AccountDetailSection(
                    mAccountSummary,
                    "dummy title 4",
                    new ArrayList<>(),
                    false);

            mDataset.add(sectionForHeader);
        }

        String footState = AccountDetailsAdapter.FooterState.LOAD_MORE.name();

        if(mCallStatus == CallStatus.LOADING_MORE || mNoMoreFooterAdded) {
            footState = AccountDetailsAdapter.FooterState.NO_MORE.name();
        }


        // Empty answer: the call is finished and the footer is adjusted by list size. Example for
        // ACTIVE with mNoMoreFooterAdded set: footState is NO_MORE, so [LOAD_MORE] loses its head
        // and becomes [NO_MORE]; without the flag, [LOAD_MORE] stays. For other types, a lone
        // dummy header gets a NO_TRANSACTIONS section after it.
        if (transactions.size() <= 0) {
            mCallStatus = CallStatus.COMPLETED;
            mProgressBar.setVisibility(View.GONE);

            if (mDataset.size() == 1 && (mAccountSummary.getAccountType() != AccountSummary.AccountType.ACTIVE
                            && mAccountSummary.getAccountType() != AccountSummary.AccountType.VISA)
                            && mAccountSummary.getAccountType() != AccountSummary.AccountType.LOAN) {

                List<AccountDetailRow> tempRows = new ArrayList<AccountDetailRow>();

                AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary,
                        getResources().getString(R.string.NO_TRANSACTIONS), tempRows);

                mDataset.add(tempSection);
            } else if (mDataset.size() == 1 && (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE
                        || mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA
                        || mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN ))
            {
                if (!mDataset.get(0).getTitle().equals(footState)) {

                    if (mDataset.get(0).getTitle()
                            .equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name())) {
                        mDataset.remove(0);
                    }

                    List<AccountDetailRow> tempRows = new ArrayList<AccountDetailRow>();
                    AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary, footState, tempRows);
                    mDataset.add(tempSection);
                }
            }
            else if(mDataset.size() == 2 && (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE
                    || mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA
                    || mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN))
            {
                // With two sections, the second is taken as the footer and replaced by footState.
                // Longer lists keep their footer as it is.
                mDataset.remove(1);
                List<AccountDetailRow> tempRows = new ArrayList<AccountDetailRow>();
                AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary, footState, tempRows);
                mDataset.add(tempSection);
            }

            if (!mDataset.isEmpty()) {
                mDataset.get(0).setFirst(true);
            }

            updateFooterState();
            accountDetailsAdapter.notifyDataSetChanged();

            return;
        }

        // Store initial expanded state of previous sections before appending new ones
        if (mCallStatus == CallStatus.LOADING_MORE) {
            if (expandableItemManager.getGroupCount() > 0) {
                // The last group is the footer, so only the groups before it are recorded.
                // Example: groups [month expanded, month collapsed, month expanded, footer] give
                // [true, false, true].
                expandedSections = new boolean[expandableItemManager.getGroupCount() - 1];
                for (int i = 0; i < expandedSections.length; i++) {
                    expandedSections[i] = expandableItemManager.isGroupExpanded(i);
                }
            }

            // In LOADING_MORE the old groups are dropped, and the list is rebuilt from this answer
            // alone.
            mDataset.clear();
        }
        // A LinkedHashSet keeps each month key once, in the order first met, so groups follow the
        // order of the answer rather than a sort.
        Set<String> groupDates = new LinkedHashSet<>();
        for (int i = 0; i < transactions.size(); i++) {
            AccountDetailRow row = new AccountDetailRow();
            if (transactions.get(i) instanceof StandardTransaction) {
                row.setStandardTransaction((StandardTransaction) transactions.get(i));
                calendar.setTime(row.getStandardTransaction().getDate());
            } else if (transactions.get(i) instanceof VisaTransaction) {
                row.setVisaTransaction((VisaTransaction) transactions.get(i));
                calendar.setTime(row.getVisaTransaction().getDate());
            }

            groupDates.add(monthFormat.format(calendar.getTime()) + " " + calendar.get(Calendar.YEAR));
        }

        for (String groupDate : new ArrayList<String>(groupDates)) {
            Logger.debug(this, "Group:" + groupDate);
            List<AccountDetailRow> rows = new ArrayList<>();
            List<Transaction> removeItems = new ArrayList<>();
            // Collects this month's transactions. Removing them from the passed list afterwards
            // means later months scan fewer items, and it leaves the caller's list empty. The list
            // must therefore support removeAll, an optional List operation.
            for (Transaction transaction : transactions) {
                if (isInGroup(groupDate, transaction)) {

                    AccountDetailRow row = new AccountDetailRow();
                    if (transaction instanceof StandardTransaction) {
                        row.setStandardTransaction((StandardTransaction) transaction);
                    } else if (transaction instanceof VisaTransaction) {
                        row.setVisaTransaction((VisaTransaction) transaction);
                    }

                    rows.add(row);
                    removeItems.add(transaction);

                }
            }

            transactions.removeAll(removeItems);
            AccountDetailSection section = new AccountDetailSection(mAccountSummary, groupDate, rows);
            mDataset.add(section);


        }

        // Only ACTIVE, VISA and LOAN lists end with a footer.
        if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE
                || mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA
                || mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {
            AccountDetailSection tempSection  = new AccountDetailSection(mAccountSummary, footState, new ArrayList<>());
            mDataset.add(tempSection);
        }

        mDataset.get(0).setFirst(true);

        updateFooterState();

        accountDetailsAdapter.notifyDataSetChanged();

        // Restores the recorded states by index: groups within the recorded range get their old
        // state, and newer groups open. Example: recorded [true, false, true] with 6 groups now
        // gives 0 and 2 open, 1 closed, 3 to 5 open. A first load opens every group.
        if (expandedSections != null) {
            int numSections = expandableItemManager.getGroupCount();
            for (int i = headerPos; i < numSections; i++) {
                if (i < expandedSections.length) {
                    if (expandedSections[i]) {
                        expandableItemManager.expandGroup(i);
                    } else {
                        expandableItemManager.collapseGroup(i);
                    }
                } else {
                    expandableItemManager.expandGroup(i);
                }
            }
        } else {
            expandableItemManager.expandAll();
        }

        mProgressBar.setVisibility(View.GONE);

        mCallStatus = CallStatus.COMPLETED;

    }

    /**
     * Sends nothing until the first section returns a non-null AccountDetail. The subtype chooses
     * categoryLevel1, which is null for a subtype not listed, and the account type chooses the
     * screen name. It is called from onResume, onViewCreated and several data handlers.
     */
    private void trackAccountAnalytics() {
        if (mAccountSummary != null && mDataset != null && !mDataset.isEmpty() &&
                    mDataset.get(0).getAccountDetail() != null) {
            AccountDetail accountDetail = mDataset.get(0).getAccountDetail();

            String categoryLevel1 = null;

            if (accountDetail.getAccountSubtype() == AccountDetail.AccountSubtype.CURRENT) {
                categoryLevel1 = getString(R.string.analytics_categorylevel1_account_current);
            } else if (accountDetail.getAccountSubtype() == AccountDetail.AccountSubtype.VARIABLE_DEPOSIT) {
                categoryLevel1 = getString(R.string.analytics_categorylevel1_account_variabledeposit);
            } else if (accountDetail.getAccountSubtype() == AccountDetail.AccountSubtype.FIXED_DEPOSIT) {
                categoryLevel1 = getString(R.string.analytics_categorylevel1_account_fixeddeposit);
            } else if (accountDetail.getAccountSubtype() == AccountDetail.AccountSubtype.UNKNOWN) {
                categoryLevel1 = getString(R.string.analytics_categorylevel1_account_unknown);
            }

            if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_active),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_visa),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_loan),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.DIS_MORTGAGE) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_dismortgage),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.DORMANT) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_dormant),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            } else if (mAccountSummary.getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE) {
                AnalyticsTracker.getInstance().trackScreen(
                        getString(R.string.analytics_account_hoganmortgage),
                        getString(R.string.analytics_section_account),
                        getString(R.string.analytics_contenttype_account),
                        categoryLevel1,
                        null);
            }
        }

    }

    /**
     * Pending transactions take priority: addPendingTransactions also appends the standard list,
     * so the else branch covers only the case with no pending list. With neither list, nothing is
     * added and mCallStatus stays IN_PROGRESS.
     */
    private void loadTransactions() {
        if (pendingTransactions != null) {
            addPendingTransactions(pendingTransactions);
        } else if (standardTransactions != null) {
            appendTransactions(standardTransactions);
        }
    }

    /**
     * Builds the sticky header from the section header layout over its two containers and
     * recomputes it on every scroll. Clicking the top view toggles stickyHeaderTopGroup; clicking
     * the replacement view toggles stickyHeaderBottomGroup.
     */
    private void setupStickyHeader() {
        stickyHeader = new StickyHeaderView(getContext(), R.layout.account_details_item_header,
                stickyHeaderContainer, stickyHeaderContainerReplacement);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateStickyHeader();
            }
        });
        stickyHeader.getHeaderView().setOnClickListener(view -> onStickyHeaderTopClicked(view));
        stickyHeader.getReplacementView().setOnClickListener(view -> onStickyHeaderBottomClicked(view));
    }

    /**
     * VISA shows the argument transactions directly. Otherwise it requests the last 90 days and
     * adds an empty-titled placeholder section at once, for which updateStickyHeader shows no
     * title. ACTIVE and LOAN ask for the account detail with request code 1, and onAccountDetail
     * accepts only that code. Other types ask for a mini statement, which
     * onMinistatementResponseEvent takes while IN_PROGRESS.
     */
    private void requestTransactions() {
        if (mAccountSummary.getAccountType() == AccountSummary.AccountType.VISA) {
                if (visaTransactions != null) {
                    addVisaTransactions(visaTransactions);
                } else {
                    Date today = new Date();
                    String toDate = slashDateFormat.format(today);
                    String fromDate = slashDateFormat.format(DateUtils.addDays(today, -90));
                    TransactionApi.getVisaStatement(AnalyticsTracker.getInstance().getApiRequestHeader(),
                            AnalyticsTracker.getInstance().getApiRequestHeader(),
                            mAccountSummary.getAccountNumber(),
                            fromDate,
                            toDate,
                            2200);

                    List<AccountDetailRow> tempRows = new ArrayList<AccountDetailRow>();
                    AccountDetailSection tempSection = new AccountDetailSection(mAccountSummary, "", tempRows);
                    mDataset.add(tempSection);
                }

            } else if(mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE ||
                mAccountSummary.getAccountType() == AccountSummary.AccountType.LOAN) {
            TransactionApi.getAccountDetail(AnalyticsTracker.getInstance().getApiRequestHeader(),
                    AnalyticsTracker.getInstance().getApiRequestHeader(),
                    mAccountSummary.getAccountNumber(),
                    1);
        } else {
            TransactionApi.getMiniStatement(AnalyticsTracker.getInstance().getApiRequestHeader(),
                    AnalyticsTracker.getInstance().getApiRequestHeader(),
                    mAccountSummary.getAccountNumber(),
                    1);
        }
    }

    /**
     * Finds the section holding the first visible row and pins its title. sectionBounds counts the
     * rows of each group: one header row, plus the child rows when expanded. Example with bounds
     * [4, 1, 6]: rows 0 to 3 are section 0, row 4 is section 1, and rows 5 to 10 are section 2.
     */
    private void updateStickyHeader() {
        if (stickyHeaderHeight == 0) {
            stickyHeaderHeight = stickyHeader.getHeaderHeight();
        }

        if (!mRecyclerView.canScrollVertically(1) && mRecyclerView.canScrollVertically(-1) ){
            Logger.debug(this, "Scrolled to bottom");
        }

        int firstVisibleRow = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        int numSections = mDataset.size();
        int[] sectionBounds = new int[numSections];
        for (int i = 0; i < mDataset.size(); i++) {
            sectionBounds[i] = 1;
            if (expandableItemManager.isGroupExpanded(i)) {
                sectionBounds[i] += mDataset.get(i).getRows().size();
            }
        }

        // scrollVal starts one past the first visible row and loses one section per step. Row 5
        // gives 6, then 2 after section 0 and 1 after section 1; at section 2 scrollVal - 1 is 0,
        // so foundTopSection is set because the row is section 2's header. Row 3 gives 4 - 4 = 0
        // after section 0, so stickyedSection is set. Row 7 goes negative inside section 2 and
        // stops there.
        int scrollVal = firstVisibleRow + 1;
        boolean foundTopSection = false;
        boolean stickyedSection = false;
        int i = 0;
        int lastPassedSection = 0;
        // Walk the sections to find the one holding the first visible row
        for (; i < numSections; i++) {
            if (scrollVal - 1 == 0) {
                foundTopSection = true;
                break;
            }

            scrollVal -= sectionBounds[i];

            if (scrollVal == 0) {
                stickyedSection = true;
                break;
            }

            if (scrollVal < 0) {
                break;
            }

            lastPassedSection = i;
        }

        // Rows past the last counted section fall back to the last section passed. With no
        // sections the index stays 0, and the empty title below hides the header.
        if (i == numSections) {
            i = lastPassedSection;
        }

        // True when the first visible row is the header of a group showing only that header row
        // (collapsed or empty) and another group follows it. The header is then hidden at the end.
        boolean atEdgeOfSticky = foundTopSection && i + 1 < numSections &&
                sectionBounds[i] == 1;
        int prevStickyPos = stickyLastChildPos;
        int newStickyPos = firstVisibleRow;
        stickyLastChildPos = newStickyPos;

        Logger.debug(this, "Header Text " + stickyHeader.getHeaderTextView().getText() + " | Replacement Header Text " + stickyHeader.getReplacementTextView().getText());
        // The section found above decides: with no title (or no sections) or as the mortgage
        // details, the header is hidden and the top and bottom groups are left as they are.
        String sectionTitle = numSections == 0 ? "" : mDataset.get(i).getTitle();
        boolean isEndOfList = sectionTitle.length() == 0;
        boolean isMortgageSection = sectionTitle.equals(getString(R.string.MORTGAGE_INFORMATION_TITLE));

        if (isEndOfList || isMortgageSection) {
            stickyHeader.hide();
            return;
        }

        // A title is set only when a row is visible and the pinned view does not already show a
        // footer name.
        boolean trySetFooterHeaderState = firstVisibleRow != -1 &&
                !(stickyHeader.getHeaderTextView().getText()
                        .equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name())
                        || stickyHeader.getHeaderTextView().getText()
                        .equals(AccountDetailsAdapter.FooterState.NO_MORE.name()));

        boolean groupSet = false;

        if (trySetFooterHeaderState && mDataset != null && mDataset.get(i) != null &&
                        !TextUtils.isEmpty(mDataset.get(i).getTitle())) {

            boolean isLoadMoreSection = mDataset.get(i).getTitle().equals(AccountDetailsAdapter.FooterState.LOAD_MORE.name());
            boolean isNoMoreSection = mDataset.get(i).getTitle().equals(AccountDetailsAdapter.FooterState.NO_MORE.name());

            // Footer sections never become the pinned title; the title is cleared instead.
            if (!(isLoadMoreSection || isNoMoreSection)) {
                groupSet = true;
                stickyHeaderTopGroup = i;
                stickyHeader.setTitle(mDataset.get(i).getTitle());
            }
        }

        if (!groupSet) {
            stickyHeader.setTitle(null);
        }

        // The first visible row is the last row of section i, so the next header is about to push
        // the pinned one up. updatePosition gets the header height, that row's height and y, and
        // the next title, and the bottom group becomes i + 1. Past the last section the next title
        // is empty.
        if (stickyedSection) {

            View firstChild = mRecyclerView.getChildAt(0);
            if (firstChild != null) {
                stickyHeader.updatePosition(
                        stickyHeaderHeight,
                        firstChild.getMeasuredHeight(),
                        (int) firstChild.getY(),
                        (i + 1 < mDataset.size() ?
                                mDataset.get(i + 1).getTitle() : ""));
                stickyHeaderBottomGroup = i + 1;
            }
        } else {

            stickyHeaderBottomGroup = -1;
        }


        // While the app bar is not fully collapsed, or in the edge case above, the header is
        // hidden and both click targets are cleared.
        if ((atEdgeOfSticky && foundTopSection) || !stickyHeaderVisible) {
            stickyHeaderTopGroup = -1;
            stickyHeaderBottomGroup = -1;
            stickyHeader.hide();
        }
    }

    /**
     * Opens bill pay with this account preselected and closes the bottom sheet.
     */
    @Subscribe
    public void onPayBillButtonClick(PayBillClickedEvent showPayBillEvent) {
        AnalyticsTracker.getInstance().trackButton(
                getString(R.string.analytics_button_shortcut_billpay),
                getString(R.string.analytics_placement_centre));
        Intent payBillIntent = new Intent(getActivity(), PayBillActivity.class);
        Bundle payBillIntentBundle = new Bundle();
        payBillIntentBundle.putParcelable("SelectAccountActivity.EXTRA_SELECTED_ACCOUNT", mAccountSummary);
        payBillIntent.putExtras(payBillIntentBundle);
        startActivity(payBillIntent);
        toggleBottomSheet(false, false);
    }


    /**
     * Opens the exported CSV from the bottom sheet. It cancels notification 124, gets the file URI
     * from a CsvFileWriter given the same file name as downloadCsv, and grants the viewer read
     * access. With no app able to view the CSV, an info dialog explains; any other failure is only
     * logged. The sheet closes in every case.
     */
    @OnClick(R.id.account_detail_bottom_sheet_button)
    public void onBottomSheetButtonClicked() {
        final NotificationManager notificationManager =
                (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(124);

        CsvFileWriter fileWriter = CsvFileWriter.create(getContext());
        fileWriter.setFileName(mCsvFilename);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(fileWriter.getUri(), "text/csv");

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            InfoDialog infoDialog = InfoDialog.newInstance(getString(R.string.csv_app_missing_dialog_title),
                    getString(R.string.csv_app_missing_dialog_message),
                    getString(R.string.ok), -1, true);

            infoDialog.show(getActivity().getSupportFragmentManager(), "TAG_INFO_DIALOG");
        } catch (Exception e) {
            Logger.error(this, e.getMessage(), e);
        }

        toggleBottomSheet(false, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the action bar title to the account name when the summary is known.
        if (mAccountSummary != null) {
            ViewUtils.setActionBarTitle(this.mActivity.getSupportActionBar(), String.format("%s",
                    mAccountSummary.getName()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Copies each argument into its field only when present, so an absent extra leaves the
        // field unchanged. The transaction lists are read again here on every creation, since they
        // are not saved state.
        if (getArguments() != null) {

            if (getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_SUMMARY") != null) {
                mAccountSummary = getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_SUMMARY");
            }

            if (getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL") != null) {
                mAccountDetail = getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_DETAIL");
            }

            if (getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS") != null) {
                pendingTransactions =
                        getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_PENDING_TRANSACTIONS");
            }

            if (getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS") != null) {
                standardTransactions =
                        getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_STANDARD_TRANSACTIONS");
            }

            if (getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_MORTGAGE_STATEMENT") != null) {
                mMortgageStatement = getArguments().getParcelable("AccountDetailsActivity.EXTRA_ACCOUNT_MORTGAGE_STATEMENT");
            }

            if (getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_VISA_TRANSACTIONS") != null) {
                visaTransactions = getArguments().getParcelableArrayList("AccountDetailsActivity.EXTRA_ACCOUNT_VISA_TRANSACTIONS");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_details, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When a view and adapter were set up, drops the adapter's item listener and detaches the
        // attach-aware rows still in the RecyclerView.
        if (this.accountDetailsAdapter != null) {
            this.accountDetailsAdapter.clearItemListener();

            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View child = mRecyclerView.getChildAt(i);
                if (child instanceof AttachAwareView) {
                    ((AttachAwareView) child).detach();
                }
            }
        }
    }

    /**
     * Confirms a CSV download. The dialog is created with result code 10, which onIntResultEvent
     * turns into downloadCsvIfPermitted. The view argument is never read, so the bus handler
     * passes null.
     */
    public void onDownloadTransactionsClick(View view) {

        AnalyticsTracker.getInstance().trackButton(
                getString(R.string.analytics_button_transaction_shareordownload),
                getString(R.string.analytics_placement_centre_left));

        SwrveSDKBase.event(getString(R.string.swrve_event_accounts_overview_account_transactions_download_transactions));

        final ActionCancelDialog downloadCsvDialog = ActionCancelDialog.newInstance(
                getString(R.string.csv_download_alert_title),
                getString(R.string.csv_download_alert_message_android),
                getString(R.string.continue_only),
                getString(R.string.cancel),
                10);

        downloadCsvDialog.show(getActivity().getSupportFragmentManager(), "alert_dialog");
        toggleBottomSheet(false, false);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        if (mRecyclerView != null) {
            // Mortgage screens call expandGroup on the manager for the same group. Other accounts
            // refresh the sticky header, posted to the RecyclerView after the expansion.
            if(mAccountSummary.getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE ||
                           mAccountSummary.getAccountType() == AccountSummary.AccountType.DIS_MORTGAGE) {
                expandableItemManager.expandGroup(groupPosition);
            } else {
                mRecyclerView.post(() -> refreshStickyHeaderLater());
            }
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        mRecyclerView.post(() -> refreshStickyHeaderOnPost());
    }

    @Override
    public void onLoadMore () {
        Logger.debug(this, "ShowMoreTransactionsClicked");
        // Starts a load-more only from COMPLETED, so taps during a running load are ignored.
        if (mCallStatus == CallStatus.COMPLETED) {
            mCallStatus = CallStatus.TO_LOAD_MORE;
            loadMoreTransactions();
        }
    }

    /**
     * Opens the filter screen for this account after hiding the keyboard. The view argument is not
     * read.
     */
    public void onFilterClick(View view) {

        AnalyticsTracker.getInstance().trackButton(
                getString(R.string.analytics_button_account_filter),
                getString(R.string.analytics_placement_centre_left));
        this.hideSoftKeyboard();
        Intent filterIntent = new Intent(getActivity(), FilterAccountActivity.class);
        filterIntent.putExtra("FilterAccountActivity.EXTRA_ACCOUNT_SUMMARY", (Parcelable) mAccountSummary);
        startActivity(filterIntent);
        toggleBottomSheet(false, false);
    }

    @Override
    protected void handleApiErrorResponse(ApiErrorResponseReceivedEvent apiErrorResponseReceivedEvent) {
        // Request code 1, used by the first-load detail and mini statement requests, tells the
        // host to close on network errors. Code 14 ends the visa status wait. An interrupted
        // load-more re-enables the adapter's load-more. Progress then stops and the status becomes
        // COMPLETED before the base handler runs.
        getPtsbActivity().setKillOnNetworkError(apiErrorResponseReceivedEvent.getRequestCode() == 1);

        if (apiErrorResponseReceivedEvent.getRequestCode() ==  14) {
            mVisaStatusRequestInProgress = false;
        }

        if (mCallStatus == CallStatus.LOADING_MORE) {
            mCallStatus = CallStatus.COMPLETED;
            this.accountDetailsAdapter.enableLoadMore();
        }

        mProgressBar.setVisibility(View.GONE);
        this.mProgressBarSpinner.setVisibility(View.GONE);
        mCallStatus = CallStatus.COMPLETED;
        super.handleApiErrorResponse(apiErrorResponseReceivedEvent);
    }

    @Subscribe
    public void onAccountDetail(AccountDetailEvent accountDetailEvent) {
        // Accepted only while the first load is IN_PROGRESS and only for request code 1. It stores
        // the detail, rebinds the header and sends analytics. It then calls requestTransactions,
        // unless an identity update is needed and no pre-launch answer is cached yet; in that case
        // onPreLaunchCheckerInfoResponseEvent continues the load.
        if (mCallStatus == CallStatus.IN_PROGRESS &&
                    accountDetailEvent.getRequestCode() == 1) {
            Logger.debug(this, "active account getter SUCCESS");
            mAccountDetail = accountDetailEvent.getAccountDetail();
            populateHeader();
            trackAccountAnalytics();
            if (!accountDetailEvent.getAccountDetail().isDocumentUpdateRequired() ||
                    getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse() != null) {
                requestTransactions();
            } else {
                ErrorTracker.requestPreLaunchCheck("Android", "5.2.1", 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // An absent show-more argument defaults to true, so the flag starts false. getArguments is
        // read without a null check, so the fragment needs arguments.
        mNoMoreFooterAdded = !getArguments().getBoolean("AccountDetailsActivity.EXTRA_SHOW_MORE_TRANSACTIONS_BUTTON", true);
        trackAccountAnalytics();
        loadDataIfNeeded();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves group expansion under the key that onViewCreated reads back.
        if(expandableItemManager != null) {
            outState.putParcelable(
                    "RecyclerViewExpandableItemManager",
                    expandableItemManager.getSavedState());
        }
    }

    @Override
    public void unRegisterWithEventBus() {
        super.unRegisterWithEventBus();

        // An unregistered bus subscriber receives no answers. An unfinished first load is
        // therefore reset to NOT_CALLED with an empty list, and an unfinished load-more to
        // TO_LOAD_MORE; loadDataIfNeeded restarts either on the next resume.
        if(mCallStatus == CallStatus.IN_PROGRESS) {
            mCallStatus = CallStatus.NOT_CALLED;
            mDataset.clear();
        } else if(mCallStatus == CallStatus.LOADING_MORE) {
            mCallStatus = CallStatus.TO_LOAD_MORE;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Leaves at once when there is no account to show, since the rest of the setup needs it.
        if(mAccountSummary == null) {
            getActivity().finish();
            return;
        }

        // Builds the list from a manager restored from saved expansion state and the adapter over
        // mDataset, with this fragment as listener.
        layoutManager = new LinearLayoutManager(this.mActivity);
        ((LinearLayoutManager) layoutManager).setSmoothScrollbarEnabled(true);
        Parcelable eimSavedState = null;
        if (savedInstanceState != null) {
            eimSavedState = savedInstanceState.getParcelable("RecyclerViewExpandableItemManager");
        }
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);

        accountDetailsAdapter = new AccountDetailsAdapter(
                getContext(),
                mAccountDetail,
                mDataset,
                this);
        accountDetailsAdapter.setLoadMoreListener(this);

        // The RecyclerView gets the adapter wrapped by expandableItemManager, not accountDetailsAdapter itself.
        RecyclerView.Adapter
            wrappedAdapter = expandableItemManager.createWrappedAdapter(accountDetailsAdapter);

        // Turning off change animations stops rows from cross-fading on each notifyDataSetChanged.
        androidx.recyclerview.widget.SimpleItemAnimator animator = new RefactoredDefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(wrappedAdapter);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(false);
        expandableItemManager.attachRecyclerView(mRecyclerView);

        // Restores the spinner for a visa status request that was still pending when the previous
        // view went away.
        if (mVisaStatusRequestInProgress) {
            mProgressBarSpinner.setVisibility(View.VISIBLE);
        } else {
            mProgressBarSpinner.setVisibility(View.GONE);
        }

        setupStickyHeader();
        toggleBottomSheet(mBottomSheetContainerShowing, true);
        trackAccountAnalytics();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Accounts";
            String channelName = "Accounts";

            // Creating a channel that already exists is allowed, so this can run on every view
            // creation.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager notificationManager = getActivity().getSystemService(NotificationManager.class);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

        }
    }

    @Subscribe
    public void onCustomStatementEvent(CustomStatementEvent customStatementEvent) {
        // Appends a custom statement answer whatever mCallStatus is; appendTransactions rebuilds
        // the list when the status is LOADING_MORE.
        Logger.debug(this, "onCustomStatementEvent count" +  customStatementEvent.getTransactions().size());
        appendTransactions(customStatementEvent.getTransactions());
    }

    @Subscribe
    public void onCustomVisaStatementEvent(CustomVisaStatementEvent customVisaStatementEvent) {
        Logger.debug(this, "onCustomVisaStatementEvent count" + customVisaStatementEvent.getCustomStatement().getStatements().size());

        List<VisaTransaction> transactions = customVisaStatementEvent.getCustomStatement().getStatements();

        // For types other than ACTIVE, VISA and LOAN, a dummy header section is added before the
        // list is appended.
        if (mAccountSummary.getAccountType() != AccountSummary.AccountType.ACTIVE &&
                mAccountSummary.getAccountType() != AccountSummary.AccountType.VISA &&
                mAccountSummary.getAccountType() != AccountSummary.AccountType.LOAN) {
            AccountDetailSection sectionForHeader = new AccountDetailSection(
                    mAccountSummary,
                    "dummy title 4",
                    new ArrayList<>(),
                    false);

            mDataset.add(sectionForHeader);
        }

        appendTransactions(transactions);
    }

    @Subscribe
    public void onIntResultEvent(IntResultEvent intResultEvent) {
        // Dispatches dialog results by code. 125 copies the BIC/IBAN text, 10 starts the CSV
        // download, 33150 opens the on-hold information link, and 2 asks the host for write
        // storage permission. Other codes do nothing.
        Logger.debug(this, "onOkCancelResult: " + intResultEvent.getResult());

        if (intResultEvent.getResult() == 125) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Bic/Iban", bicIbanMessage);
            clipboard.setPrimaryClip(clip);
        }

        Intent intent = null;
        if (intResultEvent.getResult() == 10) {
            Logger.debug(this, "Result continue");
            downloadCsvIfPermitted();
        } else if (intResultEvent.getResult() == 33150) {
            // Relies on the cached pre-launch answer, which showIdentityDialog also needs before
            // it shows the dialog that returns 33150. A null link becomes an empty Uri.
            String uri = getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse()
                    .getPreLaunchCheckerInfoDto().getAccountOnHoldMessageUrl();
            uri = uri == null ? "" : uri;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentLauncher.launch(this.getContext(), this.getActivity().getSupportFragmentManager(),
                    intent);
        }

        if (intResultEvent.getResult() == 2) {
            getPtsbActivity().requestWriteStoragePermission();
        }
    }

    @Subscribe
    public void onAccountsSummaryList(AccountSummaryListEvent accountSummaryListEvent) {
        // Answer to the pay-visa-bill status request (code 14), taken only while that request is
        // pending. The account with the same number decides. A visa status equal to the text form
        // of BILL_TRANSFER's or OTHER_TRANSFER's value opens a transfer into that account. Any
        // other status shows a dialler dialog with the server's message or a generic one, unless
        // one is already showing.
        if (mVisaStatusRequestInProgress &&
                    accountSummaryListEvent.getRequestCode() == 14) {
            mVisaStatusRequestInProgress = false;
            mProgressBar.setVisibility(View.GONE);
            this.mProgressBarSpinner.setVisibility(View.GONE);

            boolean foundMatch = false;
            for (AccountSummary visaAccountSummary : accountSummaryListEvent.getAccountSummaries()) {
                if (visaAccountSummary.getAccountNumber().equals(mAccountSummary.getAccountNumber())) {
                    foundMatch = true;

                    if (visaAccountSummary.getVisaStatus() != null &&
                                (visaAccountSummary.getVisaStatus()
                                .equals(String.valueOf(AccountSummary.VisaStatus.BILL_TRANSFER.getValue()))
                                || visaAccountSummary.getVisaStatus()
                                .equals(String.valueOf(AccountSummary.VisaStatus.OTHER_TRANSFER.getValue())))) {
                        Intent transferIntent = new Intent(getActivity(), InternalTransferActivity.class);
                        Bundle transferIntentBundle = new Bundle();
                        transferIntentBundle.putParcelable("InternalTransferActivity.EXTRA_SELECTED_TO_ACCOUNT", visaAccountSummary);
                        transferIntent.putExtras(transferIntentBundle);
                        startActivity(transferIntent);
                    } else {
                        String visaErrorMessage = visaAccountSummary.getVisaStatusErrorMessage() != null ?
                                visaAccountSummary.getVisaStatusErrorMessage() : getResources().getString(R.string.unknown_error_message);

                        if (getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_VISA_CARD_ERROR_TAG") == null) {
                            DiallerDialog
                                    .newInstance(getResources().getString(R.string.account_details_button_pay_visa_bill),
                                            visaErrorMessage,
                                            getResources().getString(R.string.support_phone_number),
                                            null,
                                            null)
                                    .show(getActivity().getSupportFragmentManager(), "DIALOG_VISA_CARD_ERROR_TAG");
                        }
                    }
                    break;
                }

            }
            // No summary matched this account's number, so a generic error is shown.
            if (!foundMatch) {
                AlertErrorDialog
                        .newInstance(AlertErrorDialog.AlertType.ERROR, getResources().getString(R.string.account_details_button_pay_visa_bill),
                                getResources().getString(R.string.unknown_error_message))
                        .show(getActivity().getSupportFragmentManager(), "error_dialog");
            }
        }
    }

    @Subscribe
    public void onActionMore(MoreButtonClickedEvent moreButtonClickedEvent) {
        // Reuses one More dialog. Current-account options are added for ACTIVE accounts whose
        // detail is missing or of CURRENT subtype, plus phone options when the device is not a
        // tablet.
        if (this.accountDetailMoreDialog == null) {
            this.accountDetailMoreDialog = new AccountDetailMoreDialog();
        }

        if (mAccountDetail == null || mAccountDetail.getAccountSubtype() == AccountDetail.AccountSubtype.CURRENT) {

            if (mAccountSummary.getAccountType() == AccountSummary.AccountType.ACTIVE) {

                this.accountDetailMoreDialog.showCurrentAccountOptions();

                if (!getPtsbActivity().isTablet()) {
                    this.accountDetailMoreDialog.showPhoneOptions();
                }
            }
        }

        this.accountDetailMoreDialog.showDialog(this.getPtsbActivity());
    }

    @Subscribe
    public void onManageCardsClick(ManageCardsClickedEvent event) {
        Intent manageCardsIntent = new Intent(getContext(), ManageCardsAndPinsActivity.class);
        startActivity(manageCardsIntent);
    }

    @Subscribe
    public void onAccountDetailInfo(AccountDetailInfoClickedEvent accountDetailInfoClickedEvent) {
        // Opens the detail info screen with the detail, which can be null, and the summary.
        Intent accountDetailInfoIntent = new Intent(getContext(), AccountDetailInfoActivity.class);
        accountDetailInfoIntent.putExtra("arg_account_detail", this.mAccountDetail);
        accountDetailInfoIntent.putExtra("arg_account_summary", (Parcelable) this.mAccountSummary);
        startActivity(accountDetailInfoIntent);
    }

    @Subscribe
    public void onPaySomeoneButtonClick(PaySomeoneClickedEvent paySomeoneEvent) {
        // Opens pay-someone with this account preselected and closes the bottom sheet.
        AnalyticsTracker.getInstance().trackButton(
                getString(R.string.analytics_button_shortcut_thirdpartytransfer),
                getString(R.string.analytics_placement_centre));
        Intent internalTransferIntent = new Intent(getActivity(), PaySomeoneBankAccountActivity.class);
        Bundle internalTransferIntentBundle = new Bundle();
        internalTransferIntentBundle
                .putParcelable("SelectAccountActivity.EXTRA_SELECTED_ACCOUNT", mAccountSummary);
        internalTransferIntent.putExtras(internalTransferIntentBundle);
        startActivity(internalTransferIntent);
        toggleBottomSheet(false, false);
    }

    @Subscribe
    public void onPayVisaBillButtonClick(PayVisaBillClickedEvent payVisaBillEvent) {
        Logger.debug(this, "onPayVisaBillButtonClick: " + mAccountSummary);
        // Asks for the visa status with request code 14 unless a request is already pending;
        // onAccountsSummaryList handles the answer. The bottom sheet closes either way.
        if (!mVisaStatusRequestInProgress) {
            AnalyticsTracker.getInstance().trackButton(
                    getString(R.string.analytics_button_shortcut_payvisabill),
                    getString(R.string.analytics_placement_centre));
            mVisaStatusRequestInProgress = true;
            mProgressBar.setVisibility(View.VISIBLE);
            VisaStatusApi.getVisaStatus(AnalyticsTracker.getInstance().getApiRequestHeader(),
                    AnalyticsTracker.getInstance().getApiRequestHeader(),
                    14);
        }
        toggleBottomSheet(false, false);
    }


    @Subscribe
    public void onTransferBetweenAccountsButtonClick(TransferBetweenAccountsClickedEvent showInternalTransferEvent) {
        // Opens the transfer screen with this account preselected and closes the bottom sheet.
        AnalyticsTracker.getInstance().trackButton(
                getString(R.string.analytics_button_shortcut_transferbetweenaccounts),
                getString(R.string.analytics_placement_centre));
        Intent internalTransferIntent = new Intent(getActivity(), InternalTransferActivity.class);
        Bundle internalTransferIntentBundle = new Bundle();
        internalTransferIntentBundle.putParcelable("SelectAccountActivity.EXTRA_SELECTED_ACCOUNT", mAccountSummary);
        internalTransferIntent.putExtras(internalTransferIntentBundle);
        startActivity(internalTransferIntent);
        toggleBottomSheet(false, false);
    }



    @Subscribe
    public void onSearchFilterClick(SearchFilterClickedEvent event) {
        // Bus route to onFilterClick.
        onFilterClick(null);
    }

    @Subscribe
    public void onViewBicIban(ViewBicIbanEvent viewBicIbanEvent) {
        // Mortgages take the BIC and IBAN from the mortgage statement, other accounts from the
        // account detail, so the matching one must already be loaded. The dialog returns 125 to
        // copy the message.
        if (mAccountSummary.getAccountType() == AccountSummary.AccountType.HOGAN_MORTGAGE ||
                            mAccountSummary.getAccountType() ==
                            AccountSummary.AccountType.DIS_MORTGAGE) {
            bicIbanMessage = getString(
                    R.string.account_details_alert_message_bic_iban,
                    mMortgageStatement.getBic(),
                    mMortgageStatement.getIban());
        } else {
            bicIbanMessage = getString(
                    R.string.account_details_alert_message_bic_iban,
                    mAccountDetail.getBic(),
                    mAccountDetail.getIban());
        }

        final ActionCancelDialog viewBicIbanDialog = ActionCancelDialog.newInstanceWithOptions(
                getString(R.string.account_details_alert_title_bic_iban),
                bicIbanMessage,
                getString(R.string.account_details_alert_copy),
                getString(R.string.cancel),
                125,
                true,
                false);
        viewBicIbanDialog.show(getFragmentManager(), "tag");
    }

    @Subscribe
    public void onVisaStatementEvent(final VisaStatementEvent visaStatementEvent) {
        // Initial visa statement, taken only during the first load. The transactions are copied
        // into a new list, so appendTransactions removes items from the copy and not from the
        // event's list.
        if (mCallStatus == CallStatus.IN_PROGRESS) {
            mCallStatus = CallStatus.COMPLETED;
            List<VisaTransaction> transactions = new ArrayList<>();

            for (VisaTransaction visaTransaction : visaStatementEvent.getVisaStatement().getTransactions()) {
                transactions.add(visaTransaction);
            }

            addVisaTransactions(transactions);
        }
    }

    @Subscribe
    public void onDownloadClick(DownloadClickedEvent event) {
        // Bus route to onDownloadTransactionsClick.
        onDownloadTransactionsClick(null);
    }

    @Subscribe
    public void onGoRewardsClick(GoRewardsClickedEvent goRewardsClickedEvent) {
        Intent goRewardsIntent = new Intent(getContext(), GoRewardsActivity.class);
        startActivity(goRewardsIntent);

    }

    @Subscribe
    public void onMinistatementResponseEvent(final MiniStatementResponseEvent miniStatementResponseEvent)
    {
        // First-load mini statement. The answer's own list goes to appendTransactions, which
        // empties it and sets COMPLETED.
        if (mCallStatus == CallStatus.IN_PROGRESS) {
            List<StandardTransaction> transactions = miniStatementResponseEvent.getMiniStatementResponse().getTransactions();

            appendTransactions(transactions);
        }
    }

    @Subscribe
    public void onMortgageStatementEvent(final MortgageStatementEvent mortgageStatementEvent) {
        // First-load mortgage answer. A dummy header section goes first, the statement is stored
        // as saved state, and then addMortgageStatement adds its section.
        if (mCallStatus == CallStatus.IN_PROGRESS) {
            mCallStatus = CallStatus.COMPLETED;

            AccountDetailSection sectionForHeader = new AccountDetailSection(mAccountSummary,
                    "dummy title 6",
                    new ArrayList<>(),
                    false);

            mDataset.add(sectionForHeader);

            mMortgageStatement = mortgageStatementEvent.getMortgageStatement();

            addMortgageStatement();
        }
    }


    @Subscribe
    public void onPreLaunchCheckerInfoResponseEvent(PreLaunchCheckerInfoResponseEvent preLaunchCheckerInfoResponseEvent) {
        // Caches the pre-launch answer on the application so later header binds can show the
        // identity dialog straight away. It shows that dialog when the account needs a document
        // update, and continues a first load that was waiting for this answer.
        PreLaunchCheckerInfoResponse preLaunchCheckerInfoResponse = preLaunchCheckerInfoResponseEvent.getPreLaunchCheckerInfoResponse();
        preLaunchCheckerInfoResponse.getPreLaunchCheckerInfoDto();
        getPtsbActivity().getPtsbApplication().setPreLaunchCheckerInfoResponse(preLaunchCheckerInfoResponse);
        if (mAccountDetail != null && mAccountDetail.isDocumentUpdateRequired()) {
            showIdentityDialog();
        }

        if (mCallStatus == CallStatus.IN_PROGRESS) {
            requestTransactions();
        }
    }

    public void showIdentityDialog() {

        // Shows the identity-documents dialog only once. Its message comes from the cached
        // pre-launch answer, which callers check first, and its more-information button returns
        // 33150. The flag is saved state, so the dialog does not return after recreation.
        if (!mShowIdDialogHasBeenShown) {

            final ActionCancelDialog actionCancelDialog = ActionCancelDialog.newInstance(getResources().getString(R.string.identity_documents_required),
                    getPtsbActivity().getPtsbApplication().getPreLaunchCheckerInfoResponse().getPreLaunchCheckerInfoDto().getAccountOnHoldMessage(),
                    getResources().getString(R.string.account_i_hold_more_information),
                    getResources().getString(R.string.cancel),
                    33150);

            actionCancelDialog.show(getFragmentManager(), "alert_dialog");

            mShowIdDialogHasBeenShown = true;

        }

    }

}
