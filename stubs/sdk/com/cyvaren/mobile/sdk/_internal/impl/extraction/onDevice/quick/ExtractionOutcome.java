/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. What one extractor found in a preview frame, and which extractor it was.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import com.cyvaren.mobile.sdk.extraction.ImageHolder;

import java.util.Map;

public class ExtractionOutcome {
    private final Map<String, String> fields;
    private final ImageHolder imageHolder;
    private final String source;

    public ExtractionOutcome(Map<String, String> fields, ImageHolder imageHolder, String source) {
        this.fields = fields;
        this.imageHolder = imageHolder;
        this.source = source;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public ImageHolder getImageHolder() {
        return imageHolder;
    }

    public String getSource() {
        return source;
    }
}
