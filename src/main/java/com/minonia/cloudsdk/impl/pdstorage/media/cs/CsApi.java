package com.minonia.cloudsdk.impl.pdstorage.media.cs;

import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Groupspace;
import com.minonia.cloudsdk.impl.pdstorage.media.cs.model.Share;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Retrofit interface for the cloud share service using the XML media type. Each method is
 * synchronous and returns the parsed body.
 */
public interface CsApi {

    /**
     * Vendor media type sent in Accept, and also in Content-Type where a body is sent.
     */
    public static final String APPLICATION_VND_BRIDATO_CS_XML = "application/vnd.bridato.cloud.share-1.0+xml";

    public static final String HEADER_ACCEPT_CS_XML = "Accept: " + APPLICATION_VND_BRIDATO_CS_XML;

    public static final String HEADER_CONTENT_TYPE_CS_XML = "Content-Type: "
            + APPLICATION_VND_BRIDATO_CS_XML;

    /**
     * GET /
     * <p/>
     * retrieves the root resource.
     *
     */
    @GET("/")
    @Headers({HEADER_ACCEPT_CS_XML})
    Groupspace link();

    /**
     * 
     * PUT /invite/{key}/share/members/bind
     * <p/>
     * Binds the current user onto the share specified by the key.
     *
     * @param key
     *            invitation key.
     */
    @PUT("/invite/{key}/share/members/bind")
    @Headers({HEADER_ACCEPT_CS_XML})
    Groupspace link(@Path("key") String key);

    /**
     * GET /shares/{shareUid}
     * <p/>
     * searches the Share identified by the ID in input.
     *
     * @param shareUid
     *            Unique identifier of a Share.
     * @return the requested Share.
     */
    @GET("/shares/{shareUid}")
    @Headers({HEADER_ACCEPT_CS_XML})
    Share groupspaceGet(@Path("shareUid") String shareUid);

    /**
     * PUT /user/{userUid}/shares/{shareUid}
     * <p/>
     * updates the content of an existing Share identified by the ID in input
     *
     * @param shareUid
     *            Identifier of a Share.
     * @param userUid
     *            Identifier of a User.
     * @return the updated Share.
     */
    @PUT("/user/{userUid}/shares/{shareUid}")
    @Headers({HEADER_ACCEPT_CS_XML, HEADER_CONTENT_TYPE_CS_XML})
    Share groupspaceUpdate(@Path("userUid") String userUid, @Path("shareUid") String shareUid,
            @Body Share share);

    /**
     * PUT /shares/{shareUid}/leave
     * <p/>
     * Removes the current user from the share identified by the ID in input.
     *
     * @param shareUid
     *            Identifier of a Share.
     */
    @PUT("/shares/{shareUid}/leave")
    @Headers({HEADER_ACCEPT_CS_XML})
    Groupspace leave(@Path("shareUid") String shareUid);

    /**
     * DELETE /user/{userUid}/shares/{shareUid}
     * <p/>
     * removes an existing Share identified by the ID in input
     *
     * @param shareUid
     *            Identifier of a Share.
     * @param userUid
     *            Identifier of a User.
     */
    @DELETE("/user/{userUid}/shares/{shareUid}")
    @Headers({HEADER_ACCEPT_CS_XML})
    Response shareDelete(@Path("userUid") String userUid,
            @Path("shareUid") String shareUid);

}
