package ie.calronia.api.models.responses

/** Whether the application service is up and this app/OS version is supported. */
class PreLaunchCheckerInfoResponse {
    var isApiAvailable: Boolean = false
    var isPlatformVersionIsSupported: Boolean = false
}
