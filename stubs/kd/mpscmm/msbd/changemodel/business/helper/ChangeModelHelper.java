// Stand-in for the change-model helper library (stubs/), not the real thing.
package kd.mpscmm.msbd.changemodel.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.EntityType;

/**
 * Stand-in for the change-model helper: the head fields that the change entity's definition
 * marks "writeback" (written back to its contract); never id.
 */
public class ChangeModelHelper {
    public static String[] getAllWritebackProperty(EntityType changeType) {
        List<String> names = new ArrayList<>();
        for (EntityType.Property property : changeType.getProperties()) {
            if (property.writeback && !"id".equals(property.name)) {
                names.add(property.name);
            }
        }
        return names.toArray(new String[0]);
    }
}
