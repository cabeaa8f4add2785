/*
 * Forwards each app bar offset change to WelcomeBanner.onOffsetDefault, and WelcomeBanner
 * registers this one shared instance while its default layout is shown.
 */
package ie.calronia.ptsbandroid.accounts;

import com.google.android.material.appbar.AppBarLayout;

public final class DefaultOffsetListener implements AppBarLayout.OnOffsetChangedListener {
	public static final DefaultOffsetListener instance = new DefaultOffsetListener();

	private DefaultOffsetListener() {}

	@Override
	public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		WelcomeBanner.onOffsetDefault(appBarLayout, offset);
	}
}
