/*
 * Base for parsers that read the stream given to the constructor and return a typed result from
 * parse(). It provides helpers that fetch an attribute or an element's text from an XmlPullParser
 * and pass it through mConverter.decodeUrl.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses read mInputStream in parse(), which returns the parsed result of type T.
 * closeInputStream closes it quietly.
 */
public abstract class BaseParser<T>
{
	protected final Converter mConverter;
	protected final Log mLog;
	/**
	 * Not final, unlike the other fields, and it is the stream that closeInputStream closes.
	 */
	protected InputStream mInputStream;

	public BaseParser(Converter converter, Log log, InputStream inputStream)
	{
		mConverter = converter;
		mLog = log;
		mInputStream = inputStream;
	}

	public abstract T parse() throws IOException, XmlPullParserException;

	protected void closeInputStream()
	{
		// IOUtils.closeQuietly swallows any IOException from close and does nothing for a null
		// stream.
		IOUtils.closeQuietly(mInputStream);
	}

	protected String getDecodedUrAttributelValue(
	        XmlPullParser xmlPullParser,
	        int index)
	{
		// Reads the attribute by its position on the current start tag, so it is only valid while
		// the parser is on a START_TAG.
		String value = xmlPullParser.getAttributeValue(index);
		return mConverter.decodeUrl(value);
	}

	protected String getDecodedUrNextText(XmlPullParser xmlPullParser)
	        throws IOException,
	        XmlPullParserException
	{
		// nextText moves the parser to the matching END_TAG, so the caller continues from there.
		String str = xmlPullParser.nextText();
		return mConverter.decodeUrl(str);
	}
}
