/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. No document reader is to be had here: an image gives a result with no fields and the image itself; a missing image fails.
 */
package com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk.extract.id.QuickExtractorSettings;
import com.cyvaren.mobile.sdk.extraction.ExtractionResult;
import com.cyvaren.mobile.sdk.extraction.ImageExtractor;
import com.cyvaren.mobile.sdk.extraction.ImageHolder;

import java.util.Collections;

public class QuickOnDeviceExtractor implements ImageExtractor {
    private boolean destroyed;

    public QuickOnDeviceExtractor(Context context, QuickExtractorSettings settings, boolean buffered) {
    }

    @Override
    public ExtractionResult extract(Image image) {
        if (destroyed) {
            throw new IllegalStateException("Destroyed");
        }
        if (image == null || image.getBitmap() == null) {
            throw new IllegalArgumentException("No image");
        }
        return new ExtractionResult(Collections.emptyMap(), new ImageHolder(image), null);
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
