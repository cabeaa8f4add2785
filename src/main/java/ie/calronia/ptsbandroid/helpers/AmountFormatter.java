package ie.calronia.ptsbandroid.helpers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats amounts that arrive as text ("1250.5", "-45.20", "+12.00"): with the euro sign, or
 * without a sign for other currencies, grouped by thousands with two decimals; a minus goes before
 * the euro sign. Text that is not a number is given back as it is, and null as "".
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String formatEuro(String amount) {
        return format(amount, "€");
    }

    public static String formatOtherCurrency(String amount) {
        return format(amount, "");
    }

    /** A rate with this many decimals, for example formatRate("3.45", 3) is "3.450". */
    public static String formatRate(String rate, int decimals) {
        BigDecimal value = parse(rate);
        return value == null ? (rate == null ? "" : rate) : value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    private static String format(String amount, String symbol) {
        BigDecimal value = parse(amount);
        if (value == null) {
            return amount == null ? "" : amount;
        }
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.UK));
        return (value.signum() < 0 ? "-" : "") + symbol + format.format(value.abs());
    }

    private static BigDecimal parse(String amount) {
        if (amount == null) {
            return null;
        }
        try {
            return new BigDecimal(amount.replace(",", "").replace("€", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
