/*
 * Maps the answer to a proof-of-address upload, which nests the response code under data,
 * proofOfAddressDocument and partyAddressVerification. Fields the server leaves out stay null, so
 * the has methods tell whether attemptsLeft and referAddressToAML were sent at all.
 */
package ie.calronia.api.models.responses.servicemesh;

/** The answer to a proof-of-address upload: the check's code, attempts left, referral for review. */
public class SMAddressVerificationResponse {
    private SMAddressVerificationData data;

    public SMAddressVerificationData getData() {
        return data;
    }

    public static class SMAddressVerificationData {
        private String attemptsLeft;
        private Boolean referAddressToAML;
        private ProofOfAddressDocument proofOfAddressDocument;

        /**
         * attemptsLeft is kept as the string that was sent, and any non-null value counts as
         * present, an empty one included.
         */
        public boolean hasAttemptsLeft() {
            return attemptsLeft != null;
        }

        public String getAttemptsLeft() {
            return attemptsLeft;
        }

        public boolean hasReferAddressToAML() {
            return referAddressToAML != null;
        }

        /**
         * A missing value and a false value both give false here. Call hasReferAddressToAML first
         * to tell the two apart.
         */
        public boolean getReferAddressToAML() {
            return Boolean.TRUE.equals(referAddressToAML);
        }

        public ProofOfAddressDocument getProofOfAddressDocument() {
            return proofOfAddressDocument;
        }
    }

    public static class ProofOfAddressDocument {
        private PartyAddressVerification partyAddressVerification;

        public PartyAddressVerification getPartyAddressVerification() {
            return partyAddressVerification;
        }
    }

    public static class PartyAddressVerification {
        private String verificationResponseCode;

        public String getVerificationResponseCode() {
            return verificationResponseCode;
        }
    }
}
