/*
 * Forwards each app bar offset change to WelcomeBanner.onOffsetWithMessage, and WelcomeBanner
 * registers this one shared instance while its with-message layout is shown.
 */
package ie.calronia.ptsbandroid.accounts;

import com.google.android.material.appbar.AppBarLayout;

public final class WithMessageOffsetListener implements AppBarLayout.OnOffsetChangedListener {
	public static final WithMessageOffsetListener instance = new WithMessageOffsetListener();

	private WithMessageOffsetListener() {}

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		WelcomeBanner.onOffsetWithMessage(appBarLayout, offset);
	}
}
