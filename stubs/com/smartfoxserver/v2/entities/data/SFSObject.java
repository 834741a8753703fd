// Stand-in for the SmartFoxServer 2X SFSObject: an ordered map that travels as JSON between the
// SmartFox stand-in client and the chat server stand-in (chatserver.ChatServer).
package com.smartfoxserver.v2.entities.data;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    /** Values are Boolean, Number, String, SFSObject, List of those, or null. */
    public Object get(String key) {
        return data.get(key);
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public Boolean getBool(String key) {
        Object v = data.get(key);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    /**
     * Any stored Number is narrowed with intValue, so a Long or Double read from JSON comes back
     * as an Integer. The real class casts the stored value and throws when its type differs.
     */
    public Integer getInt(String key) {
        Number n = number(key);
        return n == null ? null : Integer.valueOf(n.intValue());
    }

    public Long getLong(String key) {
        Number n = number(key);
        return n == null ? null : Long.valueOf(n.longValue());
    }

    public Float getFloat(String key) {
        Number n = number(key);
        return n == null ? null : Float.valueOf(n.floatValue());
    }

    public Double getDouble(String key) {
        Number n = number(key);
        return n == null ? null : Double.valueOf(n.doubleValue());
    }

    public String getUtfString(String key) {
        Object v = data.get(key);
        // Any non-null value comes back as its toString. The real class casts the value to String.
        return v == null ? null : v.toString();
    }

    private Number number(String key) {
        Object v = data.get(key);
        return v instanceof Number ? (Number) v : null;
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putLong(String key, long value) {
        data.put(key, value);
    }

    public void putFloat(String key, float value) {
        data.put(key, value);
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    public String getDump() {
        StringBuilder sb = new StringBuilder();
        dump(sb, this, "");
        return sb.toString();
    }

    private static void dump(StringBuilder sb, SFSObject o, String indent) {
        for (Map.Entry<String, Object> e : o.data.entrySet()) {
            Object v = e.getValue();
            sb.append(indent).append('(').append(v == null ? "null" : v.getClass().getSimpleName())
                    .append(") ").append(e.getKey()).append(": ");
            if (v instanceof SFSObject) {
                sb.append('\n');
                dump(sb, (SFSObject) v, indent + "    ");
            } else {
                sb.append(v).append('\n');
            }
        }
    }

    public String getHexDump() {
        // Dumps the bytes of the JSON text, not the real class's binary encoding.
        byte[] bytes = toJson().getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xff)).append(i % 16 == 15 ? '\n' : ' ');
        }
        return sb.toString().trim();
    }

    public String toJson() {
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);
        w.setOutputType(JsonWriter.OutputType.json);
        try {
            write(w, this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sw.toString();
    }

    private static void write(JsonWriter w, Object v) throws IOException {
        if (v instanceof SFSObject) {
            w.object();
            for (Map.Entry<String, Object> e : ((SFSObject) v).data.entrySet()) {
                w.name(e.getKey());
                write(w, e.getValue());
            }
            w.pop();
        } else if (v instanceof List) {
            w.array();
            for (Object o : (List<?>) v) {
                write(w, o);
            }
            w.pop();
        } else {
            w.value(v);
        }
    }

    public static SFSObject fromJson(String text) {
        return fromJson(new JsonReader().parse(text));
    }

    public static SFSObject fromJson(JsonValue json) {
        SFSObject o = new SFSObject();
        for (JsonValue c = json.child; c != null; c = c.next) {
            o.data.put(c.name, value(c));
        }
        return o;
    }

    private static Object value(JsonValue v) {
        if (v.isObject()) {
            return fromJson(v);
        }
        if (v.isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonValue c = v.child; c != null; c = c.next) {
                list.add(value(c));
            }
            return list;
        }
        if (v.isString()) {
            return v.asString();
        }
        if (v.isLong()) {
            return v.asLong();
        }
        if (v.isDouble()) {
            return v.asDouble();
        }
        if (v.isBoolean()) {
            return v.asBoolean();
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
