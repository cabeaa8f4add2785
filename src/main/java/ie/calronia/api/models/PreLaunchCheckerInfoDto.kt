package ie.calronia.api.models

/** Texts and limits the pre-launch check sends with its answer. */
class PreLaunchCheckerInfoDto {
    var loginFooterText: String = ""
    var accountOnHoldMessage: String = ""
    var accountOnHoldMessageUrl: String = ""
    var androidOSVersion: String = ""
    var versionUpgradeMessage: String = ""
    var oSVersionUpgradeMessage: String = ""
    var apiUnavailableMessage: String = ""
    var apiUnavailableHeaderMessage: String = ""
}
