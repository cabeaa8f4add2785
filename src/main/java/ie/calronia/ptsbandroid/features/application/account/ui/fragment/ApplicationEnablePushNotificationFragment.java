/*
 * Shows the account-application step that asks the user to allow push notifications, then moves on
 * to the device-registered screen with whether notifications are on. Continue reads the current
 * system setting. If notifications are enabled it navigates at once; otherwise an alert offers the
 * system notification settings or carrying on without them. Choosing settings sets
 * hasClickedSetPermissions before leaving, so the next onResume navigates using a fresh read of
 * the setting instead of logging a screen view. The flag is cleared on every resume.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.analytics.AnalyticsTracker;
import ie.calronia.ptsbandroid.databinding.ApplicationEnablePushNotificationBinding;
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository;
import ie.calronia.ptsbandroid.account.viewmodel.AccountApplicationIdvViewModel;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * A fragment class to show Application enable push notification screen
 */
public final class ApplicationEnablePushNotificationFragment extends ApplicationBaseFragment {
    /**
     * Holds the inflated layout only between onCreateView and onDestroyView; it is null outside
     * that window so the destroyed view hierarchy is not kept alive.
     */
    private ApplicationEnablePushNotificationBinding _binding;
    /**
     * True only between choosing OK in the alert and the next onResume, which uses it to tell a
     * return from system settings apart from an ordinary resume.
     */
    private boolean hasClickedSetPermissions;
    /**
     * Resolved on first access rather than at construction, because the producers below call
     * requireContext and requireActivity, which throw until the fragment is attached.
     */
    private final Lazy<AccountApplicationIdvViewModel> idvViewModel;

    public ApplicationEnablePushNotificationFragment() {
        // Builds the view model from a repository bound to this fragment's context
        Function0<ViewModelProvider.Factory> factoryProducer = new Function0<ViewModelProvider.Factory>() {
            @Override
            public ViewModelProvider.Factory invoke() {
                return new ViewModelProvider.Factory() {
                    @Override
                    public <T extends ViewModel> T create(Class<T> modelClass) {
                        // requireContext throws if the fragment is detached, so the view model
                        // must not be first requested before attachment.
                        Context context = requireContext();
                        AccountApplicationRepository repository = new AccountApplicationRepository(context);
                        return (T) new AccountApplicationIdvViewModel(repository);
                    }
                };
            }
        };
        // The view model is shared through the activity's store
        Function0<ViewModelStore> storeProducer = new Function0<ViewModelStore>() {
            @Override
            public ViewModelStore invoke() {
                // The factory above runs only when this store has no instance of the class yet;
                // later requests from any fragment of the same activity reuse that instance.
                return requireActivity().getViewModelStore();
            }
        };
        idvViewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AccountApplicationIdvViewModel.class), storeProducer, factoryProducer);
    }

    /**
     * Valid only while the view exists; after onDestroyView the null check throws instead of
     * returning a stale binding.
     */
    private ApplicationEnablePushNotificationBinding getBinding() {
        ApplicationEnablePushNotificationBinding binding = this._binding;
        if (binding == null) {
            Intrinsics.checkNotNull(binding);
        }
        return this._binding;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this._binding = ApplicationEnablePushNotificationBinding.inflate(inflater, container, false);

        setAnalyticsStep(AnalyticsTracker.ClickTarget.CA_STEP_ALLOW_NOTIFICATIONS);
        FragmentActivity activity = this.requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        LifecycleOwner owner = this.getViewLifecycleOwner();
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            public void handleOnBackPressed() {
                // Disable back press
            }
        };
        // Tied to the view lifecycle owner, so the callback swallows back presses only while this
        // view exists, and the user cannot leave this step with back.
        dispatcher.addCallback(owner, backPressedCallback);
        getBinding().btnContinue.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                logAnalyticsSelection(AnalyticsTracker.ClickTarget.CA_SELECT_CONTINUE);
                // The system setting is read again on every tap, because the user may have changed
                // it outside the app.
                if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                    // Inside this branch the repeated check would normally return true, so the
                    // device-registered screen is told that notifications are allowed.
                    NavDirections action = ApplicationEnablePushNotificationFragmentDirections.Companion.actionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled());
                    FragmentKt.findNavController(ApplicationEnablePushNotificationFragment.this).navigate(action);
                } else {
                    // Notifications are off, so the dialog decides between opening settings and
                    // continuing with consent false.
                    showPushNotificationPermisisonAlert();
                }
            }
        }));
        return getBinding().getRoot();
    }

    public void onDestroyView() {
        super.onDestroyView();
        this._binding = null;
    }

    public void onResume() {
        super.onResume();
        // This is a return from the settings screen opened by
        // allowNotificationsContinueButtonClicked: navigate with whatever the user chose there,
        // read fresh from the system.
        if (hasClickedSetPermissions) {
            NavDirections action = ApplicationEnablePushNotificationFragmentDirections.Companion.actionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(NotificationManagerCompat.from(requireContext()).areNotificationsEnabled());
            FragmentKt.findNavController(this).navigate(action);
        } else {
            AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
            FragmentActivity activity = requireActivity();
            tracker.logScreenView(activity, AnalyticsTracker.ScreenName.CA_ALLOW_NOTIFICATIONS, AnalyticsTracker.ScreenClass.PRODUCT_APPLICATION);
        }
        // Cleared on every resume so a later resume, such as after the app is backgrounded, does
        // not navigate a second time.
        hasClickedSetPermissions = false;
    }

    /**
     * Used by the alert's negative button; it passes false without consulting the system setting.
     */
    private void navigateNotAllowing() {
        NavDirections action = ApplicationEnablePushNotificationFragmentDirections.Companion.actionApplicationEnablePushNotificationFragmentToApplicationDeviceRegisteredFragment(false);
        FragmentKt.findNavController(this).navigate(action);
    }

    public final void allowNotificationsContinueButtonClicked() {
        // Must be set before startActivity so the onResume that follows the return from settings
        // sees it.
        hasClickedSetPermissions = true;
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // Android 8.0 and later take the package through the standard EXTRA_APP_PACKAGE key; below
        // that, this code passes the package name and uid under the app_package and app_uid keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = this.requireActivity();
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getApplicationContext().getPackageName());
        } else {
            Activity activity = this.requireActivity();
            intent.putExtra("app_package", activity.getApplicationContext().getPackageName());
            Activity uidActivity = this.requireActivity();
            intent.putExtra("app_uid", uidActivity.getApplicationContext().getApplicationInfo().uid);
        }
        startActivity(intent);
    }

    /**
     * OK leads to system settings through allowNotificationsContinueButtonClicked, and the
     * negative button continues with consent false through navigateNotAllowing.
     */
    public final void showPushNotificationPermisisonAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.application_enable_push_notification_alert_title);
        builder.setMessage(R.string.application_enable_push_notification_alert_msg);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                allowNotificationsContinueButtonClicked();
            }
        });
        builder.setNegativeButton(R.string.application_enable_push_notification_alert_negative, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                navigateNotAllowing();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
