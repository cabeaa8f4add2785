package ie.calronia.api.models.events;

import ie.calronia.api.models.responses.BranchInfoListResponse;

/** The branch list call answered; posted on the bus with the request code it was made with. */
public class BranchInfoListEvent {
    private final int requestCode;
    private final BranchInfoListResponse branchInfoList;

    public BranchInfoListEvent(int requestCode, BranchInfoListResponse branchInfoList) {
        this.requestCode = requestCode;
        this.branchInfoList = branchInfoList;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public BranchInfoListResponse getBranchInfoList() {
        return branchInfoList;
    }
}
