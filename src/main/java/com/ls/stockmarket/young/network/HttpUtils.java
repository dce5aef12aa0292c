package com.ls.stockmarket.young.network;

import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain GET requests. Both calls must run off the main thread.
 */
public class HttpUtils {

    /**
     * Returns the body read as UTF-8 with its lines joined and no separator between them, or
     * fallback on any failure.
     */
    public static String getUrlContent(String url, String fallback) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(open(url), StandardCharsets.UTF_8));
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            return content.toString();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Returns the body for a SAX parser, which reads the encoding from the document, or null on
     * failure.
     */
    public static InputSource getInputSource(String url) {
        try {
            return new InputSource(open(url));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Characters outside ASCII are sent percent-encoded as UTF-8, as Android's HTTP stack does.
     */
    private static InputStream open(String url) throws Exception {
        StringBuilder encoded = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b < 0) {
                encoded.append(String.format("%%%02X", b & 0xFF));
            } else {
                encoded.append((char) b);
            }
        }
        return new URL(encoded.toString()).openConnection().getInputStream();
    }
}
