package ie.calronia.ptsbandroid.account.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the additional details screen and the student-account dialog: confirming the dialog
 * asks the screen to reset the employment details that a student does not give.
 */
class AdditionalDetailsViewModel : ViewModel() {
    private val reset = MutableLiveData<Unit>()

    /** Set each time the screen is to reset its employment details */
    val resetLiveData: LiveData<Unit> get() = reset

    fun onStudentAccountDialogConfirmed() {
        reset.value = Unit
    }
}
