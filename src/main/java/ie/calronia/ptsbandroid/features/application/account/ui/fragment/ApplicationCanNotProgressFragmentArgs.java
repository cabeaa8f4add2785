/*
 * Carries the four navigation arguments of the cannot-progress screen: the main text, whether its
 * links are active, an optional header and a button text resource id. Values come either from a
 * Bundle through fromBundle, which applies a default for each missing key, or from the
 * constructors, where a bit mask chooses which parameters take their defaults. Both paths use the
 * same defaults. equals, hashCode and toString cover all four fields, so two args holding the same
 * values compare equal.
 */
package ie.calronia.ptsbandroid.features.application.account.ui.fragment;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import com.nearform.ptsb.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApplicationCanNotProgressFragmentArgs implements NavArgs {
	private final String mainText;
	private final boolean mainTextLinks;
	private final String headerText;
	/**
	 * A string resource id, not the text itself.
	 */
	private final int buttonText;
	public static final Companion Companion = new Companion(null);

	public final String getMainText() {
		return this.mainText;
	}

	public final boolean getMainTextLinks() {
		return this.mainTextLinks;
	}

	public final String getHeaderText() {
		return this.headerText;
	}

	public final int getButtonText() {
		return this.buttonText;
	}

	public ApplicationCanNotProgressFragmentArgs(String mainText, boolean mainTextLinks, String headerText, int buttonText) {
		this.mainText = mainText;
		this.mainTextLinks = mainTextLinks;
		this.headerText = headerText;
		this.buttonText = buttonText;
	}

	// fills in the defaults for the arguments whose bits are set in the mask
	public ApplicationCanNotProgressFragmentArgs(String mainText, boolean mainTextLinks, String headerText, int buttonText, int mask, DefaultConstructorMarker marker) {
		// Mask bits select the defaults: 1 gives an empty main text, 2 turns links on, 4 gives no
		// header and 8 gives the exit button text. For example, mask 5 keeps the given links flag
		// and button text but uses an empty main text and a null header.
		this((mask & 1) != 0 ? "" : mainText, (mask & 2) != 0 ? true : mainTextLinks, (mask & 4) != 0 ? (String) null : headerText, (mask & 8) != 0 ? R.string.account_application_exit_application_button : buttonText);
	}

	public ApplicationCanNotProgressFragmentArgs() {
		// Mask 15 sets all four bits, so every passed value is ignored and the result is empty
		// text, links on, no header and the exit button text.
		this((String) null, false, (String) null, 0, 15, (DefaultConstructorMarker) null);
	}

	public static final ApplicationCanNotProgressFragmentArgs fromBundle(Bundle bundle) {
		return Companion.fromBundle(bundle);
	}

	@Override
	public boolean equals(Object other) {
		if (this != other) {
			if (other instanceof ApplicationCanNotProgressFragmentArgs) {
				ApplicationCanNotProgressFragmentArgs args = (ApplicationCanNotProgressFragmentArgs) other;
				if (Intrinsics.areEqual(this.mainText, ((ApplicationCanNotProgressFragmentArgs) other).mainText) && this.mainTextLinks == args.mainTextLinks && Intrinsics.areEqual(this.headerText, args.headerText) && this.buttonText == args.buttonText) {
					return true;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	@Override
	public int hashCode() {
		String text = this.mainText;
		// Combines the fields with the 31 multiplier; a null string adds 0 and the links flag adds
		// 1 or 0.
		int result = (text != null ? text.hashCode() : 0) * 31;
		byte linksFlag = (byte) (this.mainTextLinks ? 1 : 0);
		byte linksHash = (byte) (linksFlag != 0 ? 1 : linksFlag);
		result = (result + linksHash) * 31;
		text = this.headerText;
		return ((result + (text != null ? text.hashCode() : 0)) * 31 + this.buttonText);
	}

	@Override
	public String toString() {
		return "ApplicationCanNotProgressFragmentArgs(mainText=" + this.mainText + ", mainTextLinks=" + this.mainTextLinks + ", headerText=" + this.headerText + ", buttonText=" + this.buttonText + ")";
	}


	public static final class Companion {
		public final ApplicationCanNotProgressFragmentArgs fromBundle(Bundle bundle) {
			String mainText;
			boolean mainTextLinks;
			String headerText;
			int buttonText;

			// The class loader is set before any value is read from the bundle.
			bundle.setClassLoader(ApplicationCanNotProgressFragmentArgs.class.getClassLoader());

			// A present but null mainText is rejected, while an absent key falls back to the empty
			// string. headerText below accepts null either way.
			if (bundle.containsKey("mainText")) {
				mainText = bundle.getString("mainText");
				if (mainText == null) {
					throw new IllegalArgumentException("Argument \"mainText\" is marked as non-null but was passed a null value.");
				}
			} else {
				mainText = "";
			}

			if (bundle.containsKey("mainTextLinks")) {
				mainTextLinks = bundle.getBoolean("mainTextLinks");
			} else {
				// Same default as mask bit 2, so a bundle without this key enables links.
				mainTextLinks = true;
			}

			if (bundle.containsKey("headerText")) {
				headerText = bundle.getString("headerText");
			} else {
				headerText = null;
			}

			if (bundle.containsKey("buttonText")) {
				buttonText = bundle.getInt("buttonText");
			} else {
				// Same default as mask bit 8.
				buttonText = R.string.account_application_exit_application_button;
			}

			return new ApplicationCanNotProgressFragmentArgs(mainText, mainTextLinks, headerText, buttonText);


		}

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

	}
}
