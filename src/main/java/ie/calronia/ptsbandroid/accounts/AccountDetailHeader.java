/*
 * Builds and animates the collapsible header at the top of an account detail screen, with one
 * setter each for mortgage, term loan, credit and current accounts. All state is static:
 * initialize must run first, then a header setter sizes the container and toolbar, inflates its
 * layout, fills the text and wires clicks. Each setter replaces the app bar's offset listener with
 * its own, which turns the offset into progress and scale through computeScrollProgress and moves,
 * fades and shrinks the views. Taps become event-bus posts or open the pay/transfer menu, guarded
 * by short-lived flags so near-simultaneous taps fire one action.
 */
package ie.calronia.ptsbandroid.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nearform.ptsb.R;

import app.events.bus.EventBusHolder;

import ie.calronia.ptsbandroid.animation.AnimationValues;
import ie.calronia.ptsbandroid.models.events.AccountDetailInfoClickedEvent;
import ie.calronia.ptsbandroid.models.events.PayVisaBillClickedEvent;
import ie.calronia.ptsbandroid.models.events.SearchFilterClickedEvent;
import ie.calronia.ptsbandroid.models.events.ViewBicIbanEvent;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.dialogs.AccountDetailPayTransferMenu;

public class AccountDetailHeader {
    /**
     * Used as the shrink amount: at progress 1 (collapsed), scale is 1 - 0.3 = 0.7.
     */
    private static final float COLLAPSED_ALPHA = 0.3F;
    /**
     * Read only by setCurrentHeader, so it must be set through setAccountWithIholdVisible before
     * that call; changing it later does not update a header already shown.
     */
    private static boolean accountWithIholdVisible;
    /**
     * Each reset task clears one click flag. Handlers post them 100 ms after a tap, so for that
     * window the other buttons see the flag set and post nothing. Example: a search tap followed
     * 50 ms later by an account-info tap posts only SearchFilterClickedEvent.
     */
    private static Runnable resetBicIbanTask = () -> bicIbanClicked = false;
    private static Runnable resetAccountInfoTask = () -> accountInfoClicked = false;
    private static Runnable resetPayTask = () -> payClicked = false;
    private static Runnable resetSearchTask = () -> searchClicked = false;
    /**
     * The view fields point into the layout that inflateHeader last put in headerContainer; every
     * setter call replaces them, and any whose ID that layout lacks becomes null.
     */
    @SuppressLint("StaticFieldLeak")
    private static View bottomDivider;
    @SuppressLint("StaticFieldLeak")
    private static ViewGroup buttonsContainer;
    @SuppressLint("StaticFieldLeak")
    private static TextView accountInfoButton;
    @SuppressLint("StaticFieldLeak")
    private static TextView accountWithIholdLabel;
    @SuppressLint("StaticFieldLeak")
    private static TextView currentOwingAmount;
    @SuppressLint("StaticFieldLeak")
    private static TextView currentOwingLabel;
    /**
     * True only between a tap and its reset task running; the other buttons' handlers read these
     * to drop a second tap in that window.
     */
    private static boolean bicIbanClicked;
    private static boolean accountInfoClicked;
    private static boolean payClicked;
    private static boolean searchClicked;
    /**
     * Set by the term loan, credit and current listeners to 1 minus progress times a factor, so 1
     * when expanded and -1 or -0.7 at full collapse. Gated handlers ignore taps while it is below
     * 0.5, and it also drives fades. The mortgage listener never writes it.
     */
    private static float scrollProgress;
    /**
     * Pixels per dp from the display metrics, captured in initialize; listeners multiply it into
     * their translations.
     */
    private static float density;
    /**
     * Zero means not yet known: initialize resets it, and computeScrollProgress fills it from the
     * app bar on the first offset change that reports a non-zero range, then keeps it.
     */
    private static int totalScrollRange;
    @SuppressLint("StaticFieldLeak")
    private static TextView interestRateLabel;
    /**
     * Each header setter stores its offset listener here.
     */
    private static AppBarLayout.OnOffsetChangedListener scrollListener;
    @SuppressLint("StaticFieldLeak")
    private static AccountDetailPayTransferMenu payTransferMenu;
    @SuppressLint("StaticFieldLeak")
    private static TextView lastStatementLabel;
    @SuppressLint("StaticFieldLeak")
    private static ViewGroup mortgageBottomContainer;
    @SuppressLint("StaticFieldLeak")
    private static TextView minPaymentLabel;
    @SuppressLint("StaticFieldLeak")
    private static TextView nextPaymentLabel;
    @SuppressLint("StaticFieldLeak")
    private static TextView nicknameView;
    @SuppressLint("StaticFieldLeak")
    private static TextView payAndTransferButton;
    @SuppressLint("StaticFieldLeak")
    private static TextView payVisaBillButton;
    /**
     * Host handed to the pay/transfer menu when the current header's button opens it.
     */
    private static PtsbBaseActivity activity;
    @SuppressLint("StaticFieldLeak")
    private static Toolbar toolbar;
    @SuppressLint("StaticFieldLeak")
    private static TextView regularRepaymentAmount;
    @SuppressLint("StaticFieldLeak")
    private static TextView regularRepaymentLabel;
    @SuppressLint("StaticFieldLeak")
    private static TextView creditLimitLabel;
    @SuppressLint("StaticFieldLeak")
    private static ViewGroup headerContainer;
    @SuppressLint("StaticFieldLeak")
    private static TextView viewBicIbanButton;
    @SuppressLint("StaticFieldLeak")
    private static AppBarLayout appBarLayout;
    /**
     * Used for inflation, strings, colours and dimensions, and stored by initialize, so every
     * other method needs initialize to have run.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    @SuppressLint("StaticFieldLeak")
    private static TextView searchButton;

    /**
     * Shows the mortgage header with the larger expanded height and fills nickname, repayment,
     * balance owed, interest rate and next payment date. It leaves scrollProgress and the click
     * flags untouched, and its BIC/IBAN button posts ViewBicIbanEvent on every tap.
     */
    public static void setMortgageHeader(
            String nickname,
            String regularRepaymentAmount,
            String currentOwing,
            String interestRate,
            String nextPaymentDate) {
        setExpandedHeight(R.dimen.account_detail_header_expanded_bigger_size);
        setCollapsedHeight(R.dimen.account_detail_header_collapsed_with_search_size);
        // Must come before the setText calls below, since it rebinds the view fields to the
        // freshly inflated layout.
        inflateHeader(R.layout.account_detail_mortgage_collapsable_header);
        AccountDetailHeader.nicknameView.setText(nickname);
        AccountDetailHeader.regularRepaymentLabel.setText(context.
                getString(R.string.account_details_header_regular_repayment));
        AccountDetailHeader.regularRepaymentAmount.setText(regularRepaymentAmount);
        // Any minus sign in the formatted string counts as negative, e.g. "-250.00" turns pink.
        // The colour never needs resetting because each call inflates new views.
        if (regularRepaymentAmount.contains("-")) {
            applyNegativeColor(AccountDetailHeader.regularRepaymentAmount);
        }
        AccountDetailHeader.currentOwingAmount.setText(currentOwing);
        if (currentOwing.contains("-")) {
            applyNegativeColor(AccountDetailHeader.currentOwingAmount);
        }
        AccountDetailHeader.interestRateLabel.setText(interestRate);
        AccountDetailHeader.nextPaymentLabel.setText(nextPaymentDate);
        viewBicIbanButton.setOnClickListener(v ->
                EventBusHolder.getBus().post(new ViewBicIbanEvent()));
        // Removing the previous setter's listener keeps one header's animation on the app bar, so
        // switching account type does not keep driving views of a replaced layout.
        if (scrollListener != null) {
            appBarLayout.removeOnOffsetChangedListener(scrollListener);
        }
        // Runs on every offset change; a null result means the scroll range is still 0, so nothing
        // moves yet.
        appBarLayout.addOnOffsetChangedListener(scrollListener = (appBarLayout, verticalOffset) -> {
            AnimationValues animationValues = computeScrollProgress(appBarLayout, verticalOffset);
            if (animationValues == null) {
                return;
            }
            // Translations here use only the density value, so they are the same at every offset:
            // density 3 gives 15 px for the nickname and bottom container and 15.6 px for the
            // repayment amount. Only alpha and scale follow progress.
            float verticalOffsetAbs = animationValues.density;
            float progress = animationValues.topOffset;
            float scale = animationValues.scale;
            float bottomContainerYOffset = verticalOffsetAbs * 5;
            float midYOffset = bottomContainerYOffset + verticalOffsetAbs / 5;
            // A zero duration makes each animator apply its values on the next frame, so the views
            // track the scroll directly instead of easing.
            AccountDetailHeader.nicknameView.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(1.0F - progress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            AccountDetailHeader.regularRepaymentAmount.animate()
                    .translationY(midYOffset)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            AccountDetailHeader.regularRepaymentLabel.animate()
                    .translationY(midYOffset - verticalOffsetAbs / 4)
                    .setDuration(0);
            AccountDetailHeader.currentOwingAmount.animate()
                    .translationY(midYOffset - verticalOffsetAbs / 2)
                    .setDuration(0);
            AccountDetailHeader.currentOwingLabel.animate()
                    .translationY(midYOffset - verticalOffsetAbs / 2)
                    .setDuration(0);
            // Fades in step with the nickname: opaque when expanded, transparent at full collapse.
            AccountDetailHeader.mortgageBottomContainer.animate()
                    .alpha(1.0F - progress)
                    .translationY(bottomContainerYOffset)
                    .setDuration(0);
            AccountDetailHeader.bottomDivider.animate()
                    .alpha(1.0F - progress)
                    .setDuration(0);
            // progress runs from 0 to 1. With the 2.5 factor, alpha reaches 0 at progress 0.4.
            AccountDetailHeader.viewBicIbanButton.animate()
                    .alpha(1.0F - progress * 2.5F)
                    .setDuration(0);
        });
    }

    /**
     * Colours whichever amount view the caller found negative with errorPink.
     */
    private static void applyNegativeColor(TextView regularRepaymentAmount) {
        regularRepaymentAmount
                .setTextColor(ContextCompat.getColor(context, R.color.errorPink));
    }

    /**
     * Shows the term loan header with the standard expanded height. When isAvailableFundsLabel is
     * true the first label takes the available-funds string, otherwise the layout's own text
     * stays. BIC/IBAN and account info ignore taps below scrollProgress 0.5; search works at any
     * position.
     */
    public static void setTermLoanHeader(
            String nickname,
            String regularRepaymentAmount,
            String currentOwing,
            boolean isAvailableFundsLabel) {
        setExpandedHeight(R.dimen.account_detail_header_expanded_size);
        setCollapsedHeight(R.dimen.account_detail_header_collapsed_with_search_size);
        inflateHeader(R.layout.account_detail_term_loan_collapsable_header);
        if (isAvailableFundsLabel) {
            AccountDetailHeader.regularRepaymentLabel.setText(
                    context.getString(R.string.available_funds_label_ios));
        }
        AccountDetailHeader.nicknameView.setText(nickname);
        AccountDetailHeader.regularRepaymentAmount.setText(regularRepaymentAmount);
        if (regularRepaymentAmount.contains("-")) {
            applyNegativeColor(AccountDetailHeader.regularRepaymentAmount);
        }
        AccountDetailHeader.currentOwingAmount.setText(currentOwing);
        if (currentOwing.contains("-")) {
            applyNegativeColor(AccountDetailHeader.currentOwingAmount);
        }
        // The flag is set even when the event is suppressed, so this tap also blocks the other
        // buttons for the next 100 ms.
        viewBicIbanButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            bicIbanClicked = true;
            if (!searchClicked && !accountInfoClicked) {
                EventBusHolder.getBus().post(new ViewBicIbanEvent());
            }
            // postDelayed on any view queues on the main thread, so posting this button's reset
            // through accountInfoButton still clears it after 100 ms.
            accountInfoButton.postDelayed(resetBicIbanTask, 100);
        });
        accountInfoButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            accountInfoClicked = true;
            if (!searchClicked && !bicIbanClicked) {
                EventBusHolder.getBus().post(new AccountDetailInfoClickedEvent());
            }
            accountInfoButton.postDelayed(resetAccountInfoTask, 100);
        });
        // Search is not gated by scrollProgress, so it still responds with the header collapsed.
        searchButton.setOnClickListener(v -> {
            searchClicked = true;
            if (!bicIbanClicked && !accountInfoClicked) {
                EventBusHolder.getBus().post(new SearchFilterClickedEvent());
            }
            searchButton.postDelayed(resetSearchTask, 100);
        });
        if (scrollListener != null) {
            appBarLayout.removeOnOffsetChangedListener(scrollListener);
        }
        appBarLayout.addOnOffsetChangedListener(scrollListener = (appBarLayout, verticalOffset) -> {
            AnimationValues state = computeScrollProgress(appBarLayout, verticalOffset);
            if (state == null) {
                return;
            }
            // Term loan and current share these offsets: 3 and about 3.83 density units, so
            // density 2 gives 6 px and 7.67 px.
            final float bottomContainerYOffset = state.density * 3;
            final float progress = state.topOffset;
            final float scale = state.scale;
            final float midYOffset = 4 * state.density - state.density / 6;

            // Set before the alpha below reads it. It falls below 0.5, where clicks stop, once
            // progress passes 0.25.
            scrollProgress = 1 - progress * 2;
            nicknameView.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(1 - progress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            AccountDetailHeader.regularRepaymentAmount.animate()
                    .translationY(midYOffset)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            regularRepaymentLabel.animate()
                    .translationY(midYOffset - state.density / 4)
                    .setDuration(0);
            currentOwingAmount.animate()
                    .translationY(midYOffset - state.density / 2)
                    .setDuration(0);
            currentOwingLabel.animate()
                    .translationY(midYOffset - state.density / 2)
                    .setDuration(0);

            // Buttons fade with scrollProgress, reaching zero alpha at progress 0.5, the same
            // point where their taps start being ignored.
            buttonsContainer.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(scrollProgress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);

        });
    }

    /** Translation values and progress through the scrollable content, used to animate items. */
    private static AnimationValues computeScrollProgress(AppBarLayout appBarLayout, int verticalOffset) {
        // The range is read once per initialize, on the first offset change, and reused for every
        // later division.
        if (totalScrollRange == 0) {
            totalScrollRange = appBarLayout.getTotalScrollRange();
        }
        // The app bar can report 0 before layout; returning null tells the listener to skip this
        // offset rather than divide by zero.
        if (totalScrollRange == 0) {
            return null;
        }
        final float verticalOffsetAbs = Math.abs(verticalOffset);
        // Example: a range of 400 and an offset of -100 give progress 0.25, and scale
        // 1 - 0.3 * 0.25 = 0.925.
        final float progress = verticalOffsetAbs / totalScrollRange;
        float scale = 1 - COLLAPSED_ALPHA * progress;

        // Density goes back with the results so listeners can scale their translations without
        // reading the field.
        return new AnimationValues(density, progress, scale);
    }

    /**
     * Gives headerContainer new CollapsingToolbarLayout params: full width and the dimension
     * converted to pixels, truncated to an int.
     */
    private static void setExpandedHeight(int expandedSize) {
        headerContainer.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(expandedSize)));
    }

    /**
     * The toolbar's height is the part that stays visible after collapse; every setter passes the
     * with-search size.
     */
    private static void setCollapsedHeight(int collapsedSize) {
        toolbar.setLayoutParams(new CollapsingToolbarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(collapsedSize)));
    }

    private static void inflateHeader(int headerLayout) {
        // Without clearing, the new layout would sit after the old one and the lookups below could
        // match the old views first.
        headerContainer.removeAllViews();
        // With attachToRoot true, inflate returns headerContainer itself, so the lookups search
        // the whole container.
        View view = LayoutInflater.from(context).inflate(headerLayout, headerContainer, true);
        // findViewById gives null for IDs the chosen layout lacks, so each setter uses only the
        // fields its own layout supplies.
        AccountDetailHeader.regularRepaymentAmount = view.findViewById(R.id.AvailableOrRegularRepaymentAmount);
        AccountDetailHeader.regularRepaymentLabel = view.findViewById(R.id.AvailableOrRegularRepaymentLabel);
        AccountDetailHeader.creditLimitLabel = view.findViewById(R.id.CreditLimitLabel);
        AccountDetailHeader.currentOwingAmount = view.findViewById(R.id.CurrentOrOwingAmount);
        AccountDetailHeader.currentOwingLabel = view.findViewById(R.id.CurrentOrOwingLabel);
        AccountDetailHeader.viewBicIbanButton = view.findViewById(R.id.ViewBicIbanButton);
        AccountDetailHeader.accountWithIholdLabel = view.findViewById(R.id.account_with_ihold_label);
        AccountDetailHeader.accountInfoButton = view.findViewById(R.id.AccountInfoButton);
        AccountDetailHeader.interestRateLabel = view.findViewById(R.id.InterestRateLabel);
        AccountDetailHeader.lastStatementLabel = view.findViewById(R.id.LastStatementBalanceLabel);
        AccountDetailHeader.minPaymentLabel = view.findViewById(R.id.MinPaymentDueLabel);
        AccountDetailHeader.nextPaymentLabel = view.findViewById(R.id.NextPaymentDateLabel);
        AccountDetailHeader.nicknameView = view.findViewById(R.id.NicknameAndLastFourDigits);
        AccountDetailHeader.payAndTransferButton = view.findViewById(R.id.PayAndTransferButton);
        AccountDetailHeader.payVisaBillButton = view.findViewById(R.id.PayVisaBillButton);
        AccountDetailHeader.searchButton = view.findViewById(R.id.SearchButton);
        AccountDetailHeader.bottomDivider = view.findViewById(R.id.account_details_header_mortgage_bottom_divider);
        AccountDetailHeader.mortgageBottomContainer = view.findViewById(R.id.account_detail_mortgage_bottom_container);
        AccountDetailHeader.buttonsContainer = view.findViewById(R.id.ButtonsContainer);
    }

    /**
     * Stores the screen's context, activity, app bar, toolbar and header container and must be
     * called before any header setter. It also creates a new pay/transfer menu and resets the
     * cached range so it is read again from this app bar.
     */
    public static void initialize(
            Context context,
            PtsbBaseActivity activity,
            AppBarLayout appBarLayout,
            Toolbar toolbar,
            LinearLayout headerContainer) {
        AccountDetailHeader.context = context;
        AccountDetailHeader.activity = activity;
        AccountDetailHeader.appBarLayout = appBarLayout;
        AccountDetailHeader.toolbar = toolbar;
        AccountDetailHeader.headerContainer = headerContainer;
        AccountDetailHeader.density = context.getResources().getDisplayMetrics().density;
        payTransferMenu = new AccountDetailPayTransferMenu();
        totalScrollRange = 0;
    }

    /**
     * Shows the credit card header with the extra-tall expanded height and fills balances, credit
     * limit, last statement, minimum payment and next payment date. Pay bill and search post bus
     * events and check only each other's flags.
     */
    public static void setCreditHeader(
            String nickname,
            String availableAmount,
            String currentOwing,
            String creditLimit,
            String lastStatementBalance,
            String minPaymentDue,
            String nextPaymentDate) {
        setExpandedHeight(R.dimen.account_detail_header_expanded_with_extra_size);
        setCollapsedHeight(R.dimen.account_detail_header_collapsed_with_search_size);
        inflateHeader(R.layout.account_detail_credit_collapsable_header);
        AccountDetailHeader.nicknameView.setText(nickname);
        AccountDetailHeader.regularRepaymentAmount.setText(availableAmount);
        if (availableAmount.contains("-")) {
            applyNegativeColor(AccountDetailHeader.regularRepaymentAmount);
        }
        AccountDetailHeader.currentOwingAmount.setText(currentOwing);
        if (currentOwing.contains("-")) {
            applyNegativeColor(AccountDetailHeader.currentOwingAmount);
        }
        AccountDetailHeader.creditLimitLabel.setText(creditLimit);
        AccountDetailHeader.lastStatementLabel.setText(lastStatementBalance);
        AccountDetailHeader.minPaymentLabel.setText(minPaymentDue);
        AccountDetailHeader.nextPaymentLabel.setText(nextPaymentDate);
        payVisaBillButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            payClicked = true;
            if (!searchClicked) {
                EventBusHolder.getBus().post(new PayVisaBillClickedEvent());
            }
            payVisaBillButton.postDelayed(resetPayTask, 100);
        });
        AccountDetailHeader.searchButton.setOnClickListener(v -> {
            searchClicked = true;
            if (!payClicked) {
                EventBusHolder.getBus().post(new SearchFilterClickedEvent());
            }
            searchButton.postDelayed(resetSearchTask, 100);
        });
        // The listener stored by an earlier header call is passed here.
        if (scrollListener != null) {
            appBarLayout.removeOnOffsetChangedListener(scrollListener);
        }
        // The assignment stores this listener so a later header call can remove it.
        appBarLayout.addOnOffsetChangedListener(scrollListener = (appBarLayout, verticalOffset) -> {
            AnimationValues state = computeScrollProgress(appBarLayout, verticalOffset);
            if (state == null) {
                return;
            }
            final float verticalOffsetAbs = state.density;
            final float progress = state.topOffset;
            final float scale = state.scale;
            // With density 2: nickname 8 px, amount 13 px, balance and its label 12 px, available
            // label about 12.67 px, bottom container 11.6 px.
            final float bottomContainerYOffset = verticalOffsetAbs * 4;
            final float bottomTase = verticalOffsetAbs / 2;
            final float midYOffset = bottomTase + verticalOffsetAbs * 6;
            // A 1.7 factor instead of 2, so this crosses 0.5 at progress of about 0.29.
            scrollProgress = 1 - progress * 1.7F;
            nicknameView.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(1.0F - progress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            regularRepaymentAmount.animate()
                    .translationY(midYOffset)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            regularRepaymentLabel.animate()
                    .translationY(midYOffset - verticalOffsetAbs / 6)
                    .setDuration(0);
            currentOwingAmount.animate()
                    .translationY(midYOffset - bottomTase)
                    .setDuration(0);
            currentOwingLabel.animate()
                    .translationY(midYOffset - bottomTase)
                    .setDuration(0);
            // Fades faster than the rest: taps on it stop at progress about 0.29 while it is still
            // faintly visible, and it is transparent from about 0.33.
            payVisaBillButton.animate()
                    .alpha(1.0F - progress * 3)
                    .setDuration(0);
            mortgageBottomContainer.animate()
                    .alpha(scrollProgress)
                    .translationY(bottomContainerYOffset * 1.45F)
                    .setDuration(0);
        });
    }

    /**
     * Shows the current account header with the standard height, the ihold label and four buttons.
     * Pay and transfer opens the pay/transfer menu instead of posting an event; it, BIC/IBAN and
     * account info ignore taps below scrollProgress 0.5, and each tap blocks the other three for
     * 100 ms.
     */
    public static void setCurrentHeader(String nickname, String availableFunds, String currentOwing) {
        setExpandedHeight(R.dimen.account_detail_header_expanded_size);
        setCollapsedHeight(R.dimen.account_detail_header_collapsed_with_search_size);
        inflateHeader(R.layout.account_detail_current_collapsable_header);
        // INVISIBLE keeps the label's space, so the other views sit in the same place whether it
        // shows or not.
        accountWithIholdLabel.setVisibility(accountWithIholdVisible ? View.VISIBLE : View.INVISIBLE);
        AccountDetailHeader.nicknameView.setText(nickname);
        AccountDetailHeader.regularRepaymentAmount.setText(availableFunds);
        if (availableFunds.contains("-")) {
            applyNegativeColor(AccountDetailHeader.regularRepaymentAmount);
        }
        AccountDetailHeader.currentOwingAmount.setText(currentOwing);
        if (currentOwing.contains("-")) {
            applyNegativeColor(AccountDetailHeader.currentOwingAmount);
        }
        // The menu was created in initialize; the nickname is handed to it before any tap can open
        // it.
        payTransferMenu.setNickname(nickname);
        payAndTransferButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            payClicked = true;
            if (!searchClicked && !bicIbanClicked && !accountInfoClicked) {
                payTransferMenu.showMenu(activity);
            }
            accountInfoButton.postDelayed(resetPayTask, 100);
        });
        viewBicIbanButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            bicIbanClicked = true;
            if (!searchClicked && !payClicked && !accountInfoClicked) {
                EventBusHolder.getBus().post(new ViewBicIbanEvent());
            }
            accountInfoButton.postDelayed(resetBicIbanTask, 100);
        });
        AccountDetailHeader.accountInfoButton.setOnClickListener(v -> {
            if (scrollProgress < 0.5) {
                return;
            }
            accountInfoClicked = true;
            if (!searchClicked && !payClicked && !bicIbanClicked) {
                EventBusHolder.getBus().post(new AccountDetailInfoClickedEvent());
            }
            accountInfoButton.postDelayed(resetAccountInfoTask, 100);
        });
        AccountDetailHeader.searchButton.setOnClickListener(v -> {
            searchClicked = true;
            if (!payClicked && !bicIbanClicked && !accountInfoClicked) {
                EventBusHolder.getBus().post(new SearchFilterClickedEvent());
            }
            searchButton.postDelayed(resetSearchTask, 100);
        });
        if (scrollListener != null) {
            appBarLayout.removeOnOffsetChangedListener(scrollListener);
        }
        appBarLayout.addOnOffsetChangedListener(scrollListener = (appBarLayout, verticalOffset) -> {
            AnimationValues state = computeScrollProgress(appBarLayout, verticalOffset);
            if (state == null) {
                return;
            }
            final float bottomContainerYOffset = state.density * 3;
            final float progress = state.topOffset;
            final float scale = state.scale;
            final float midYOffset = 4 * state.density - state.density / 6;
            // Example: progress 0.3 gives 0.4, so the buttons and ihold label are at 40% alpha and
            // the gated buttons ignore taps.
            scrollProgress = 1 - progress * 2;
            nicknameView.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(1 - progress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            regularRepaymentAmount.animate()
                    .translationY(midYOffset)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            regularRepaymentLabel.animate()
                    .translationY(midYOffset - state.density / 4)
                    .setDuration(0);
            currentOwingAmount.animate()
                    .translationY(midYOffset - state.density / 2)
                    .setDuration(0);
            currentOwingLabel.animate()
                    .translationY(midYOffset - state.density / 2)
                    .setDuration(0);
            accountWithIholdLabel.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(scrollProgress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);
            buttonsContainer.animate()
                    .translationY(bottomContainerYOffset)
                    .alpha(scrollProgress)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(0);


        });

    }

    /**
     * Takes effect at the next setCurrentHeader call.
     */
    public static void setAccountWithIholdVisible(final boolean accountWithIholdVisible) {
        AccountDetailHeader.accountWithIholdVisible = accountWithIholdVisible;
    }
}
