/*
 * Abstract, package-private base that holds the Converter and Log shared by the parser factories
 * that extend it.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

abstract class XmlParserFactory
{
	protected final Converter mConverter;
	protected final Log mLog;

	protected XmlParserFactory(Converter converter, Log log)
	{
		mConverter = converter;
		mLog = log;
	}
}
