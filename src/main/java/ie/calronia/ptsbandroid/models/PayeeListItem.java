/*
 * Carries one payee row between screens in a Parcel. writeToParcel writes the header title, the
 * international account, the third-party account and the header position in that order, and
 * CREATOR rebuilds the row by reading them back in the same order through the public constructor.
 * One of the two account fields is expected to be set for a given row.
 */
package ie.calronia.ptsbandroid.models;

import android.os.Parcel;
import android.os.Parcelable;

import ie.calronia.api.models.InternationalTransferAccount;
import ie.calronia.api.models.ThirdPartyTransferAccount;

/**
 * A row of the payee list: an international or a third-party payee. The rows under one header
 * share the position of the header's first row; only that row holds the header's title.
 */
public class PayeeListItem implements Parcelable {
    private final String headerTitle;
    private final InternationalTransferAccount internationalAccount;
    private final ThirdPartyTransferAccount thirdPartyAccount;
    private final int headerPosition;

    public PayeeListItem(String headerTitle, InternationalTransferAccount internationalAccount,
                         ThirdPartyTransferAccount thirdPartyAccount, int headerPosition) {
        this.headerTitle = headerTitle;
        this.internationalAccount = internationalAccount;
        this.thirdPartyAccount = thirdPartyAccount;
        this.headerPosition = headerPosition;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public InternationalTransferAccount getInternationalAccount() {
        return internationalAccount;
    }

    public ThirdPartyTransferAccount getThirdPartyAccount() {
        return thirdPartyAccount;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    /**
     * The write order here is the contract with createFromParcel; a field added to the class must
     * be written and read at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerTitle);
        dest.writeParcelable(internationalAccount, flags);
        dest.writeParcelable(thirdPartyAccount, flags);
        dest.writeInt(headerPosition);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    public static final Creator<PayeeListItem> CREATOR = new Creator<PayeeListItem>() {
        @Override
        public PayeeListItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in the written order. Each
            // readParcelable gets its own class's loader so it can find the concrete account
            // class.
            return new PayeeListItem(in.readString(),
                    in.readParcelable(InternationalTransferAccount.class.getClassLoader()),
                    in.readParcelable(ThirdPartyTransferAccount.class.getClassLoader()), in.readInt());
        }

        @Override
        public PayeeListItem[] newArray(int size) {
            return new PayeeListItem[size];
        }
    };
}
