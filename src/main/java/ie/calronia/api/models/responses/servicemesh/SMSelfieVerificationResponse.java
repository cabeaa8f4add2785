/*
 * Maps the answer to a selfie upload: data holds one response code per selfie, two attempts-left
 * counts kept as strings, and the authorization token. hasSelfieAuthorizatonToken checks the whole
 * path, so callers need no null checks before using it.
 */
package ie.calronia.api.models.responses.servicemesh;

/** The answer to a selfie upload: a code per selfie, attempts left, and the selfie token once both pass. */
public class SMSelfieVerificationResponse {
    private SMSelfieVerificationData data;

    public SMSelfieVerificationData getData() {
        return data;
    }

    public boolean hasSelfieAuthorizatonToken() {
        // Returns false if data is absent or the token is null or empty. It reads the nested
        // class's private field directly, which Java allows within the outer class.
        return data != null && data.idSelfieAuthorizationToken != null && !data.idSelfieAuthorizationToken.isEmpty();
    }

    public static class SMSelfieVerificationData {
        private SelfieProcessing selfieProcessingForIdVerification;
        private String attemptsLeft;
        /**
         * This count is kept apart from attemptsLeft. Each count has its own has method, which is
         * true whenever the server sent a value, even an empty one.
         */
        private String selfieAttemptsLeft;
        private String idSelfieAuthorizationToken;

        public SelfieProcessing getSelfieProcessingForIdVerification() {
            return selfieProcessingForIdVerification;
        }

        public boolean hasAttemptsLeft() {
            return attemptsLeft != null;
        }

        public String getAttemptsLeft() {
            return attemptsLeft;
        }

        public boolean hasSelfieAttemptsLeft() {
            return selfieAttemptsLeft != null;
        }

        public String getSelfieAttemptsLeft() {
            return selfieAttemptsLeft;
        }

        public String getIdSelfieAuthorizationToken() {
            return idSelfieAuthorizationToken;
        }
    }

    public static class SelfieProcessing {
        private String selfie1ResponseCode;
        private String selfie2ResponseCode;

        public String getSelfie1ResponseCode() {
            return selfie1ResponseCode;
        }

        public String getSelfie2ResponseCode() {
            return selfie2ResponseCode;
        }
    }
}
