package com.cytelix.sevenminuteworkout.plistparser;

import java.util.HashMap;

/**
 * A &lt;dict&gt; of a property list. The getters cast the value of a key to the type asked for and
 * return null when the key is missing.
 */
public class Dict extends PListObject {

    private final HashMap<String, PListObject> values = new HashMap<>();

    void put(String key, PListObject value) {
        values.put(key, value);
    }

    public PListString getConfiguration(String key) {
        return (PListString) values.get(key);
    }

    public PListInteger getConfigurationInteger(String key) {
        return (PListInteger) values.get(key);
    }

    public Array getConfigurationArray(String key) {
        return (Array) values.get(key);
    }
}
