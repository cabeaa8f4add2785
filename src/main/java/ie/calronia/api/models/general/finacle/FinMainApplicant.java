/*
 * Holds the main applicant's personal, contact, employment and address data as Gson-mapped fields,
 * together with the customer, address, contact and CIF ids that travel with it. Most properties
 * are required: their getters throw an uninitialized-property exception while the field is still
 * null, and their setters reject null, so a value must be set or deserialized before it is read.
 * Gender, number of dependents and occupation are the only optional properties and pass null
 * straight through. hasHomeAddress lets a caller test for an address without triggering that
 * throw, and the nested Companion builds the pipe-separated contact-preference string from the
 * CONTACT_* constants.
 */
package ie.calronia.api.models.general.finacle;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FinMainApplicant {

  public FinMainApplicant() {
  }

  /**
   * Every checked getter below follows this pattern: it reads the field once into a local and
   * returns it when non-null, and otherwise Intrinsics throws UninitializedPropertyAccessException
   * naming the property; the trailing throw null is never reached and only satisfies Java's rule
   * that the method must not fall off its end.
   */
  public final String getAddressDetailId() {
    String addressDetailId = this.addressDetailId;
    if (addressDetailId != null) {
      return addressDetailId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("addressDetailId");
    throw null;
  }

  /**
   * Throws until a CIF id is set; tempCifId is a separate field with its own check, so having one
   * of them does not make the other readable.
   */
  public final String getCifId() {
    String cifId = this.cifId;
    if (cifId != null) {
      return cifId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("cifId");
    throw null;
  }

  public final String getContactDetailId() {
    String contactDetailId = this.contactDetailId;
    if (contactDetailId != null) {
      return contactDetailId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("contactDetailId");
    throw null;
  }

  public final String getContactEmailListId() {
    String contactEmailListId = this.contactEmailListId;
    if (contactEmailListId != null) {
      return contactEmailListId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("contactEmailListId");
    throw null;
  }

  public final String getContactPhoneListId() {
    String contactPhoneListId = this.contactPhoneListId;
    if (contactPhoneListId != null) {
      return contactPhoneListId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("contactPhoneListId");
    throw null;
  }

  public final String getCountryCode() {
    String countryCode = this.countryCode;
    if (countryCode != null) {
      return countryCode;
    }
    Intrinsics.throwUninitializedPropertyAccessException("countryCode");
    throw null;
  }

  public final String getCountryOfBirth() {
    String countryOfBirth = this.countryOfBirth;
    if (countryOfBirth != null) {
      return countryOfBirth;
    }
    Intrinsics.throwUninitializedPropertyAccessException("countryOfBirth");
    throw null;
  }

  public final String getCustomerDetailId() {
    String customerDetailId = this.customerDetailId;
    if (customerDetailId != null) {
      return customerDetailId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("customerDetailId");
    throw null;
  }

  /**
   * Returned exactly as the stored String; no date parsing or format check happens here.
   */
  public final String getDateOfBirth() {
    String dateOfBirth = this.dateOfBirth;
    if (dateOfBirth != null) {
      return dateOfBirth;
    }
    Intrinsics.throwUninitializedPropertyAccessException("dateOfBirth");
    throw null;
  }

  public final String getEmailId() {
    String emailId = this.emailId;
    if (emailId != null) {
      return emailId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("emailId");
    throw null;
  }

  public final String getEmployerName() {
    String employerName = this.employerName;
    if (employerName != null) {
      return employerName;
    }
    Intrinsics.throwUninitializedPropertyAccessException("employerName");
    throw null;
  }

  public final String getEmploymentStatus() {
    String employmentStatus = this.employmentStatus;
    if (employmentStatus != null) {
      return employmentStatus;
    }
    Intrinsics.throwUninitializedPropertyAccessException("employmentStatus");
    throw null;
  }

  public final String getFirstName() {
    String firstName = this.firstName;
    if (firstName != null) {
      return firstName;
    }
    Intrinsics.throwUninitializedPropertyAccessException("firstName");
    throw null;
  }

  /**
   * Unlike most getters, returns null when gender was never set, so callers must handle null.
   */
  public final String getGender() {
    return this.gender;
  }

  /**
   * Throws when the field is null, so callers that only need to know whether an address exists
   * should call hasHomeAddress instead.
   */
  public final FinAddress getHomeAddress() {
    FinAddress finAddress = this.homeAddress;
    if (finAddress != null) {
      return finAddress;
    }
    Intrinsics.throwUninitializedPropertyAccessException("homeAddress");
    throw null;
  }

  public final String getIdentificationNumber() {
    String identificationNumber = this.identificationNumber;
    if (identificationNumber != null) {
      return identificationNumber;
    }
    Intrinsics.throwUninitializedPropertyAccessException("identificationNumber");
    throw null;
  }

  public final String getLastName() {
    String lastName = this.lastName;
    if (lastName != null) {
      return lastName;
    }
    Intrinsics.throwUninitializedPropertyAccessException("lastName");
    throw null;
  }

  public final String getMaritalStatus() {
    String maritalStatus = this.maritalStatus;
    if (maritalStatus != null) {
      return maritalStatus;
    }
    Intrinsics.throwUninitializedPropertyAccessException("maritalStatus");
    throw null;
  }

  public final String getMiddleName() {
    String middleName = this.middleName;
    if (middleName != null) {
      return middleName;
    }
    Intrinsics.throwUninitializedPropertyAccessException("middleName");
    throw null;
  }

  public final String getNationalOf() {
    String nationalOf = this.nationalOf;
    if (nationalOf != null) {
      return nationalOf;
    }
    Intrinsics.throwUninitializedPropertyAccessException("nationalOf");
    throw null;
  }

  /**
   * The dependents count is kept as a String and may be null; nothing here converts it to a number
   * or validates it.
   */
  public final String getNoOfDependents() {
    return this.noOfDependents;
  }

  /**
   * Nullable like gender and noOfDependents; returns null rather than throwing when unset.
   */
  public final String getOccupation() {
    return this.occupation;
  }

  public final String getPhoneNumber() {
    String phoneNumber = this.phoneNumber;
    if (phoneNumber != null) {
      return phoneNumber;
    }
    Intrinsics.throwUninitializedPropertyAccessException("phoneNumber");
    throw null;
  }

  public final String getPhoneType() {
    String phoneType = this.phoneType;
    if (phoneType != null) {
      return phoneType;
    }
    Intrinsics.throwUninitializedPropertyAccessException("phoneType");
    throw null;
  }

  public final String getResStatus() {
    String resStatus = this.resStatus;
    if (resStatus != null) {
      return resStatus;
    }
    Intrinsics.throwUninitializedPropertyAccessException("resStatus");
    throw null;
  }

  public final String getTempCifId() {
    String tempCifId = this.tempCifId;
    if (tempCifId != null) {
      return tempCifId;
    }
    Intrinsics.throwUninitializedPropertyAccessException("tempCifId");
    throw null;
  }

  public final String getTitle() {
    String title = this.title;
    if (title != null) {
      return title;
    }
    Intrinsics.throwUninitializedPropertyAccessException("title");
    throw null;
  }

  /**
   * Reads the field directly instead of going through getHomeAddress, which is why it returns
   * false rather than throwing when no address was set or deserialized.
   */
  public final boolean hasHomeAddress() {
    return this.homeAddress != null;
  }

  /**
   * Getter paired with setSubmitted. The flag is a String, not a boolean, so the value comes back
   * exactly as stored or received.
   */
  public final String isSubmitted() {
    String isSubmitted = this.isSubmitted;
    if (isSubmitted != null) {
      return isSubmitted;
    }
    Intrinsics.throwUninitializedPropertyAccessException("isSubmitted");
    throw null;
  }

  /**
   * Every checked setter follows this pattern: Intrinsics.checkNotNullParameter throws on null
   * before the field is touched, so a failed call keeps the old value. Only the setters enforce
   * non-null; Gson fills the fields directly and can leave any of them null.
   */
  public final void setAddressDetailId(String addressDetailId) {
    Intrinsics.checkNotNullParameter(addressDetailId, "<set-?>");
    this.addressDetailId = addressDetailId;
  }

  public final void setCifId(String cifId) {
    Intrinsics.checkNotNullParameter(cifId, "<set-?>");
    this.cifId = cifId;
  }

  public final void setContactDetailId(String contactDetailId) {
    Intrinsics.checkNotNullParameter(contactDetailId, "<set-?>");
    this.contactDetailId = contactDetailId;
  }

  public final void setContactEmailListId(String contactEmailListId) {
    Intrinsics.checkNotNullParameter(contactEmailListId, "<set-?>");
    this.contactEmailListId = contactEmailListId;
  }

  public final void setContactPhoneListId(String contactPhoneListId) {
    Intrinsics.checkNotNullParameter(contactPhoneListId, "<set-?>");
    this.contactPhoneListId = contactPhoneListId;
  }

  public final void setCountryCode(String countryCode) {
    Intrinsics.checkNotNullParameter(countryCode, "<set-?>");
    this.countryCode = countryCode;
  }

  public final void setCountryOfBirth(String countryOfBirth) {
    Intrinsics.checkNotNullParameter(countryOfBirth, "<set-?>");
    this.countryOfBirth = countryOfBirth;
  }

  public final void setCustomerDetailId(String customerDetailId) {
    Intrinsics.checkNotNullParameter(customerDetailId, "<set-?>");
    this.customerDetailId = customerDetailId;
  }

  public final void setDateOfBirth(String dateOfBirth) {
    Intrinsics.checkNotNullParameter(dateOfBirth, "<set-?>");
    this.dateOfBirth = dateOfBirth;
  }

  public final void setEmailId(String emailId) {
    Intrinsics.checkNotNullParameter(emailId, "<set-?>");
    this.emailId = emailId;
  }

  public final void setEmployerName(String employerName) {
    Intrinsics.checkNotNullParameter(employerName, "<set-?>");
    this.employerName = employerName;
  }

  public final void setEmploymentStatus(String employmentStatus) {
    Intrinsics.checkNotNullParameter(employmentStatus, "<set-?>");
    this.employmentStatus = employmentStatus;
  }

  public final void setFirstName(String firstName) {
    Intrinsics.checkNotNullParameter(firstName, "<set-?>");
    this.firstName = firstName;
  }

  /**
   * No null check here, so gender can be set back to null, matching its null-returning getter.
   */
  public final void setGender(String gender) {
    this.gender = gender;
  }

  /**
   * Once an address is set through this setter it cannot be cleared to null through it again, so
   * hasHomeAddress then stays true unless the public field is assigned directly.
   */
  public final void setHomeAddress(FinAddress finAddress) {
    Intrinsics.checkNotNullParameter(finAddress, "<set-?>");
    this.homeAddress = finAddress;
  }

  public final void setIdentificationNumber(String identificationNumber) {
    Intrinsics.checkNotNullParameter(identificationNumber, "<set-?>");
    this.identificationNumber = identificationNumber;
  }

  public final void setLastName(String lastName) {
    Intrinsics.checkNotNullParameter(lastName, "<set-?>");
    this.lastName = lastName;
  }

  public final void setMaritalStatus(String maritalStatus) {
    Intrinsics.checkNotNullParameter(maritalStatus, "<set-?>");
    this.maritalStatus = maritalStatus;
  }

  public final void setMiddleName(String middleName) {
    Intrinsics.checkNotNullParameter(middleName, "<set-?>");
    this.middleName = middleName;
  }

  public final void setNationalOf(String nationalOf) {
    Intrinsics.checkNotNullParameter(nationalOf, "<set-?>");
    this.nationalOf = nationalOf;
  }

  /**
   * Accepts null, like setOccupation and setGender.
   */
  public final void setNoOfDependents(String noOfDependents) {
    this.noOfDependents = noOfDependents;
  }

  public final void setOccupation(String occupation) {
    this.occupation = occupation;
  }

  public final void setPhoneNumber(String phoneNumber) {
    Intrinsics.checkNotNullParameter(phoneNumber, "<set-?>");
    this.phoneNumber = phoneNumber;
  }

  public final void setPhoneType(String phoneType) {
    Intrinsics.checkNotNullParameter(phoneType, "<set-?>");
    this.phoneType = phoneType;
  }

  public final void setResStatus(String resStatus) {
    Intrinsics.checkNotNullParameter(resStatus, "<set-?>");
    this.resStatus = resStatus;
  }

  /**
   * Stores the String that isSubmitted() later returns, unchanged.
   */
  public final void setSubmitted(String isSubmitted) {
    Intrinsics.checkNotNullParameter(isSubmitted, "<set-?>");
    this.isSubmitted = isSubmitted;
  }

  public final void setTempCifId(String tempCifId) {
    Intrinsics.checkNotNullParameter(tempCifId, "<set-?>");
    this.tempCifId = tempCifId;
  }

  public final void setTitle(String title) {
    Intrinsics.checkNotNullParameter(title, "<set-?>");
    this.title = title;
  }

  /**
   * Static helper reached through the Companion field; it owns the contact-preference formatting
   * and exposes the CONTACT_* strings through getters.
   */
  public static final class Companion {
    private Companion() {
    }

    // Joins the chosen channels with "|"; null when none is chosen.
    public final String formatContactPreferences(boolean sms, boolean email, boolean online, boolean phone) {
      // Stays null when no flag is true, which makes the method return null instead of an empty
      // string.
      StringBuilder sb = null;
      // The non-short-circuit | evaluates all four flags; for booleans the result is the same as
      // ||, so it is true when at least one channel is chosen.
      if (sms | email | online | phone) {
        sb = new StringBuilder();
        // SMS is appended first with no separator because the builder is always empty at this
        // point.
        if (sms) {
          sb.append(getCONTACT_SMS());
        }
        if (email) {
          // A pipe goes in only when the builder already holds text, so the result never has a
          // leading or doubled pipe. Example: sms=false, email=true, online=true, phone=false
          // appends "Email" and then "|Online", giving "Email|Online".
          if (sb.length() > 0) {
            sb.append("|");
          }
          sb.append(getCONTACT_EMAIL());
        }
        if (online) {
          if (sb.length() > 0) {
            sb.append("|");
          }
          sb.append(getCONTACT_ONLINE());
        }
        // Phone comes last; the order is fixed, so with all four flags true the output is
        // "SMS|Email|Online|Phone".
        if (phone) {
          if (sb.length() > 0) {
            sb.append("|");
          }
          sb.append(getCONTACT_PHONE());
        }
      }
      return sb == null ? null : sb.toString();
    }

    public final String getCONTACT_EMAIL() {
      return FinMainApplicant.CONTACT_EMAIL;
    }

    public final String getCONTACT_ONLINE() {
      return FinMainApplicant.CONTACT_ONLINE;
    }

    public final String getCONTACT_PHONE() {
      return FinMainApplicant.CONTACT_PHONE;
    }

    public final String getCONTACT_POST() {
      return FinMainApplicant.CONTACT_POST;
    }

    public final String getCONTACT_SMS() {
      return FinMainApplicant.CONTACT_SMS;
    }

    /**
     * Ignores its marker argument and delegates to the private constructor; the static Companion
     * field below is created with null through it.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }

  @SerializedName("addressDetailId")
  public String addressDetailId;

  @SerializedName("cifId")
  public String cifId;

  @SerializedName("contactDetailId")
  public String contactDetailId;

  @SerializedName("contactEmailListId")
  public String contactEmailListId;

  @SerializedName("contactPhoneListId")
  public String contactPhoneListId;

  @SerializedName("countryCode")
  public String countryCode;

  @SerializedName("countryOfBirth")
  public String countryOfBirth;

  @SerializedName("customerDetailId")
  public String customerDetailId;

  @SerializedName("dateOfBirth")
  public String dateOfBirth;

  @SerializedName("emailId")
  public String emailId;

  @SerializedName("employerName")
  public String employerName;

  @SerializedName("employmentStatus")
  public String employmentStatus;

  @SerializedName("firstName")
  public String firstName;

  /**
   * Private like noOfDependents and occupation; these three are the nullable properties.
   */
  @SerializedName("gender")
  private String gender;

  /**
   * A missing homeAddress key leaves this null, which is the case hasHomeAddress detects.
   */
  @SerializedName("homeAddress")
  public FinAddress homeAddress;

  @SerializedName("identificationNumber")
  public String identificationNumber;

  /**
   * Mapped from the JSON key isSubmitted; the Java accessors for it are isSubmitted() and
   * setSubmitted().
   */
  @SerializedName("isSubmitted")
  public String isSubmitted;

  @SerializedName("lastName")
  public String lastName;

  @SerializedName("maritalStatus")
  public String maritalStatus;

  @SerializedName("middleName")
  public String middleName;

  @SerializedName("nationalOf")
  public String nationalOf;

  @SerializedName("noOfDependents")
  private String noOfDependents;

  @SerializedName("occupation")
  private String occupation;

  @SerializedName("phoneNumber")
  public String phoneNumber;

  @SerializedName("phoneType")
  public String phoneType;

  @SerializedName("resStatus")
  public String resStatus;

  @SerializedName("tempCifId")
  public String tempCifId;

  @SerializedName("title")
  public String title;

  /**
   * The single shared Companion instance, built with a null marker.
   */
  public static final Companion Companion = new Companion(null);

  /** Companion.formatContactPreferences for Kotlin callers (a Java static field named Companion is not reachable from Kotlin). */
  public static String formatContactPreferences(boolean sms, boolean email, boolean online, boolean phone) {
    // Gives the same result as the Companion method, including null when all four flags are false.
    return Companion.formatContactPreferences(sms, email, online, phone);
  }

  /**
   * Channel names that formatContactPreferences joins in the order SMS, Email, Online, Phone; the
   * Companion getters return these same constants.
   */
  public static final String CONTACT_SMS = "SMS";

  public static final String CONTACT_EMAIL = "Email";

  public static final String CONTACT_ONLINE = "Online";

  public static final String CONTACT_PHONE = "Phone";

  /**
   * Post has a getter on Companion but no flag in formatContactPreferences, so it never appears in
   * that method's output.
   */
  public static final String CONTACT_POST = "Post";
}
