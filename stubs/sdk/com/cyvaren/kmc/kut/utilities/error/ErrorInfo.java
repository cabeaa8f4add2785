/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. The SDK's error kinds.
 */
package com.cyvaren.kmc.kut.utilities.error;

public enum ErrorInfo {
    KMC_EV_PROCESS_PAGE_BUSY
}
