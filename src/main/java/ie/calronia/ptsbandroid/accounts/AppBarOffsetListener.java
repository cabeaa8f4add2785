package ie.calronia.ptsbandroid.accounts;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Holds no state; the single INSTANCE hands every call on to WelcomeBanner.onOffsetLoggedOut.
 */
public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public static final AppBarOffsetListener INSTANCE = new AppBarOffsetListener();
    /**
     * @param verticalOffset the vertical offset for the parent {@link AppBarLayout}, in px
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        WelcomeBanner.onOffsetLoggedOut(appBarLayout, verticalOffset);
    }

    /**
     * Private so INSTANCE is the only object of this class.
     */
    private AppBarOffsetListener() { }
}
