/*
 * Custom view that inflates a card layout into itself and shows one payment card: a formatted
 * title, the masked number, the holder's name and a background chosen by card type. Construct it,
 * then call showCard to fill it; calling showCard again overwrites the text and, for known types,
 * the image.
 */
package ie.calronia.ptsbandroid.ui.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.nearform.ptsb.R;

import ie.calronia.api.models.CardType;
import ie.calronia.ptsbandroid.base.utils.Logger;

/**
 * Shows a debit card - design based on type.
 */
public final class CardView extends ConstraintLayout {
    private TextView title;
    private TextView number;
    private TextView name;
    private ImageView background;

    public CardView(@NonNull Context context) {
        super(context);
        // The children are looked up right after inflation, so showCard can use them any time
        // after construction.
        initView();
    }

    /** Initialize sub-views. */
    private void initView() {
        Logger.log(this, "initView");
        View.inflate(getContext(), R.layout.view_card_pager, this);
        title = findViewById(R.id.tv_card_title);
        number = findViewById(R.id.tv_number);
        name = findViewById(R.id.tv_name);
        background = findViewById(R.id.iv_card_background);
    }

    /** Set card details and background image based on type. */
    public void showCard(
            @NonNull CardType type,
            @NonNull String description,
            @Nullable String visaSubtype,
            @Nullable String lastFourNumbers,
            @Nullable String cardHolderName) {
        // The heading resource is a format string that takes the description and subtype in that
        // order.
        title.setText(String.format(getResources().getString(R.string.manage_cards_heading),
                description, visaSubtype));
        // BUSINESS and STANDARD_DEBIT share one image; any other type leaves whatever background
        // the layout or an earlier call set.
        switch (type) {
            case DEPOSIT:
                background.setImageResource(R.drawable.card_deposit);
                break;
            case BUSINESS:
                background.setImageResource(R.drawable.card_debit_standard);
                break;
            case STANDARD_DEBIT:
                background.setImageResource(R.drawable.card_debit_standard);
                break;
            case YOUTH:
                background.setImageResource(R.drawable.card_youth);
                break;
            case VISA:
                background.setImageResource(R.drawable.card_visa);
                break;
            default:
                // No-op
        }
        // Only the last four digits are passed in; the rest of the masking comes from the format
        // resource.
        number.setText(String.format(getResources().getString(
                R.string.manage_cards_card_number_masked), lastFourNumbers));
        name.setText(cardHolderName);
    }
}
