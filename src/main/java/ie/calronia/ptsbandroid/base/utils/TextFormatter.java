package ie.calronia.ptsbandroid.base.utils;

/** Tidies text typed into a form field. */
public final class TextFormatter {
    private TextFormatter() {
    }

    /**
     * Collapses runs of white space into one space; with capitalise, each word starts with a
     * capital letter ("mary  o'brien" -> "Mary O'brien").
     */
    public static String format(CharSequence text, Boolean capitalise) {
        if (text == null) return null;
        String collapsed = text.toString().replaceAll("\\s+", " ");
        if (!Boolean.TRUE.equals(capitalise)) return collapsed;
        StringBuilder out = new StringBuilder(collapsed.length());
        boolean wordStart = true;
        for (char c : collapsed.toCharArray()) {
            out.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = c == ' ' || c == '-';
        }
        return out.toString();
    }
}
