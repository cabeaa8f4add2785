/*
 * Shows the identity document types loaded by the lookups view model and lets the user pick one,
 * storing the choice in the application view model before moving on to confirming personal
 * details. onCreateView inflates the binding, wires the no-documents dialog and back handling,
 * then observes the identity verification data and requests it, so every emission that is neither
 * loading nor error goes to populateDocumentsUI. Row taps share one MultiClickHelper, which the
 * first tap locks and onResume unlocks. The binding exists only between onCreateView and
 * onDestroyView, and every view access goes through getBinding.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.FragmentApplicationVerifyIdentityBinding;
import ie.calronia.ptsbandroid.data.lookup.LookupItem;
import ie.calronia.ptsbandroid.data.resource.Resource;
import ie.calronia.ptsbandroid.helpers.MultiClickHelper;
import ie.calronia.ptsbandroid.ui.views.application.TitleSubtitleChevronClickableView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationVerifyIdentityFragment extends ApplicationBaseFragment {
    /**
     * Null outside the view lifecycle: set in onCreateView and cleared in onDestroyView.
     */
    private FragmentApplicationVerifyIdentityBinding _binding;

    /**
     * Fails with an exception instead of returning null if called before onCreateView or after
     * onDestroyView. The live data observer and back callback are tied to the view lifecycle
     * owner, so their calls happen while the binding is set.
     */
    private final FragmentApplicationVerifyIdentityBinding getBinding() {
        FragmentApplicationVerifyIdentityBinding fragmentApplicationVerifyIdentityBinding = _binding;
        Intrinsics.checkNotNull(fragmentApplicationVerifyIdentityBinding);
        return fragmentApplicationVerifyIdentityBinding;
    }

    /**
     * Tag under which the no-documents dialog is added to the activity's fragment manager.
     */
    private final String NO_DOCUMENTS_TAG = "NO_DOCUMENTS_DIALOG_TAG";
    /**
     * One helper shared by every document row, so after one row is tapped, taps on any row are
     * ignored until onResume unlocks it.
     */
    private MultiClickHelper multiClickHelper = new MultiClickHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        _binding = FragmentApplicationVerifyIdentityBinding.inflate(inflater, container, false);
        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_SELECT_IDENTITY_DOC);

        getBinding().noDocumentsOption.setOnClickListener(v -> {
            logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_NO_DOCS);
            ApplicationNoDocumentsFragment dialog = new ApplicationNoDocumentsFragment();
            // The dialog is shown through the activity's support fragment manager rather than this
            // fragment's child manager.
            dialog.show(requireActivity().getSupportFragmentManager(), NO_DOCUMENTS_TAG);
        });

        // Created enabled (true), so it takes over back presses as soon as it is registered;
        // navigateUp then leaves this screen within the navigation graph.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_BACK);
                FragmentKt.findNavController(
                        ApplicationVerifyIdentityFragment.this).navigateUp();
            }
        };

        // Registering against the view lifecycle owner removes the callback when the view is
        // destroyed, so a recreated view does not stack a second handler.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                onBackPressedCallback
        );

        // Because the observer is bound to the view lifecycle, a recreated view gets the latest
        // value again, which is why populateDocumentsUI checks whether the rows already exist.
        getLookupsViewModel().getIdentityVerificationLiveData().observe(getViewLifecycleOwner(), new Observer<Resource<ArrayList<LookupItem>>>() {
            @Override
            public void onChanged(Resource<ArrayList<LookupItem>> resource) {

                switch (resource.getStatus()) {

                    case LOADING:
                        showTopProgress(getBinding(), true);
                        break;

                    case ERROR:
                        showTopProgress(getBinding(), false);
                        showErrorDialog();
                        break;

                    // Every status other than LOADING and ERROR lands here; the data may be null
                    // or empty, which populateDocumentsUI handles.
                    default:
                        showTopProgress(getBinding(), false);
                        populateDocumentsUI(resource.getData());
                        break;
                }

            }
        });

        // Requested after the observer is attached, so the loading state and the result both reach
        // it.
        getLookupsViewModel().requestVerifyIdentity();

        return getBinding().getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _binding = null;
    }

    private void populateDocumentsUI(ArrayList<LookupItem> documents) {

        // For a null or empty list nothing is added and the divider and container keep the
        // visibility set in the layout.
        boolean hasDocuments = (documents != null) && !documents.isEmpty();

        if (hasDocuments) {
            getBinding().vTopDivider.setVisibility(View.VISIBLE);
            getBinding().llDocumentsContainer.setVisibility(View.VISIBLE);
        }

        // The document rows are only built once
        if (hasDocuments && getBinding().llDocumentsContainer.getChildCount() == 0) {

            // Resolves the theme's selectable item background to a resource id so each row gets
            // the standard touch feedback.
            TypedValue outValue = new TypedValue();
            requireContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground,
                    outValue,
                    true
            );

            // Pixel sizes are read once before the loop and reused for every row and divider.
            int paddingSides = getResources().getDimensionPixelSize(R.dimen.margin_double);
            int paddingTop = getResources().getDimensionPixelSize(R.dimen.margin);
            int dividerHeight = getResources().getDimensionPixelSize(R.dimen.margin_one_dp);

            // Each document adds two children, a row and then a divider, so three documents give
            // six children and the non-zero child count stops a second build.
            for (LookupItem document : documents) {

                FragmentActivity activity = requireActivity();

                TitleSubtitleChevronClickableView titleSubtitleChevronClickableView =
                        new TitleSubtitleChevronClickableView(activity);
                titleSubtitleChevronClickableView.setBackgroundResource(outValue.resourceId);
                titleSubtitleChevronClickableView.setSubtitleTextOnly(document.getValue());

                titleSubtitleChevronClickableView.setPadding(
                        paddingSides,
                        paddingTop,
                        paddingSides,
                        paddingTop
                );

                titleSubtitleChevronClickableView.setOnClickListener(v -> {

                    // Ignore repeated taps while a selection is being handled
                    if (!multiClickHelper.isLocked()) {
                        multiClickHelper.lock();

                        // The tapped document's key goes into the analytics parameters under
                        // CA_SELECT before the event is logged.
                        getAnalyticParams().put(AnalyticsTracker.ParamKey.CA_SELECT, document.getKey());
                        logAnalytics();

                        // The lock stays set through navigation and is released only when this
                        // fragment resumes again.
                        navigateToConfirmDetails(document);
                    }

                });

                getBinding().llDocumentsContainer.addView(titleSubtitleChevronClickableView);

                View documentDivider = new View(activity);
                // Full-width divider whose height is the one-dp dimension.
                ViewGroup.LayoutParams layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                dividerHeight);
                documentDivider.setLayoutParams(layoutParams);
                documentDivider.setBackgroundResource(R.color.greyDivider);

                // Copies width and height from the params just set, so the only change is the
                // start margin, indenting the divider by the same amount as the row padding.
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        new ViewGroup.MarginLayoutParams(
                                documentDivider.getLayoutParams());

                marginLayoutParams.setMarginStart(paddingSides);
                documentDivider.setLayoutParams(marginLayoutParams);

                getBinding().llDocumentsContainer.addView(documentDivider);

            }

        }

    }

    /**
     * Stores both the code (key) and the display text (value) of the chosen document on the
     * application view model before navigating to the personal details confirmation screen.
     */
    private void navigateToConfirmDetails(LookupItem document) {

        getApplicationViewModel().setDocumentTypeCode(document.getKey());
        getApplicationViewModel().setDocumentType(document.getValue());

        FragmentKt.findNavController(this).navigate(
                ApplicationVerifyIdentityFragmentDirections.Companion.actionApplicationVerifyIdentityFragmentToApplicationConfirmPersonalDetailsFragment()
        );

    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlocking here lets a user who comes back to this screen pick a document again.
        multiClickHelper.unlock();

        // The screen view is logged only when requireApplicationModel() returns true.
        if (requireApplicationModel()) {

            AnalyticsTracker.INSTANCE.logScreenView(
                    requireActivity(),
                    AnalyticsTracker.ScreenName.CA_PHOTO_DOC_CHOICE,
                    AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION
            );

        }

    }

}
