// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.bec.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;

/**
 * Stand-in for the platform's business-event plugin: the users to notify per business key, and
 * the links. The platform asks for buildBillUrl; a plugin that builds one url gives it under the
 * first business key.
 */
public interface IEventServicePlugin {
    Map<String, List<Long>> calculateUserIds(KDBizEvent evt);

    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        Map<String, String> urls = new HashMap<>();
        urls.put(((EntityEvent) evt).getBusinesskeys().get(0), buildUrl(evt));
        return urls;
    }

    /** Overridden by the plugins that build one url; null otherwise. */
    default String buildUrl(KDBizEvent evt) {
        return null;
    }
}
