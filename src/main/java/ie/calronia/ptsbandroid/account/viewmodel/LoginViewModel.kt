package ie.calronia.ptsbandroid.account.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Resuming an application: the mobile number and PAN the applicant logs in with, the code sent by
 * SMS, and the PAN reset. The reset* and clearState functions replace a result with a new one, so
 * an observer added afterwards sees only the next request's states.
 */
class LoginViewModel(private val repository: AccountApplicationRepository) : ViewModel() {

    var mobileNumber: String? = null
    var countryCode: String? = null
    private var pan: String? = null

    /** The applicant the server found; set once the login or the PAN reset request is accepted. */
    var customerId: String? = null
        private set

    /** The mobile number the code was sent to, as the server shows it. */
    var mobileRedacted: String? = null
        private set

    /** The login and PAN reset requests. */
    var resourceState = ResultLiveData<Any>()
        private set

    /** The code's validation and resends (true when the server accepted it). */
    var otpResendResult = ResultLiveData<Boolean>()
        private set

    private var loginResult = ResultLiveData<Any>()

    fun setPan(pan: String) {
        this.pan = pan
    }

    fun resetState() {
        resourceState = ResultLiveData()
    }

    fun resetOtpRequestResult() {
        otpResendResult = ResultLiveData()
    }

    fun clearState() {
        loginResult = ResultLiveData()
    }

    fun getLoginResult(): LiveData<Resource<Any>> = loginResult

    fun login() = request(resourceState) {
        repository.resumeLogin(countryCode, mobileNumber, pan).also {
            customerId = it.customerId
            mobileRedacted = it.mobileRedacted
        }
    }

    fun requestPanReset() = request(resourceState) {
        repository.requestPanReset(countryCode, mobileNumber).also {
            customerId = it.customerId
            mobileRedacted = it.mobileRedacted
        }
    }

    fun validateLoginOtp(otp: String) = request(otpResendResult) { repository.validateLoginOtp(customerId!!, otp) }

    fun resendLoginOtp() = request(otpResendResult) { repository.resendLoginOtp(customerId!!) }

    fun validatePanResetOtp(otp: String) = request(otpResendResult) { repository.validatePanResetOtp(customerId!!, otp) }

    fun resendPanOtp() = request(otpResendResult) { repository.resendPanResetOtp(customerId!!) }

    /** Sets the new PAN (entered twice) for the applicant whose reset code was accepted. */
    fun verifyPanDigits(pan: String, confirmPan: String) =
        request(loginResult) { repository.resetPan(customerId!!, pan, confirmPan) }

    private fun <T> request(result: ResultLiveData<T>, call: suspend () -> T) {
        result.setLoading()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                result.setSuccess(call())
            } catch (e: Throwable) {
                result.setError(e)
            }
        }
    }
}
