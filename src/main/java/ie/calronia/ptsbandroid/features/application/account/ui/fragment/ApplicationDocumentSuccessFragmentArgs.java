/*
 * Holds two string resource ids, title and mainText, for the document success screen and rebuilds
 * them from a Bundle. fromBundle checks each key on its own: a missing "title" falls back to the
 * success header, and a missing "mainText" falls back to the selfie text. Each key can therefore
 * be overridden without the other. The four-argument constructor applies the same defaults through
 * one mask bit per field, and equality and hashing combine both ids in the order title, then
 * mainText.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ApplicationDocumentSuccessFragmentArgs implements NavArgs {
    public static final Companion Companion = new Companion(null);
    private final int mainText;
    private final int title;

    /**
     * The parameter order is title, then mainText, even though the fields are declared the other
     * way round; positional callers must follow the parameter order.
     */
    public ApplicationDocumentSuccessFragmentArgs(int title, int mainText) {
        this.title = title;
        this.mainText = mainText;
    }

    public final int getMainText() {
        return this.mainText;
    }

    public final int getTitle() {
        return this.title;
    }

    public ApplicationDocumentSuccessFragmentArgs(int title, int mainText, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 0 (value 1) defaults title and bit 1 (value 2) defaults mainText. For example, mask
        // 2 keeps the given title and substitutes the selfie text, and mask 3 defaults both.
        this((defaultsMask & 1) != 0 ? R.string.application_document_success_header : title, (defaultsMask & 2) != 0 ? R.string.application_document_success_selfie_text : mainText);
    }

    public ApplicationDocumentSuccessFragmentArgs() {
        // Mask 3 sets both bits, so both 0 arguments are replaced by their default ids.
        this(0, 0, 3, null);
    }

    public static final ApplicationDocumentSuccessFragmentArgs fromBundle(Bundle bundle) {
        return Companion.fromBundle(bundle);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApplicationDocumentSuccessFragmentArgs)) {
            return false;
        }
        ApplicationDocumentSuccessFragmentArgs applicationDocumentSuccessFragmentArgs = (ApplicationDocumentSuccessFragmentArgs) other;
        // The instances are equal only when both ids match; the same title with a different
        // mainText is unequal.
        if (this.title != applicationDocumentSuccessFragmentArgs.title || this.mainText != applicationDocumentSuccessFragmentArgs.mainText) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes both ids as title times 31 plus mainText, so swapped values usually hash
        // differently. For example, title 2 with mainText 5 gives 67, while title 5 with mainText
        // 2 gives 157. Large ids wrap around under int overflow, which still keeps the hash
        // consistent with equals.
        return (this.title * 31) + this.mainText;
    }

    @Override
    public String toString() {
        return "ApplicationDocumentSuccessFragmentArgs(title=" + this.title + ", mainText=" + this.mainText + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ApplicationDocumentSuccessFragmentArgs fromBundle(Bundle bundle) {
            int title;
            int mainText;
            bundle.setClassLoader(ApplicationDocumentSuccessFragmentArgs.class.getClassLoader());
            // Each key is checked on its own, so a Bundle holding only "mainText" still gets the
            // default header as its title.
            if (bundle.containsKey("title")) {
                title = bundle.getInt("title");
            } else {
                title = R.string.application_document_success_header;
            }
            if (bundle.containsKey("mainText")) {
                mainText = bundle.getInt("mainText");
            } else {
                mainText = R.string.application_document_success_selfie_text;
            }
            return new ApplicationDocumentSuccessFragmentArgs(title, mainText);
        }
    }
}
