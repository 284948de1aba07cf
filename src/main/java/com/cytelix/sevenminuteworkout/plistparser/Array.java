package com.cytelix.sevenminuteworkout.plistparser;

import java.util.ArrayList;

/**
 * An &lt;array&gt; of a property list, its elements in document order.
 */
public class Array extends PListObject {

    private final ArrayList<PListObject> items = new ArrayList<>();

    void add(PListObject item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public PListObject get(int index) {
        return items.get(index);
    }
}
