/*
 * Holds one error message with its numeric code. Gson fills the code from the JSON key "id", and
 * getId returns it. Parceling writes the message and then the code, and the parcel constructor
 * reads them back in that same order.
 */
package ie.calronia.api.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One error the server (or the app) reports: its message and its code. */
public class ValidationError implements Parcelable {
    private final String message;
    /**
     * Without this annotation, Gson would look for a JSON key named "code" instead of "id".
     */
    @SerializedName("id")
    private final int code;

    public ValidationError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    /**
     * The reads follow writeToParcel's order. Swapping them would misread the parcel.
     */
    protected ValidationError(Parcel in) {
        message = in.readString();
        code = in.readInt();
    }

    public String getMessage() {
        return message;
    }

    public int getId() {
        return code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ValidationError> CREATOR = new Creator<ValidationError>() {
        @Override
        public ValidationError createFromParcel(Parcel in) {
            return new ValidationError(in);
        }

        @Override
        public ValidationError[] newArray(int size) {
            return new ValidationError[size];
        }
    };
}
