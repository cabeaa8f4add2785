package ie.calronia.ptsbandroid.helpers;

import android.text.util.Linkify;
import android.widget.TextView;

/** Text styling shared by the screens whose messages hold phone numbers and links. */
public final class TextViewUtils {

    private TextViewUtils() {
    }

    /** Links are drawn in the text's own colour (underlined), not the theme's accent. */
    public static void applyTextStyle(TextView textView) {
        textView.setLinkTextColor(textView.getCurrentTextColor());
    }

    /** Phone numbers, web addresses and e-mail addresses in the text become tappable links. */
    public static void linkify(TextView textView) {
        Linkify.addLinks(textView, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
    }
}
