/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. An image handed to the extractors.
 */
package com.cyvaren.kmc.ken.engines.data;

import android.graphics.Bitmap;

public class Image {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
