/*
 * Stand-in for the aacdecoder library's IcyURLStreamHandler: lets java.net.URL open "icy://"
 * (SHOUTcast) addresses, which are plain HTTP underneath.
 */
package com.spoledge.aacdecoder;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
