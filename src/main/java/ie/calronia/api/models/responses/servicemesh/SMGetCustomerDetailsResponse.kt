/*
 * Maps the customer details answer, nested as data, then party, then the person, postal address
 * and branch. Reading a lateinit part throws UninitializedPropertyAccessException if the JSON left
 * it out, while a nullable string just stays null.
 */
package ie.calronia.api.models.responses.servicemesh

/** The logged-in customer's details on record, used to prefill the application. */
class SMGetCustomerDetailsResponse {
    lateinit var data: Data

    class Data { lateinit var party: Party }

    class Party {
        lateinit var person: Person
        lateinit var postalAddress: PostalAddress
        lateinit var branch: Branch
    }

    class Person {
        var title: String? = null
        var firstName: String? = null
        var middleName: String? = null
        var lastName: String? = null
        var genderType: String? = null
        var birthDate: String? = null
        var countryOfBirth: String? = null
        var nationality: String? = null
        var motherMaidenName: String? = null
        /**
         * Unlike the nullable fields above, this one must be in the answer before it is read.
         */
        lateinit var personComplianceProfile: PersonComplianceProfile
    }

    /** The anti-money-laundering record: an id containing "C" marks a compliant customer. */
    class PersonComplianceProfile { var mlComplianceId: String = "" }

    class PostalAddress {
        var addressLine1: String? = null
        var addressLine2: String? = null
        var addressLine3: String? = null
        var addressLine4: String? = null
        var addressLine5: String? = null
        var eircode: String? = null
        var county: String? = null
        /**
         * The mobile number and the date the customer has lived at this address sit under the
         * postal address, not under the person.
         */
        lateinit var partyContactProfile: PartyContactProfile
    }

    class PartyContactProfile {
        var mobileSubscriberNumber: String? = null
        var addressSinceDate: String? = null
    }

    class Branch { var branchId: String? = null }
}
