package ie.calronia.ptsbandroid.models;

import android.graphics.drawable.Drawable;

/**
 * A welcome menu shortcut: its name (the label that WelcomeMenu resolves and the shortcut order
 * stores), the title shown under its icon, and the icon.
 */
public class HiddenMenuItem {

    private final String name;
    private final String title;
    private Drawable icon;

    public HiddenMenuItem(String name, String title, Drawable icon) {
        this.name = name;
        this.title = title;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
