package ie.calronia.ptsbandroid.data.resource

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * LiveData of a request's Resource. The set* methods may be called from any thread: off the main
 * thread they post the value. post* always post; reset() clears the value.
 */
class ResultLiveData<T> : MutableLiveData<Resource<T>>() {
    private fun publish(resource: Resource<T>?) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = resource else postValue(resource)
    }

    fun setLoading() = publish(Resource.loading())
    fun setSuccess(data: T?) = publish(Resource.success(data))
    fun setError(error: Throwable) = publish(Resource.error(error))

    fun postLoading() = postValue(Resource.loading())
    fun postSuccess(data: T?) = postValue(Resource.success(data))
    fun postError(error: Throwable) = postValue(Resource.error(error))

    fun loading() = setLoading()
    fun success(data: T?) = setSuccess(data)
    fun error(error: Throwable) = setError(error)

    fun reset() = publish(null)

    /** Marks a success handled: the value becomes COMPLETE (same data), so it is not acted on again. */
    fun consume() = publish(Resource(Resource.Status.COMPLETE, value?.data, null))
}
