/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Holds an image an extraction produced.
 */
package com.cyvaren.mobile.sdk.extraction;

import com.cyvaren.kmc.ken.engines.data.Image;

public class ImageHolder {
    private final Image object;

    public ImageHolder(Image object) {
        this.object = object;
    }

    public Image getObject() {
        return object;
    }
}
