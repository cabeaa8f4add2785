package ie.calronia.ptsbandroid.features.managecardsandpins.ui.viewmodels

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import ie.calronia.ptsbandroid.data.resource.Resource
import ie.calronia.ptsbandroid.data.resource.ResultLiveData
import ie.calronia.ptsbandroid.features.managecardsandpins.data.repository.CardPinRepository
import okhttp3.ResponseBody

/**
 * The PIN of the selected card, shared by the card screens of one activity. revealPin asks the
 * bank for the PIN image (pinResult); the image is kept for pinBitmap after pinResult is reset.
 * A loaded PIN may be looked at for LOADED_LIFETIME_MS, and once first shown for
 * SHOWN_LIFETIME_MS; when either time is up, loadedLiveData or timeoutLiveData turns true.
 */
class PinMaskedViewModel(private val repository: CardPinRepository) : ViewModel() {

    val pinResult = ResultLiveData<ResponseBody>()

    private val timeout = MutableLiveData(false)
    private val loaded = MutableLiveData(false)
    private val handler = Handler(Looper.getMainLooper())
    private val check = Runnable { refresh() }

    private var pinImage: ByteArray? = null
    private var loadedAt = 0L
    private var firstShownAt = 0L

    /** Keeps the image of a successful answer before any screen handles (and resets) it. */
    private val keeper = Observer<Resource<ResponseBody>?> { resource ->
        if (resource?.status == Resource.Status.SUCCESS) {
            pinImage = resource.data?.bytes()
            loadedAt = SystemClock.elapsedRealtime()
            firstShownAt = 0L
            schedule()
        }
    }

    init {
        pinResult.observeForever(keeper)
    }

    fun revealPin(analyticsPage: String?, analyticsPreviousPage: String?, token: String) {
        repository.getPin(analyticsPage, analyticsPreviousPage, token, pinResult)
    }

    /** The loaded PIN image, or null when none is loaded. */
    fun pinBitmap(): Bitmap? = pinImage?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** The PIN is on screen: its display time starts with the first showing. */
    fun onPinShown() {
        if (firstShownAt == 0L) {
            firstShownAt = SystemClock.elapsedRealtime()
            schedule()
        }
    }

    fun timeoutLiveData(): LiveData<Boolean> = timeout

    fun loadedLiveData(): LiveData<Boolean> = loaded

    /** A PIN screen starts afresh: no timeout is pending in its observers. */
    fun reset() {
        timeout.value = false
        loaded.value = false
    }

    /** Checks the lifetimes again (a screen comes back, or a timer fires); an expired PIN is dropped. */
    fun refresh() {
        if (pinImage == null) {
            return
        }
        val now = SystemClock.elapsedRealtime()
        if (firstShownAt != 0L && now - firstShownAt >= SHOWN_LIFETIME_MS) {
            pinImage = null
            timeout.value = true
        } else if (now - loadedAt >= LOADED_LIFETIME_MS) {
            pinImage = null
            loaded.value = true
        } else {
            schedule()
        }
    }

    private fun schedule() {
        handler.removeCallbacks(check)
        val now = SystemClock.elapsedRealtime()
        var due = loadedAt + LOADED_LIFETIME_MS
        if (firstShownAt != 0L) {
            due = minOf(due, firstShownAt + SHOWN_LIFETIME_MS)
        }
        handler.postDelayed(check, maxOf(0L, due - now))
    }

    override fun onCleared() {
        handler.removeCallbacks(check)
        pinResult.removeObserver(keeper)
    }

    companion object {
        const val LOADED_LIFETIME_MS = 60_000L
        const val SHOWN_LIFETIME_MS = 10_000L
    }
}
