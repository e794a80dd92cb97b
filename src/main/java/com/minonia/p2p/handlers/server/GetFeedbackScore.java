/*
 * Reports the callback's FeedbackScore to a remote peer. handle fetches the score, and
 * buildResponse answers NO_CONTENT when it is null. Otherwise buildResponse streams the score as
 * one-space-indented JSON through wrapBuffered. Exceptions are logged and become the internal
 * error response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.helpers.JSONHelper;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class GetFeedbackScore extends ResponseHandler {

	public GetFeedbackScore(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		// The Encryption argument is not forwarded; the base always receives null here.
		super(logging, configuration, callback, sessionToken, null, headers, parameters);
    }
    
    @Override
	public final Response handle()
	{
        return buildResponse(callback.getFeedbackScore());
	}


	private Response buildResponse(FeedbackScore score) {
		try {

			Response response;

			// A null score means the score is not ready yet, which is reported as NO_CONTENT
			// rather than as an error.
			if (score == null) {
 
                logging.info("server GetFeedbackScore processResult -- no ready");
                response =  respondWithText(HttpStatus.NO_CONTENT, "",
                        "The feedback score is not ready");
			} else {

                logging.info("server GetFeedbackScore processResult -- calling convertJson");

                new JSONHelper();

				ByteArrayInputStream input =
						new ByteArrayInputStream(JSONHelper.toJson(score).toString(1).getBytes());

				response =  respondWithStream(HttpStatus.OK, "application/json",
						this.wrapBuffered(input));
			}

			return response;

		} catch (Exception e) {
            logging.error("GetFeedbackScore", e);

			return internalError();
		}
	}
}
