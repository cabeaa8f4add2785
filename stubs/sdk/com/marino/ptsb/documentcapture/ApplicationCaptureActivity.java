/*
 * Stand-in for the document-capture SDK's camera screen (the SDK is not to be had, and the camera
 * is a device). Instead of photographing, it takes the image the caller put in place for the
 * capture type (getImageFile) and answers the way the SDK does: RESULT_CAPTURED with the image as
 * "extra_front_uri" (and "extra_back_uri" for a two-sided document), or RESULT_RETRY when there
 * is no usable image.
 */
package com.marino.ptsb.documentcapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ApplicationCaptureActivity extends Activity {

    public static final int RESULT_CAPTURED = 17767;
    public static final int RESULT_RETRY = 17768;

    /** Where the image for a capture type ("ADDRESS_DOCUMENT", "PASSPORT", "ID_CARD", "SELFIE") is taken from. */
    public static File getImageFile(Context context, String captureType, boolean back) {
        return new File(new File(context.getFilesDir(), "capture"), captureType + (back ? "_back.jpg" : "_front.jpg"));
    }

    /** Gets the capture directory ready before the first capture. */
    public static void preload(Context context) {
        new File(context.getFilesDir(), "capture").mkdirs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String captureType = getIntent().getStringExtra("argCaptureType");
        boolean twoSided = getIntent().getBooleanExtra("argTwoSided", false);
        File front = captureType == null ? null : getImageFile(this, captureType, false);
        File back = twoSided ? getImageFile(this, captureType, true) : null;
        if (front == null || front.length() == 0 || (back != null && back.length() == 0)) {
            setResult(RESULT_RETRY);
        } else {
            Intent result = new Intent().putExtra("extra_front_uri", Uri.fromFile(front));
            if (back != null) {
                result.putExtra("extra_back_uri", Uri.fromFile(back));
            }
            setResult(RESULT_CAPTURED, result);
        }
        finish();
    }
}
