package ie.calronia.api.models.events;

import java.util.List;

import ie.calronia.api.models.EStatementDetail;

/** Posted on the bus with an account's eStatements, for the call's request code. */
public class EStatementDetailListEvent {
    private final int requestCode;
    private final List<EStatementDetail> eStatementDetails;

    public EStatementDetailListEvent(int requestCode, List<EStatementDetail> eStatementDetails) {
        this.requestCode = requestCode;
        this.eStatementDetails = eStatementDetails;
    }

    public int getRequestCode() { return requestCode; }
    public List<EStatementDetail> getEStatementDetails() { return eStatementDetails; }
}
