/*
 * Builds the operations of the message service as LCCOperation objects that do nothing until run.
 * Each operation creates a RESTOperation against the server named in configuration, passes the
 * shared auth token and user id, sends it through one RESTDispatcher, and converts the JSON
 * response into a model object before calling the caller's LCCCallback. The token, user id, HTTP
 * helpers and date formatter are shared by all operations this factory creates. readStream is the
 * UTF-8 body reader that the callbacks in this package rely on.
 */
package com.bridato.lcc.mm;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.model.Errors;
import com.bridato.lcc.mm.model.ImportResults;
import com.bridato.lcc.mm.model.MMObject;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the LCC operations of the message service.
 */
public class MMOperationFactory
{
    /**
     * The one accepted media type; getContentType and the error-body check in MMRESTCallback both
     * read element 0.
     */
    static final String[] contentTypes = { "application/vnd.bridato.message-1.0+json" };
    
    /**
     * Pattern for the date query parameters of listMessages: date and time joined by a literal T,
     * then a numeric zone offset from Z.
     */
    static String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
    
    private Configuration configuration;
    private Log log;
    
    // initialised by the constructor:
    RESTDispatcher dispatcher;
    /**
     * These fields are set once in the constructor and read by the operations this factory
     * creates; authToken and userUid can later be replaced through the setters.
     */
    HttpUtils httpUtils;
    DateFormatter dateFormatter;
    String authToken;
    String userUid;
    
    /** Construct a new instance of this object. */
    public MMOperationFactory(Platform platform, Configuration configuration, String userUid, String authToken)
    {
        this.configuration = configuration;
        this.log = platform.getLog();
        log.debug("MMOperationFactory", "MMOperationFactory constructor");
        
        HttpManager httpManager = platform.getHttpManager();
        // MMObject is the one object type registered with the dispatcher.
        LCCObject[] objectTypes = { new MMObject() };
        // The dispatcher gets the HTTP manager, the object types, the Errors class, the media
        // types of contentTypes, the namespace string and the log; the requests built in this
        // class go through it.
        dispatcher = new RESTDispatcher(httpManager, objectTypes, new Errors().getClass(), null, contentTypes, "http://mm.vendor.example/ns/1.0", log);
        httpUtils = new HttpUtils(platform);
        dateFormatter = platform.getDateFormatter();

        // Requests read these fields when an operation runs, so setAuthToken and setUserUid
        // still take effect between creating and running an operation.
        this.authToken = authToken;
        this.userUid = userUid;
    }

    /** Set the authToken. */
    public final void setAuthToken(String authToken)
    {
        this.authToken = authToken;
    }

    /** Set the userUid. */
    public final void setUserUid(String userUid)
    {
        this.userUid = userUid;
    }

    /** Get the authToken. */
    public final String getAuthToken()
    {
        return this.authToken;
    }

    static String getContentType()
    {
        // Always the first entry of contentTypes; listMessages and importMessages pass it as the
        // Accept value.
        return contentTypes[0];
    }
    
    /** Get a list of all messages. */
    public final LCCOperation listMessages(
        final Integer count,
        final String[] folders,
        final Date fromDate,
        final Date toDate,
        final String sortOn,
        final Object context,
        final LCCCallback callback)
    {
        // The request is built only when run is called, so the captured arguments and the factory
        // fields are read then, and any failure while building reaches callback through
        // MMLCCOperation.
        return new MMLCCOperation(this, callback) {

            public final RESTOperation createRESTOperation() {
                
                // Calls get on the user's messages resource for the configured server and userUid,
                // passing in order a false flag, context, the response callback, the token,
                // folders, sortOn, both dates formatted with dateFormat, count as decimal text and
                // the content type; null filters stay null.
                return new com.bridato.lcc.mm.user.useruid.Messages(dispatcher, httpUtils, getServer(), null, null, userUid).get(false, context, new MMRESTCallback(MMOperationFactory.this, callback) {
                    
                    public void onSuccess(RESTResponse response)
                    {
                        // Messages is the type set here; the instanceof chain runs in order from
                        // Message and the first match picks the converter.
                        MMObject responseObject = new Messages();
                        InputStream is = null;
                        try
                        {
                            is = response.getInputStream();
                            JSONObject json = new JSONObject(readStream(is));
                            MMObject entity;
                            if (responseObject instanceof Message)
                            {
                                entity = MMJSONConvertor.toMessage(json);
                            }
                            else if(responseObject instanceof Messages)
                            {
                                entity = MMJSONConvertor.toMessages(json);
                            }
                            else if(responseObject instanceof MessagesCounts)
                            {
                                entity = MMJSONConvertor.toMessagesCounts(json);
                            }
                            else
                            {
                                entity = MMJSONConvertor.toImportResults(json);
                            }
                            RESTResponse newResp =
                                new RESTResponse(response.getStatusCode(), response.getHeaders(), entity);
                            // callback is the caller's LCCCallback captured by listMessages; it
                            // receives the converted entity with the original status and headers.
                            callback.onSuccess(new LCCResponse(newResp));
                        }
                        catch (Throwable t)
                        {
                            // Read, parse and conversion errors, and any exception thrown by
                            // callback.onSuccess itself, are reported once more as a mapped
                            // failure.
                            callback.onFailure(ThrowableMapper.map(t));
                        }
                        finally
                        {
                            // readStream closes the stream after a full read, so this close
                            // matters when reading failed before reaching that point.
                            if(is != null)
                            {
                                try
                                {
                                    is.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                
                },
                    authToken,
                    null,
                    folders,
                    sortOn,
                    (fromDate != null) ? dateFormatter.format(fromDate, dateFormat) : null,
                    (toDate != null) ? dateFormatter.format(toDate, dateFormat) : null,
                    (count != null) ? count.toString() : null,
                    null,
                    getContentType()
                    );
            }
        };
    }
    
    /** Get messages. */
    public final LCCOperation getMessages(
        final String folder,
        final Object context,
        final LCCCallback callback)
    {
        // Construction is delegated to GetMessagesOperation, which receives callback in two
        // argument positions; nothing is sent until the operation is run.
        return new GetMessagesOperation(this, callback, folder, context, callback);
    }

    /** Get the message counts. */
    public final LCCOperation getMessagesCounts(
        final Object context,
        final LCCCallback callback)
    {
        // Delegates to GetMessagesCountsOperation with callback passed twice; the request is made
        // only on run.
        return new GetMessagesCountsOperation(this, callback, context, callback);
    }

    /** Get messages by ids. */
    public final LCCOperation getMessagesByIds(
        final String[] messagesIds,
        final Object context,
        final LCCCallback callback)
    {
        // Delegates to GetMessagesByIdsOperation with the ids array as given; nothing is sent
        // until run.
        return new GetMessagesByIdsOperation(this, callback, context, callback, messagesIds);
    }

    /** Import messages. */
    public final LCCOperation importMessages(
        final Messages messages,
        final Object context,
        final LCCCallback callback)
    {
        // The messages are serialised only inside createRESTOperation, so a JSONException or
        // UnsupportedEncodingException appears at run time and goes through MMLCCOperation.run to
        // callback.
        return new MMLCCOperation(this, callback) {
            
            public final RESTOperation createRESTOperation() throws UnsupportedEncodingException, JSONException
            {
                // The request body is the JSON text of messages encoded as UTF-8 bytes.
                byte[] data = MMJSONConvertor.toJson(messages).getBytes("UTF-8");
                // Sent with the message media type as both the Content-Type of the body and the
                // Accept value.
                return post(
                    context,
                    new MMRESTCallback(MMOperationFactory.this, callback) {
                    
                    public void onSuccess(RESTResponse response)
                    {
                        // ImportResults is the type set here; the chain falls through to
                        // toImportResults when none of the earlier types match.
                        MMObject                responseObject = new ImportResults();
                        MMObject                entity = null;
                        InputStream         is = null;
                        try
                        {
                            is = response.getInputStream();
                            JSONObject json = new JSONObject(readStream(is));
                            if (responseObject instanceof Message)
                            {
                                entity = MMJSONConvertor.toMessage(json);
                            }
                            else if(responseObject instanceof Messages)
                            {
                                entity = MMJSONConvertor.toMessages(json);
                            }
                            else if(responseObject instanceof MessagesCounts)
                            {
                                entity = MMJSONConvertor.toMessagesCounts(json);
                            }
                            else
                            {
                                entity = MMJSONConvertor.toImportResults(json);
                            }
                            RESTResponse newResp = new RESTResponse(response.getStatusCode(), response.getHeaders(), entity);
                            callback.onSuccess(new LCCResponse(newResp));
                        }
                        catch (Throwable t)
                        {
                            callback.onFailure(ThrowableMapper.map(t));
                        }
                        finally
                        {
                            if(is != null)
                            {
                                try
                                {
                                    is.close();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                },
                    authToken,
                    data,
                    "application/vnd.bridato.message-1.0+json",
                    getContentType());
            }
            
        };
    }

    /** Create a POST operation on the messages resource of the current user. */
    private RESTOperation post(
        Object context,
        RESTCallback callback,
        String authToken,
        byte[] data,
        String contentType,
        String accept)
    {
        // The path is the server value, then user/{userUid}, then messages; for userUid "u1" it
        // ends in user/u1/messages once buildUri fills the placeholder from pathParams.
        UriBuilder builder = new UriBuilder(httpUtils);
        builder.addPathSegment(getServer());
        builder.addPathSegment("user/{userUid}");
        builder.addPathSegment("messages");
        Hashtable pathParams = new Hashtable();
        // userUid is read when the request is built; Hashtable.put throws NullPointerException for
        // a null value, so a user id must be set before an import runs.
        pathParams.put("userUid", userUid);
        Vector queryParams = new Vector();
        Vector headers = new Vector();
        KeyValuePair[] queryPairs = null;
        // Nothing is added to queryParams in this method, so queryPairs stays null and neither the
        // signature nor the request carries query pairs.
        if (queryParams.size() > 0)
        {
            queryPairs = new KeyValuePair[queryParams.size()];
            for (int i = 0; i < queryParams.size(); i++)
            {
                queryPairs[i] = (KeyValuePair) queryParams.elementAt(i);
            }
        }
        String uri = builder.buildUri(pathParams, null);
        // The authorization is computed over the final URI. The header is added only when
        // createAuthHeader returns a value.
        String authorization = httpUtils.createAuthHeader("POST", uri, queryPairs, null, null);
        if (authorization != null)
        {
            headers.addElement(new KeyValuePair("Authorization", authorization));
        }
        // headerPairs stays null when no Authorization header was produced, and the dispatcher
        // then receives null for headers.
        KeyValuePair[] headerPairs = null;
        if (headers.size() > 0)
        {
            headerPairs = new KeyValuePair[headers.size()];
            for (int i = 0; i < headers.size(); i++)
            {
                headerPairs[i] = (KeyValuePair) headers.elementAt(i);
            }
        }
        // Besides any Authorization header, the raw authToken is handed to the dispatcher as an
        // argument of its own.
        return dispatcher.post(false, data, contentType, queryPairs, uri, headerPairs, accept, authToken, context, callback);
    }

    /**
     * Reads the whole stream into a String decoded as UTF-8. An empty
     * stream gives "".
     */
    static String readStream(InputStream is)
        throws IOException
    {
        // Decodes as UTF-8 whatever charset the response declares.
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        StringBuffer sb = new StringBuffer();
        char buf[] = new char[2048];
        for(;;)
        {
            // Reads at most 2048 chars per pass; a 5000-char body could arrive as 2048, 2048 and
            // 904, after which -1 ends the loop.
            int r = reader.read(buf, 0, 2048);
            if (r == -1)
            {
                break;
            }
            sb.append(buf, 0, r);
        }
        // Closes the caller's stream itself, so callers that also close it in a finally block make
        // a second close call.
        is.close();
        return sb.toString();
    }

    /** Get the server. */
    final String getServer()
    {
        // Looked up in configuration on each call rather than cached in this factory.
        return configuration.getValue("defaultServer");
    }
}
