package com.marino.ptsb.documentcapture;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the identity-document capture SDK's capture screen (the vendor SDK is not to be
 * had): no camera here. preload() readies the SDK's capture engine ahead of use; there is no
 * engine to ready here.
 */
public class ApplicationCaptureActivity extends Activity {

    /** Readies the capture engine so the capture screen opens without delay. */
    public static void preload(Context context) {
    }
}
