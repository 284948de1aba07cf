package com.cytelix.sevenminuteworkout.plistparser;

/**
 * An &lt;integer&gt; value of a property list.
 */
public class PListInteger extends PListObject {

    private final int value;

    PListInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
