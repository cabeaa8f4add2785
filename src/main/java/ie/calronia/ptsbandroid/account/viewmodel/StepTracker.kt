package ie.calronia.ptsbandroid.account.viewmodel

/** Counts the application steps the user has completed while the view model lives. */
class StepTracker {
    var completedSteps = 0
        private set

    fun markStepComplete() {
        completedSteps++
    }
}
