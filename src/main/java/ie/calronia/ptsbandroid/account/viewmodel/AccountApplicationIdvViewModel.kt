/*
 * Runs the identity checks for an account application: it encodes captured images as Base64 on IO
 * threads, uploads them through the repository for address, ID and selfie verification, and
 * publishes LOADING, success or error through one ResultLiveData per check. The selfie check runs
 * twice, tracked by the stage LiveData that advanceStage moves from SELFIE_1 to SELFIE_2 to
 * COMPLETE, and each selfie response sets or clears the auth token. registerDevice needs that
 * token, so a selfie upload must succeed first. If the MAS device is not yet registered, it logs
 * in with MASUser, registers the device through DeviceRegistrar, and waits on a conflated channel
 * that the login callback and the event bus handlers feed, before registering the device on the
 * server.
 */
package ie.calronia.ptsbandroid.account.viewmodel

import android.content.Context
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ca.mas.foundation.MAS
import com.ca.mas.foundation.MASCallback
import com.ca.mas.foundation.MASDevice
import com.ca.mas.foundation.MASUser
import com.squareup.otto.Subscribe

import core.shared.network.api.DeviceRegistrar
import lib.mobile.api.upload.ProgressListener
import app.events.bus.EventBusHolder

import ie.calronia.api.auth.AuthSession
import ie.calronia.api.models.events.MagRegisterDeviceErrorEvent
import ie.calronia.api.models.events.MagRegisterDeviceSuccessEvent
import ie.calronia.api.models.general.servicemesh.SMCode
import ie.calronia.api.models.general.servicemesh.SMImageType
import ie.calronia.api.models.responses.servicemesh.SMAddressVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMDeviceRegistrationResponse
import ie.calronia.api.models.responses.servicemesh.SMIdVerificationResponse
import ie.calronia.api.models.responses.servicemesh.SMSelfieVerificationResponse
import ie.calronia.ptsbandroid.base.utils.FileUtils
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.application.draft.ApplicationDraft
import ie.calronia.ptsbandroid.documents.lookup.AccountApplicationRepository
import ie.calronia.ptsbandroid.ui.activities.PtsbBaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONException

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class AccountApplicationIdvViewModel(
    val repo: AccountApplicationRepository
) : ViewModel() {

    /**
     * Key read from the auth token payload in getUid; that value becomes the username for
     * MASUser.login.
     */
    private val uidKey = "uid"

    /**
     * Image that verifySelfieImage encodes; if it is null there, the !! throws inside the
     * coroutine and the failure is reported as a selfie error.
     */
    var imageUri: Uri? = null
    /**
     * Overwritten after every selfie upload, with the response token or with null; registerDevice
     * fails straight away while this is null.
     */
    var authToken: AuthSession? = null
    /**
     * Passed unchanged to DeviceRegistrar.registerDevice as its request code.
     */
    val magRequestCode: Int = 1924

    /**
     * verifySelfieImage sends SELFIE_1 as counter 1 and SELFIE_2 as counter 2, and rejects
     * COMPLETE.
     */
    enum class SelfieStage {
        SELFIE_1,
        SELFIE_2,
        COMPLETE
    }

    /**
     * Carries a login or registration outcome through registrationChannel; error is null on
     * success and is expected to be set on failure, because registerDevice unwraps it with !!.
     */
    data class ChannelResult (
        val isSuccessful: Boolean,
        val error: Throwable?
    )

    /**
     * advanceStage swaps in a new instance on reaching COMPLETE, so observers of the old instance
     * stop getting updates and must observe the field again.
     */
    var stage = MutableLiveData<SelfieStage>()
        private set

    // Broadcasts the completion of the ID verification flow
    var doneSignal = MutableLiveData<Boolean>()
        private set

    /**
     * The reset methods replace these holders instead of clearing them, so a screen has to observe
     * the new instance after a reset to see later states.
     */
    var addressVerificationResult : ResultLiveData<SMAddressVerificationResponse>   = ResultLiveData()
        private set
    var idVerificationResult      : ResultLiveData<SMIdVerificationResponse>        = ResultLiveData()
        private set
    var selfieVerificationResult  : ResultLiveData<SMSelfieVerificationResponse>    = ResultLiveData()
        private set
    var deviceRegistrationResult  : ResultLiveData<SMDeviceRegistrationResponse>    = ResultLiveData()
        private set

    /**
     * CONFLATED keeps only the latest unread value, so offer never waits for space and a newer
     * result overwrites one not yet received; receive suspends until a value arrives.
     */
    private var registrationChannel: Channel<ChannelResult> = Channel(Channel.CONFLATED)

    init {
        this.stage.value = SelfieStage.SELFIE_1
    }

    /**
     * Called at the start of each registerDevice, so a result or the closed state left by an
     * earlier run is not what receive sees.
     */
    private fun createChannel()
    {
        this.registrationChannel = Channel(Channel.CONFLATED)
    }

    fun resetAddressVerification()
    {
        this.addressVerificationResult = ResultLiveData()
    }

    fun resetIdVerification()
    {
        this.idVerificationResult = ResultLiveData()
    }

    fun resetSelfieVerification()
    {
        this.selfieVerificationResult = ResultLiveData()
    }

    /**
     * Reads the whole file at the Uri's path into memory and returns it as Base64 with NO_WRAP, so
     * the string has no line breaks; a null path or any read failure returns null instead.
     */
    @Throws(IOException::class)
    private fun encodeImageToBase64(ctx: Context, imageUri: Uri): String?
    {
        val size = FileUtils.getFileSize(ctx, imageUri).toInt()
        val bos = ByteArrayOutputStream()
        try {
            var `in`: FileInputStream? = null
            try {
                val mediumFile = File(imageUri.path!!)
                `in` = FileInputStream(mediumFile)
                // Sized to the file so one read usually takes it all; a size of 0 or less falls
                // back to DEFAULT_BUFFER_SIZE, and the loop still handles a file longer than the
                // buffer.
                val buff = ByteArray(if (size > 0) size else DEFAULT_BUFFER_SIZE)
                var read: Int
                while (`in`.read(buff).also { read = it } != -1) {
                    bos.write(buff, 0, read)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                `in`?.close()
            }
            val encodedBase64 =
                Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)

            return encodedBase64
        } finally {
            bos.close()
        }
    }

    fun verifyAddressDocument(context: Context, imageUri: Uri, type: SMImageType)
    {
        // Replaces the previous result in place with LOADING (the screens wait for it) before a new
        // upload starts.
        this.addressVerificationResult.setLoading()

        // Runs on IO because the file read and the upload both block.
        this.viewModelScope.launch(Dispatchers.IO){
            try {

                // encode the image in background thread
                val encodedImage = encodeImageToBase64(context, imageUri)

                if (encodedImage == null)
                {
                    this@AccountApplicationIdvViewModel.addressVerificationResult.setError(
                        Exception("Failed to encode image for upload"))
                    return@launch
                }

                val addressResponse =
                    this@AccountApplicationIdvViewModel.repo
                        .uploadAddressDocument(
                            encodedImage,
                            type,
                            object : ProgressListener {
                                override fun onUploadProgress(progress: Long) {
                                    Log.d("BankApp", String.format("*= Upload Address Progress: %d", progress))
                                }
                            }
                        )

                // A null response makes the !! throw, and the catch below reports it as an error.
                this@AccountApplicationIdvViewModel.addressVerificationResult.setSuccess(addressResponse!!)
            }
            catch (throwable: Throwable){
                throwable.printStackTrace()
                this@AccountApplicationIdvViewModel.addressVerificationResult.setError(throwable)
            }
        }
    }

    fun verifyIdDocument(context: Context, imageFrontUri: Uri, imageBackUri: Uri?, type: String){
        this.idVerificationResult.setLoading()

        this.viewModelScope.launch(Dispatchers.IO){
            try {
                // Log to differentiate group for performance
                Log.i("BankAppPerformance", "Captured image(s) convert - converting image(s) data to Base64")
                val encodedFrontImage = encodeImageToBase64(context, imageFrontUri)
                val encodedBackImage = imageBackUri?.let { encodeImageToBase64(context, it) }
                Log.i("BankAppPerformance", "Captured image(s) convert - completed")

                // With no back image the back value is null, so a failed front encoding alone ends
                // the upload here.
                if (encodedFrontImage == null && encodedBackImage == null)
                {
                    this@AccountApplicationIdvViewModel.idVerificationResult.setError(
                        Exception("Failed to encode image(s) for upload"))
                    return@launch
                }

                val idResponse =
                    this@AccountApplicationIdvViewModel.repo
                        .uploadIdDocuments(
                            context,
                            encodedFrontImage!!,
                            encodedBackImage,
                            type,
                            object : ProgressListener {
                                override fun onUploadProgress(progress: Long) {
                                    Log.d("BankApp", String.format("*= Upload Address Progress: %d", progress))
                                }
                            }
                        )

                // Upper-cased so the comparison with SMCode.SUCCESS does not depend on how the
                // server cases the code; a null anywhere in the chain leaves it null, so the draft
                // is not updated but the response is still posted as success.
                var responseCode: String? = null
                idResponse?.data?.partyIdentityVerification?.verificationResponseCode?.let {
                    responseCode = it.uppercase()
                }

                // Ensure we can add to application values from the server side decoding for the ID
                if (responseCode == SMCode.SUCCESS) {
                    if (idResponse.hasNationality())
                        ApplicationDraft.current!!.nationalOf = idResponse.nationality
                    ApplicationDraft.current!!.countryOfBirth = idResponse.birthPlace
                }

                this@AccountApplicationIdvViewModel.idVerificationResult.setSuccess(idResponse)
            }
            catch (throwable: Throwable){
                throwable.printStackTrace()
                this@AccountApplicationIdvViewModel.idVerificationResult.setError(throwable)
            }
        }
    }

    fun verifySelfieImage(context: Context)
    {
        this.selfieVerificationResult.setLoading()

        this.viewModelScope.launch(Dispatchers.IO){
            try {
                // Reads stage.value on the IO thread. Right after advanceStage it may still hold
                // the old stage, or null after COMPLETE, until the posted value is delivered.
                val selfieRequestCtr: Int? =
                    when (currentStage) {
                        SelfieStage.SELFIE_1 -> 1
                        SelfieStage.SELFIE_2 -> 2
                        else -> null
                    }

                // A null or COMPLETE stage gives no counter, so nothing is uploaded.
                if (selfieRequestCtr == null)
                {
                    this@AccountApplicationIdvViewModel.selfieVerificationResult.setError(
                        Exception("Inconsistent Selfie ViewModel State - Must be stage 1 or 2"))
                    return@launch
                }

                val encodedSelfieImage = encodeImageToBase64(context, this@AccountApplicationIdvViewModel.imageUri!!)

                if (encodedSelfieImage == null)
                {
                    this@AccountApplicationIdvViewModel.selfieVerificationResult.setError(
                        Exception("Failed to encode image(s) for upload"))
                    return@launch
                }

                val selfieResponse =
                    this@AccountApplicationIdvViewModel.repo
                        .uploadSelfieImage(
                            encodedSelfieImage!!,
                            selfieRequestCtr!!,
                            object : ProgressListener {
                                override fun onUploadProgress(progress: Long) {
                                    Log.d("BankApp", String.format("*= Selfie Upload Progress: %d", progress))
                                }
                            }
                        )!!

                // Clearing the token when the response has none keeps an earlier selfie's token
                // from reaching registerDevice.
                if (selfieResponse.hasSelfieAuthorizatonToken()) {
                    this@AccountApplicationIdvViewModel.authToken =
                        AuthSession(selfieResponse.data.idSelfieAuthorizationToken)
                } else this@AccountApplicationIdvViewModel.authToken = null

                this@AccountApplicationIdvViewModel.selfieVerificationResult.setSuccess(selfieResponse)
            }
            catch (throwable: Throwable){
                throwable.printStackTrace()
                this@AccountApplicationIdvViewModel.selfieVerificationResult.setError(throwable)
            }
        }
    }

    /**
     * postValue, so any thread may call this; the value is delivered later on the main thread.
     */
    fun markDone()
    {
        this.doneSignal.postValue(true)
    }

    /**
     * A new instance; observers of the old one must observe again to see the next markDone.
     */
    fun resetDoneSignal()
    {
        doneSignal = MutableLiveData()
    }

    /**
     * Otto delivers these only while the ViewModel is on the bus, which registerDevice arranges
     * after a successful login. Their results complete the receive in registerMagDevice.
     */
    @Subscribe
    fun onMagRegisterDeviceErrorEvent(it: MagRegisterDeviceErrorEvent?)
    {
        // A null event makes the !! throw inside the handler, so nothing is offered.
        this.registrationChannel.offer(ChannelResult(false,it!!.error))
    }

    @Subscribe
    fun onMagRegisterDeviceSuccessEvent(event: MagRegisterDeviceSuccessEvent?)
    {
        this.registrationChannel.offer(ChannelResult(true,null))
    }

    /**
     * Null after COMPLETE, from the new stage instance until its posted value is delivered.
     */
    val currentStage: SelfieStage? get() = this.stage.value

    /**
     * Returns null with no token, and throws JSONException if the payload has no uid entry.
     */
    @Throws(JSONException::class)
    fun getUid() : String?
    {
        if(this.authToken == null)
            return null

        return this.authToken!!.getPayload().getString(uidKey)
    }

    /**
     * Example: from SELFIE_2 the next stage is COMPLETE, so the selfie result and done signal are
     * reset, stage becomes a new LiveData, and COMPLETE is posted to it. From COMPLETE or null the
     * cycle restarts at SELFIE_1.
     */
    fun advanceStage(){
        val nextStage = when (stage.value) {
            SelfieStage.SELFIE_1 -> SelfieStage.SELFIE_2
            SelfieStage.SELFIE_2 -> SelfieStage.COMPLETE
            else -> SelfieStage.SELFIE_1
        }

        if (nextStage == SelfieStage.COMPLETE)
        {
            resetSelfieVerification()
            resetDoneSignal()
            this.stage = MutableLiveData<SelfieStage>()
        }

        // Posted, not set, so stage.value changes only after the main thread handles the post.
        this.stage.postValue(nextStage)
    }

    /**
     * Needs the token that verifySelfieImage stored; every failure, including a missing token,
     * ends in deviceRegistrationResult.setError.
     */
    fun registerDevice(activity: PtsbBaseActivity)
    {
        this.deviceRegistrationResult.setLoading()

        this.viewModelScope.launch(Dispatchers.IO) {
            try {
                // check the auth token is not null
                if (this@AccountApplicationIdvViewModel.authToken == null)
                    throw(NullPointerException("Device Registration Auth Token can not be null"))

                // set the channel to a new instance to clear any existing state elements
                createChannel()

                val magDevice = MASDevice.getCurrentDevice()

                // An already registered device skips login and MAG registration and goes straight
                // to server registration.
                val isRegisteredResult = if (magDevice.isRegistered)
                {
                    ChannelResult(true,null)
                }
                else
                {
                    // set the grant flow used for the login
                    MAS.setGrantFlow(2);

                    // The uid from the token payload is the username, and the token's string form
                    // is the password passed to MASUser.login.
                    val open24 = getUid()
                        ?: throw(NullPointerException("Device Registration Auth Token Open24 Number can not be null"))

                    // make the call to the async function
                    MASUser.login(
                        open24,
                        this@AccountApplicationIdvViewModel.authToken!!.toString().toCharArray(),
                        object : MASCallback<MASUser>() {
                            override fun onError(e: Throwable) {
                                this@AccountApplicationIdvViewModel.registrationChannel.offer(ChannelResult(false, e))
                            }
                            override fun onSuccess(user: MASUser?) {
                                this@AccountApplicationIdvViewModel.registrationChannel.offer(ChannelResult(true, null))
                            }
                        }
                    )

                    // wait for the login result on the channel
                    val loginResult = this@AccountApplicationIdvViewModel.registrationChannel.receive()
                    // A failed login is used directly as the registration result, and
                    // registerMagDevice is skipped.
                    if (!loginResult.isSuccessful) {
                        loginResult
                    } else {
                        // Registered before registerMagDevice so the success and error events can
                        // reach the channel that it waits on.
                        EventBusHolder.getBus()
                            .register(this@AccountApplicationIdvViewModel)

                        registerMagDevice(activity, open24)
                    }
                }

                // remove usage of event bus upon completion of the registration
                try {
                    EventBusHolder.getBus().unregister(this@AccountApplicationIdvViewModel);
                } catch (ignore: java.lang.Exception) {}

                // close the communications channel as the result is known
                this@AccountApplicationIdvViewModel.registrationChannel.close()

                // A failure must carry its error here, because the !! would otherwise throw and
                // the catch would report a NullPointerException instead.
                if (!isRegisteredResult.isSuccessful) {
                    this@AccountApplicationIdvViewModel.deviceRegistrationResult
                        .setError(isRegisteredResult.error!!)

                    return@launch
                }

                // make the device registration call to the server
                val deviceRegistrationResponse =
                    this@AccountApplicationIdvViewModel.repo
                        .registerDeviceOnServer(this@AccountApplicationIdvViewModel.authToken!!.toString())

                this@AccountApplicationIdvViewModel
                    .deviceRegistrationResult
                    .setSuccess(deviceRegistrationResponse)
            }
            catch (throwable: Throwable){
                // Failures can happen after the bus registration, so unregistering is repeated
                // here.
                try {
                    EventBusHolder.getBus().unregister(this@AccountApplicationIdvViewModel);
                } catch (ignore: java.lang.Exception) {}
                throwable.printStackTrace()
                this@AccountApplicationIdvViewModel.deviceRegistrationResult.setError(throwable)
            }
        }
    }

    /**
     * Returns the registration outcome delivered to registrationChannel by the event handlers; it
     * expects the ViewModel to be on the bus already.
     */
    private suspend fun registerMagDevice(activity: PtsbBaseActivity, token: String): ChannelResult
    {
        // ensure network operations are performed on the IO thread
        return withContext(Dispatchers.IO) {
            // Device type comes from the activity's isTablet flag, giving either tablet or mobile.
            val deviceType =
                if (activity.isTablet) "tablet"
                else "mobile"

            // get the device data from android
            val androidId =
                Settings.Secure.getString(
                    activity.contentResolver,
                    Settings.Secure.ANDROID_ID
                )

            // An exception from DeviceRegistrar becomes a failed ChannelResult, so registerDevice
            // reports it the same way as a failed registration event.
            try {
                // pass the data to mag to do the device registration
                DeviceRegistrar
                    .registerDevice(
                        token,
                        deviceType,
                        androidId,
                        activity.defaultLocale,
                        this@AccountApplicationIdvViewModel.magRequestCode
                    )

                // wait for the result of the registration - async
                return@withContext this@AccountApplicationIdvViewModel.registrationChannel.receive()
            }
            catch (e: Exception) {
                return@withContext ChannelResult(false,e)
            }
        }
    }
}
