/*
 * Keeps a reference to PtsbBaseActivity from construction until unbind; the one-argument
 * constructor passes the window's decor view as the source view.
 */
package ie.calronia.ptsbandroid.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

/** ButterKnife binding of PtsbBaseActivity, the superclass of its screens' bindings. */
public class PtsbBaseActivity_ViewBinding implements Unbinder {
    private PtsbBaseActivity target;

    public PtsbBaseActivity_ViewBinding(PtsbBaseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PtsbBaseActivity_ViewBinding(PtsbBaseActivity target, View source) {
        this.target = target;
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is null only after an earlier unbind, so a second call throws instead of
        // passing silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
    }
}
