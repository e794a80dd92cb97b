/*
 * Sends the device's contacts as a vCard. The callback's getContactsInfo supplies a count and a
 * vCard location, which is opened with openFileStream. A null result or a count of zero yields
 * NO_CONTENT. Otherwise the file is streamed as text/x-vcard with the count in a count header. Any
 * exception, such as the file failing to open, is printed and becomes the internal error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.GetContactsInfo;
import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

public class GetContactCards extends ResponseHandler {

	public GetContactCards(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers){
		super(logging, configuration, callback, sessionToken, encryption, headers);
    }


	@Override
	public final Response handle() {

        logging.info("getContactsCards requested");

        Response result;

        try {
            GetContactsInfo info = callback.getContactsInfo();

            // The null test comes first, so getCount is never called on a null info.
            if (info == null || info.getCount() == 0)
                result = new Response(HttpStatus.NO_CONTENT, "", "No contacts available");
            else {
                result = respondWithStream(HttpStatus.OK, "text/x-vcard", openFileStream(info.getVCard()));
                result.addHeader("count", String.valueOf(info.getCount()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = internalError();
        }

        return result;
	}

}
