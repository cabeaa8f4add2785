/*
 * Property reference to FinMainApplicant.homeAddress bound to one applicant: get reads through
 * getHomeAddress, which throws while the address is unset, and set writes through setHomeAddress,
 * which rejects null.
 */
package ie.calronia.api.models.general.finacle;

import kotlin.jvm.internal.MutablePropertyReference0Impl;

final class FinMainApplicant$hasHomeAddress$1 extends MutablePropertyReference0Impl {
    FinMainApplicant$hasHomeAddress$1(FinMainApplicant finMainApplicant) {
        super(finMainApplicant, FinMainApplicant.class, "homeAddress", "getHomeAddress()Lie/calronia/api/models/general/finacle/FinAddress;", 0);
    }

    @Override
    public Object get() {
        return ((FinMainApplicant) this.receiver).getHomeAddress();
    }

    @Override
    public void set(Object obj) {
        ((FinMainApplicant) this.receiver).setHomeAddress((FinAddress) obj);
    }
}
