/*
 * Rebuilds the whole field after each edit: non-digits are dropped, at most eight digits are kept,
 * and the slashes are put back at fixed places.
 */
package ie.calronia.ptsbandroid.helpers;

import android.text.Editable;
import android.text.TextWatcher;

/** Formats the digits typed into a date field as dd/MM/yyyy, adding the slashes as they come. */
public class DateTextFormatter implements TextWatcher {
    private boolean formatting;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;
        String digits = s.toString().replaceAll("[^0-9]", "");
        if (digits.length() > 8) digits = digits.substring(0, 8);
        StringBuilder date = new StringBuilder(digits);
        // The slash at 4 goes in first so that index 2 still points at the right place: "25122024"
        // becomes "2512/2024", then "25/12/2024".
        if (digits.length() > 4) date.insert(4, '/');
        if (digits.length() > 2) date.insert(2, '/');
        if (!date.toString().equals(s.toString())) {
            // replace fires this watcher again; the flag makes that nested call return at once.
            formatting = true;
            s.replace(0, s.length(), date);
            formatting = false;
        }
    }
}
