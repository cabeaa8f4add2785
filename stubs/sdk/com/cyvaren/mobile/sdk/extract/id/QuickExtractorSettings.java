/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. What to extract: the barcode symbologies to look for.
 */
package com.cyvaren.mobile.sdk.extract.id;

import java.util.ArrayList;
import java.util.List;

public class QuickExtractorSettings {
    private final List<String> barcodes = new ArrayList<>();

    public List<String> getBarcodes() {
        return barcodes;
    }
}
