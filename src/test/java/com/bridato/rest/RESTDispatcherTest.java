/*
 * Runs RESTDispatcher against a LoopbackServer under Robolectric, with a platform made by
 * AndroidPlatformFactory. Each test builds a dispatcher, runs the returned operation at once with
 * run(), and checks what the callback stored in response or failure, together with what the server
 * recorded. The config map supplies the platform settings: cookies off, and an Authorization
 * header filled from a template with a {token} placeholder. The last test checks HttpUtils' signed
 * authorization header on its own.
 */
package com.bridato.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.cs.model.CSObject;
import com.bridato.lcc.cs.model.Share;
import com.bridato.lcc.cs.model.Shares;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.StoreFolder;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.platform.android.AndroidPlatformFactory;
import com.bridato.lcc.util.ThrowableMapper;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RESTDispatcherTest {

    /**
     * Namespace given to each dispatcher; the test bodies declare it as their default namespace so
     * they parse into the CS models.
     */
    static final String CS = "http://cloud.share.bridato.com/ns/1.0";

    LoopbackServer server;
    Platform platform;
    final Map<String, String> config = new HashMap<>();
    RESTResponse response;
    /**
     * Both are read right after run() returns, so the checks rely on the callback having been
     * called by then.
     */
    Throwable failure;

    final RESTCallback callback = new RESTCallback() {
        public void onSuccess(RESTResponse r) {
            response = r;
        }

        public void onFailure(Throwable t) {
            failure = t;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        config.put("disableCookies", "true");
        config.put("sendAuthorizationHeader", "true");
        config.put("authorizationHttpHeaderName", "Authorization");
        config.put("authorizationHttpHeaderValue", "NWB token=\"{token}\" authVersion=\"1.0\"");
        // config::get is the settings lookup, so any key not put above reads as null.
        platform = AndroidPlatformFactory.createPlatform(RuntimeEnvironment.getApplication(), config::get);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The dispatcher gets one model mapping, only "application/xml" as an accepted type, and
     * errorType, a model class whose parsed body is reported as a failure even on a 2xx status.
     */
    RESTDispatcher dispatcher(LCCObject mapping, Class errorType) throws Exception {
        return new RESTDispatcher(platform.getHttpManager(), new LCCObject[]{mapping}, errorType,
                platform.getXmlPullParserFactory("xml"), new String[]{"application/xml"}, CS, platform.getLog());
    }

    @Test
    public void getParsesXmlBodyIntoModelsAndSendsTokenAndParameters() throws Exception {
        // The body has an unknown element with nested children, which must be skipped, and a
        // second share holding only a uid.
        server.body = "<shares xmlns=\"" + CS + "\"><share><uid>s1</uid><name>Trip</name>"
                + "<owner><firstName>Ann</firstName><email>ann@example.com</email></owner>"
                + "<totalMemberCount>2</totalMemberCount><creationDate>2014-03-01T10:00:00.000Z</creationDate>"
                + "<unknown><deep/></unknown><viewedSinceShareLastModified>true</viewedSinceShareLastModified></share>"
                + "<share><uid>s2</uid></share></shares>";
        // The parameter value "a b" goes out as "a+b" in the query, and "tok1" replaces {token} in
        // the Authorization template.
        dispatcher(new CSObject(), null).get(false, new KeyValuePair[]{new KeyValuePair("filter", "a b")}, server.url("/shares"),
                null, "application/xml", "tok1", null, callback).run();

        assertNull(failure);
        Shares shares = (Shares) response.getObject();
        assertEquals(2, shares.getShares().size());
        Share share = (Share) shares.getShares().elementAt(0);
        assertEquals("Trip", share.getName());
        assertEquals("Ann", share.getOwner().getFirstName());
        assertEquals(Integer.valueOf(2), share.getTotalMemberCount());
        assertEquals(Boolean.TRUE, share.isViewedSinceShareLastModified());
        // The creationDate text in the body is parsed as a UTC time into epoch milliseconds.
        assertEquals(1393668000000L, share.getCreationDate().getTime());
        assertEquals("GET", server.method);
        assertEquals("/shares?filter=a+b", server.uri);
        assertEquals("NWB token=\"tok1\" authVersion=\"1.0\"", server.headers.getFirst("Authorization"));
        // Accept comes from the type argument passed to get.
        assertEquals("application/xml", server.headers.getFirst("Accept"));
    }

    @Test
    public void postWritesModelAsXmlInItsNamespace() throws Exception {
        StoreFolder folder = new StoreFolder();
        folder.setProperty("path", "/photos");
        folder.setProperty("uri", "dv://1");
        // With 204 and the empty default body, the server sends no body at all.
        server.status = 204;
        dispatcher(new DVObject(), null).post(false, folder, null, server.url("/commands"), null, "application/xml", null, null, callback).run();

        assertNull(failure);
        assertEquals(204, response.getStatusCode());
        // The namespace written comes from the model's own package mapping and not from CS; the
        // message argument shows the body when the check fails.
        assertTrue(server.requestBody, server.requestBody.contains("<storeFolder xmlns=\"http://dv.bridato.com/ns/1.0\">"));
        assertTrue(server.requestBody, server.requestBody.contains("<uri>dv://1</uri>"));
        assertTrue(server.requestBody, server.requestBody.contains("<path>/photos</path>"));
        assertEquals("application/xml", server.headers.getFirst("Content-Type"));
    }

    @Test
    public void putOfModelThatCannotBeWrittenReportsFailureToCallback() throws Exception {
        // The operation is set up by hand, with no XML parser factory and only a JSON type
        // accepted, and the test expects run() to hand the failure to the callback instead of
        // throwing.
        RESTDispatcher$ObjectPutOperation put = new RESTDispatcher$ObjectPutOperation();
        put.owner = new RESTDispatcher(platform.getHttpManager(), new LCCObject[]{new DVObject()}, null, null,
                new String[]{"application/json"}, CS, platform.getLog());
        put.payload = new StoreFolder();
        put.callback = callback;
        put.run();

        assertNotNull(failure);
    }

    @Test
    public void errorStatusReachesCallbackAsExceptionWithParsedBody() throws Exception {
        server.status = 404;
        server.body = "<share xmlns=\"" + CS + "\"><uid>gone</uid></share>";
        dispatcher(new CSObject(), null).get(false, null, server.url("/shares/x"), null, "application/xml", null, null, callback).run();

        // The cast itself fails the test if the failure is of any other type; the 404 body is
        // parsed into the exception's object.
        RESTException e = (RESTException) failure;
        assertEquals(404, e.getStatusCode());
        assertEquals("gone", ((Share) e.getObject()).getUid());
        // Mapping to LCCException keeps the HTTP status code.
        LCCException mapped = (LCCException) ThrowableMapper.map(e);
        assertEquals(404, mapped.getStatusCode());
    }

    @Test
    public void errorTypeBodyAndWrongMimeTypeFailEvenOn2xx() throws Exception {
        server.body = "<share xmlns=\"" + CS + "\"><uid>e</uid></share>";
        // With Share.class as the error type, a 200 reply whose body parses to a Share still
        // fails, and the exception keeps status 200.
        dispatcher(new CSObject(), Share.class).get(false, null, server.url("/a"), null, "application/xml", null, null, callback).run();
        assertEquals(200, ((RESTException) failure).getStatusCode());

        // Reset so the second check cannot pass on the first failure.
        failure = null;
        // text/html is not an accepted type, so even a 200 reply ends in a RESTException.
        server.contentType = "text/html";
        dispatcher(new CSObject(), null).get(false, null, server.url("/a"), null, "application/xml", null, null, callback).run();
        assertTrue(failure instanceof RESTException);
    }

    @Test
    public void transportErrorReachesCallbackUnwrapped() throws Exception {
        // With the server stopped the connection is refused, and that IOException reaches the
        // callback itself rather than wrapped in a RESTException.
        server.stop();
        dispatcher(new CSObject(), null).get(false, null, server.url("/a"), null, "application/xml", null, null, callback).run();
        assertTrue(String.valueOf(failure), failure instanceof java.io.IOException);
    }

    @Test
    public void authHeaderSignsSortedParametersWithMd5() throws Exception {
        // The expected string shows the signing rule. Parameters b=2, a=1 and e= are joined with
        // authApiKey and authVersion and sorted by name into
        // "a=1&authApiKey=key&authVersion=1.0&b=2", with the empty e dropped. They follow the
        // method and the path "/svc/x", taken without host, port or the query z=1. The secret is
        // then appended, and the MD5 is printed as 32 hex digits with leading zeros kept.
        String header = new HttpUtils(platform).createAuthHeader("GET", "http://h:1/svc/x?z=1",
                new KeyValuePair[]{new KeyValuePair("b", "2"), new KeyValuePair("a", "1"), new KeyValuePair("e", "")}, "key", "secret");
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest("GET&/svc/x&a=1&authApiKey=key&authVersion=1.0&b=2secret".getBytes());
        String sig = String.format("%032x", new BigInteger(1, md5));
        assertEquals("SngAuth authApiKey=\"key\", authSig=\"" + sig + "\", authVersion=\"1.0\"", header);
        // Without an API key no header is made and null comes back.
        assertNull(new HttpUtils(platform).createAuthHeader("GET", "http://h/x", null, null, "secret"));
    }
}
