package com.splunk;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the Splunk SDK class com.splunk.ResultsReaderXml: reads search results in Splunk's
 * XML format (results / result / field k=NAME / value / text) as {@link Event}s. A field with
 * several values gives them joined by a comma.
 */
public class ResultsReaderXml implements Iterable<Event> {

    private final InputStream stream;
    private final List<Event> events = new ArrayList<>();

    /**
     * All events are parsed here in the constructor, while the SDK reader parses them lazily
     * during iteration; getNextEvent is missing too.
     */
    public ResultsReaderXml(InputStream stream) throws IOException {
        this.stream = stream;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList results = dbf.newDocumentBuilder().parse(stream).getElementsByTagName("result");
            for (int i = 0; i < results.getLength(); i++) {
                Event event = new Event();
                NodeList fields = ((Element) results.item(i)).getElementsByTagName("field");
                for (int f = 0; f < fields.getLength(); f++) {
                    Element field = (Element) fields.item(f);
                    NodeList texts = field.getElementsByTagName("text");
                    List<String> values = new ArrayList<>();
                    for (int t = 0; t < texts.getLength(); t++) {
                        values.add(texts.item(t).getTextContent());
                    }
                    event.put(field.getAttribute("k"), String.join(",", values));
                }
                events.add(event);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read search results", e);
        }
    }

    @Override
    public Iterator<Event> iterator() {
        return events.iterator();
    }

    public void close() throws IOException {
        stream.close();
    }
}
