/*
 * Watches camera preview frames on an event bus. Once the camera is focused, stable and sees a
 * document, it feeds each frame to MRZ, barcode and face extractors that run as asynchronous
 * tasks. The inner subscriber keeps the latest focus, stability and document state and checks
 * every frame against it. MRZ and barcode form one group sharing a stop flag, and face forms
 * another. The first non-null result in a group stops that group for good and goes to the listener
 * on the UI thread. destroy unregisters from the bus and releases the extractors.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.mobile.sdk._internal.IBus;
import com.cyvaren.mobile.sdk._internal.Logger;
import com.cyvaren.mobile.sdk._internal.dagger.Injector;
import com.cyvaren.mobile.sdk._internal.impl.event.FocusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.DocumentEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.PreviewImageReadyBusEvent;
import com.cyvaren.mobile.sdk._internal.impl.event.StabilityEvent;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickBarcodeExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickFaceExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.BufferedQuickMrzExtractor;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.ExtractionOutcome;
import com.squareup.otto.Subscribe;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class QuickExtractorAgent {
    private static final String TAG = QuickExtractorAgent.class.getSimpleName();
    private final EventSubscriber eventSubscriber = new EventSubscriber();
    private final BufferedQuickMrzExtractor mrzExtractor;
    private final BufferedQuickBarcodeExtractor barcodeExtractor;
    private final BufferedQuickFaceExtractor faceExtractor;
    private final QuickExtractorAgentListener listener;
    private final IBus bus;
    /**
     * Each task field holds the latest chain for one extractor. Starting as completed tasks lets
     * the first frame run, and a frame that arrives while a chain is still running is skipped for
     * that extractor.
     */
    private Task<Void> mrzTask = Task.forResult(null);
    private Task<Void> barcodeTask = Task.forResult(null);
    /**
     * Shared by MRZ and barcode, so whichever delivers first ends both. It is only ever set to
     * true, never cleared.
     */
    private final AtomicBoolean mrzBarcodeStopped = new AtomicBoolean();
    private Task<Void> faceTask = Task.forResult(null);
    private final AtomicBoolean faceStopped = new AtomicBoolean();

    public QuickExtractorAgent(Context context, QuickExtractorSettings settings, QuickExtractorAgentListener listener) {
        this(
                Injector.getInjector(context).getBufferedQuickMrzExtractor(),
                new BufferedQuickBarcodeExtractor(settings.getBarcodes()),
                new BufferedQuickFaceExtractor(context, settings),
                listener,
                Injector.getInjector(context).getIBus()
        );
    }

    QuickExtractorAgent(BufferedQuickMrzExtractor mrzExtractor, BufferedQuickBarcodeExtractor barcodeExtractor,
                        BufferedQuickFaceExtractor faceExtractor,QuickExtractorAgentListener listener, IBus bus) {
        this.mrzExtractor = mrzExtractor;
        this.barcodeExtractor = barcodeExtractor;
        this.faceExtractor = faceExtractor;
        this.listener = listener;
        this.bus = bus;
        // Registration happens here, so frames may be handled as soon as construction ends;
        // destroy undoes it.
        bus.register(eventSubscriber);
    }

    public void destroy() {
        // Stop flags are raised before teardown so chains still in flight fail their compareAndSet
        // and deliver nothing after destroy.
        mrzBarcodeStopped.set(true);
        faceStopped.set(true);
        bus.unregister(eventSubscriber);
        mrzExtractor.destroy();
        barcodeExtractor.destroy();
        faceExtractor.destroy();
    }

    private Task<Void> deliverResult(final ExtractionOutcome result) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // A result carrying an image is reported as a face hit; otherwise its fields go to
                // the listener. In both cases the source tells which extractor produced it.
                Image object = result.getImageHolder() == null ? null : result.getImageHolder().getObject();
                if (object != null) {
                    listener.onFaceExtracted(object, result.getSource());
                } else {
                    listener.onFieldsExtracted(result.getFields(), result.getSource());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Continuation<ExtractionOutcome, Task<Void>> createResultContinuation(final AtomicBoolean stopped) {
        return new Continuation<ExtractionOutcome, Task<Void>>() {
            @Override
            public Task<Void> then(Task<ExtractionOutcome> task) {
                // Extractor errors are only logged and never reach the listener.
                Exception exception = task.getError();
                if (exception != null) {
                    Logger.log(TAG, "Exception", exception);
                }
                ExtractionOutcome result = task.getResult();
                // Only the first result of an extractor group is delivered
                if (result != null && stopped.compareAndSet(false, true)) {
                    // The returned delivery task is chained into mrzTask, barcodeTask or faceTask
                    // by continueWithTask. That extractor therefore counts as busy until the
                    // listener callback has run on the UI thread.
                    return deliverResult(result);
                } else {
                    return Task.forResult(null);
                }
            }
        };
    }

    private void runMrzAndBarcode(PreviewImageReadyBusEvent event) {
        // Once the group has delivered, later frames start no work for it.
        if (mrzBarcodeStopped.get()) {
            return;
        }
        if (mrzTask.isCompleted()) {
            mrzTask = mrzExtractor.extract(event).continueWithTask(createResultContinuation(mrzBarcodeStopped));
        } else {
            Logger.log(TAG, "MRZ extractor is busy");
        }
        if (barcodeTask.isCompleted()) {
            barcodeTask = barcodeExtractor.extract(event).continueWithTask(createResultContinuation(mrzBarcodeStopped));
        } else {
            Logger.log(TAG, "Barcode extractor is busy");
        }
    }

    private void runFace(PreviewImageReadyBusEvent event) {
        if (faceStopped.get()) {
            return;
        }
        if (faceTask.isCompleted()) {
            faceTask = faceExtractor.extract(event).continueWithTask(createResultContinuation(faceStopped));
        } else {
            Logger.log(TAG, "Face extractor is busy");
        }
    }

    private class EventSubscriber {
        private volatile boolean stable;
        private volatile boolean focused;
        private volatile boolean hasDocument;

        @Subscribe
        public void onStabilityChanged(StabilityEvent event) {
            stable = event.isStable();
        }

        @Subscribe
        public void onFocusChanged(FocusEvent event) {
            focused = event.focused;
        }

        @Subscribe
        public void onDocumentChanged(DocumentEvent event) {
            hasDocument = event.hasDocument;
        }

        @Subscribe
        public void onPreviewImageReady(PreviewImageReadyBusEvent event) {
            // A frame runs only if all three latest states are true. The flags start false, so
            // nothing runs until each kind of event has reported true at least once.
            if (!focused) {
                Logger.log(TAG, "Not focused");
                return;
            }
            if (!stable) {
                Logger.log(TAG, "Not stable");
                return;
            }
            if (!hasDocument) {
                Logger.log(TAG, "No document");
                return;
            }
            // Both groups get the same frame, and each decides on its own whether it is stopped or
            // busy.
            runMrzAndBarcode(event);
            runFace(event);
        }
    }
}
