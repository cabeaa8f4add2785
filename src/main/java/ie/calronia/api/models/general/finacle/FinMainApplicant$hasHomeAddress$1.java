package ie.calronia.api.models.general.finacle;

import m.a0.d.m_2;

/**
 * Binds the homeAddress property of one FinMainApplicant. get() goes through getHomeAddress, so it
 * throws when the field is null.
 */
final class FinMainApplicant$hasHomeAddress$1 extends m_2 {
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
