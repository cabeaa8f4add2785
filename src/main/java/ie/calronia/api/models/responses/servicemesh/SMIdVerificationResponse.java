/*
 * Maps the answer to an identity-document upload. Data holds the verification code and the
 * attempts left, while nationality and birthPlace sit at the top level beside data.
 */
package ie.calronia.api.models.responses.servicemesh;

/** The answer to an identity-document upload: the check's code, attempts left, and what was read. */
public class SMIdVerificationResponse {
    private SMIdVerificationData data;
    private String nationality;
    private String birthPlace;

    public SMIdVerificationData getData() {
        return data;
    }

    public boolean hasNationality() {
        // A null nationality and an empty one both count as absent.
        return nationality != null && !nationality.isEmpty();
    }

    public String getNationality() {
        return nationality;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public static class SMIdVerificationData {
        private PartyIdentityVerification partyIdentityVerification;
        /**
         * This is an Integer rather than an int, so a missing value stays null and hasAttemptsLeft
         * can tell it from zero.
         */
        private Integer attemptsLeft;

        public PartyIdentityVerification getPartyIdentityVerification() {
            return partyIdentityVerification;
        }

        public boolean hasAttemptsLeft() {
            return attemptsLeft != null;
        }

        public Integer getAttemptsLeft() {
            return attemptsLeft;
        }
    }

    public static class PartyIdentityVerification {
        private String verificationResponseCode;

        public String getVerificationResponseCode() {
            return verificationResponseCode;
        }
    }
}
