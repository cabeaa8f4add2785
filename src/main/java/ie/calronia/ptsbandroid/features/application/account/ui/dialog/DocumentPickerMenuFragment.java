/*
 * Bottom sheet offering browse-document and take-photo actions, each passed to a
 * DocumentPickListener that must be set before any tap. Boolean flags, some cleared by runnables
 * posted 100 ms after a tap, keep overlapping taps from reaching the listener; onResume clears the
 * browse flags. The close button dismisses the sheet.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ie.calronia.ptsbandroid.databinding.FragmentDocumentPickerMenuBinding;

public final class DocumentPickerMenuFragment extends BottomSheetDialogFragment {

    public interface DocumentPickListener {
        void onBrowseDocumentClicked();

        void onTakePhotoClicked();
    }

    private DocumentPickListener documentPickListener;

    /**
     * Set by every browse tap and cleared only in onResume; while it is set, take-photo taps do
     * not reach the listener.
     */
    private boolean browseClicked;
    /**
     * Posted 100 ms after each browse tap; it clears browseReset, not browseClicked.
     */
    private final Runnable resetBrowseRunnable = new Runnable() {
        @Override
        public final void run() {
            browseReset = false;
        }
    };

    /**
     * Set by every take-photo tap; while it is set, browse taps and further take-photo taps do not
     * reach the listener.
     */
    private boolean takePhotoClicked;
    /**
     * Posted 100 ms after each take-photo tap.
     */
    private final Runnable resetTakePhotoRunnable = new Runnable() {
        @Override
        public final void run() {
            takePhotoClicked = false;
        }
    };

    private TextView browseDocumentButton;
    private TextView takePhotoButton;

    /**
     * Set by every take-photo tap; while it is set, browse taps do not reach the listener. Cleared
     * by resetBrowseRunnable or onResume.
     */
    private boolean browseReset;

    public final void setDocumentPickListener(DocumentPickListener documentPickListener) {
        this.documentPickListener = documentPickListener;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FragmentDocumentPickerMenuBinding binding = FragmentDocumentPickerMenuBinding.inflate(layoutInflater, viewGroup, false);

        browseDocumentButton = binding.browseDocuments;
        takePhotoButton = binding.takePhoto;

        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                browseReset = true;
                // Example: a take-photo tap followed by a browse tap within 100 ms calls only
                // onTakePhotoClicked, because takePhotoClicked and browseReset are both still
                // true.
                if (!takePhotoClicked && !browseClicked) {
                    documentPickListener.onTakePhotoClicked();
                }
                takePhotoClicked = true;
                takePhotoButton.postDelayed(resetTakePhotoRunnable, 100);
            }
        });

        browseDocumentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                browseClicked = true;
                if (!browseReset && !takePhotoClicked) {
                    documentPickListener.onBrowseDocumentClicked();
                }

                browseDocumentButton.postDelayed(resetBrowseRunnable, 100);
            }
        });

        binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        browseClicked = false;
        browseReset = false;
    }

    public final TextView getBrowseDocumentButton() {
        return browseDocumentButton;
    }

    public final TextView getTakePhotoButton() {
        return takePhotoButton;
    }
}
