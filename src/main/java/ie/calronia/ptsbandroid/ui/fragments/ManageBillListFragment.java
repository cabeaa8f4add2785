package ie.calronia.ptsbandroid.ui.fragments;

/** The body of its screen; the screen's content comes with its own job. */
public class ManageBillListFragment extends PtsbBaseFragment {
}
