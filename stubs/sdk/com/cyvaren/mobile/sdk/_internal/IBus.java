/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. The SDK's event bus.
 */
package com.cyvaren.mobile.sdk._internal;

public interface IBus {
    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
