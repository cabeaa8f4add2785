package ie.calronia.ptsbandroid.helpers;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import kotlin.Pair;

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

    /** Each text given (first) becomes a link in the view's text that runs its listener (second). */
    @SafeVarargs
    public static void setLinks(TextView textView, Pair<String, View.OnClickListener>... links) {
        SpannableString text = new SpannableString(textView.getText());
        for (Pair<String, View.OnClickListener> link : links) {
            int start = text.toString().indexOf(link.getFirst());
            if (start < 0) continue;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    link.getSecond().onClick(widget);
                }
            }, start, start + link.getFirst().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
