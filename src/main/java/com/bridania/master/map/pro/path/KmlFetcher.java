package com.bridania.master.map.pro.path;

import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Downloads a KML document and extracts its coordinates text.
 */
public final class KmlFetcher {

	/**
	 * Returns null on any failure: a bad URL, a network or parse error, or a document with no
	 * coordinates element, where the null buffer throws and the throw is caught.
	 */
	public static KmlFetcher.PathData fetchPath(final String urlString) {

		KmlFetcher.PathData result = null;

		try {

			// Create URL Object
		     URL url = new URL(urlString);

		     // Open connection
		     URLConnection conn = url.openConnection();
		     // 15000 ms, which is 15 s, allowed for each read on this connection.
		     conn.setReadTimeout(15000);
		     conn.connect();

		     // Get new SAX Parser Factory
		     SAXParserFactory spf = SAXParserFactory.newInstance();
		     // CoordinatesHandler matches local names, which only a namespace-aware parser reports
		     spf.setNamespaceAware(true);

		     // Get new SAX Parser
		     SAXParser sp = spf.newSAXParser();

		     // Get SAX XML Reader
		     XMLReader xr = sp.getXMLReader();

		     // Never resolve external entities from the downloaded document
		     xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		     xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		     // Create new ContentHandler and apply it to XML Reader
		     CoordinatesHandler coordinatesHandler = new CoordinatesHandler();
		     xr.setContentHandler(coordinatesHandler);

		     // Parse the xml-data from our URL
		     InputSource urlInputSource = new InputSource(conn.getInputStream());
		     xr.parse(urlInputSource);

		     // Our coordinatesHandler now provides the parsed data to us.
		     coordinatesHandler.result.coordinates = coordinatesHandler.coordinates.toString().trim();

		     result = coordinatesHandler.result;

		} catch (Exception e) {

		     e.printStackTrace();

			result = null;

		}

		return result;

	}

    public static final class PathData {

        String coordinates;

    }


}
