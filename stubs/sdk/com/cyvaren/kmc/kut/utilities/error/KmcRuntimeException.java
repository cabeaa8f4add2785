/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. An SDK error.
 */
package com.cyvaren.kmc.kut.utilities.error;

public class KmcRuntimeException extends RuntimeException {
    private final ErrorInfo errorInfo;

    public KmcRuntimeException(ErrorInfo errorInfo) {
        super(errorInfo.name());
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
