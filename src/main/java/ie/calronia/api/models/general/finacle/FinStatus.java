/*
 * Models a Gson-mapped status block: a list of messages, each carrying a code, description, type
 * and additional info, plus the known message codes as String constants. Callers inspect the list
 * through getError(), which returns the first message whose code is present and differs from the
 * success code "0000", or through getError(code) and containsError(code), which look for an exact
 * code match. The list starts empty, so a status without messages reports no error.
 */
package ie.calronia.api.models.general.finacle;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FinStatus {

  /**
   * Has no members of its own; the static Companion field is its only instance.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  /**
   * One entry of the message list; every field is nullable and unchecked, and is filled by Gson
   * from the JSON keys shown or through the setters.
   */
  public static final class FinStatusMessage {
    @SerializedName("messageAddlnInfo")
    private String messageAddlnInfo;

    @SerializedName("messageCode")
    private String messageCode;

    @SerializedName("messageDesc")
    private String messageDesc;

    /**
     * The JSON key is message_TYPE, unlike the camelCase keys beside it.
     */
    @SerializedName("message_TYPE")
    private String messageType;

    /**
     * Returns the same additional-info text as getMessageAddlnInfo, or null when the message
     * carries none.
     */
    public final String getErrorDisplayMessage() {
      return this.messageAddlnInfo;
    }

    public final String getMessageAddlnInfo() {
      return this.messageAddlnInfo;
    }

    public final String getMessageCode() {
      return this.messageCode;
    }

    public final String getMessageDesc() {
      return this.messageDesc;
    }

    public final String getMessageType() {
      return this.messageType;
    }

    public final void setMessageAddlnInfo(String messageAddlnInfo) {
      this.messageAddlnInfo = messageAddlnInfo;
    }

    public final void setMessageCode(String messageCode) {
      this.messageCode = messageCode;
    }

    public final void setMessageDesc(String messageDesc) {
      this.messageDesc = messageDesc;
    }

    public final void setMessageType(String messageType) {
      this.messageType = messageType;
    }
  }

  /**
   * Starts as an empty list; getMessage returns this same list object, so changes a caller makes
   * to it show up in the error lookups.
   */
  @SerializedName("message")
  private final List<FinStatusMessage> message = new ArrayList<>();

  /**
   * True when some message has exactly this code; the code must not be null.
   */
  public final boolean containsError(String code) {
    Intrinsics.checkNotNullParameter(code, "code");
    return getError(code) != null;
  }

  // First message whose code is set and is not the success code.
  public final FinStatusMessage getError() {
    // Scans in list order and returns the first match. Example: codes [null, "0000", "77073", "2"]
    // skip the null and the success code and return the "77073" message.
    for (FinStatusMessage finStatusMessage : this.message) {
      String messageCode = finStatusMessage.getMessageCode();
      if (messageCode != null && !Intrinsics.areEqual(messageCode, "0000")) {
        return finStatusMessage;
      }
    }
    // Null means no failing message: the list is empty, holds only success codes, or holds only
    // messages without a code.
    return null;
  }

  public final List<FinStatusMessage> getMessage() {
    return this.message;
  }

  /**
   * Compares the code as an exact string, so passing ERR_SUCCESS finds a success message, and a
   * message whose code is null never matches a non-null argument.
   */
  public final FinStatusMessage getError(String code) {
    Intrinsics.checkNotNullParameter(code, "code");
    for (FinStatusMessage finStatusMessage : this.message) {
      if (Intrinsics.areEqual(code, finStatusMessage.getMessageCode())) {
        return finStatusMessage;
      }
    }
    return null;
  }

  public static final Companion Companion = new Companion(null);

  /**
   * Message codes are compared as Strings against messageCode; getError(String) and containsError
   * take these values.
   */
  public static final String ERR_MANDATORY_FIELD_MISSING = "2";

  public static final String ERR_MOBILE_ALREADY_EXISTS = "77073";

  public static final String ERR_OAUTH_TOKEN_INVALID = "120000";

  public static final String ERR_OTP_CODE_EXPIRED = "105412";

  public static final String ERR_OTP_CODE_MAX_ATTEMPTS = "77053";

  public static final String ERR_OTP_CODE_VALIDATION_FAIL = "107889";

  public static final String ERR_OTP_RESEND_MAX_ATTEMPTS = "110420";

  public static final String ERR_RESET_PAN_AFTER_SUBMIT = "21015";

  public static final String ERR_RESET_PAN_DIFFERENT_PREVIOUS_PASSWORDS = "107302";

  public static final String ERR_RESET_PAN_LOCKED_USER = "102327";

  public static final String ERR_RESUME_AFTER_IDV = "110882";

  public static final String ERR_RESUME_LOCKED_USER = "32012";

  public static final String ERR_RESUME_OTP_CODE_MAX_ATTEMPTS = "24036";

  public static final String ERR_RESUME_PAN_INCORRECT = "24032";

  public static final String ERR_RESUME_PAN_INCORRECT_MAX_ATTEMPTS = "106803";

  public static final String ERR_SUBMIT_HOLDS_ON_ACCOUNT = "111286";

  public static final String ERR_SUBMIT_MODIFIED_DIFFERENT_CHANNEL = "111284";

  public static final String ERR_SUBMIT_NOT_AML_COMPLIANT = "111285";

  public static final String ERR_SUBMIT_SUSPECTED_FRAUD = "100612";

  /**
   * The same value as the literal that getError() skips.
   */
  public static final String ERR_SUCCESS = "0000";
}
