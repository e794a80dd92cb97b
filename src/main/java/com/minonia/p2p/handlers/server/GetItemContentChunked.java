/*
 * Checks a chunked item request, which needs an id query parameter and a content-range header that
 * RangeParser.parse turns into a Range. A missing id, a missing header or a parse that returns
 * null each yield a bad request. The message for a missing range shows the expected format by
 * printing a Range from 1 to 100. With both values present, it builds a ChunkedRequest, calls the
 * callback's getChunkedItem and answers with the internal error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.Response;
import com.minonia.p2p.utilities.RangeParser;
import com.minonia.p2p.utilities.RangeParser.Range;

import java.util.Map;

public class GetItemContentChunked extends ResponseHandler {

	public GetItemContentChunked(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		super(logging, configuration, callback, sessionToken, encryption, headers, parameters);
    }

	@Override
	public final Response handle() {

        logging.info(GetItemContentChunked.class.getSimpleName());

        Response ret;

		try {

            if (!parameters.containsKey("id"))
               ret =  badRequest("ID must be specified");
            else {

                Range range = null;

                if (headers.containsKey("content-range"))
                    range = RangeParser.parse(headers.get("content-range"));

                if (range == null)
                    ret =  badRequest("Range must be specified in the format" + new Range(1L, 100L).toString());
                else {

                    String id = parameters.get("id");

                    new ChunkedRequest(range, id);

					callback.getChunkedItem();

                    ret = internalError();
                }
            }

		} catch (Exception e) {
            logging.error(GetItemContentChunked.class.getSimpleName(), e);
            // Exceptions, including any thrown by RangeParser, are logged under the class name
            // before the internal error response is returned.
            ret = internalError();
		}

		return ret;
	}

}
