/*
 * Declares the REST endpoints of the storage service as a Retrofit interface, covering
 * repositories and group spaces, usage, copy, raw content upload, files and folders. Each method
 * maps to one HTTP call under /user/{userUid}. Each method fixes its own Accept header through
 * @Headers: group-space calls, operationCopy and repositoryGet ask for the 1.16 media type, and
 * the rest ask for 1.11 or for any type. Methods that return a model expect the reply body
 * converted into that type; methods returning Response hand back the raw reply for the caller to
 * inspect. Query and form parameters given as primitives (sizes, flags, paging start and count)
 * are always sent, and null object values are left out by Retrofit.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Content;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.File;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Files;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repositories;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Repository;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Usage;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

/**
 * The header strings used by the annotations are declared at the bottom; as interface fields they
 * are compile-time constants, which annotation values require.
 */
public interface DvApi {



    /**
     * Same path as repositoryCreateModel; only the Accept header differs, so the media type is
     * what separates a group space from a plain repository in the request.
     */
    @Headers({HEADER_ACCEPT_DV_GRP_XML, HEADER_CONTENT_TYPE_DV_XML})
    @POST("/user/{userUid}/repository")
    Repository groupspaceCreateModel(
            @Path("userUid") String userUid,
            @Body Repository repository);


    /**
     * Shares its URL with repositoryDelete; the Accept header is the only difference between the
     * two.
     */
    @DELETE("/user/{userUid}/repository/{repository}")
    @Headers({HEADER_ACCEPT_DV_GRP_XML})
    Response groupspaceDelete(
            @Path("userUid") String userUid,
            @Path("repository") String repository);

    /**
     * Both form fields are optional in practice: Retrofit skips a null field, so passing only
     * maxSize or only name updates just that value.
     */
    @FormUrlEncoded
    @POST("/user/{userUid}/repository/{repository}")
    @Headers({HEADER_ACCEPT_DV_GRP_XML})
    Repository groupspaceUpdate(@Path("userUid") String userUid,
                                @Path("repository") String repository,
                                @Field("maxSize") Long maxSize,
                                @Field("name") String name);


    /**
     * The Repository body is serialized and sent with the 1.11 Content-Type; the created
     * repository comes back in the reply.
     */
    @Headers({HEADER_ACCEPT_DV_XML, HEADER_CONTENT_TYPE_DV_XML})
    @POST("/user/{userUid}/repository")
    Repository repositoryCreateModel(
            @Path("userUid") String userUid,
            @Body Repository repository);


    /**
     * Returns the raw Response, so the caller checks the status itself.
     */
    @DELETE("/user/{userUid}/repository/{repository}")
    @Headers({HEADER_ACCEPT_DV_XML})
    Response repositoryDelete(
            @Path("userUid") String userUid,
            @Path("repository") String repository);

    /**
     * Asks for the 1.16 group media type even though it reads a single repository, so the reply
     * model is in the group format.
     */
    @GET("/user/{userUid}/repository/{repository}")
    @Headers({HEADER_ACCEPT_DV_GRP_XML})
    Repository repositoryGet(
            @Path("userUid") String userUid,
            @Path("repository") String repository);

    /**
     * Lists all repositories of one user in the 1.11 format, with no paging parameters.
     */
    @GET("/user/{userUid}/repository")
    @Headers({HEADER_ACCEPT_DV_XML})
    Repositories repositoryList(
            @Path("userUid") String userUid);


    /**
     * Takes only the user id and returns that user's storage usage.
     */
    @GET("/user/{userUid}/usage")
    @Headers({HEADER_ACCEPT_DV_XML})
    Usage usageGet(
            @Path("userUid") String userUid);

    /**
     * Posts to the same URL as groupspaceUpdate but sends only a name, with the 1.11 Accept
     * header.
     */
    @FormUrlEncoded
    @POST("/user/{userUid}/repository/{repository}")
    @Headers(HEADER_ACCEPT_DV_XML)
    Repository repositoryUpdate(
            @Path("userUid") String userUid,
            @Path("repository") String repository,
            @Field("name") String name);



    /**
     * Each entry of source is sent as its own form field, so one call copies several items into
     * destination; the reply is the destination folder.
     */
    @FormUrlEncoded
    @POST("/user/{userUid}/repository/{repository}/operations/copy")
    @Headers({HEADER_ACCEPT_DV_GRP_XML})
    Folder operationCopy(
            @Path("userUid") String userUid,
            @Path("repository") String repository,
            @Field("destination") String destination,
            @Field("source") List<String> source
            );

    //  -H "Accept: application/vnd.bridato.dv-1.11+xml"
    @Headers({"Accept: application/vnd.bridato.dv-1.11+xml", "Content-Type: */*"})
    @POST("/user/{userUid}/content")
    Content contentCreate(
            @Path("userUid") String userUid,
            @Query("size") long size,
            @Query("checksum") String checksum,
            @Query("chunk") boolean chunk,
            @Body TypedFile file);

    //File commands begin
    //  -H "Accept: application/vnd.bridato.dv-1.11+xml"
    @Headers(HEADER_ACCEPT_DV_XML)
    @POST("/user/{userUid}/repository/{repository}/file")
    Files fileCreate(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("conflictSolve") String conflictSolve,
            @Body MultipartTypedOutput typedOutput);


    //  -H "Accept: application/vnd.bridato.dv-1.11+xml"
    @Headers(HEADER_ACCEPT_DV_XML)
    @GET("/user/{userUid}/repository/{repository}/file")
    File fileGet(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("path") String path,
            @Query("showDeleted") boolean showDeleted,
            @Query("versionUid") String versionUid);

    //  -H "Accept: */*"
    @Headers({HEADER_ACCEPT_ALL})
    @GET("/user/{userUid}/repository/{repository}/file/content")
    Response fileContentGet(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("path") String path,
            @Query("alternateUid") String alternateUid,
            @Query("versionUid") String versionUid
    );

    //  -H "Accept: application/vnd.bridato.dv-1.11+xml"
    @Headers(HEADER_ACCEPT_DV_XML)
    @DELETE("/user/{userUid}/repository/{repository}/file")
    Response fileDelete(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("path") String path,
            @Query("purge") boolean purge);


    //Folder commands begin
    //  -H "Accept: application/vnd.bridato.dv-1.11+xml" -H "Content-Type: application/vnd.bridato.dv-1.11+xml" -i -XPOST -L location
    @Headers({HEADER_ACCEPT_DV_XML, HEADER_CONTENT_TYPE_DV_XML})
    @POST("/user/{userUid}/repository/{repository}/folder")
    Folder folderCreate(
            @Path("userUid")String userUid,
            @Path("repository") String repositoryUid,
            @Body TypedOutput typedOutput);


    //  -H "Accept: application/vnd.bridato.dv-1.11+xml" -H "X-Vault-Response-Transformation: slimBrowseAllFiles"
    @Headers({HEADER_ACCEPT_DV_XML,
            "X-Vault-Response-Transformation: slimBrowseAllFiles"})
    @GET("/user/{userUid}/repository/{repository}/folder")
    Folder folderGet(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("path") String path,
            @Query("versionUid")String versionUid,
            @Query("showDeleted") boolean showDeleted,
            @Query("sort") String sort,
            @Query("start") int start,
            @Query("count") int count,
            @Query("filter") String filter);

    /**
     * purge is a primitive, so it is sent as true or false on every call.
     */
    @Headers({HEADER_ACCEPT_DV_XML})
    @DELETE("/user/{userUid}/repository/{repository}/folder")
    Response folderDelete(
            @Path("userUid") String userUid,
            @Path("repository") String repositoryUid,
            @Query("path") String path,
            @Query("purge")  boolean purge);

    /**
     * The 1.11 media type used by most non-group calls.
     */
    String APPLICATION_VND_BRIDATO_DV_XML = "application/vnd.bridato.dv-1.11+xml";
    /**
     * Used by fileContentGet so the raw file bytes are accepted whatever their type.
     */
    String HEADER_ACCEPT_ALL = "Accept: */*";
    // for content-grp
    String APPLICATION_VND_BRIDATO_DV_GRP_XML = "application/vnd.bridato.dv-1.16+xml";
    /**
     * Header values are built by concatenation, so changing the media-type constant updates every
     * header that uses it.
     */
    String HEADER_ACCEPT_DV_XML = "Accept: " + APPLICATION_VND_BRIDATO_DV_XML;
    /**
     * Header built on the 1.16 group media type; it is what marks group-space calls apart from
     * plain repository calls on shared paths.
     */
    String HEADER_ACCEPT_DV_GRP_XML = "Accept: " + APPLICATION_VND_BRIDATO_DV_GRP_XML;
    String HEADER_CONTENT_TYPE_ALL = "Content-Type: */*";
    /**
     * Sent with bodies that are serialized models, as in the create calls.
     */
    String HEADER_CONTENT_TYPE_DV_XML = "Content-Type: " + APPLICATION_VND_BRIDATO_DV_XML;
    String HEADER_CONTENT_TYPE_DV_GRP_XML = "Content-Type: " + APPLICATION_VND_BRIDATO_DV_XML;

}
