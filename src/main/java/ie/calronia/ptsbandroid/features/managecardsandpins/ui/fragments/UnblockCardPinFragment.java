/*
 * Unblock-card screen: the user presses a button to reveal the PIN of the card passed in
 * navigation arguments, and a successful reveal opens the masked-PIN screen for the same card. The
 * button calls revealPin on an activity-scoped view model with the card's token. The fragment
 * observes the view model's pin result, and a LOADING, SUCCESS, ERROR or reset value switches
 * between a loading spinner and the button with its footer. The SCA base class drives the same two
 * states through setLoading and onProgressChanged, where a passed check repeats the PIN request.
 */
package ie.calronia.ptsbandroid.features.managecardsandpins.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavArgsLazy;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import com.nearform.ptsb.R;

import ie.calronia.api.models.Card;
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.base.utils.LinkClickMovementMethod;
import ie.calronia.ptsbandroid.base.utils.Logger;
import ie.calronia.ptsbandroid.base.view.ConstraintProgressBar;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository;
import ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels.PinMaskedViewModel;
import ie.calronia.ptsbandroid.helpers.TextViewUtils;
import ie.calronia.ptsbandroid.helpers.ViewUtils;
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity;
import ie.calronia.ptsbandroid.ui.fragments.sca.BaseScaFragment;

import java.util.Objects;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment for unblocking a bank card
 */

public final class UnblockCardPinFragment extends BaseScaFragment {

    /**
     * Arguments are read lazily through ArgumentsSupplier and parsed into
     * UnblockCardPinFragmentArgs on the first getArgs call, which throws if selectedCard is absent
     * or null.
     */
    private final NavArgsLazy<UnblockCardPinFragmentArgs> argsLazy = new NavArgsLazy<>(
            Reflection.getOrCreateKotlinClass(UnblockCardPinFragmentArgs.class), new ArgumentsSupplier(this));
    private PinMaskedViewModel pinMaskedViewModel;
    private TextView tvFooter;
    private Button btnViewPin;
    private ConstraintProgressBar containerLoading;
    private Card selectedCard;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                // Unchecked cast: the factory builds a PinMaskedViewModel with a new
                // CardPinRepository whatever class is asked for, which holds because only
                // PinMaskedViewModel is requested below.
                return (T) new PinMaskedViewModel(new CardPinRepository());
            }
        };
        // Scoped to the activity, so the view model and its pin result outlive this fragment's
        // view and are shared with other fragments of the same activity.
        ViewModel viewModel = ViewModelProviders.of(requireActivity(), factory)
                .get(PinMaskedViewModel.class);
        pinMaskedViewModel = (PinMaskedViewModel) viewModel;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unblock_card_pin, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        pinMaskedViewModel.refresh();
        AnalyticsTracker.INSTANCE.logScreenView(
                Objects.requireNonNull(getActivity()),
                AnalyticsTracker.ScreenName.UNBLOCK_CARD,
                AnalyticsTracker.ScreenClass.MANAGE_CARDS
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(R.string.unblock_card_title);
        }

        //initialise views
        btnViewPin = view.findViewById(R.id.btn_view_pin);
        btnViewPin.setOnClickListener(view1 -> {
            requestPin();
        });
        containerLoading = view.findViewById(R.id.container_loading);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed, and
        // a new view receives the latest stored result when it observes again.
        pinMaskedViewModel.getPinResult().observe(getViewLifecycleOwner(), result -> {
            handleResult(UnblockCardPinFragment.this, result);
        });

        // Read here, before any click can reach requestPin, which needs the card's token.
        selectedCard = getArgs().getSelectedCard();

        //set text
        tvFooter = view.findViewById(R.id.tv_footer);
        TextViewUtils.applyTextStyle(tvFooter);
        TextViewUtils.linkify(tvFooter);
        tvFooter.setMovementMethod(new LinkClickMovementMethod() {
            @Override
            public void onLinkClick(@NotNull String number) {
                // The tapped number is ignored; every footer link click dials the fixed footer
                // number resource.
                activityOf(UnblockCardPinFragment.this).callSupport(getString(R.string.unblock_card_footer_phone));
            }
        });
    }

    private void requestPin() {
        String token = selectedCard.getToken();
        // The analytics API request header is passed as both of the first two arguments, followed
        // by the card token; progress comes back through the observed pin result.
        pinMaskedViewModel.revealPin(
                AnalyticsTracker.getInstance().getApiRequestHeader(),
                AnalyticsTracker.getInstance().getApiRequestHeader(),
                token);
    }

    private UnblockCardPinFragmentArgs getArgs() {
        return (UnblockCardPinFragmentArgs) argsLazy.getValue();
    }

    private void handleResponse(@Nullable Resource<ResponseBody> response) {
        // A reset result (null) means the request is complete: like ERROR, it restores the
        // button and footer.
        if (response == null) {
            showLoadedState();
            return;
        }
        switch (response.getStatus()) {
            case LOADING:
                showLoadingState();
                break;
            case SUCCESS:
                UnblockCardPinFragmentDirections.Companion companion =
                        UnblockCardPinFragmentDirections.Companion;
                NavDirections directions = companion.viewCardPinMasked(selectedCard);
                // requireNonNull on the view throws if a result arrives with no view; observing
                // with the view lifecycle owner normally prevents that.
                Navigation.findNavController(Objects.requireNonNull(getView())).navigate(directions);
                // Resetting after navigating clears the stored SUCCESS so that, when this
                // fragment's view observes the shared result again, it does not navigate a second
                // time.
                pinMaskedViewModel.getPinResult().reset();
                break;
            // ERROR, like a complete (reset) result, restores the button and footer. Any other
            // status falls to default and shows loading.
            case ERROR:
                Logger.error(this, "Error loading image");
                showLoadedState();
                break;
            default:
                showLoadingState();
                break;
        }
    }

    /**
     * Idle view: spinner hidden, footer and View PIN button shown; showLoadingState below is its
     * exact opposite.
     */
    private void showLoadedState() {
        containerLoading.setVisibility(View.GONE);
        ViewUtils.setVisible(tvFooter, true);
        ViewUtils.setVisible(btnViewPin, true);
    }

    private void showLoadingState() {
        containerLoading.setVisibility(View.VISIBLE);
        ViewUtils.setVisible(tvFooter, false);
        ViewUtils.setVisible(btnViewPin, false);
    }

    @Override
    protected void setLoading(boolean loading) {
        if (loading) {
            showLoadingState();
        } else {
            showLoadedState();
        }
    }

    @Override
    protected void onProgressChanged(boolean value) {
        // The SCA outcome: true (passed) requests the PIN again; false returns to the idle view.
        if (value) {
            requestPin();
        } else {
            showLoadedState();
        }
    }

    private static final class ArgumentsSupplier extends Lambda<Bundle>
            implements Function0<Bundle> {

        /**
         * Holds the fragment so its arguments are read when NavArgsLazy first asks, not at field
         * initialisation, when they may not yet be attached.
         */
        private final Fragment fragment;

        ArgumentsSupplier(Fragment fragment) {
            // Arity 0 tells the Kotlin Lambda base that invoke takes no parameters.
            super(0);
            this.fragment = fragment;
        }

        @Override
        public final Bundle invoke() {
            Bundle arguments = fragment.getArguments();
            if (arguments == null) {
                // A fragment created without an arguments bundle fails here on the first getArgs
                // call.
                throw new IllegalStateException("Fragment " + fragment + " has null arguments");
            }
            return arguments;
        }
    }

    /**
     * Static forwarders to private members and the host activity; handleResult is the one the pin
     * result observer uses.
     */
    public static final void onViewPinClicked(UnblockCardPinFragment fragment){
        fragment.requestPin();
    }

    public static final PtsbBaseActivity activityOf(UnblockCardPinFragment fragment) {
        return fragment.getPtsbActivity();
    }

    public static final void handleResult(UnblockCardPinFragment fragment, Resource<ResponseBody> response) {
        fragment.handleResponse(response);
    }
}
