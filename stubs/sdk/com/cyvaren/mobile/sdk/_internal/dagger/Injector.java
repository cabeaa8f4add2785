/*
 * Stand-in for the identity-document extraction SDK (not to be had here): only the members the
 * app's QuickExtractor and QuickExtractorAgent call. Hands out the SDK's shared parts: one bus (Otto) and one MRZ extractor per process.
 */
package com.cyvaren.mobile.sdk._internal.dagger;

import android.content.Context;

import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickMrzExtractor;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class Injector {
    private static Injector injector;
    private final Bus bus = new Bus(ThreadEnforcer.ANY, "extraction");
    private final IBus iBus = new IBus() {
        @Override
        public void register(Object subscriber) {
            bus.register(subscriber);
        }

        @Override
        public void unregister(Object subscriber) {
            bus.unregister(subscriber);
        }

        @Override
        public void post(Object event) {
            bus.post(event);
        }
    };

    private Injector() {
    }

    public static synchronized Injector getInjector(Context context) {
        if (injector == null) {
            injector = new Injector();
        }
        return injector;
    }

    public IBus getIBus() {
        return iBus;
    }

    public BufferedQuickMrzExtractor getBufferedQuickMrzExtractor() {
        return new BufferedQuickMrzExtractor();
    }
}
