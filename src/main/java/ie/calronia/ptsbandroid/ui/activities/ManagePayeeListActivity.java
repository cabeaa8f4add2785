package ie.calronia.ptsbandroid.ui.activities;

/** Manage payees (home shortcut): the payee list, with its add button. */
public class ManagePayeeListActivity extends PayeeListActivity {
}
