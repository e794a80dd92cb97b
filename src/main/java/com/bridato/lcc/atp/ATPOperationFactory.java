/*
 * Builds the shared machinery that ATP operations use to send REST requests and turn their results
 * into LCC callbacks. The constructor reads the configuration, picks JSON or XML from the useJSON
 * setting, and creates a RESTDispatcher and an HttpUtils that operations read from its fields.
 * ATPLCCOperation subclasses build a RESTOperation when run, and ATPRESTCallback subclasses
 * receive the outcome. For error responses, the body is read with readStream and turned into an
 * Errors model by parseErrors; reportFailure does the same for a body that is already parsed.
 */
package com.bridato.lcc.atp;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.atp.model.ATPObject;
import com.bridato.lcc.atp.model.Captcha;
import com.bridato.lcc.atp.model.Errors;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ATPOperationFactory
{
  /**
   * Package-visible so operations in this package can build requests from dispatcher, httpUtils
   * and config.
   */
  RESTDispatcher dispatcher;
  HttpUtils httpUtils;
  Configuration config;
  private boolean useJson;
  private Log log;
  
  public ATPOperationFactory(Platform platform, Configuration config)
  {
    this.config = config;
    log = platform.getLog();
    log.debug("ATPOperationFactory", "ATPOperationFactory constructor");
    HttpManager httpManager = platform.getHttpManager();
    // Any value other than true, ignoring case, selects XML, and so does a missing setting.
    useJson = "true".equalsIgnoreCase(config.getValue("useJSON"));
    LCCObject[] objects = new LCCObject[1];
    objects[0] = new ATPObject();
    // The dispatcher is given the ATP object model, the Errors class and only the content type
    // chosen above.
    dispatcher = new RESTDispatcher(httpManager, objects,
      new Errors().getClass(), null, new String[] { getContentType() }, "http://api.example/ns/2.0", log);
    httpUtils = new HttpUtils(platform);
  }
  
  final String getContentType()
  {
    return useJson ? "application/json" : "application/xml";
  }
  
  /**
   * Used when a successful HTTP response lacks its expected key. The callback receives a mapped
   * RESTException with the response status and headers, plus parsed errors when the body has an
   * errors entry.
   */
  final void reportFailure(RESTResponse rsp, LCCCallback cb, JSONObject o)
  {
    if (o.has("errors")) {
      cb.onFailure(ThrowableMapper.map(new RESTException(rsp.getStatusCode(), rsp.getHeaders(), parseErrors(o), null, null)));
    } else {
      cb.onFailure(ThrowableMapper.map(new RESTException(rsp.getStatusCode(), rsp.getHeaders(), null, null, null)));
    }
  }
  
  /**
   * Returns an empty Errors when there is no errors array, and skips entries that are not objects;
   * a missing code or message becomes an empty string through optString. snsUid and statusCode are
   * nested objects with their text under $, so {"statusCode":{"$":"401"}} sets status 401, while
   * non-numeric text makes parseInt throw NumberFormatException.
   */
  Errors parseErrors(JSONObject o)
  {
    Errors errors = new Errors();
    JSONArray arr = o.optJSONArray("errors");
    if (arr != null)
    {
      errors = new Errors();
      for (int i = 0; i < arr.length(); i++)
      {
        JSONObject eo = arr.optJSONObject(i);
        if (eo != null)
        {
          com.bridato.lcc.atp.model.Error error = new com.bridato.lcc.atp.model.Error();
          errors.getErrors().addElement(error);
          error.setCode(eo.optString("code"));
          error.setMessage(eo.optString("message"));
          
          JSONObject co = eo.optJSONObject("captcha");
          if (co != null)
          {
            Captcha captcha = new Captcha();
            error.setCaptcha(captcha);
            captcha.setCaptchaImage(co.optString("captchaImage"));
            captcha.setCaptchaToken(co.optString("captchaToken"));
          }
          JSONObject snsUidObj = eo.optJSONObject("snsUid");
          if (snsUidObj != null) {
            error.setSnsUid(snsUidObj.optString("$"));
          }
          JSONObject scObj = eo.optJSONObject("statusCode");
          if (scObj != null)
          {
            String scVal = scObj.optString("$");
            if (scVal != null && scVal.length() > 0) {
              error.setStatusCode(new Integer(Integer.parseInt(scVal)));
            }
          }
        }
      }
    }
    return errors;
  }
  
  /**
   * Reads all text in 256-character chunks using the default charset and always closes the stream,
   * even when reading fails, so callers cannot reuse it.
   */
  static String readStream(InputStream is) throws IOException
  {
    try
    {
      InputStreamReader isReader = new InputStreamReader(is);
      StringBuffer sBuffer = new StringBuffer();
      char[] tmpBuffer = new char[256];
      int actuallyRead;
      while ((actuallyRead = isReader.read(tmpBuffer, 0, tmpBuffer.length)) != -1) {
        sBuffer.append(tmpBuffer, 0, actuallyRead);
      }
      return sBuffer.toString();
    }
    finally
    {
      is.close();
    }
  }
  
  /**
   * run builds the REST operation only when invoked and hands any Throwable from building or
   * running it to callback unmapped, so callback must be set first.
   */
  abstract static class ATPLCCOperation
    implements LCCOperation
  {
    RESTOperation operation;
    LCCCallback callback;
    
    public ATPLCCOperation() {}
    
    @Override
    public void run()
    {
      try
      {
        operation = createOperation();
        operation.run();
      }
      catch (Throwable t)
      {
        callback.onFailure(t);
      }
    }
    
    protected abstract RESTOperation createOperation();
  }
  
  /**
   * Passes a success on wrapped in an LCCResponse; subclasses override onSuccess to parse the
   * body.
   */
  static class ATPRESTCallback
    implements RESTCallback
  {
    final ATPOperationFactory factory;
    protected LCCCallback callback;
    
    public ATPRESTCallback(ATPOperationFactory cb, LCCCallback param) {
    	factory = cb;
    	callback = param;
    }
    
    @Override
    public void onSuccess(RESTResponse res) {
        callback.onSuccess(new LCCResponse(res));
    }
    
    @Override
    public void onFailure(Throwable t)
    {
      if ((t instanceof RESTException))
      {
        RESTException re = (RESTException)t;
        InputStream is = re.getInputStream();
        KeyValuePair[] headers = re.getHeaders();
        
        String contentType = null;
        // Takes the first Content-Type header, matched ignoring case.
        for (int i = 0;; i++) {
          if (i >= headers.length) {
            break;
          }
          KeyValuePair e = headers[i];
          if (e.getKey().equalsIgnoreCase("Content-Type"))
          {
            contentType = e.getValue();
            break;
          }
        }
        // A body not of the negotiated content type is passed on unread, with its stream, inside a
        // new exception.
        if ((contentType == null) || (!contentType.startsWith(factory.getContentType())))
        {
          callback.onFailure(ThrowableMapper.map(new RESTException(re.getStatusCode(), headers, null, is, null)));
          
          return;
        }
        try
        {
          if (is != null)
          {
            String respStr = ATPOperationFactory.readStream(is);
            // An empty body keeps the original exception; otherwise the body is parsed as JSON
            // errors, and a parse failure goes to the catch below.
            if ((respStr == null) || (respStr.equals(""))) {
              callback.onFailure(ThrowableMapper.map(t));
            } else {
              callback.onFailure(ThrowableMapper.map(new RESTException(re.getStatusCode(), headers, factory.parseErrors(new JSONObject(respStr)), null, null)));
            }
          }
          else
          {
            callback.onFailure(ThrowableMapper.map(t));
          }
        }
        catch (Throwable e)
        {
          callback.onFailure(ThrowableMapper.map(e));
          return;
        }
        finally
        {
          if (is != null) {
            try
            {
              is.close();
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }
        }
      }
      else
      {
        callback.onFailure(ThrowableMapper.map(t));
      }
    }
  }
}
