package com.vallevel.transfer.parser.xml;

/**
 * Failure to read a PIM XML stream, with its kind.
 */
public class XmlParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** The stream is not well-formed XML. */
	public static final int TYPE_MALFORMED = 1;
	/** The stream could not be read. */
	public static final int TYPE_IO = 2;
	/** The document is not a PIM document of a supported type. */
	public static final int TYPE_UNSUPPORTED = 3;
	/** The stream holds no document at all. */
	public static final int TYPE_EMPTY = 4;

	private final int exceptionType;

	public XmlParserException(int exceptionType, String message, Throwable cause)
	{
		super(message, cause);
		this.exceptionType = exceptionType;
	}

	public int getExceptionType()
	{
		return exceptionType;
	}
}
