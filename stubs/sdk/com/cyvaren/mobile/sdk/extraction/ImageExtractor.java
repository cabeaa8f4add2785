/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Reads the fields of a document image.
 */
package com.cyvaren.mobile.sdk.extraction;

import com.cyvaren.kmc.ken.engines.data.Image;

public interface ImageExtractor {
    ExtractionResult extract(Image image);

    void destroy();
}
