// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.dataentity.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's entity metadata: the type of a bill, of an entry row or of the rows
 * of a multi-reference field, read from the resource metadata/NAME.entity. Each line of that file
 * is "field kind [writeback]", where kind is string, long, int, boolean, decimal, date, entry,
 * ref:ENTITY or multiref:ENTITY; "entry.field kind" declares a field of an entry, and
 * "include NAME" takes the lines of metadata/NAME.entity. Every type has "id", entry rows "seq".
 */
public class EntityType {
    private static final Map<String, EntityType> TYPES = new HashMap<>();

    /** One declared field. */
    public static class Property {
        public final String name;
        public final String kind;
        public final String target;
        public final boolean writeback;
        /** The row type of an entry or of a multi-reference field. */
        public final EntityType rowType;

        Property(String name, String kind, boolean writeback, EntityType parent) {
            this.name = name;
            int colon = kind.indexOf(':');
            this.kind = colon < 0 ? kind : kind.substring(0, colon);
            this.target = colon < 0 ? null : kind.substring(colon + 1);
            this.writeback = writeback;
            if ("entry".equals(this.kind)) {
                rowType = new EntityType(name, parent);
            } else if ("multiref".equals(this.kind)) {
                rowType = new EntityType(name, parent);
                rowType.add(new Property("fbasedataId", "ref:" + target, false, rowType));
            } else {
                rowType = null;
            }
        }

        Object defaultValue() {
            switch (kind) {
            case "long":
                return 0L;
            case "int":
                return 0;
            case "boolean":
                return Boolean.FALSE;
            default:
                return null;
            }
        }
    }

    private final String name;
    private final EntityType parent;
    private final Map<String, Property> properties = new LinkedHashMap<>();

    private EntityType(String name, EntityType parent) {
        this.name = name;
        this.parent = parent;
        add(new Property("id", "long", false, this));
        if (parent != null) {
            add(new Property("seq", "int", false, this));
        }
    }

    public static synchronized EntityType get(String entity) {
        EntityType type = TYPES.get(entity);
        if (type == null) {
            type = new EntityType(entity, null);
            type.read(entity);
            TYPES.put(entity, type);
        }
        return type;
    }

    private void read(String file) {
        InputStream in = EntityType.class.getResourceAsStream("/metadata/" + file + ".entity");
        if (in == null) {
            throw new IllegalArgumentException("no entity definition: " + file);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty() || words[0].startsWith("#")) {
                    continue;
                }
                if ("include".equals(words[0])) {
                    read(words[1]);
                    continue;
                }
                boolean writeback = words.length > 2 && "writeback".equals(words[2]);
                int dot = words[0].indexOf('.');
                EntityType owner = dot < 0 ? this : property(words[0].substring(0, dot)).rowType;
                String field = words[0].substring(dot + 1);
                owner.add(new Property(field, words[1], writeback, owner));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void add(Property property) {
        properties.put(property.name.toLowerCase(), property);
    }

    public String getName() {
        return name;
    }

    /** The bill's type, for the type of an entry row. */
    public EntityType getParent() {
        return parent;
    }

    public List<Property> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** The property of that name, in any case; throws when the entity lacks it. */
    public Property property(String name) {
        Property property = properties.get(name.toLowerCase());
        if (property == null) {
            throw new IllegalArgumentException(this.name + " has no property " + name);
        }
        return property;
    }

    /** Checks a selector path such as "supplier.bizpartner" or "billentry.qty". */
    public void checkPath(String path) {
        int dot = path.indexOf('.');
        Property property = property(dot < 0 ? path : path.substring(0, dot));
        if (dot >= 0) {
            EntityType next = property.rowType != null ? property.rowType : get(property.target);
            next.checkPath(path.substring(dot + 1));
        }
    }
}
