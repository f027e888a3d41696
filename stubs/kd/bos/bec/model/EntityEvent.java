// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.bec.model;

import java.util.List;

/** Stand-in for the platform's entity event: the business keys are the ids of the bills. */
public class EntityEvent extends KDBizEvent {
    private final List<String> businesskeys;

    public EntityEvent(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
