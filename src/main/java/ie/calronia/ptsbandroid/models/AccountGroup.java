package ie.calronia.ptsbandroid.models;

import java.io.Serializable;
import java.util.ArrayList;

/** A titled group of account labels in an expandable account list (for example "Bank accounts"). */
public class AccountGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final ArrayList<String> items;

    public AccountGroup(String title, ArrayList<String> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
