package com.minonia.p2p.callbacks;

import com.minonia.p2p.containers.Content;
import com.minonia.p2p.containers.FeedbackScore;
import com.minonia.p2p.containers.Item;
import com.minonia.p2p.containers.Status;
import com.minonia.p2p.containers.datacollector.DataCollection;
import com.minonia.p2p.containers.settings.Settings;
import com.minonia.p2p.handlers.server.ChunkedResponse;

import java.io.InputStream;
import java.util.Map;

/***
 * The different methods of this callback are called when the client requests data.
 */
public interface IServerCallback {
	/**
	 * The inventory for a /getitems request; parameters hold the query (for example "folder"),
	 * headers the request headers.
	 */
	IGetItemCollectionResult getItems(Map<String, String> parameters, Map<String, String> headers);
	
	/**
	 * The returned score carries the "score" and "isAppCrashed" values set up by FeedbackScore.
	 */
	FeedbackScore getFeedbackScore() ;
	
	/***
	 * Gets an Item.
	 */
	Item getItem(String aItem);
	
	/***
	 * Generates a PIN of the given number of digits and shows it on this device.
	 */
	String generatePin(int pinLength);

	/***
	 * Reports the application status to the Server callback.
	 */
	void onStatus(Status status);
	
	GetContactsInfo getContactsInfo(); 

	/**
	 * Returns the stream of the standard category named by the request (for example
	 * "sms.sync"), or null.
	 */
	InputStream getCategoryContent(String category);
	
	/**
	 * The exported call logs, or null.
	 */
	InputStream getCallLogs();
	
	/**
	 * The messages of a requested range, or null.
	 */
	InputStream getMessages();
	
	/**
	 * The zip of the MMS attachments, or null.
	 */
	InputStream getMmsAttachments();

	RawContentResult getRawContent();

	InputStream getVCards();

	DataCollection getDataCollection();

	/**
	 * The client is alive: restarts the inactivity timer.
	 */
	void ping();

	ChunkedResponse getChunkedItem();

	/****
	 * returns the thumbnail content of an item
	 */
	Content getItemThumb();
	/***
	 * returns the stream of the aggregated contacts
	 */
	InputStream getAggregatedContacts();

	Settings getSettings();

	
}
