/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Told what QuickExtractorAgent found in the preview.
 */
package com.cyvaren.mobile.sdk.extract.id;

import com.cyvaren.kmc.ken.engines.data.Image;

import java.util.Map;

public interface QuickExtractorAgentListener {
    void onFaceExtracted(Image face, String source);

    void onFieldsExtracted(Map<String, String> fields, String source);
}
