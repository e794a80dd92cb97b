package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCResponse;

/**
 *
 * Implementation of the LCCCallback interface, used to pass results from the helper methods.
 * <ul>
 * <li> use the <tt>getSuccess()</tt> method to determine the status of your operation.
 * <li> use the <tt>getLCCResponse()</tt> returns the response object for the operation.
 * <li> use the <tt>getFailureResult()</tt> to get information about the failure done during operation. 
 * </ul>
 * 
 */
public class CsOperationResult implements LCCCallback {
    private Throwable mFailureResult = null;
    private LCCResponse mLccResponse = null;
    
    public LCCResponse getLCCResponse() {
        return mLccResponse;
    }
    @Override
     public void onSuccess(LCCResponse response) {
        mLccResponse = response;
    
    }
  @Override
    public void onFailure (Throwable failureResult ){
      mFailureResult  = failureResult;
    }  
  
  @Override
    public void onProgress(long transferred, long total) {
    }
  /**
   * Success means only that onSuccess stored a non-null response. A failure recorded before or
   * after does not change it.
   */
  public boolean getSuccess() {
      return mLccResponse != null;
  }
  public Throwable getFailureResult() {
      return mFailureResult;
  }
}
