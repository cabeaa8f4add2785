/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Told the result of QuickExtractor.extract.
 */
package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

public interface QuickExtractorListener {
    void onExtractionComplete(Map<String, String> fields, Image image, Exception exception);
}
