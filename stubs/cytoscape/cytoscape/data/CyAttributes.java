/* Stand-in for Cytoscape 2: node or edge attributes. */
package cytoscape.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values per (identifier, attribute name), with one type per name, fixed by its first value.
 * Methods are synchronized so a worker thread and the Swing thread can share it.
 */
public class CyAttributes {
    public static final byte TYPE_UNDEFINED = 0;
    public static final byte TYPE_STRING = 1;
    public static final byte TYPE_FLOATING = 2;

    // Names in order of creation, with their type.
    private final Map<String, Byte> types = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> values = new HashMap<>();

    public synchronized byte getType(String name) {
        Byte type = types.get(name);
        return type == null ? TYPE_UNDEFINED : type;
    }

    public synchronized String[] getAttributeNames() {
        return types.keySet().toArray(new String[0]);
    }

    /** Throws IllegalArgumentException if the attribute is not a String one. */
    public synchronized String getStringAttribute(String id, String name) {
        return (String) get(id, name, TYPE_STRING);
    }

    /** Throws IllegalArgumentException if the attribute is not a Double one. */
    public synchronized Double getDoubleAttribute(String id, String name) {
        return (Double) get(id, name, TYPE_FLOATING);
    }

    /** The value of any type, or null when there is none. */
    public synchronized Object getAttribute(String id, String name) {
        Map<String, Object> byId = values.get(name);
        return byId == null ? null : byId.get(id);
    }

    public synchronized void setAttribute(String id, String name, String value) {
        put(id, name, TYPE_STRING, value);
    }

    public synchronized void setAttribute(String id, String name, Double value) {
        put(id, name, TYPE_FLOATING, value);
    }

    /** Removes this one value; the attribute name and its type stay defined. */
    public synchronized boolean deleteAttribute(String id, String name) {
        Map<String, Object> byId = values.get(name);
        return byId != null && byId.remove(id) != null;
    }

    private Object get(String id, String name, byte type) {
        checkType(name, type);
        return getAttribute(id, name);
    }

    // A null value deletes the existing one.
    private void put(String id, String name, byte type, Object value) {
        checkType(name, type);
        if (value == null) {
            deleteAttribute(id, name);
            return;
        }
        types.putIfAbsent(name, type);
        values.computeIfAbsent(name, n -> new HashMap<>()).put(id, value);
    }

    private void checkType(String name, byte type) {
        byte known = getType(name);
        if (known != TYPE_UNDEFINED && known != type) {
            throw new IllegalArgumentException("attribute '" + name + "' has another type");
        }
    }
}
