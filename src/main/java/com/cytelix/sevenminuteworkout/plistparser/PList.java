package com.cytelix.sevenminuteworkout.plistparser;

/**
 * A parsed property list document.
 */
public class PList {

    private PListObject rootElement;

    void setRootElement(PListObject rootElement) {
        this.rootElement = rootElement;
    }

    /** The outermost element inside &lt;plist&gt;, usually a Dict. */
    public PListObject getRootElement() {
        return rootElement;
    }
}
