/*
 * Answers a PIN check from a remote peer by comparing a pin request header with the PIN this
 * handler was built with. When the configured PIN is null, no check is made and the reply is OK. A
 * matching header gets ACCEPTED, and anything else, including a missing header, gets FORBIDDEN.
 * process records the compatibility callback before delegating to handle.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.handlers.BaseHandler.ICompatibilityCallback;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;
import com.minonia.p2p.utilities.Utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;

public class Authenticate extends ResponseHandler {

    private final String pin;

    public Authenticate(ILogging logging, IConfiguration configuration, IServerCallback callback, Encryption encryption, String pin, Map<String, String> headers) {
        super(logging, configuration, callback, null, encryption, headers);
        this.pin = pin;
    }


    @Override
    public final Response process(ICompatibilityCallback compatibilityCallback)
    {
        this.compatibilityCallback = compatibilityCallback;
        return handle();
    }

    @Override
    public final Response handle()
    {
 
		logging.info("auth requested");

        if (this.pin == null) {
			return respondWithText(HttpStatus.OK, "", "Success");
		}

		if (headers.containsKey("pin")) {
            String pinValue = headers.get("pin");

            String pinToUse = this.pin;
            // When PINs are stored encrypted, only the configured value is decoded; the header
            // value is compared as received.
            if (configuration.isPinEncrypted())
                pinToUse = Utilities.decode(this.pin);

			if (pinValue != null && pinMatches(pinToUse, pinValue)) {
                return respondWithText(HttpStatus.ACCEPTED, "", "Success");
			}
		}

		return respondWithText(HttpStatus.FORBIDDEN, "", "auth failed");
	}

    /**
     * Both sides are lower-cased with Locale.ROOT, so letters match regardless of case: an
     * expected "AbC1" and a header "abc1" both become "abc1" and match. MessageDigest.isEqual then
     * compares the UTF-8 bytes without stopping at the first difference.
     */
    private static boolean pinMatches(String expected, String actual) {
        byte[] expectedBytes = expected.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        byte[] actualBytes = actual.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        return MessageDigest.isEqual(expectedBytes, actualBytes);
    }
}
