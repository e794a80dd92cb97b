/*
 * Creates an XmlPlaylistParser for each given input stream. It passes along the converter and log
 * held by XmlParserFactory and the ApiConfigManager given to this factory, so every parser it
 * creates shares the same configuration.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.InputStream;

public class XmlPlaylistParserFactoryImpl extends XmlParserFactory implements XmlPlaylistParserFactory {

	private final ApiConfigManager mApiConfigManager;

	public XmlPlaylistParserFactoryImpl(final Converter aConverter,
			final Log aLog, final ApiConfigManager apiConfigManager) {
		super(aConverter, aLog);
		mApiConfigManager = apiConfigManager;
	}

	@Override
	public XmlPlaylistParser newXmlPlaylistParser(InputStream aInputStream) {
		return new XmlPlaylistParser(mConverter, mLog, mApiConfigManager, aInputStream);
	}

}
