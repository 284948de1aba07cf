package com.cytelix.sevenminuteworkout.plistparser;

/**
 * A text value of a property list.
 */
public class PListString extends PListObject {

    private final String value;

    PListString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
