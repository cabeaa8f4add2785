package com.cyvaren.mobile.sdk.extract.id;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cyvaren.kmc.ken.engines.data.Image;

import ie.calronia.ptsbandroid.Screens;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On-device extraction: one image at a time, the answer on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class QuickExtractorTest {

    @Test
    public void anImageIsExtractedAndAFailedExtractionIsReportedToo() {
        QuickExtractor extractor = new QuickExtractor(RuntimeEnvironment.getApplication(), new QuickExtractorSettings());
        Image image = new Image(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        AtomicReference<Image> extracted = new AtomicReference<>();
        extractor.extract(image, (fields, result, exception) -> extracted.set(result));
        Screens.waitFor(() -> extracted.get() != null, 2000);
        assertSame(image, extracted.get());

        // The next image may go once the first answer is in; a failed one still answers (it used to throw).
        AtomicReference<Exception> failure = new AtomicReference<>();
        extractor.extract(new Image(null), (fields, result, exception) -> failure.set(exception));
        Screens.waitFor(() -> failure.get() != null, 2000);
        assertTrue(failure.get().getMessage(), failure.get().getMessage().contains("No image"));
        extractor.destroy();
    }
}
