/*
 * Walks every section's rows once, turns each transaction into a list of fields and hands them to
 * writeRow, which escapes and joins them. The heading row comes from a string resource chosen by
 * account type, so its columns must match the order of the fields written below. Each line's shape
 * follows which transaction its row holds; the account type only picks the heading.
 */
package ie.calronia.ptsbandroid.helpers;

import android.content.Context;

import com.nearform.ptsb.R;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ie.calronia.api.models.AccountSummary;
import ie.calronia.api.models.PendingTransaction;
import ie.calronia.api.models.StandardTransaction;
import ie.calronia.api.models.VisaTransaction;
import ie.calronia.ptsbandroid.models.AccountDetailRow;
import ie.calronia.ptsbandroid.models.AccountDetailSection;

/**
 * Writes the lines an account's screen shows as CSV, in the order shown: a heading row, then one
 * row a line. A credit card's rows are date, posting date, description and amount in euro; a bank
 * account's are date, description, amount (pending lines as a debit) and balance. Dates are
 * dd/MM/yyyy; a field with a comma, quote or line break is quoted.
 */
public final class CsvExporter {

    private CsvExporter() {
    }

    public static void write(Context context, OutputStream outputStream, List<AccountDetailSection> sections,
                             AccountSummary.AccountType accountType) throws IOException {
        // A new formatter on each call, since SimpleDateFormat keeps state and is not safe to
        // share across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        // The writer is flushed at the end but never closed, so the caller keeps and closes the
        // stream.
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        boolean visa = accountType == AccountSummary.AccountType.VISA;
        writer.write(context.getString(visa ? R.string.csv_heading_visa : R.string.csv_heading_account));
        writer.write("\n");
        for (AccountDetailSection section : sections) {
            for (AccountDetailRow row : section.getRows()) {
                // Checked in this order, so a row is written at most once; a row with none of the
                // three, such as a mortgage statement, writes nothing.
                if (row.getVisaTransaction() != null) {
                    VisaTransaction line = row.getVisaTransaction();
                    writeRow(writer, dateFormat.format(line.getDate()), dateFormat.format(line.getPostingDate()),
                            line.getDescription(), signed(line.getSign(), line.getEuroAmount()));
                } else if (row.getStandardTransaction() != null) {
                    StandardTransaction line = row.getStandardTransaction();
                    writeRow(writer, dateFormat.format(line.getDate()), line.getDescription(),
                            signed(line.getSign(), line.getAmount()), line.getBalance());
                } else if (row.getPendingTransaction() != null) {
                    PendingTransaction line = row.getPendingTransaction();
                    // The empty last field keeps pending rows at four columns, like booked ones.
                    writeRow(writer, dateFormat.format(line.getTransactionDate()), line.getDescription(),
                            signed(line.getTransactionType() == PendingTransaction.TransactionType.PENDING ? "-" : "",
                                    line.getAmount()), "");
                }
            }
        }
        writer.flush();
    }

    private static String signed(String sign, String amount) {
        // Only "-" adds a minus: sign "-" with "12.50" gives "-12.50"; "+", null or anything else
        // leaves the amount as it is.
        return "-".equals(sign) ? "-" + amount : amount;
    }

    private static void writeRow(Writer writer, String... fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            // A null field is written as an empty one.
            String field = fields[i] == null ? "" : fields[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                // Inner quotes are doubled and the field wrapped, so say "hi", ok becomes "say
                // ""hi"", ok".
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            writer.write(i == 0 ? field : "," + field);
        }
        writer.write("\n");
    }
}
