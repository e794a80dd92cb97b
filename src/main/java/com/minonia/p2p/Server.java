/*
 * Serves requests from a connected client over HTTP: start stores the callback, sets the port and
 * calls listen, and dispatch (an Engine override) turns each request path into a handler from
 * com.minonia.p2p.handlers.server. dispatch matches the path case-insensitively against one table
 * for GET and another for POST, builds a new handler with the shared logger, configuration,
 * callback, context and security, and returns what its process(session) yields. The PIN flow spans
 * two requests: /generatePin stores the new PIN in the pin field, and a later /auth passes that
 * field to Authenticate and, on ACCEPTED, adds a session token header. Each dispatched request
 * calls refreshTimeout first, and the three streaming routes call it again when their stream
 * finishes.
 */
package com.minonia.p2p;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.common.IConfiguration;
import com.minonia.p2p.common.ILogging;
import com.minonia.p2p.common.P2PException;
import com.minonia.p2p.handlers.server.Authenticate;
import com.minonia.p2p.handlers.server.ClearData;
import com.minonia.p2p.handlers.server.GeneratePin;
import com.minonia.p2p.handlers.server.GetAggregatedContacts;
import com.minonia.p2p.handlers.server.GetCalls;
import com.minonia.p2p.handlers.server.GetCapabilities;
import com.minonia.p2p.handlers.server.GetContactCards;
import com.minonia.p2p.handlers.server.GetContacts;
import com.minonia.p2p.handlers.server.GetDataCollection;
import com.minonia.p2p.handlers.server.GetDeviceInfo;
import com.minonia.p2p.handlers.server.GetFeedbackScore;
import com.minonia.p2p.handlers.server.GetGlobalStatus;
import com.minonia.p2p.handlers.server.GetItemContent;
import com.minonia.p2p.handlers.server.GetItemContentChunked;
import com.minonia.p2p.handlers.server.GetItemThumb;
import com.minonia.p2p.handlers.server.GetItems;
import com.minonia.p2p.handlers.server.GetItemsAsZip;
import com.minonia.p2p.handlers.server.GetMessageAttachments;
import com.minonia.p2p.handlers.server.GetMessages;
import com.minonia.p2p.handlers.server.GetPing;
import com.minonia.p2p.handlers.server.GetRawContent;
import com.minonia.p2p.handlers.server.GetRawStream;
import com.minonia.p2p.handlers.server.GetSettings;
import com.minonia.p2p.handlers.server.GetStorageSpace;
import com.minonia.p2p.handlers.server.GetVCards;
import com.minonia.p2p.handlers.server.Responder;
import com.minonia.p2p.handlers.server.ResponseHandler;
import com.minonia.p2p.handlers.server.SetGlobalStatus;
import com.minonia.p2p.handlers.server.SetInventoryFilter;
import com.minonia.p2p.helpers.SNCRCipherInputStream$Callback;
import com.minonia.p2p.server.HttpStatus;
import com.minonia.p2p.server.Method;
import com.minonia.p2p.server.Response;

import java.util.Map;

/**
 * Extends Engine, whose logger, configuration, security, session and serverSocket fields and
 * refreshTimeout, openSession, listen and setPort methods are used here but not declared in this
 * class.
 */
public class Server extends Engine {

	/**
	 * Assigned only by start; it stays null until then, and every handler built in dispatch
	 * receives this same instance.
	 */
	IServerCallback callback;	
	private boolean enabled;
	/**
	 * Last PIN reported by GeneratePin. It is null until the first /generatePin request and is
	 * replaced by each later one; authenticate hands the current value to Authenticate.
	 */
	String pin;
	/**
	 * Chunk length handed to the streaming responders: 1 * 1024 * 1024 = 1,048,576 bytes.
	 */
	long chunkSize = 1 * 1024 * 1024;
	
	/**
	 * Only passes both collaborators to Engine and logs; nothing listens until start is called.
	 */
	public Server(IConfiguration aConfiguration, ILogging aLogger) {
		super(aConfiguration, aLogger);
		aLogger.verbose("Server.Server()");
	}
	
	/**
	 * Returns the bound socket address in its toString form, or an empty string while serverSocket
	 * is null, for example before start.
	 */
	public final String getLocalAddress() {
		return serverSocket == null ? "" : serverSocket.getLocalSocketAddress().toString();
	}


	/***
	 * Starts the service.
	 */
	public final void start(int aPort, IServerCallback aCallback) throws P2PException {

		// A null callback is rejected before setPort or listen runs, so a failed call leaves the
		// port and the stored callback as they were.
		if (aCallback == null) {
			throw new IllegalArgumentException("callback cannot be null");
		} else {
			callback = aCallback;
		}
		
		logger.debug("Server.start()");
		setPort(aPort);
		
		// Any exception from listen, checked or unchecked, reaches the caller wrapped in
		// P2PException.
		try {
			listen();
		} catch (Exception e) {
			throw new P2PException(e);
		}	
	}
	
	/***
	 * Stops the service.
	 */
	@Override
	public final void stop(){
		logger.debug("Server.stop()");
		
		super.stop();
	}

	/**
	 * Routes one request. GET and POST each have their own path table matched with
	 * compareToIgnoreCase, so "/GETITEMS" and "/getitems" reach the same handler. A non-null
	 * handler response is returned as is; an unknown path, a method other than GET or POST, or a
	 * null response falls through to badRequest naming the path, and any exception thrown while
	 * routing or processing becomes internalError.
	 */
	@Override
	protected final Response dispatch(String aUrl, Method aMethod, Map<String, String> aUrlParameters, Map<String, String> aHeaderParameters) {
		Response lResponse = null;
		
		try {			
			// Runs before routing, so unknown paths and failing handlers still call
			// refreshTimeout.
			refreshTimeout();
			
			if (aMethod == Method.GET) {
				if (aUrl.compareToIgnoreCase("/getitems") == 0) {
					lResponse = new GetItems(logger, configuration, callback, super.getContext(), security, enabled, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getfeedbackscore") == 0) {
					// Unlike the other handlers, GetFeedbackScore is given null in the place where
					// security is passed.
					lResponse = new GetFeedbackScore(logger, configuration, callback, super.getContext(), null, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getItemContent") == 0) {
					// The streaming responders get chunkSize and a callback whose onFinished calls
					// refreshTimeout again, so a long transfer calls it at its end as well as when
					// the request arrived; the same pattern repeats for /getItemThumb and
					// /getItemsZipped.
					GetItemContent lResponder = new GetItemContent(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters);
					lResponder.setStreamCallback(chunkSize, new SNCRCipherInputStream$Callback() {

						@Override
						public void onFinished() {
							refreshTimeout();
						}
						
					});
					lResponse = lResponder.process(session);
				} else if (aUrl.compareToIgnoreCase("/getItemContentChunked") == 0) {					
					lResponse = new GetItemContentChunked(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getItemThumb") == 0) {
					GetItemThumb lResponder = new GetItemThumb(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters);					
					lResponder.setStreamCallback(chunkSize, new SNCRCipherInputStream$Callback() {

						@Override
						public void onFinished() {
							refreshTimeout();
						}
						
					});
					lResponse = lResponder.process(session);
					
				} else if (aUrl.compareToIgnoreCase("/ping") == 0) {
					lResponse = new GetPing(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/generatePin") == 0) { 
					lResponse = generatePin(aUrlParameters, aHeaderParameters);
				} else if (aUrl.compareToIgnoreCase("/auth") == 0) { 
					lResponse = authenticate(aUrlParameters);
				} else if (aUrl.compareToIgnoreCase("/getContacts") == 0) {
					lResponse = new GetContacts(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getContactsCards") == 0) {
					lResponse = new GetContactCards(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getCalls") == 0) {
					lResponse = new GetCalls(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getdeviceinfo") == 0) {
					lResponse = new GetDeviceInfo(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getmessages") == 0) {
					lResponse = new GetMessages(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getmessageattachments") == 0) {
					lResponse = new GetMessageAttachments(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getRawContent") == 0) {
					lResponse = new GetRawContent(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getvcards") == 0) {
					lResponse = new GetVCards(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getdatacollection") == 0) {
					lResponse = new GetDataCollection(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getglobalstatus") == 0) {
					lResponse = new GetGlobalStatus(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getaggregatedcontacts") == 0) {
					lResponse = new GetAggregatedContacts(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getStorageSpace") == 0) {
					lResponse = new GetStorageSpace(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getSettings") == 0) {
					lResponse = new GetSettings(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/getItemsZipped") == 0) {					
					ResponseHandler lResponder = new GetItemsAsZip(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters);
					lResponder.setStreamCallback(chunkSize, new SNCRCipherInputStream$Callback() {

						@Override
						public void onFinished() {
							refreshTimeout();
						}
					});
					lResponse = lResponder.process(session);		
				}  else if (aUrl.compareToIgnoreCase("/getRawStream") == 0) {					
					lResponse = new GetRawStream(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);					
				} else if (aUrl.compareToIgnoreCase("/getCapabilities") == 0) {					
					lResponse = new GetCapabilities(logger, configuration, callback, super.getContext(), security, aUrlParameters, aHeaderParameters).process(session);	
				}
			} else if (aMethod == Method.POST) {
				// POST accepts only these five paths; for example /getitems sent as POST matches
				// none and ends in badRequest.
				if (aUrl.compareToIgnoreCase("/generatePin") == 0) {
					lResponse = generatePin(aUrlParameters, aHeaderParameters);
				} else if (aUrl.compareToIgnoreCase("/auth") == 0) { 
					lResponse = authenticate(aUrlParameters);
				} else if (aUrl.compareToIgnoreCase("/setglobalstatus") == 0) {
					lResponse = new SetGlobalStatus(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/setInventoryFilter") == 0) { 
					lResponse = new SetInventoryFilter(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} else if (aUrl.compareToIgnoreCase("/cleardata") == 0) { 
					lResponse = new ClearData(logger, configuration, callback, super.getContext(), security, aUrlParameters).process(session);
				} 
				
			}
			
			// lResponse is still null when no path matched or when a handler returned null; both
			// cases fall through to badRequest below.
			if (lResponse != null) { 
				return lResponse; 
			}
		} catch (Exception lException) {
			// Any exception, including one thrown inside a handler's process, is turned into an
			// internalError response instead of propagating to the caller.
			return new Responder(logger, configuration, callback, super.getContext(), security).internalError();
		}		
		// The message echoes the raw path, e.g. a GET for "/foo" yields "Method /foo not found".
		return new Responder(logger, configuration, callback, super.getContext(), security).badRequest("Method " + aUrl + " not found");
	}

	/**
	 * Builds GeneratePin without the context, runs it against the session, then keeps whatever
	 * getPin reports so a later /auth request can pass it to Authenticate. The response is
	 * returned unchanged.
	 */
	private Response generatePin(Map<String, String> aUrlParameters, Map<String, String> aHeaderParameters) {
		GeneratePin lProcessor = new GeneratePin(logger, configuration, callback, security, aUrlParameters, aHeaderParameters);
		Response lResponse = lProcessor.process(session);
		
		this.pin = lProcessor.getPin();
		
		return lResponse;
	}
	
	/**
	 * Hands the stored pin to Authenticate; if no /generatePin request has run yet, that value is
	 * still null.
	 */
	private Response authenticate(Map<String, String> aUrlParameters) {
		Authenticate lProcessor = new Authenticate(logger, configuration, callback, security, pin, aUrlParameters);
		Response lResponse = lProcessor.process(session);
		
		// A matching PIN opens a session: the token is handed to the client, and from then on
		// every request must carry it in its "token" header.
		if (lResponse.getStatus() == HttpStatus.ACCEPTED) {
			lResponse.addHeader("token", openSession());
		}
		
		return lResponse;
	}
}
