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
	IGetItemCollectionResult getItemCollection(Map<String, String> aKey, Map<String, String> array) ;
	
	/**
	 * The returned score carries the "score" and "isAppCrashed" values set up by FeedbackScore.
	 */
	FeedbackScore getFeedbackScore() ;
	
	/***
	 * Gets an Item.
	 */
	Item getItem(String aItem);
	
	/***
	 * Gets the name at a given index.
	 */
	String getNameAt(int aIndex);

	/***
	 * Reports the application status to the Server callback.
	 */
	void reportStatus(Status status);
	
	GetContactsInfo getContactsInfo(); 

	/**
	 * Returns the stream for the single item named by itemId.
	 */
	InputStream getItemStream(String itemId);
	
	/**
	 * Creates a java.io.InputStream that contains a zip of all Items.
	 * @return A compressed zip java.io.InputStream
	 */
	InputStream getZipStream();
	
	/**
	 * Creates a java.io.InputStream that contains an Item thumb image.
	 */
	InputStream getThumbStream();
	
	InputStream getContentStream();

	RawContentResult getRawContent2();

	InputStream getRawStream();

	DataCollection getDataCollection2();

	/**
	 * Clears the server data.
	 */
	void clearData();

	ChunkedResponse getChunkedResponse();

	/****
	 * returns the content data
	 */
	Content getContent();
	/***
	 * returns the input stream of the content
	 */
	InputStream getDataStream();

	Settings getSettings();

	
}
