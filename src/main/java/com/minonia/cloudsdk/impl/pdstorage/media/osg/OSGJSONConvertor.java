/*
 * Converts between org.json objects and LCC OSG model classes. Content and Errors become JSON
 * strings, and JSON objects become Content, lists of content challenges and challenge results, or
 * Errors. Required fields are read with get methods, which throw JSONException when the key is
 * missing or has the wrong type. Optional fields use opt methods, which give an empty string or 0
 * instead. convertStreamToString reads a whole stream into one string.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.osg.model.Content;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OSGJSONConvertor {

    /**
     * Characters read per call in convertStreamToString.
     */
    private static final int CHAR_BUFFER_SIZE = 2048;

    public static String toJsonString(Content content) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // putOpt leaves out keys whose value is null, so absent fields are not written as JSON
        // null.
        jsonObj.putOpt("checksum", content.getChecksum());
        jsonObj.putOpt("contentToken", content.getContentToken());
        jsonObj.putOpt("size", content.getSize());
        jsonObj.putOpt("name", content.getName());
        jsonObj.putOpt("contentType", content.getContentType());
        Vector links = content.getLinks();
        // An empty links vector writes no links key; parseContent reads links only when the key is
        // present.
        if (links.size() > 0) {
            jsonObj.put("links", linksToJsonObject(links));
        }
        return jsonObj.toString();
    }

    private static JSONArray linksToJsonObject(Vector links) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < links.size(); i++) {
            Link aLink = (Link) links.elementAt(i);
            JSONObject linkJSON = new JSONObject();
            // Each link becomes an object with rel and href keys, kept in vector order.
            linkJSON.put("rel", aLink.getRel());
            linkJSON.put("href", aLink.getHref());
            arr.put(linkJSON);
        }
        return arr;
    }

    public static String toJsonString(Errors errors) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        Vector error = errors.getErrors();
        // With no errors the result is an empty JSON object.
        if (error.size() > 0) {
            JSONArray errorsArr = new JSONArray();
            for (int i = 0; i < error.size(); i++) {
                com.bridato.lcc.osg.model.Error aError = (com.bridato.lcc.osg.model.Error) error
                        .elementAt(i);
                JSONObject errorJSON = new JSONObject();
                // The same code and message that parseError sets.
                errorJSON.put("code", aError.getCode());
                errorJSON.put("message", aError.getMessage());
                errorsArr.put(errorJSON);
            }
            jsonObj.put("errors", errorsArr);
        }
        return jsonObj.toString();
    }

    public static Content parseContent(JSONObject jsonObj) throws JSONException {
        Content aContent = new Content();
        aContent.setChecksum(jsonObj.optString("checksum"));
        aContent.setContentToken(jsonObj.optString("contentToken"));
        // size is required, so a missing or non-numeric size throws JSONException, while the
        // string fields default to empty.
        aContent.setSize(new Long(jsonObj.getLong("size")));
        aContent.setName(jsonObj.optString("name"));
        aContent.setContentType(jsonObj.optString("contentType"));
        JSONArray linksArr = jsonObj.optJSONArray("links");
        if (linksArr != null) {
            // Links are appended to the vector the new Content already holds.
            parseLinks(aContent.getLinks(), linksArr);
        }
        return aContent;
    }

    public static List<ContentChallenge> parseContentChallenges(JSONObject jsonObj)
            throws JSONException {
        List<ContentChallenge> challengeList = new ArrayList<ContentChallenge>();
        // The contentChallenges key is required; entries that are not objects are skipped.
        JSONArray contentChallengesArry = jsonObj.getJSONArray("contentChallenges");
        if (contentChallengesArry != null) {
            for (int i = 0; i < contentChallengesArry.length(); i++) {
                Object anObject = contentChallengesArry.get(i);
                if (anObject instanceof JSONObject) {
                    JSONObject cObject = (JSONObject) anObject;
                    ContentChallenge contentChallenge = new ContentChallenge();
                    // Every object entry needs encryptedToken, length and offset; only key is
                    // optional.
                    contentChallenge.setEncryptedToken(cObject.getString("encryptedToken"));
                    contentChallenge.setLength(cObject.getInt("length"));
                    contentChallenge.setOffset(cObject.getLong("offset"));
                    contentChallenge.setKey(cObject.optString("key"));
                    challengeList.add(contentChallenge);
                }
            }
        }

        return challengeList;

    }

    public static List<ContentChallengeResult> parseChallengeResult(JSONObject jsonObj)
            throws JSONException {
        List<ContentChallengeResult> challengeResultList = new ArrayList<ContentChallengeResult>();
        // The array is required, and each object entry needs key, while token defaults to an empty
        // string.
        JSONArray contentChallengeResultsArry = jsonObj.getJSONArray("contentChallengeResults");
        if (contentChallengeResultsArry != null) {
            for (int i = 0; i < contentChallengeResultsArry.length(); i++) {
                Object anObject = contentChallengeResultsArry.get(i);
                if (anObject instanceof JSONObject) {
                    JSONObject cObject = (JSONObject) anObject;
                    ContentChallengeResult challengeResult = new ContentChallengeResult();
                    challengeResult.setKey(cObject.getString("key"));
                    challengeResult.setToken(cObject.optString("token"));
                    challengeResultList.add(challengeResult);
                }
            }
        }
        return challengeResultList;
    }

    /**
     * Never throws: a missing errors array gives an empty Errors, and entries that are not objects
     * are skipped.
     */
    public static Errors parseErrors(JSONObject jsonObj) {
        Errors errorsObj = new Errors();
        JSONArray errorsArray = jsonObj.optJSONArray("errors");
        if (errorsArray != null) {
            errorsObj = new Errors();
            for (int i = 0; i < errorsArray.length(); i++) {
                JSONObject errorObject = errorsArray.optJSONObject(i);
                if (errorObject != null)
                    parseError(errorsObj, errorObject);
            }
        }

        return errorsObj;
    }

    private static void parseError(Errors errors, JSONObject errorObject) {
        com.bridato.lcc.osg.model.Error anError = new com.bridato.lcc.osg.model.Error();
        errors.getErrors().addElement(anError);
        // A missing code becomes 0 and a missing message an empty string.
        anError.setCode(new Integer(errorObject.optInt("code")));
        anError.setMessage(errorObject.optString("message"));
    }

    /**
     * Each array entry is read as an object and appended as one Link, in array order.
     */
    private static void parseLinks(Vector links, JSONArray linksArray) {
        for (int i = 0; i < linksArray.length(); i++) {
            JSONObject linkObject = linksArray.optJSONObject(i);
            Link aLInk = new Link();
            aLInk.setRel(linkObject.optString("rel"));
            aLInk.setHref(linkObject.optString("href"));
            links.addElement(aLInk);
        }

    }

    public static String convertStreamToString(InputStream is)
            throws IOException {
        // Decodes with the platform's default charset.
        InputStreamReader reader = new InputStreamReader(is);
        StringBuffer sb = new StringBuffer();
        char[] b = new char[CHAR_BUFFER_SIZE];
        int n;
        try {
            // Appends only the n characters actually read, since the last chunk is usually shorter
            // than the buffer.
            while ((n = reader.read(b, 0, CHAR_BUFFER_SIZE)) != -1) {
                sb.append(b, 0, n);
            }
        } finally {
            // Closes the caller's stream, whether or not reading finishes without an exception.
            is.close();
        }
        return sb.toString();
    }

}
