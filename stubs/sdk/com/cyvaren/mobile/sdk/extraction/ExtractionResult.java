/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. The fields read from an image, the processed image, or the failure.
 */
package com.cyvaren.mobile.sdk.extraction;

import java.util.Map;

public class ExtractionResult {
    private final Map<String, String> fields;
    private final ImageHolder imageHolder;
    private final Exception exception;

    public ExtractionResult(Map<String, String> fields, ImageHolder imageHolder, Exception exception) {
        this.fields = fields;
        this.imageHolder = imageHolder;
        this.exception = exception;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public ImageHolder getImageHolder() {
        return imageHolder;
    }

    public Exception getException() {
        return exception;
    }
}
