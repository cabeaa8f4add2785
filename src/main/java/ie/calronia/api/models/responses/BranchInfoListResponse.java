package ie.calronia.api.models.responses;

import java.util.ArrayList;
import java.util.List;

import ie.calronia.api.models.BranchInfo;

/** The answer of the branch list call: every branch and ATM the bank lists. */
public class BranchInfoListResponse {
    public List<BranchInfo> branchInfoList = new ArrayList<>();
}
