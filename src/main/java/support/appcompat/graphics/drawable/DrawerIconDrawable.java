package support.appcompat.graphics.drawable;

import android.content.Context;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/** The drawer ("hamburger") icon, which turns into a back arrow as its progress goes to 1. */
public class DrawerIconDrawable extends DrawerArrowDrawable {
    public DrawerIconDrawable(Context context) {
        super(context);
    }
}
