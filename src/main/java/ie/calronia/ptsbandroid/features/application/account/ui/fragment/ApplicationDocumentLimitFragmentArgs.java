/*
 * Holds the string resource id shown as the main message on the document limit screen. fromBundle
 * reads the "mainText" int key and falls back to the out-of-retries message resource when the key
 * is absent. The no-argument constructor uses the same default through bit 0 of the defaults mask.
 * Instances never change after construction, and equality and hashing depend only on the id.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationDocumentLimitFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    /**
     * This is a string resource id, not text; the fragment resolves it with setText(int).
     */
    private final int mainText;

    public ApplicationDocumentLimitFragmentArgs(int mainText) {
        this.mainText = mainText;
    }

    public final int getMainText() {
        return this.mainText;
    }

    public ApplicationDocumentLimitFragmentArgs(int mainText, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0 of defaultsMask replaces mainText with the out-of-retries message id; with mask 0
        // the given id is kept unchanged.
        this((defaultsMask & 1) != 0 ? R.string.application_verified_address_out_of_retries_message : mainText);
    }

    public ApplicationDocumentLimitFragmentArgs() {
        // The 0 passed here is discarded, because mask 1 makes the delegate constructor substitute
        // the default id.
        this(0, 1, null);
    }

    public static final ApplicationDocumentLimitFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationDocumentLimitFragmentArgs)) {
            return false;
        }
        if (this.mainText != ((ApplicationDocumentLimitFragmentArgs) other).mainText) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which agrees with equals comparing only mainText.
        return this.mainText;
    }

    @Override
    public String toString() {
        return "ApplicationDocumentLimitFragmentArgs(mainText=" + this.mainText + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApplicationDocumentLimitFragmentArgs fromBundle(Bundle bundle) {
            int mainText;
            bundle.setClassLoader(ApplicationDocumentLimitFragmentArgs.class.getClassLoader());
            // A missing key falls back to the out-of-retries message, so navigating here without
            // arguments still shows a message.
            if (bundle.containsKey("mainText")) {
                mainText = bundle.getInt("mainText");
            } else {
                mainText = R.string.application_verified_address_out_of_retries_message;
            }
            return new ApplicationDocumentLimitFragmentArgs(mainText);
        }
    }
}
