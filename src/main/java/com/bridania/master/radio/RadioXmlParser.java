/*
 * Pulls the now-playing song out of an XML document with a SAX handler. Start and end tags toggle
 * flags, character events append text to the matching builder, and closing a SONG element copies
 * title, artist and album into a shared three-slot array. After the parse returns, the array
 * becomes a SongInfo, so with several SONG elements the last one closed wins, and with none all
 * three fields end up empty. Any parse error is printed and yields null, and a non-null stream is
 * closed in every case.
 */
package com.bridania.master.radio;

import com.bridania.master.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RadioXmlParser implements RadioParser {

    public static final String logTag = RadioXmlParser.class.getSimpleName();

    @Override
    public final RadioPlayer.SongInfo parse(InputStream aInputStream) {
        RadioPlayer.SongInfo currentSong = null;

        InputStream stream = aInputStream;

        try {
            // An array because the anonymous handler can only capture an effectively final local.
            // Its slots stay null if no SONG element closes.
            final String[] data = new String[3]; // Song, Artist, Album

            DefaultHandler dh = new DefaultHandler() {
                // ===========================================================
                // Fields
                // ===========================================================

                private boolean inSong = false;
                // Each flag is set by its start tag and cleared by the matching end tag. Names are
                // compared case-insensitively on the local name.
                private boolean inArtist = false;
                private boolean inTitle = false;
                private boolean inAlbum = false;
                private boolean inLabel = false;


                // The builders are reused across SONG elements and emptied each time a SONG
                // starts.
                private StringBuilder titleBuilder = new StringBuilder();
                private StringBuilder artistBuilder = new StringBuilder();
                private StringBuilder albumBuilder = new StringBuilder();
                private StringBuilder labelBuilder = new StringBuilder();

                // ===========================================================
                // Methods
                // ===========================================================
                @Override
                public void characters(char[] ch, int start, int length) {
                    /**
                     * This method can be called multiple times on a single
                     * variable so make sure we append instead of overwrite
                     */
                    if (inArtist == true) {
                        // Only the first raised flag, checked in the order artist, title, album,
                        // label, receives text. For example, text inside a TITLE nested in an
                        // ARTIST goes to the artist builder.
                        for (int i = 0; i < length; i++) {
                            artistBuilder.append(ch[start + i]);
                        }
                    } else if (inTitle == true) {
                        for (int i = 0; i < length; i++) {
                            titleBuilder.append(ch[start + i]);
                        }
                    } else if (inAlbum == true) {
                        for (int i = 0; i < length; i++) {
                            albumBuilder.append(ch[start + i]);
                        }
                    } else if (inLabel == true) {
                        for (int i = 0; i < length; i++) {
                            labelBuilder.append(ch[start + i]);
                        }
                    }
                }

                @Override
                public void endElement(String namespaceURI, String localName, String qName) {
                    if (inArtist == true) {
                        if (localName.equalsIgnoreCase("ARTIST")) {
                            inArtist = false;
                        }
                    }
                    if (inTitle == true) {
                        if (localName.equalsIgnoreCase("TITLE")) {
                            inTitle = false;
                        }
                    }

                    if (inAlbum == true) {
                        if (localName.equalsIgnoreCase("ALBUM")) {
                            inAlbum = false;
                        }
                    }

                    if (inLabel == true) {
                        if (localName.equalsIgnoreCase("LABEL")) {
                            inLabel = false;
                        }
                    }
                    // The values are captured only when SONG closes; each SONG starts with empty
                    // builders.
                    if (inSong == true) {
                        if (localName.equalsIgnoreCase("SONG")) {
                            inSong = false;
                            String album = albumBuilder.toString();
                            String label = labelBuilder.toString();
                            data[0] = titleBuilder.toString();
                            data[1] = artistBuilder.toString();
                            data[2] = albumBuilder.toString();
                            // The label stands in for an empty album. For example, an empty ALBUM
                            // with LABEL "X" gives the album "X".
                            if ((album == null || "".equalsIgnoreCase(album))
                                    && (label != null && !"".equalsIgnoreCase(label))) {
                                data[2] = labelBuilder.toString(); // Putting label as album
                            }
                        }
                    }
                }

                @Override
                public void startElement(String namespaceURI, String localName, String qName,
                                         Attributes atts) {

                    // The checks are independent ifs, so "song", "Song" and "SONG" all match.
                    if (localName.equalsIgnoreCase("SONG")) {
                        inSong = true;
                        titleBuilder.setLength(0);
                        artistBuilder.setLength(0);
                        albumBuilder.setLength(0);
                        labelBuilder.setLength(0);
                    }
                    if (localName.equalsIgnoreCase("ARTIST")) {
                        inArtist = true;
                    }
                    if (localName.equalsIgnoreCase("TITLE")) {
                        inTitle = true;
                    }
                    if (localName.equalsIgnoreCase("ALBUM")) {
                        inAlbum = true;
                    }

                    if (localName.equalsIgnoreCase("LABEL")) {
                        inLabel = true;
                    }
                }
            };
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // With namespace processing on, SAX fills localName, which every check in the handler
            // compares; without it, localName may be empty.
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            try {
                // Turns off external entity resolution. A reader that does not recognize these
                // features throws, and parsing then continues with the reader's defaults.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // Reader does not support disabling external entities
            }
            xmlReader.setContentHandler(dh);
            xmlReader.parse(new InputSource(stream));
            // Reached only when the parse returns normally; the null slots become empty strings
            // inside SongInfo.
            currentSong = RadioPlayer.SongInfo.create(data[0], data[1], data[2]);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream without throwing, so a failure to close cannot replace the result.
            if (stream != null) {
                AppUtils.closeQuietly(stream);
            }
        }

        return currentSong;
    }
}
