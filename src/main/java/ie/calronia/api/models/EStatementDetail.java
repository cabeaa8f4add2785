package ie.calronia.api.models;

import java.io.Serializable;

/** One eStatement of an account: its document id, its date (yyyy-MM-dd) and its title. */
public class EStatementDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentId;
    private String statementDate;
    private String title;

    @Override
    public String toString() {
        return "EStatementDetail{" + documentId + ", " + statementDate + ", " + title + "}";
    }
}
