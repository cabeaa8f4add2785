package ie.calronia.api.models.general.finacle;

import g.a.c.y.c;

import m.a0.d.g_2;
import m.a0.d.j_2;

/**
 * Most fields start null with no default. On a fresh instance almost every getter throws until its
 * setter has run or the public field has been written directly.
 */
public final class FinMainApplicant {

  public FinMainApplicant() {
  }

  /**
   * This is the pattern for every getter except gender, noOfDependents and occupation. A null
   * field reaches j_2.q and then throw null, so these getters never return null.
   */
  public final String getAddressDetailId() {
    String addressDetailId = this.addressDetailId;
    if (addressDetailId != null) {
      return addressDetailId;
    }
    j_2.q("addressDetailId");
    throw null;
  }

  public final String getCifId() {
    String cifId = this.cifId;
    if (cifId != null) {
      return cifId;
    }
    j_2.q("cifId");
    throw null;
  }

  public final String getContactDetailId() {
    String contactDetailId = this.contactDetailId;
    if (contactDetailId != null) {
      return contactDetailId;
    }
    j_2.q("contactDetailId");
    throw null;
  }

  public final String getContactEmailListId() {
    String contactEmailListId = this.contactEmailListId;
    if (contactEmailListId != null) {
      return contactEmailListId;
    }
    j_2.q("contactEmailListId");
    throw null;
  }

  public final String getContactPhoneListId() {
    String contactPhoneListId = this.contactPhoneListId;
    if (contactPhoneListId != null) {
      return contactPhoneListId;
    }
    j_2.q("contactPhoneListId");
    throw null;
  }

  public final String getCountryCode() {
    String countryCode = this.countryCode;
    if (countryCode != null) {
      return countryCode;
    }
    j_2.q("countryCode");
    throw null;
  }

  public final String getCountryOfBirth() {
    String countryOfBirth = this.countryOfBirth;
    if (countryOfBirth != null) {
      return countryOfBirth;
    }
    j_2.q("countryOfBirth");
    throw null;
  }

  public final String getCustomerDetailId() {
    String customerDetailId = this.customerDetailId;
    if (customerDetailId != null) {
      return customerDetailId;
    }
    j_2.q("customerDetailId");
    throw null;
  }

  public final String getDateOfBirth() {
    String dateOfBirth = this.dateOfBirth;
    if (dateOfBirth != null) {
      return dateOfBirth;
    }
    j_2.q("dateOfBirth");
    throw null;
  }

  public final String getEmailId() {
    String emailId = this.emailId;
    if (emailId != null) {
      return emailId;
    }
    j_2.q("emailId");
    throw null;
  }

  public final String getEmployerName() {
    String employerName = this.employerName;
    if (employerName != null) {
      return employerName;
    }
    j_2.q("employerName");
    throw null;
  }

  public final String getEmploymentStatus() {
    String employmentStatus = this.employmentStatus;
    if (employmentStatus != null) {
      return employmentStatus;
    }
    j_2.q("employmentStatus");
    throw null;
  }

  public final String getFirstName() {
    String firstName = this.firstName;
    if (firstName != null) {
      return firstName;
    }
    j_2.q("firstName");
    throw null;
  }

  /**
   * gender, noOfDependents and occupation are private, and neither their getters nor their setters
   * test for null, so they may return null.
   */
  public final String getGender() {
    return this.gender;
  }

  public final FinAddress getHomeAddress() {
    FinAddress finAddress = this.homeAddress;
    if (finAddress != null) {
      return finAddress;
    }
    j_2.q("homeAddress");
    throw null;
  }

  public final String getIdentificationNumber() {
    String identificationNumber = this.identificationNumber;
    if (identificationNumber != null) {
      return identificationNumber;
    }
    j_2.q("identificationNumber");
    throw null;
  }

  public final String getLastName() {
    String lastName = this.lastName;
    if (lastName != null) {
      return lastName;
    }
    j_2.q("lastName");
    throw null;
  }

  public final String getMaritalStatus() {
    String maritalStatus = this.maritalStatus;
    if (maritalStatus != null) {
      return maritalStatus;
    }
    j_2.q("maritalStatus");
    throw null;
  }

  public final String getMiddleName() {
    String middleName = this.middleName;
    if (middleName != null) {
      return middleName;
    }
    j_2.q("middleName");
    throw null;
  }

  public final String getNationalOf() {
    String nationalOf = this.nationalOf;
    if (nationalOf != null) {
      return nationalOf;
    }
    j_2.q("nationalOf");
    throw null;
  }

  public final String getNoOfDependents() {
    return this.noOfDependents;
  }

  public final String getOccupation() {
    return this.occupation;
  }

  public final String getPhoneNumber() {
    String phoneNumber = this.phoneNumber;
    if (phoneNumber != null) {
      return phoneNumber;
    }
    j_2.q("phoneNumber");
    throw null;
  }

  public final String getPhoneType() {
    String phoneType = this.phoneType;
    if (phoneType != null) {
      return phoneType;
    }
    j_2.q("phoneType");
    throw null;
  }

  public final String getResStatus() {
    String resStatus = this.resStatus;
    if (resStatus != null) {
      return resStatus;
    }
    j_2.q("resStatus");
    throw null;
  }

  public final String getTempCifId() {
    String tempCifId = this.tempCifId;
    if (tempCifId != null) {
      return tempCifId;
    }
    j_2.q("tempCifId");
    throw null;
  }

  public final String getTitle() {
    String title = this.title;
    if (title != null) {
      return title;
    }
    j_2.q("title");
    throw null;
  }

  /**
   * This reads the field directly, so it tests for an address without taking the throwing path of
   * getHomeAddress.
   */
  public final boolean hasHomeAddress() {
    return this.homeAddress != null;
  }

  /**
   * Despite the is prefix this returns a String, not a boolean, and it throws like the other
   * getters when the field is unset.
   */
  public final String isSubmitted() {
    String isSubmitted = this.isSubmitted;
    if (isSubmitted != null) {
      return isSubmitted;
    }
    j_2.q("isSubmitted");
    throw null;
  }

  /**
   * Every setter except those for gender, noOfDependents and occupation passes its argument to
   * j_2.e before storing it. The public fields can still be assigned directly, which skips that
   * step.
   */
  public final void setAddressDetailId(String addressDetailId) {
    j_2.e(addressDetailId, "<set-?>");
    this.addressDetailId = addressDetailId;
  }

  public final void setCifId(String cifId) {
    j_2.e(cifId, "<set-?>");
    this.cifId = cifId;
  }

  public final void setContactDetailId(String contactDetailId) {
    j_2.e(contactDetailId, "<set-?>");
    this.contactDetailId = contactDetailId;
  }

  public final void setContactEmailListId(String contactEmailListId) {
    j_2.e(contactEmailListId, "<set-?>");
    this.contactEmailListId = contactEmailListId;
  }

  public final void setContactPhoneListId(String contactPhoneListId) {
    j_2.e(contactPhoneListId, "<set-?>");
    this.contactPhoneListId = contactPhoneListId;
  }

  public final void setCountryCode(String countryCode) {
    j_2.e(countryCode, "<set-?>");
    this.countryCode = countryCode;
  }

  public final void setCountryOfBirth(String countryOfBirth) {
    j_2.e(countryOfBirth, "<set-?>");
    this.countryOfBirth = countryOfBirth;
  }

  public final void setCustomerDetailId(String customerDetailId) {
    j_2.e(customerDetailId, "<set-?>");
    this.customerDetailId = customerDetailId;
  }

  public final void setDateOfBirth(String dateOfBirth) {
    j_2.e(dateOfBirth, "<set-?>");
    this.dateOfBirth = dateOfBirth;
  }

  public final void setEmailId(String emailId) {
    j_2.e(emailId, "<set-?>");
    this.emailId = emailId;
  }

  public final void setEmployerName(String employerName) {
    j_2.e(employerName, "<set-?>");
    this.employerName = employerName;
  }

  public final void setEmploymentStatus(String employmentStatus) {
    j_2.e(employmentStatus, "<set-?>");
    this.employmentStatus = employmentStatus;
  }

  public final void setFirstName(String firstName) {
    j_2.e(firstName, "<set-?>");
    this.firstName = firstName;
  }

  public final void setGender(String gender) {
    this.gender = gender;
  }

  public final void setHomeAddress(FinAddress finAddress) {
    j_2.e(finAddress, "<set-?>");
    this.homeAddress = finAddress;
  }

  public final void setIdentificationNumber(String identificationNumber) {
    j_2.e(identificationNumber, "<set-?>");
    this.identificationNumber = identificationNumber;
  }

  public final void setLastName(String lastName) {
    j_2.e(lastName, "<set-?>");
    this.lastName = lastName;
  }

  public final void setMaritalStatus(String maritalStatus) {
    j_2.e(maritalStatus, "<set-?>");
    this.maritalStatus = maritalStatus;
  }

  public final void setMiddleName(String middleName) {
    j_2.e(middleName, "<set-?>");
    this.middleName = middleName;
  }

  public final void setNationalOf(String nationalOf) {
    j_2.e(nationalOf, "<set-?>");
    this.nationalOf = nationalOf;
  }

  public final void setNoOfDependents(String noOfDependents) {
    this.noOfDependents = noOfDependents;
  }

  public final void setOccupation(String occupation) {
    this.occupation = occupation;
  }

  public final void setPhoneNumber(String phoneNumber) {
    j_2.e(phoneNumber, "<set-?>");
    this.phoneNumber = phoneNumber;
  }

  public final void setPhoneType(String phoneType) {
    j_2.e(phoneType, "<set-?>");
    this.phoneType = phoneType;
  }

  public final void setResStatus(String resStatus) {
    j_2.e(resStatus, "<set-?>");
    this.resStatus = resStatus;
  }

  /**
   * The setter name drops the is prefix that the field and the isSubmitted() getter keep.
   */
  public final void setSubmitted(String isSubmitted) {
    j_2.e(isSubmitted, "<set-?>");
    this.isSubmitted = isSubmitted;
  }

  public final void setTempCifId(String tempCifId) {
    j_2.e(tempCifId, "<set-?>");
    this.tempCifId = tempCifId;
  }

  public final void setTitle(String title) {
    j_2.e(title, "<set-?>");
    this.title = title;
  }

  /**
   * Holds the contact channel names. CONTACT_POST has a getter, but formatContactPreferences never
   * writes it.
   */
  public static final class Companion {
    private Companion() {
    }

    // Joins the chosen channels with "|"; null when none is chosen.
    public final String formatContactPreferences(boolean sms, boolean email, boolean online, boolean phone) {
      StringBuilder sb = null;
      // The single | evaluates all four flags; with plain boolean parameters the result is the
      // same as with ||.
      if (sms | email | online | phone) {
        sb = new StringBuilder();
        // The output order is fixed as SMS, Email, Online, Phone. For example, email and phone
        // true with the others false gives "Email|Phone".
        if (sms) {
          sb.append(getCONTACT_SMS());
        }
        if (email) {
          // A separator is added only after something is already written, so the result never
          // starts or ends with "|".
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
        if (phone) {
          if (sb.length() > 0) {
            sb.append("|");
          }
          sb.append(getCONTACT_PHONE());
        }
      }
      // sb stays null only when all flags are false. One true flag gives a single name with no
      // separator, such as "SMS".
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

    public Companion(g_2 marker) {
      this();
    }

  }

  /**
   * These public fields can be written without the setters, so storing null here makes the
   * matching getter throw.
   */
  @c("addressDetailId")
  public String addressDetailId;

  @c("cifId")
  public String cifId;

  @c("contactDetailId")
  public String contactDetailId;

  @c("contactEmailListId")
  public String contactEmailListId;

  @c("contactPhoneListId")
  public String contactPhoneListId;

  @c("countryCode")
  public String countryCode;

  @c("countryOfBirth")
  public String countryOfBirth;

  @c("customerDetailId")
  public String customerDetailId;

  @c("dateOfBirth")
  public String dateOfBirth;

  @c("emailId")
  public String emailId;

  @c("employerName")
  public String employerName;

  @c("employmentStatus")
  public String employmentStatus;

  @c("firstName")
  public String firstName;

  @c("gender")
  private String gender;

  @c("homeAddress")
  public FinAddress homeAddress;

  @c("identificationNumber")
  public String identificationNumber;

  @c("isSubmitted")
  public String isSubmitted;

  @c("lastName")
  public String lastName;

  @c("maritalStatus")
  public String maritalStatus;

  @c("middleName")
  public String middleName;

  @c("nationalOf")
  public String nationalOf;

  @c("noOfDependents")
  private String noOfDependents;

  @c("occupation")
  private String occupation;

  @c("phoneNumber")
  public String phoneNumber;

  @c("phoneType")
  public String phoneType;

  @c("resStatus")
  public String resStatus;

  @c("tempCifId")
  public String tempCifId;

  @c("title")
  public String title;

  public static final Companion Companion = new Companion(null);

  /**
   * These strings are the exact tokens formatContactPreferences joins; changing one changes every
   * joined value.
   */
  private static final String CONTACT_SMS = "SMS";

  private static final String CONTACT_EMAIL = "Email";

  private static final String CONTACT_ONLINE = "Online";

  private static final String CONTACT_PHONE = "Phone";

  private static final String CONTACT_POST = "Post";
}
