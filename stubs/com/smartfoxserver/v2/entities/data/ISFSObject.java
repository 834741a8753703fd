// Stand-in for the SmartFoxServer 2X data API: a typed key/value object sent to and from the server.
package com.smartfoxserver.v2.entities.data;

import java.util.Set;

/**
 * Declares far fewer methods than the SmartFoxServer interface.
 */
public interface ISFSObject {
    boolean containsKey(String key);

    Boolean getBool(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Float getFloat(String key);

    Double getDouble(String key);

    String getUtfString(String key);

    void putBool(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putUtfString(String key, String value);

    Set<String> getKeys();

    String getDump();

    String getHexDump();
}
