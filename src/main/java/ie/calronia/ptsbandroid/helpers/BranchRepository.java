package ie.calronia.ptsbandroid.helpers;

import java.util.ArrayList;

import ie.calronia.ptsbandroid.models.BranchEntry;

/** The branch list loaded in this run of the app (null until the first list arrives). */
public final class BranchRepository {

    private static final BranchRepository instance = new BranchRepository();

    private ArrayList<BranchEntry> branches;

    private BranchRepository() {
    }

    public static BranchRepository getInstance() {
        return instance;
    }

    public synchronized ArrayList<BranchEntry> getBranches() {
        return branches;
    }

    public synchronized void setBranches(ArrayList<BranchEntry> branches) {
        this.branches = branches;
    }

    /** The entry with this name and address (a list row's title and first subtitle), or null. */
    public synchronized BranchEntry findBranch(String name, String address) {
        if (branches == null || name == null) {
            return null;
        }
        for (BranchEntry entry : branches) {
            if (name.equals(entry.getName()) && (address == null ? entry.getAddress() == null : address.equals(entry.getAddress()))) {
                return entry;
            }
        }
        return null;
    }
}
