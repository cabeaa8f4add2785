/*
 * Holds an error answer's title and its list of validation errors. Gson reads them through the
 * SerializedName keys, and Android passes the object between components as a Parcelable. The
 * parcel constructor reads the title and then the list, in the order writeToParcel writes them.
 * Lookup by id walks the list in order.
 */
package ie.calronia.api.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An error to show: a title and the errors under it. The API sends it as the body of an error
 * answer: {"headerTitle": "..", "validationErrors": [{"id": 5001, "message": ".."}]}.
 */
public class ErrorData implements Parcelable {
    @SerializedName("headerTitle")
    private final String title;
    @SerializedName("validationErrors")
    private final List<ValidationError> errors;

    public ErrorData(String title, List<ValidationError> errors) {
        this.title = title;
        this.errors = errors;
    }

    protected ErrorData(Parcel in) {
        title = in.readString();
        // The list is created here before it is filled, so an ErrorData read from a parcel always
        // has a non-null list.
        errors = new ArrayList<>();
        in.readTypedList(errors, ValidationError.CREATOR);
    }

    public String getHeaderTitle() {
        return title;
    }

    public List<ValidationError> getValidationErrors() {
        return errors;
    }

    /** The first error with this id, or null. */
    public ValidationError getValidationError(int id) {
        // A null list and null entries are skipped. For example, with ids [5001, 5002, 5001],
        // asking for 5001 returns the first entry.
        if (errors != null) {
            for (ValidationError error : errors) {
                if (error != null && error.getId() == id) {
                    return error;
                }
            }
        }
        return null;
    }

    public boolean containsValidationError(int id) {
        return getValidationError(id) != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the parcel constructor's reads. Writing the list first would
        // make the title read fail.
        dest.writeString(title);
        dest.writeTypedList(errors);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ErrorData> CREATOR = new Creator<ErrorData>() {
        @Override
        public ErrorData createFromParcel(Parcel in) {
            return new ErrorData(in);
        }

        @Override
        public ErrorData[] newArray(int size) {
            return new ErrorData[size];
        }
    };
}
