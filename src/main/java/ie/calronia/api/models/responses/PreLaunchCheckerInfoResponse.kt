package ie.calronia.api.models.responses

import ie.calronia.api.models.PreLaunchCheckerInfoDto

/** Whether the application service is up and this app/OS version is supported. */
class PreLaunchCheckerInfoResponse {
    var isApiAvailable: Boolean = false
    var isPlatformVersionIsSupported: Boolean = false
    var preLaunchCheckerInfoDto: PreLaunchCheckerInfoDto = PreLaunchCheckerInfoDto()
}
