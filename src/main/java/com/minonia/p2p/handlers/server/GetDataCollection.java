/*
 * Returns the device's collected data as indented JSON, or NOT_FOUND when the callback has none.
 * The inherited compatibilityCallback decides two things. Outside compatibility mode, the account
 * info's imei value is blanked. Only in compatibility mode with stream encryption configured is
 * the JSON passed through decryptStream. Any exception on this path becomes the internal error
 * response.
 */
package com.minonia.p2p.handlers.server;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.helpers.Encryption;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Response;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Map;

public class GetDataCollection extends ResponseHandler {

	public GetDataCollection(ILogging logging, IConfiguration configuration, IServerCallback callback, String sessionToken, Encryption encryption, Map<String, String> headers, Map<String, String> parameters){
		super(logging, configuration, callback, sessionToken, encryption, headers, parameters);
    }

	@Override
	public final Response handle()
	{
		Response ret;

		try {
			logging.info("GetDataCollection requested");

			DataCollection collection = callback.getDataCollection();

            if (collection!= null) {

                Boolean compatiblityRequired = false;

                // A null compatibilityCallback counts as compatible. For example, with no callback
                // the imei is blanked and the JSON goes out without decryptStream, even when
                // isStreamEncrypted is true.
                if (compatibilityCallback != null)
                    compatiblityRequired  = !compatibilityCallback.getCompatibility().isCompatible();

                // without compatibility mode the device identifier is not shared
                if (!compatiblityRequired &&  collection != null)
                    collection.getAccountInfo().setValue("imei", "");

                Boolean encrypt = compatiblityRequired && configuration.isStreamEncrypted();

                // toString(1) indents by one space, and getBytes with no argument uses the
                // platform default charset.
                ByteArrayInputStream input =
                        new ByteArrayInputStream(collection.toJson().toString(1).getBytes());

                ret = respondWithStream(HttpStatus.OK,
                        "application/json", new DataInputStream(encrypt ?
                                this.decryptStream(input) : input));
            }
            else
                ret = respondWithText(HttpStatus.NOT_FOUND, "", "Not found");

		} catch (Exception e) {
			ret = internalError();
		}

		return ret;
	}

}
