/*
 * Wraps another Platform and forwards every service to it unchanged except the HTTP manager. That
 * manager is wrapped in an AtpHttpManager built from the stored config manager, log and client.
 * The wrapper is created on the first getHttpManager call and cached, so later calls return the
 * same instance.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Encoder;
import com.bridato.lcc.platform.Encryption;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AtpPlatform implements Platform {

	private static final String TAG = "AtpPlatform";

	/**
	 * Source of every service, including the raw HTTP manager that the ATP wrapper delegates to.
	 */
	protected final Platform mAndroidPlatform;
	protected final ApiConfigManager mApiConfigManager;
	protected final Client mClient;
	/**
	 * Null until getHttpManager first runs; not final because it is filled lazily.
	 */
	protected HttpManager _httpManager;
	protected final Log mLog;

	public AtpPlatform(Platform androidPlatform, ApiConfigManager apiConfigManager, Log log, Client client) {
		mAndroidPlatform = androidPlatform;
		mApiConfigManager = apiConfigManager;
		mLog = log;
		mClient = client;
	}

	@Override
	public Encryption getEncryption() {
		return mAndroidPlatform.getEncryption();
	}

	@Override
	public MessageDigest createMessageDigest(String algorithm) {
		return mAndroidPlatform.createMessageDigest(algorithm);
	}

	@Override
	public FileStreamFactory getFileStreamFactory() {
		return mAndroidPlatform.getFileStreamFactory();
	}

	@Override
	public HttpManager getHttpManager() {
		// The wrapped platform's manager is fetched only on this first call, so the AtpHttpManager
		// constructor and its possible socket timeout change run here, not when the platform is
		// built.
		if (_httpManager == null) {
			_httpManager = new AtpHttpManager(
					mAndroidPlatform.getHttpManager(), mApiConfigManager, mLog, mClient);
		}
		return _httpManager;
	}

	@Override
	public Encoder getEncoder() {
		return mAndroidPlatform.getEncoder();
	}

	@Override
	public com.bridato.lcc.platform.Log getLog() {
		return mAndroidPlatform.getLog();
	}

	@Override
	public DateFormatter getDateFormatter() {
		return mAndroidPlatform.getDateFormatter();
	}

	@Override
	public XmlPullParserFactory getXmlPullParserFactory(String xmlContent) throws XmlPullParserException {
		return mAndroidPlatform.getXmlPullParserFactory(xmlContent);
	}

	@Override
	public FileFactory getFileFactory() {
		return mAndroidPlatform.getFileFactory();
	}

	@Override
	public BufferedOutputStreamFactory getBufferedOutputStreamFactory() {
		return mAndroidPlatform.getBufferedOutputStreamFactory();
	}

	@Override
	public BufferedInputStreamFactory getBufferedInputStreamFactory() {
		return mAndroidPlatform.getBufferedInputStreamFactory();
	}

}
