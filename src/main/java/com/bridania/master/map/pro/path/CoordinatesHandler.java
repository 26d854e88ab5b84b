/*
 * SAX handler that gathers the text of a KML coordinates element into a buffer for KmlFetcher to
 * read after parsing; startDocument creates a fresh PathData, startElement and endElement switch
 * collection on and off, and characters appends only while it is on.
 */
package com.bridania.master.map.pro.path;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class CoordinatesHandler extends DefaultHandler {

    private boolean inCoordinates = false;
    StringBuffer coordinates;
    KmlFetcher.PathData result;

    @Override
    public final void startDocument() throws SAXException {
        super.startDocument();
        this.result = new KmlFetcher.PathData();
    }
    /**
     * Starts collecting text when a coordinates element opens.
     */
    @Override
    public final void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) {
        if (localName.equals("coordinates")) {
            // Each opening coordinates element replaces the buffer, so when a document holds
            // several, only the text of the last one is kept.
            this.coordinates = new StringBuffer();
            inCoordinates = true;
        }
    }
    /**
     * Stops collecting text when a coordinates element closes.
     */
    @Override
    public final void endElement(final String namespaceURI, final String localName, final String qName) {
        if(localName.equals("coordinates")) {
            inCoordinates = false;
        }
    }
    /**
     * Collects the text inside a coordinates element.
     */
    @Override
    public final void characters(final char[] ch, final int start, final int length) {
        if(inCoordinates) {
            this.coordinates.append(ch, start, length);
        }
    }

}
