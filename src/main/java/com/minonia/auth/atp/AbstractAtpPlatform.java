/*
 * Wraps a delegate platform and forwards each service to it except HTTP and buffered streams.
 * getHttpManager hands out an AtpHttpManager built around the delegate's HTTP manager on first use
 * and returns the same one afterwards, so every request made through this platform passes through
 * its rewriting. The buffered stream factories return null instead of delegating. Subclasses share
 * the log and the configuration provider.
 */
package com.minonia.auth.atp;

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
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractAtpPlatform
  implements Platform
{
  private final Platform delegate;
  protected final Log log;
  protected final AuthenticationConfigurationProvider configProvider;
  /**
   * Protected so a subclass may set its own; a non-null value is returned by getHttpManager as it
   * is, without wrapping.
   */
  protected HttpManager httpManager;
  
  public AbstractAtpPlatform(Log log, Platform delegate, AuthenticationConfigurationProvider configProvider)
  {
    this.log = log;
    this.delegate = delegate;
    this.configProvider = configProvider;
  }
  
  public Encryption getEncryption()
  {
    return this.delegate.getEncryption();
  }
  
  public MessageDigest createMessageDigest(String algorithm)
  {
    return this.delegate.createMessageDigest(algorithm);
  }
  
  public FileStreamFactory getFileStreamFactory()
  {
    return this.delegate.getFileStreamFactory();
  }
  
  public HttpManager getHttpManager()
  {
    if (this.httpManager == null) {
      this.httpManager = new AtpHttpManager(this.log, this.delegate.getHttpManager(), this.configProvider);
    }
    return this.httpManager;
  }
  
  /**
   * Returns null rather than the delegate's factory, so callers must cope with null; the same
   * holds for the output factory.
   */
  public BufferedInputStreamFactory getBufferedInputStreamFactory()
  {
    return null;
  }
  
  public BufferedOutputStreamFactory getBufferedOutputStreamFactory()
  {
    return null;
  }
  
  public com.bridato.lcc.platform.Log getLog()
  {
    return this.delegate.getLog();
  }
  
  public DateFormatter getDateFormatter()
  {
    return this.delegate.getDateFormatter();
  }
  
  public Encoder getEncoder()
  {
    return this.delegate.getEncoder();
  }
  
  public XmlPullParserFactory getXmlPullParserFactory(String type)
    throws XmlPullParserException
  {
    return this.delegate.getXmlPullParserFactory(type);
  }
  
  public FileFactory getFileFactory()
  {
    return this.delegate.getFileFactory();
  }
}
