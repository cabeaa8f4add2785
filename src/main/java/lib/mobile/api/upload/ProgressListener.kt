package lib.mobile.api.upload

/** Told how far an upload has got, in percent of the bytes sent. */
interface ProgressListener {
    fun onUploadProgress(progress: Long)
}
