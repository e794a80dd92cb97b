/*
 * Robolectric tests that drive MMOperationFactory against a local LoopbackServer. setUp points the
 * configuration's default server at it and builds the factory for user u1 with token tok. Each
 * test sets the server's canned status and body, runs an operation, and checks both the result
 * delivered to the shared callback and the request the server recorded. Tests read response or
 * failure right after run(), so they rely on run() finishing the call and the callback before it
 * returns.
 */
package com.bridato.lcc.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.bridato.rest.LoopbackServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MMOperationFactoryTest {

    /**
     * Media type the server answers with, and the content type the import test expects on a
     * request body.
     */
    static final String JSON = "application/vnd.bridato.message-1.0+json";

    LoopbackServer server;
    MMOperationFactory factory;
    LCCResponse response;
    Throwable failure;

    /**
     * Keeps only the last outcome. Fields are not reset between calls, so a later step overwrites
     * response but leaves an earlier failure in place.
     */
    final LCCCallback callback = new LCCCallback() {
        public void onSuccess(LCCResponse r) {
            response = r;
        }

        public void onFailure(Throwable t) {
            failure = t;
        }

        public void onProgress(long done, long total) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        server.contentType = JSON;
        Map<String, String> config = new HashMap<>();
        config.put("defaultServer", server.url(""));
        config.put("disableCookies", "true");
        config.put("sendAuthorizationHeader", "true");
        config.put("authorizationHttpHeaderName", "Authorization");
        // The {token} placeholder is what the first test expects to see replaced by the token
        // given to the factory.
        config.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        // Configuration is a lookup into the map, so any key not put here reads as null.
        Configuration configuration = config::get;
        factory = new MMOperationFactory(AndroidPlatformFactory.createPlatform(RuntimeEnvironment.getApplication(), configuration), configuration, "u1", "tok");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listMessagesParsesJsonForTheUserWithItsToken() {
        server.body = "{\"messages\":[{\"id\":\"m1\",\"type\":\"sms\",\"sender\":\"+100\",\"text\":\"hi\",\"date\":1000,\"read\":true}]}";
        // Null arguments leave those options out; the checks look only for folder and count in the
        // query, not at their order.
        factory.listMessages(5, new String[]{"inbox"}, null, null, "date", null, callback).run();

        assertNull(failure);
        Vector<Message> messages = ((Messages) response.getBody()).getMessages();
        assertEquals(1, messages.size());
        assertEquals("hi", messages.get(0).getText());
        assertEquals(Long.valueOf(1000), messages.get(0).getDate());
        // The path carries the user id given in setUp.
        assertTrue(server.uri, server.uri.startsWith("/user/u1/messages?"));
        assertTrue(server.uri, server.uri.contains("folder=inbox") && server.uri.contains("count=5"));
        // The header value is the configured template with {token} replaced by tok.
        assertEquals("NWB token=\"tok\" authVersion=\"1.0\"", server.headers.getFirst("Authorization"));
    }

    @Test
    public void countsAndImportReachTheirResources() {
        server.body = "{\"smsCount\":3,\"mmsCount\":1,\"callsCount\":2}";
        // The same server serves both calls; only the canned body changes, and each check reads
        // the response of the call just made.
        factory.getMessagesCounts(null, callback).run();
        assertEquals(Integer.valueOf(3), ((MessagesCounts) response.getBody()).getSmsCount());
        assertEquals("/user/u1/messages/counts", server.uri);

        Messages messages = new Messages();
        Message message = new Message();
        message.setId("m2");
        message.setText("hello");
        messages.getMessages().add(message);
        server.body = "{\"importedCount\":1,\"failedCount\":0}";
        // The import sends the messages as a JSON body, checked below by its text field and
        // content type.
        factory.importMessages(messages, null, callback).run();
        assertEquals("POST", server.method);
        assertTrue(server.requestBody, server.requestBody.contains("\"text\":\"hello\""));
        assertEquals(JSON, server.headers.getFirst("Content-Type"));
    }

    @Test
    public void errorBodyOfTheMessageTypeBecomesLccExceptionWithErrors() {
        // An error status with a JSON errors body must reach onFailure as LCCException, not
        // onSuccess.
        server.status = 403;
        server.body = "{\"errors\":[{\"code\":\"E1\",\"message\":\"denied\"}]}";
        factory.getMessages("inbox", null, callback).run();

        LCCException e = (LCCException) failure;
        assertEquals(403, e.getStatusCode());
        // The first error's message text arrives as the value of a KeyValuePair; its code is not
        // checked.
        KeyValuePair error = (KeyValuePair) ((com.bridato.lcc.mm.model.Errors) e.getObject()).getErrors().get(0);
        assertEquals("denied", error.getValue());
    }
}
