/*
 * Streams one item's file to a remote peer. The id query parameter selects the item through the
 * callback. A missing id gives a bad request, and an unknown id gives NOT_FOUND. A found item is
 * sent with its own MIME type and a file-length header holding its size. An optional status header
 * is parsed and passed to onStatus. Other exceptions, such as the file failing to open, yield the
 * internal error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetItemContent extends ResponseHandler {


	public GetItemContent(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		super(logging, configuration, callback, sessionToken, encryption, headers, parameters);
    }


	@Override
	public Response handle() {
        Response ret;

		try {
			logging.info("getMediaItem requested");

			if (parameters.containsKey("id")) {

				Item item = callback.getItem(parameters.get("id"));

				if (null != item) {
					logging.info("getMediaItem requested for item " + item.toString());

					ret = respondWithStream(HttpStatus.OK, item.getMimetype(), openFileStream(item.getPath()));
					ret.addHeader("file-length", String.valueOf(item.getSize()));

					//report status as we got the request
					if (headers.containsKey("status")) {
						// A malformed status header is ignored, so the file response already built
						// is still returned.
						try {
							Status status = Status.fromJson(new JSONObject(headers.get("status")));
							callback.onStatus(status);
						} catch (JSONException | P2PException ex) {
							//do nothing, fail silently upon status
						}
					}

				} else
					ret = respondWithText(HttpStatus.NOT_FOUND, "", "Not found");

			} else
				ret = badRequest("id must be specified");

		} catch (Exception e) {
			ret = internalError();
		}

		return ret;
	}
}
