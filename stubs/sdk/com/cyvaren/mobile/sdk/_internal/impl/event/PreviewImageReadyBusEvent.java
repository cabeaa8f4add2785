/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Posted by the camera preview with each frame.
 */
package com.cyvaren.mobile.sdk._internal.impl.event;

import com.cyvaren.kmc.ken.engines.data.Image;

public class PreviewImageReadyBusEvent {
    private final Image image;

    public PreviewImageReadyBusEvent(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
