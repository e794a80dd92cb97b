/*
 * Turns OSG JSON into model objects. parseContent fills a Content and its links from one object,
 * parseErrors collects the entries of an errors array, and readStream reads a whole stream into a
 * String for them to parse. Missing string fields become empty strings through optString, and in
 * parseContent only size is required.
 */
package com.bridato.lcc.osg;

import com.bridato.lcc.osg.model.Content;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.Link;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSGJSONConvertor {

    public static Content parseContent(JSONObject jsChildren) throws JSONException {
        Content result = new Content();
        String checksum = jsChildren.optString("checksum");
        result.a(checksum);
        String contentToken = jsChildren.optString("contentToken");
        result.b(contentToken);
        // A missing or non-numeric size throws JSONException out of parseContent.
        Long contentSize = new Long(jsChildren.getLong("size"));
        result.a(contentSize);
        String name = jsChildren.optString("name");
        result.c(name);
        String contentType = jsChildren.optString("contentType");
        result.d(contentType);
        JSONArray jsLinks = jsChildren.optJSONArray("links");
        // links is optional; when present, each entry is appended in array order to the Vector
        // returned by result.f().
        if (jsLinks != null) {
            parseLinks(result.f(), jsLinks);
        }
        return result;
    }

    /**
     * Returns an empty Errors when errors is absent or not an array; entries that are not objects
     * are skipped, a missing code becomes 0 and a missing message an empty string.
     */
    public static Errors parseErrors(JSONObject jsErrs) {
        Errors errors = new Errors();
        JSONArray jsErrors = jsErrs.optJSONArray("errors");
        if (jsErrors != null) {
            errors = new Errors();
            com.bridato.lcc.osg.model.Error error;
            for (int i = 0; i < jsErrors.length(); i++) {
                JSONObject jsError = jsErrors.optJSONObject(i);
                if (jsError != null) {
                    error = new com.bridato.lcc.osg.model.Error();
                    errors.a().addElement(error);
                    Integer code = new Integer(jsError.optInt("code"));
                    error.a(code);
                    String message = jsError.optString("message");
                    error.a(message);
                }
            }
        }
        return errors;
    }

    private static void parseLinks(Vector v, JSONArray jsLinks) {
        for (int i = 0; i < jsLinks.length(); i++) {
            JSONObject jsLink = jsLinks.optJSONObject(i);
            Link link = new Link();
            String rel = jsLink.optString("rel");
            link.a(rel);
            String href = jsLink.optString("href");
            link.b(href);

            v.addElement(link);
        }
    }

    /**
     * Reads 2048 chars at a time with the platform default charset and closes the stream even when
     * reading fails; an empty stream yields an empty String.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        StringBuffer buffer = new StringBuffer();
        char[] data = new char[2048];

        int count;
        try {
            while ((count = inputStreamReader.read(data, 0, 2048)) != -1) {
                buffer.append(data, 0, count);
            }
        } finally {
            inputStream.close();
        }
        return buffer.toString();
    }

}
