package ie.calronia.api.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** An error to show: a title and the errors under it. */
public class ErrorData implements Parcelable {
    private final String title;
    private final List<ValidationError> errors;

    public ErrorData(String title, List<ValidationError> errors) {
        this.title = title;
        this.errors = errors;
    }

    protected ErrorData(Parcel in) {
        title = in.readString();
        errors = new ArrayList<>();
        in.readTypedList(errors, ValidationError.CREATOR);
    }

    public String getTitle() {
        return title;
    }

    public List<ValidationError> getErrors() {
        return errors;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
