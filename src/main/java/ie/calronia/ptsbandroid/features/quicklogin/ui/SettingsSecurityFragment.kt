/*
 * Shows the settings and security screen. It fills in the user number from encrypted preferences
 * and a masked mobile number taken from the application's mobile info. It also has a row that
 * opens password change and a link that shows a call-to-change dialog. onCreateView only inflates
 * the layout, and all lateinit views are bound in onViewCreated, so they must not be touched
 * before it runs. Each tap logs an analytics event, and each onResume logs a screen view.
 */
package ie.calronia.ptsbandroid.features.quicklogin.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.nearform.ptsb.BuildConfig
import com.nearform.ptsb.R
import ie.calronia.ptsbandroid.analytics.AnalyticsTracker
import ie.calronia.ptsbandroid.base.utils.EncryptedPreferences
import ie.calronia.ptsbandroid.features.passwordchange.ui.activities.ChangePasswordActivity
import ie.calronia.ptsbandroid.helpers.DialogHelper
import ie.calronia.ptsbandroid.helpers.ViewUtils
import ie.calronia.ptsbandroid.ui.fragments.PtsbBaseFragment
import java.util.EnumMap

class SettingsSecurityFragment : PtsbBaseFragment() {
    private lateinit var tvPhoneNumberLabel: TextView
    private lateinit var tvPhoneNumberChange: TextView
    private lateinit var containerPasswordChange: ConstraintLayout
    private lateinit var tvO24NumberLabel: TextView

    /**
     * The preferences file name, encryption key and entry name together decide which stored value
     * readUserNumber returns.
     */
    private val userNumberKey = "userNumber"
    private val encryptionKey = "PREFERENCES_ENCRYPTION_KEY_PLACEHOLDER"

    private val preferencesName = "my-preferences"

    /**
     * Read the user number from the secure store
     */
    private fun readUserNumber() =
        EncryptedPreferences(mActivity, preferencesName, encryptionKey, true).getString(userNumberKey)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The super result is ignored. The layout is inflated with attachToRoot false because the
        // fragment manager adds the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_settings_security, container, false)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.INSTANCE.logScreenView(
            requireActivity(),
            AnalyticsTracker.ScreenName.SETTINGS_AND_SECURITY,
            AnalyticsTracker.ScreenClass.SECURITY
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerPasswordChange = view.findViewById(R.id.cl_change_password) as ConstraintLayout

        containerPasswordChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The analytics event is logged before the password change activity starts.
                AnalyticsTracker.INSTANCE.logEvent(
                    AnalyticsTracker.AnalyticsEvent.SECURITY_INTERACTION,
                    EnumMap(mapOf(AnalyticsTracker.ParamKey.SELECT to getString(AnalyticsTracker.ClickTarget.RESET_CREATE_PASSWORD.resId)))
                )
                val intent = Intent(activity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
        })

        tvO24NumberLabel = view.findViewById(R.id.tv_settings_o24_number_label) as TextView
        tvO24NumberLabel.text = readUserNumber()

        tvPhoneNumberLabel = view.findViewById(R.id.tv_settings_mobile_number_label) as TextView
        tvPhoneNumberChange = view.findViewById(R.id.tv_change_mobile_number) as TextView
        tvPhoneNumberChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The business24 build flavor shows its own contact number, and every other flavor
                // shows the international number.
                val contact = if (BuildConfig.FLAVOR == "business24") {
                    getString(R.string.forgot_password_dialog_phone_number_b24)
                } else {
                    getString(R.string.phone_psd2_sca_o24_international)
                }
                DialogHelper.showDialog(
                    mActivity.supportFragmentManager,
                    getString(R.string.settings_and_security_dialog_call_to_change_title),
                    getString(R.string.settings_and_security_dialog_call_to_change_body),
                    contact,
                    null,
                    null,
                    tag
                )
                AnalyticsTracker.INSTANCE.logEvent(
                    AnalyticsTracker.AnalyticsEvent.SECURITY_INTERACTION,
                    EnumMap(mapOf(AnalyticsTracker.ParamKey.SELECT to getString(AnalyticsTracker.ClickTarget.CALL_TO_CHANGE.resId)))
                )
            }
        })

        // Inside the inline let, return leaves onViewCreated, so the error styling below runs only
        // when mobileInfo or its mobileNumber is null.
        ptsbActivity.ptsbApplication.mobileInfo?.mobileNumber?.let {
            tvPhoneNumberLabel.text =
                if (it.length >= 6) {
                    "${"XXXXXXXXX"}${it.substring(it.length - 4)}"
                } else {
                    ""
                }
            // The title is set on both paths because the early return skips the call at the end.
            ViewUtils.setActionBarTitle(mActivity.supportActionBar, "Settings and Security")
            return
        }

        // Without a mobile number, the label shows an error message in red, and the change link is
        // hidden.
        tvPhoneNumberLabel.text =
            getString(R.string.settings_and_security_mobile_number_unable_to_retrieve)
        tvPhoneNumberLabel.setTextColor(
            resources.getColor(
                R.color.settings_security_error_red,
                requireContext().theme
            )
        )
        tvPhoneNumberChange.visibility = View.GONE
        ViewUtils.setActionBarTitle(mActivity.supportActionBar, "Settings and Security")
    }
}
