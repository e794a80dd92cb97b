/*
 * Pairs a list of ContentChallenge entries with a list of ContentResponse entries. The setters
 * require ArrayList arguments, but the getters return them as List.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp;

import java.util.ArrayList;
import java.util.List;

public class ContentsResponse
{
    private List<ContentChallenge> mContentChallenge;
    private List<ContentResponse> mContentResponse;
    
    public List<ContentChallenge> getContentChallenge() {
        return mContentChallenge;
    }
    public void setContentChallenge(ArrayList<ContentChallenge> contentChallenge) {
        // Keeps the caller's list itself, not a copy, so later changes the caller makes to that
        // list show up through the getter.
        mContentChallenge = contentChallenge;
    }
    public List<ContentResponse> getContentResponse()
    {
        return mContentResponse;
    }
    public void setContentResponse(ArrayList<ContentResponse> contentResponse) {
        mContentResponse = contentResponse;
    }
    
    
}
