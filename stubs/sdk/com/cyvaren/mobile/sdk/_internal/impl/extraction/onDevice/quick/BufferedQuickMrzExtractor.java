/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. No MRZ reader is to be had here: a frame gives an outcome with no fields, in the background; a missing frame fails.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;

import java.util.Collections;
import java.util.Map;

import bolts.Task;

public class BufferedQuickMrzExtractor {
    public BufferedQuickMrzExtractor() {
    }

    public Task<ExtractionOutcome> extract(final PreviewImageReadyBusEvent event) {
        return Task.callInBackground(() -> {
            if (event == null || event.getImage() == null) {
                throw new IllegalArgumentException("No preview image");
            }
            Map<String, String> fields = Collections.emptyMap();
            return new ExtractionOutcome(fields, null, "MRZ");
        });
    }

    public void destroy() {
    }
}
