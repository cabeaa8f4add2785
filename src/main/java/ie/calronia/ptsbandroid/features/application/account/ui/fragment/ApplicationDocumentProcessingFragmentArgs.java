/*
 * Holds the string resource id shown as the main message on the document processing screen.
 * fromBundle reads the "mainText" int key and falls back to the document processing text resource
 * when the key is absent. The no-argument constructor uses the same default through bit 0 of the
 * defaults mask. Instances never change after construction, and equality and hashing depend only
 * on the id.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationDocumentProcessingFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    /**
     * This is a string resource id, not text, so whatever shows it must resolve it through
     * resources.
     */
    private final int mainText;

    public ApplicationDocumentProcessingFragmentArgs(int mainText) {
        this.mainText = mainText;
    }

    public final int getMainText() {
        return this.mainText;
    }

    public ApplicationDocumentProcessingFragmentArgs(int mainText, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0 of defaultsMask replaces mainText with the processing text id; with mask 0 the id
        // passed in is kept.
        this((defaultsMask & 1) != 0 ? R.string.application_document_processing_text : mainText);
    }

    public ApplicationDocumentProcessingFragmentArgs() {
        // The 0 given here is discarded, because mask 1 makes the delegate constructor substitute
        // the default id.
        this(0, 1, null);
    }

    public static final ApplicationDocumentProcessingFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationDocumentProcessingFragmentArgs)) {
            return false;
        }
        if (this.mainText != ((ApplicationDocumentProcessingFragmentArgs) other).mainText) {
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
        return "ApplicationDocumentProcessingFragmentArgs(mainText=" + this.mainText + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApplicationDocumentProcessingFragmentArgs fromBundle(Bundle bundle) {
            int mainText;
            bundle.setClassLoader(ApplicationDocumentProcessingFragmentArgs.class.getClassLoader());
            // When the key is missing, the default processing text is used, so callers only need
            // to pass mainText to override it.
            if (bundle.containsKey("mainText")) {
                mainText = bundle.getInt("mainText");
            } else {
                mainText = R.string.application_document_processing_text;
            }
            return new ApplicationDocumentProcessingFragmentArgs(mainText);
        }
    }
}
