package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Members;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.ShareAuths;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface CsApiJson {
    /**
     * Same vendor type as CsApi apart from the +json suffix.
     */
    public static final String APPLICATION_VND_BRIDATO_CS_JSON
            = "application/vnd.bridato.cloud.share-1.0+json";

    public static final String HEADER_ACCEPT_CS_JSON
            = "Accept: " + APPLICATION_VND_BRIDATO_CS_JSON;

    /**
     * Paired with Accept on the calls below that send a body.
     */
    public static final String HEADER_CONTENT_TYPE_CS_JSON
            = "Content-Type: " + APPLICATION_VND_BRIDATO_CS_JSON;

    /*
        PUT /shares/{shareUid}/members
        <p/>
        Updates the members of the Share identified by shareUid.
     */
    @PUT("/shares/{shareUid}/members")
    @Headers({HEADER_ACCEPT_CS_JSON, HEADER_CONTENT_TYPE_CS_JSON})
    Members shareMembersUpdate(@Path("shareUid") String shareUid, @Body Members members);

    /**
     * POST /shares/api/shares/{shareUid}/members
     * <p/>
     * Adds members to the Share identified by shareUid.
     *
     * @param shareUid pdstorage:shareUid
     * @return Members
     */
    @POST("/shares/api/shares/{shareUid}/members")
    @Headers({HEADER_ACCEPT_CS_JSON, HEADER_CONTENT_TYPE_CS_JSON})
    Members shareMembersAdd(@Path("shareUid") String shareUid, @Body Members members);

    /**
     * POST /auth/multi
     * <p/>
     * Generates shared auth tokens for the specified pdstorage:shareUids.
     *
     * @param shareUids uid strings for which the auth tokens will be generated
     * @return ShareAuths
     */
    @FormUrlEncoded
    @POST("/auth/multi")
    @Headers({HEADER_ACCEPT_CS_JSON, HEADER_CONTENT_TYPE_CS_JSON})
    ShareAuths shareAuthMulti(@Field("shareUid") List<String> shareUids);


}
