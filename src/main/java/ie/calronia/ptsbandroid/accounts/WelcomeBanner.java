/*
 * Keeps a single collapsing welcome banner as static state. init stores the context, app bar,
 * container, screen density and a Handler, and builds a setup table with one entry per state.
 * showState and transitionToState both call inflateState. That method clears the container,
 * unregisters the current offset listener and inflates the state's layout. It then rebinds the
 * four view fields and posts the setup that registers that state's listener. Each listener calls
 * back into the matching onOffset method, whose animate method turns the app bar offset, via
 * computeValues, into instant translation, scale and alpha changes. init must run before any other
 * method.
 */
package ie.calronia.ptsbandroid.accounts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;
import com.nearform.ptsb.R;

import ie.calronia.ptsbandroid.animation.AnimationValues;

public class WelcomeBanner {
	/**
	 * These state ids key stateSetups and select both the layout in inflateState and the animation
	 * in reapplyOffset.
	 */
	private static final int STATE_DEFAULT = 3;
	private static final int STATE_LOGGED_IN = 0;
	private static final int STATE_LOGGED_OUT = 1;
	private static final int STATE_WITH_MESSAGE = 2;
	/**
	 * Holds the last offset that computeValues accepted, which reapplyOffset replays.
	 */
	private static float scrollOffset;
	private static SparseArray<Runnable> stateSetups;
	private static Handler handler;
	/**
	 * This stays -1 until the first inflateState, so before then reapplyOffset matches no case. It
	 * also means the first showState with a valid id counts as a state change and fades the
	 * container in.
	 */
	private static int state = -1;
	private static float density;
	/**
	 * This caches the app bar's scroll range, where 0 means not yet read. inflateState resets it
	 * so the range is read again for each newly inflated layout.
	 */
	private static int totalScrollRange;
	@SuppressLint("StaticFieldLeak")
	private static Context context;
	@SuppressLint("StaticFieldLeak")
	private static ImageView iconView;
	@SuppressLint("StaticFieldLeak")
	private static TextView topText;
	@SuppressLint("StaticFieldLeak")
	private static TextView bottomText;
	@SuppressLint("StaticFieldLeak")
	private static TextView buttonView;
	@SuppressLint("StaticFieldLeak")
	private static ViewGroup container;
	/**
	 * This is the listener currently registered on the app bar, kept so that inflateState can
	 * remove it before switching state.
	 */
	private static AppBarLayout.OnOffsetChangedListener offsetListener;
	@SuppressLint("StaticFieldLeak")
	private static AppBarLayout appBarLayout;

	/**
	 * Converts the offset into a percentage collapsed, since AppBarLayout reports offsets from 0
	 * down to minus the scroll range. For example, with a range of 200 and an offset of -100, val
	 * is 50, so topOffset is 50 and scale is 1 - 0.3 × 0.5 = 0.85; fully collapsed gives a scale
	 * of 0.7. While the range reads 0, it returns null, which avoids dividing by zero, and the
	 * offset is not stored.
	 */
	private static AnimationValues computeValues(AppBarLayout appBarLayout, float offset) {
		if (totalScrollRange == 0) totalScrollRange = appBarLayout.getTotalScrollRange();
		if (totalScrollRange == 0) return null;
		scrollOffset = offset;
		float val = Math.abs(offset) * 100F / (float)totalScrollRange;
		float topOffset = val;
		float scale = 1F - 0.3F * val / 100F;
		return new AnimationValues(density, topOffset, scale);
	}

	private static void animateDefault(AppBarLayout appBarLayout, float offset) {
		AnimationValues values = computeValues(appBarLayout, offset);
		if (values == null) return;
		float topOffset = values.topOffset;
		float scale = values.scale;
		iconView.animate().alpha(1F).translationY(-topOffset).scaleX(scale).scaleY(scale).setDuration(0);
		// The top text moves 4/3 as far as the icon, so a topOffset of 50 becomes about 66.7.
		topOffset += (topOffset / 3F);
		if (topText != null) topText.animate().alpha(1F).translationY(-topOffset).scaleX(scale).scaleY(scale).setDuration(0);
	}

	/**
	 * The current listener is unregistered before the state changes. The new state's listener is
	 * only registered later, through the setup posted at the end.
	 */
	private static void inflateState(int _state) {
		int resourceId = 0;
		totalScrollRange = 0;
		container.removeAllViews();
		appBarLayout.removeOnOffsetChangedListener(offsetListener);
		state = _state;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		switch (state) {
			case STATE_LOGGED_IN:
				resourceId = R.layout.welcome_container_logged_in;
				break;
			case STATE_LOGGED_OUT:
				resourceId = R.layout.welcome_container_logged_out;
				break;
			case STATE_WITH_MESSAGE:
				resourceId = R.layout.welcome_container_with_message;
				break;
			case STATE_DEFAULT:
				resourceId = R.layout.welcome_container_default;
				break;
		}
		if (resourceId != 0) {
			View view = layoutInflater.inflate(resourceId, container, true);
			// findViewById returns null for any id the inflated layout lacks, which is why the
			// setters and animate methods check these fields for null. Values set through the
			// setters are lost on the next inflate, because the views are new.
			iconView = view.findViewById(R.id.welcome_icon);
			topText = view.findViewById(R.id.welcome_top_text);
			bottomText = view.findViewById(R.id.welcome_bottom_text);
			buttonView = view.findViewById(R.id.welcome_text_button);
		}
		Runnable setup = stateSetups.get(state);
		// Cancels every setup that is still queued, so after rapid state changes only the latest
		// state's listener gets registered.
		for (int i = 0; i < stateSetups.size(); i++) handler.removeCallbacks(stateSetups.valueAt(i));
		handler.post(setup);
	}

	/**
	 * Replays the last accepted offset using the current state's animation. Before any state is
	 * shown, it does nothing.
	 */
	public static void reapplyOffset() {
		switch (state) {
			case STATE_LOGGED_IN:
				animateLoggedIn(appBarLayout, scrollOffset);
				break;
			case STATE_LOGGED_OUT:
				animateLoggedOut(appBarLayout, scrollOffset);
				break;
			case STATE_WITH_MESSAGE:
				animateWithMessage(appBarLayout, scrollOffset);
				break;
			case STATE_DEFAULT:
				animateDefault(appBarLayout, scrollOffset);
				break;
		}
	}

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so posted setups and delayed
	 * fades run on this thread.
	 */
	public static void init(Context _context, AppBarLayout appBarLayout, ViewGroup _container) {
		WelcomeBanner.context = _context;
		WelcomeBanner.appBarLayout = appBarLayout;
		WelcomeBanner.container = _container;
		density = _context.getResources().getDisplayMetrics().density;
		handler = new Handler();
		initStates();
	}

	/**
	 * Each setup registers a shared listener instance and also stores it in offsetListener, so the
	 * next inflateState can remove it.
	 */
	private static void initStates() {
		stateSetups = new SparseArray<>();
		stateSetups.put(STATE_LOGGED_IN, () -> appBarLayout.addOnOffsetChangedListener(offsetListener = LoggedInOffsetListener.instance));
		stateSetups.put(STATE_LOGGED_OUT, () -> appBarLayout.addOnOffsetChangedListener(offsetListener = AppBarOffsetListener.INSTANCE));
		stateSetups.put(STATE_WITH_MESSAGE, () -> appBarLayout.addOnOffsetChangedListener(offsetListener = WithMessageOffsetListener.instance));
		stateSetups.put(STATE_DEFAULT, () -> appBarLayout.addOnOffsetChangedListener(offsetListener = DefaultOffsetListener.instance));
	}

	/**
	 * Here alpha is the collapsed fraction, which fades the top text and the button. At a
	 * topOffset of 50, alpha is 0.5, the top text shifts by -25, the bottom text by about -66.7 at
	 * full size, and the button by -50.
	 */
	private static void animateLoggedIn(AppBarLayout appBarLayout, float offset) {
		AnimationValues values = computeValues(appBarLayout, offset);
		if (values == null) return;
		float topOffset = values.topOffset;
		float alpha = values.topOffset / 100F;
		float scale = values.scale;
		iconView.animate().alpha(1).translationY(+1).scaleX(scale).scaleY(scale).setDuration(0);
		topText.animate().alpha(1 - alpha).translationY(-topOffset / 2F).scaleX(scale).scaleY(scale).setDuration(0);
		float bottomOffset = topOffset + (topOffset / 3F);
		if (bottomText != null) bottomText.animate().alpha(1).translationY(-bottomOffset).scaleX(1).scaleY(1).setDuration(0);
		if (buttonView != null) {
			buttonView.animate().alpha(1 - alpha).translationY(-topOffset).scaleX(scale).scaleY(scale).setDuration(0);
		}
	}

	private static void animateWithMessage(AppBarLayout appBarLayout, float offset) {
		AnimationValues values = computeValues(appBarLayout, offset);
		if (values == null) return;
		float topOffset = values.topOffset;
		float alpha = values.topOffset / 100F;
		float scale = values.scale;
		// In this state the icon drifts down by a tenth of topOffset instead of moving up.
		iconView.animate().alpha(1).translationY(topOffset / 10F).scaleX(scale).scaleY(scale).setDuration(0);
		// When the top text is the only text view in the layout, it stays opaque and moves 4/3 of
		// topOffset, as in the default state. Otherwise it fades and moves half as far.
		if (bottomText == null && buttonView == null) {
			topText.animate().alpha(1).translationY(-(topOffset + topOffset / 3F)).scaleX(scale).scaleY(scale).setDuration(0);
		}
		else topText.animate().alpha(1 - alpha).translationY(-topOffset / 2F).scaleX(scale).scaleY(scale).setDuration(0);
		if (bottomText != null) bottomText.animate().alpha(1).translationY(-topOffset).scaleX(1).scaleY(1).setDuration(0);
		if (buttonView != null) buttonView.animate().alpha(1 - alpha).translationY(-topOffset).scaleX(scale).scaleY(scale).setDuration(0);
	}

	/**
	 * In this state the icon and top text stay opaque, while the bottom text fades and moves half
	 * of topOffset.
	 */
	private static void animateLoggedOut(AppBarLayout appBarLayout, float offset) {
		AnimationValues values = computeValues(appBarLayout, offset);
		if (values == null) return;
		float topOffset = values.topOffset;
		float alpha = values.topOffset / 100F;
		float scale = values.scale;
		if (iconView != null) iconView.animate().alpha(1).translationY(-topOffset).scaleX(scale).scaleY(scale).setDuration(0);
		float topTextOffset = topOffset / 3F + topOffset;
		if (topText != null) topText.animate().alpha(1).translationY(-topTextOffset).scaleX(scale).scaleY(scale).setDuration(0);
		if (bottomText != null) bottomText.animate().alpha(1 - alpha).translationY(-topOffset / 2F).scaleX(scale).scaleY(scale).setDuration(0);
	}

	/**
	 * Rebuilds the current state's views. Because the state is unchanged, showState skips the
	 * fade.
	 */
	public static void reload() {
		showState(state);
	}

	/**
	 * A null text or listener leaves the current one in place, and nothing happens if the layout
	 * has no bottom text.
	 */
	public static void setBottomText(SpannableStringBuilder text, View.OnClickListener onClickListener) {
		if (bottomText == null) return;
		if (text != null) bottomText.setText(text);
		if (onClickListener != null) bottomText.setOnClickListener(onClickListener);
	}

	/**
	 * This works the same as the SpannableStringBuilder overload, for plain strings.
	 */
	public static void setBottomText(String text, View.OnClickListener onClickListener) {
		if (bottomText == null) return;
		if (text != null) bottomText.setText(text);
		if (onClickListener != null) bottomText.setOnClickListener(onClickListener);
	}

	public static void setIconClickListener(View.OnClickListener onClickListener) {
		if (iconView == null || onClickListener == null) return;
		iconView.setOnClickListener(onClickListener);
	}

	public static void setButtonText(String text, View.OnClickListener onClickListener) {
		if (buttonView == null) return;
		if (text != null) buttonView.setText(text);
		if (onClickListener != null) buttonView.setOnClickListener(onClickListener);
	}

	public static void setTopText(String text, View.OnClickListener onClickListener) {
		if (topText == null) return;
		if (text != null) {
			topText.setText(text);
		}
		// When a listener is given, the container becomes clickable and takes the theme's
		// borderless selectable background as touch feedback.
		if (onClickListener != null) {
			topText.setOnClickListener(onClickListener);
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, outValue, true);
			container.setClickable(true);
			container.setBackgroundResource(outValue.resourceId);
		}
	}

	/**
	 * previousState is captured first because inflateState overwrites state. On a change of state,
	 * the container hides instantly and then fades in over 250 ms once the new views are inflated.
	 * Showing the same state again re-inflates it with no fade.
	 */
	public static void showState(int _state) {
		int previousState = state;
		if (previousState != _state) container.animate().alpha(0F).setDuration(0).start();
		inflateState(_state);
		if (iconView != null) iconView.setVisibility(View.VISIBLE);
		if (topText != null) topText.setVisibility(View.VISIBLE);
		if (bottomText != null) bottomText.setVisibility(View.VISIBLE);
		if (buttonView != null) buttonView.setVisibility(View.VISIBLE);
		if (previousState != _state) container.animate().alpha(1F).setDuration(250).start();
	}

	/**
	 * Does nothing if the state is unchanged. Otherwise the new layout is inflated at once while
	 * the container fades out. A runnable posted 250 ms later makes the views visible and fades
	 * the container back in.
	 */
	public static void transitionToState(int newState) {
		if (state == newState) return;
		// transition out
		container.animate().alpha(0F).setDuration(250).start();
		inflateState(newState);
		handler.postDelayed(() -> {
			// transition in
			if (iconView != null) iconView.setVisibility(View.VISIBLE);
			if (topText != null) topText.setVisibility(View.VISIBLE);
			if (bottomText != null) bottomText.setVisibility(View.VISIBLE);
			if (buttonView != null) buttonView.setVisibility(View.VISIBLE);
			container.animate().alpha(1F).setDuration(250).start();
		}, 250);
	}

	/**
	 * These are the entry points the offset listeners call, with the int offset widened to float.
	 */
	public static void onOffsetLoggedIn(final AppBarLayout appBarLayout, float offset) {
		animateLoggedIn(appBarLayout, offset);
	}

	public static void onOffsetWithMessage(AppBarLayout appBarLayout, float offset) {
		animateWithMessage(appBarLayout, offset);
	}

	public static void onOffsetDefault(AppBarLayout appBarLayout, float offset) {
		animateDefault(appBarLayout, offset);
	}

	public static void onOffsetLoggedOut(AppBarLayout appBarLayout, float offset) {
		animateLoggedOut(appBarLayout, offset);
	}
}
