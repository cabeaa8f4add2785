/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Posted by the camera preview.
 */
package com.cyvaren.mobile.sdk._internal.impl.event;

public class DocumentEvent {
    public final boolean hasDocument;

    public DocumentEvent(boolean hasDocument) {
        this.hasDocument = hasDocument;
    }
}
