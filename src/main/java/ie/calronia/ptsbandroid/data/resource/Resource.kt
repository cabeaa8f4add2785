package ie.calronia.ptsbandroid.data.resource

/**
 * The state of a request: loading, or its outcome with the data or the error; COMPLETE once a
 * success was handled (ResultLiveData.consume).
 */
class Resource<T>(val status: Status, val data: T?, val error: Throwable?) {
    enum class Status { LOADING, SUCCESS, ERROR, COMPLETE }

    val message: String? get() = error?.message

    companion object {
        fun <T> loading(): Resource<T> = Resource(Status.LOADING, null, null)
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(error: Throwable): Resource<T> = Resource(Status.ERROR, null, error)
    }
}
