/*
 * Runs one on-device extraction at a time on a background thread and reports the outcome to a
 * listener on the UI thread. One atomic flag rejects overlapping calls with a busy error until the
 * previous result has been handled. Another flag stops new work after destroy and drops results
 * that finish later.
 */
package com.cyvaren.mobile.sdk.extract.id;

import android.content.Context;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kut.utilities.error.ErrorInfo;
import com.cyvaren.kmc.kut.utilities.error.KmcRuntimeException;
import com.cyvaren.mobile.sdk._internal.impl.extraction.onDevice.quick.QuickOnDeviceExtractor;
import com.cyvaren.mobile.sdk.extraction.ExtractionResult;
import com.cyvaren.mobile.sdk.extraction.ImageExtractor;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class QuickExtractor {
    private final static String TAG = QuickExtractor.class.getSimpleName();
    /**
     * Set from a successful extract call until its continuation runs on the UI thread; any extract
     * call in that window throws the busy error.
     */
    private final AtomicBoolean extracting = new AtomicBoolean(false);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final ImageExtractor extractor;

    public QuickExtractor(Context context, QuickExtractorSettings settings) {
        extractor = new QuickOnDeviceExtractor(context, settings, true);
    }

    public void destroy() {
        // compareAndSet makes repeated destroy calls release the underlying extractor only once.
        if (destroyed.compareAndSet(false, true)) {
            extractor.destroy();
        }
    }

    public void extract(final Image image, final QuickExtractorListener listener) {
        if (destroyed.get()) {
            throw new IllegalStateException("Destroyed");
        }
        if (!extracting.compareAndSet(false, true)) {
            throw new KmcRuntimeException(ErrorInfo.KMC_EV_PROCESS_PAGE_BUSY);
        }
        Task.callInBackground(new Callable<ExtractionResult>() {
            @Override
            public ExtractionResult call() throws Exception {
                return extractor.extract(image);
            }
        }).continueWith(new Continuation<ExtractionResult, Void>() {
            @Override
            public Void then(Task<ExtractionResult> task) {
                ExtractionResult result = task.getResult();
                // Cleared before the listener runs, so the listener may start the next extraction
                // from its own callback without hitting the busy error.
                extracting.set(false);
                // After destroy, neither branch runs, so the listener is never called for an
                // extraction that finishes late.
                if (!destroyed.get() && result == null) {
                    // The extraction failed: the listener hears the failure.
                    listener.onExtractionComplete(null, null, task.getError());
                } else if (!destroyed.get()) {
                    Image resultImage = result.getImageHolder() == null ? null : result.getImageHolder().getObject();
                    listener.onExtractionComplete(result.getFields(), resultImage, result.getException());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
