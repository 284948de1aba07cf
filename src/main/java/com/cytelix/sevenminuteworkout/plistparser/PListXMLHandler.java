package com.cytelix.sevenminuteworkout.plistparser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayDeque;

/**
 * SAX handler that builds a PList from an Apple XML property list. &lt;dict&gt; becomes Dict,
 * &lt;array&gt; becomes Array and &lt;integer&gt; becomes PListInteger; every other value
 * (&lt;string&gt;, &lt;real&gt;, &lt;date&gt;, &lt;data&gt;, &lt;true/&gt;, &lt;false/&gt;) is kept as
 * a PListString of its text, "true" or "false" for the two booleans.
 */
public class PListXMLHandler extends DefaultHandler {

    private PList plist;
    private final ArrayDeque<PListObject> containers = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private String key;

    public PList getPlist() {
        return plist;
    }

    @Override
    public void startDocument() {
        plist = new PList();
        containers.clear();
        key = null;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // The plist DOCTYPE names Apple's DTD online; it is never fetched.
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (qName.equals("dict")) {
            Dict dict = new Dict();
            add(dict);
            containers.push(dict);
        } else if (qName.equals("array")) {
            Array array = new Array();
            add(array);
            containers.push(array);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        switch (qName) {
            case "plist":
                break;
            case "dict":
            case "array":
                containers.pop();
                break;
            case "key":
                key = text.toString();
                break;
            case "integer":
                add(new PListInteger(Integer.parseInt(text.toString().trim())));
                break;
            case "true":
            case "false":
                add(new PListString(qName));
                break;
            default:
                add(new PListString(text.toString()));
                break;
        }
        text.setLength(0);
    }

    /** Puts a value under the last key of the open dict, at the end of the open array, or at the root. */
    private void add(PListObject value) {
        PListObject parent = containers.peek();
        if (parent instanceof Dict) {
            ((Dict) parent).put(key, value);
        } else if (parent instanceof Array) {
            ((Array) parent).add(value);
        } else {
            plist.setRootElement(value);
        }
    }
}
