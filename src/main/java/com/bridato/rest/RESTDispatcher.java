/*
 * Turns REST calls into deferred operations and interprets HTTP replies. Each get, put, post,
 * delete or head method passes its arguments to a new operation object tied to this dispatcher;
 * running that object goes through httpManager, and the reply comes back via RESTHttpCallback to
 * handleResponse. handleResponse uses the method, status, headers and expected type to decide
 * whether to parse the body as XML into a model object, hand over the raw stream, or raise
 * RESTException. The serializer, parser factory and namespace are shared by the operations, which
 * use them to serialize payloads, and by reply parsing.
 */
package com.bridato.rest;

import com.bridato.lcc.LCCObject;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.HttpResponse;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.serialization.DataModelSerializer;
import com.bridato.serialization.PropertyInfo;

import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RESTDispatcher {

   /**
    * When set, a parsed reply of this class is raised as a RESTException even with a 2xx status;
    * null disables the check.
    */
   private Class errorType;
   HttpManager httpManager;
   XmlPullParserFactory parserFactory;
   /**
    * Prefixes of expected types whose bodies are parsed as XML; other types receive the raw
    * stream.
    */
   private String[] allowedTypes;
   public DataModelSerializer serializer;
   String namespace;
   private Log log;

   public RESTDispatcher(HttpManager httpManager, LCCObject[] modelClasses, Class errorType, XmlPullParserFactory parserFactory, String[] allowedTypes, String namespace, Log log) {
      this.errorType = errorType;
      this.serializer = new DataModelSerializer(modelClasses, log);
      this.httpManager = httpManager;
      this.parserFactory = parserFactory;
      this.allowedTypes = allowedTypes;
      this.namespace = namespace;
      this.log = log;
   }

   public final RESTOperation post(boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      // callback is passed twice, as both the failure listener and the result listener, here and
      // in every factory below.
      return new RESTDispatcher$PostOperation(this, callback, useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, callback);
   }

   /** Posts a binary body, reading directly from the specified input stream. */

   public final RESTOperation post(boolean useCaches, InputStream body, int bodySize, String contentType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$StreamPostOperation(this, callback, useCaches, body, bodySize, contentType, expectedType, urlParameters, url, requestHeaders, token, caller, callback);
   }

   /** Posts a binary body with the specified mime type. */

   public final RESTOperation post(boolean useCaches, byte[] body, String contentType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      // Builds a deferred operation; no request is sent until run is called on the returned
      // object.
      return new RESTDispatcher$BytesPostOperation(this, callback, useCaches, body, contentType, expectedType, urlParameters, url, requestHeaders, token, caller, callback);
   }

   public final RESTOperation post(boolean useCaches, LCCObject body, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String contentType, String token, Object caller, RESTCallback callback) {
      // contentType here is both the body type and the expected reply type.
      return new RESTDispatcher$ObjectPostOperation(this, callback, body, useCaches, contentType, urlParameters, url, requestHeaders, token, caller, callback);
   }

   public final RESTOperation get(boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$GetOperation(this, callback, useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, callback);
   }

   public final RESTOperation put(boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$PutOperation(this, callback, useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, callback);
   }

   /** Puts a binary body, reading directly from the specified input stream. */

   public final RESTOperation put(boolean useCaches, InputStream body, int bodySize, String contentType, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$StreamPutOperation(this, callback, useCaches, body, bodySize, contentType, expectedType, urlParameters, url, requestHeaders, token, caller, callback);
   }

   public final RESTOperation delete(boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$DeleteOperation(this, callback, useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, callback);
   }

   public final RESTOperation head(boolean useCaches, KeyValuePair[] urlParameters, String url, KeyValuePair[] requestHeaders, String expectedType, String token, Object caller, RESTCallback callback) {
      return new RESTDispatcher$HeadOperation(this, callback, useCaches, urlParameters, url, requestHeaders, expectedType, token, caller, callback);
   }

   private boolean matchesMimeType(HttpResponse response, String expectedType) {
      boolean match = true;
      if (!"*/*".equals(expectedType)) {
         String contentType = lastHeaderValue(response.getHeaders(), "Content-Type");
         if (contentType != null) {
            match = contentType.startsWith(expectedType);
         } else {
            match = false;
         }
      }
      return match;
   }

   public final RESTResponse handleResponse(HttpResponse response, String expectedType, String method) throws RESTException {
      this.log.debug("RESTDispatcher", "handleResponse");
      // This check sits outside the try block, so the IllegalArgumentException is not wrapped in
      // RESTException.
      if (expectedType == null) {
         throw new IllegalArgumentException("expectedType must not be null");
      }

      // If we can't parse the result, give the caller at least the basic info
      final RESTResponse restResponse = new RESTResponse(response.getStatusCode(), response.getHeaders());
      try {
         InputStream stream = response.getInputStream();
         // A null stream skips all body handling, leaving only the error-type and status checks
         // below.
         if (stream != null) {
            int httpStatusCode = response.getStatusCode();

            boolean isNotDeleteRequest = !"DELETE".equalsIgnoreCase(method);
            boolean isNotSuccessStatus = !(300 > httpStatusCode && httpStatusCode > 199);
            // The body is read unless the method is DELETE with a 2xx status: DELETE with 204
            // skips it, while DELETE with 404 still reads the error body.
            if (isNotDeleteRequest || isNotSuccessStatus) {
               String contentLength = lastHeaderValue(response.getHeaders(), "Content-Length");
               // A missing Content-Length is treated as a body being present; a non-numeric value
               // throws NumberFormatException, which the catch wraps in RESTException.
               boolean isNonEmptyBody = contentLength == null || Integer.parseInt(contentLength) != 0;

               if (!isNonEmptyBody) {
                  // A Content-Length of 0 still counts as a body when Transfer-Encoding is
                  // chunked.
                  String encoding = lastHeaderValue(response.getHeaders(), "Transfer-Encoding");
                  isNonEmptyBody = encoding != null && "chunked".equalsIgnoreCase(encoding);
               }

               if (isNonEmptyBody) {
                  if (matchesAllowedPrefix(expectedType)) {
                     // Without a parser factory, even allowed types receive the raw stream.
                     if (parserFactory != null) {
                        if (!matchesMimeType(response, expectedType)) {
                           this.log.warn("RESTDispatcher", "Unexpected mime type");
                           throw new RESTException(restResponse, null);
                        }

                        XmlPullParser parser = parserFactory.newPullParser();
                        parser.setFeature(org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                        parser.setInput(stream, "UTF-8");
                        // nextTag moves to the root start tag, whose namespace and name are passed
                        // to deserialize together with the dispatcher's namespace.
                        parser.nextTag();
                        PropertyInfo pi = new PropertyInfo();
                        LCCObject responseObject = (LCCObject) (serializer.deserialize(parser, null, parser.getNamespace(), parser.getName(), namespace));
                        restResponse.setObject(responseObject);

                        int ch;
                        // Drains any bytes left after the parsed document and logs them.
                        while ((ch = stream.read()) != -1) {
                           this.log.info("RESTDispatcher", "Extra byte read: " + ch);
                        }
                     } else {
                        restResponse.setInputStream(stream);
                     }
                  } else {
                     // The stream is set before the mime check, so the RESTException still carries
                     // the unread body.
                     restResponse.setInputStream(stream);
                     if (!matchesMimeType(response, expectedType)) {
                        throw new RESTException(restResponse, null);
                     }
                  }
               }
            }
         }
      } catch (Throwable e) {
         this.log.error("RESTDispatcher", e.getMessage(), e);
         // A RESTException raised inside is rethrown unchanged; anything else is wrapped with
         // restResponse so the caller keeps the status and headers.
         if (e instanceof RESTException) {
            throw (RESTException) e;
         }
         throw new RESTException(restResponse, e);
      }

      // An error object is raised even on a 2xx status; getObject is null when no XML was parsed,
      // and null never matches isInstance.
      if (errorType != null && errorType.isInstance(restResponse.getObject())) {
         throw new RESTException(restResponse, null);
      }

      // Statuses of 400 and above fail only after parsing, so the exception can carry the parsed
      // error body; 3xx replies are returned normally.
      if (restResponse.getStatusCode() >= 400) {
         throw new RESTException(restResponse, null);
      }

      return restResponse;
   }

   /**
    * Returns true at the first allowed prefix that starts expectedType; an empty allowedTypes
    * never matches.
    */
   private boolean matchesAllowedPrefix(String expectedType) {
      boolean prefixMatched = false;
      for (int i = 0; i < allowedTypes.length; i++) {
         if (expectedType.startsWith(allowedTypes[i])) {
            prefixMatched = true;
            break;
         }
      }
      return prefixMatched;
   }

   /**
    * Keys match case-insensitively, and when a header repeats the last occurrence wins, so two
    * Content-Type entries yield the second value; an absent key yields null.
    */
   private String lastHeaderValue(KeyValuePair[] pairs, String key) {
      Vector values = new Vector();
      for (int i = 0; i < pairs.length; i++) {
         if (pairs[i].getKey().equalsIgnoreCase(key)) {
            values.addElement(pairs[i]);
         }
      }

      String result = null;
      if (values.isEmpty() == false) {
         KeyValuePair pair = (KeyValuePair) values.elementAt(values.size() - 1);
         result = pair.getValue();
      }

      return result;
   }

}
