/*
 * Forwards each app bar offset change to WelcomeBanner.onOffsetLoggedIn, and WelcomeBanner
 * registers this one shared instance while the logged-in layout is shown.
 */
package ie.calronia.ptsbandroid.accounts;

import com.google.android.material.appbar.AppBarLayout;

public final class LoggedInOffsetListener implements AppBarLayout.OnOffsetChangedListener {
	public static final LoggedInOffsetListener instance = new LoggedInOffsetListener();

	private LoggedInOffsetListener() {}

	@Override
	public final void onOffsetChanged(final AppBarLayout appBarLayout, int offset) {
		WelcomeBanner.onOffsetLoggedIn(appBarLayout, offset);
	}
}
