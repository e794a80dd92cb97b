/*
 * Names the kinds of operation an IPDOperation reports through getType, ranging from content
 * retrieval to member management and search.
 */
package com.minonia.cloudsdk.api;

public enum EPDOperationType {
    RETRIEVE,
    RETRIEVECONTENTLIST,
    RETRIEVECONTENT,
    ADD,
    UPDATE,
    REMOVE,
    CREATE,
    REPLACE,
    EXPUNGE,
    GETINFO,
    SYNC,
    ADD_MEMBERS,
    UPDATE_MEMBERS,
    REMOVE_MEMBERS,
    RETRIEVE_MEMBERS_LIST,
    LINK,
    COPY,
    SEARCH,
}
