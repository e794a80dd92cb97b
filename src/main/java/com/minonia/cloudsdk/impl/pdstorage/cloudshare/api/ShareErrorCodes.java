package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api;

/**
 * This contains the constants for the internal error codes specific to the Share Service.
 */
public interface ShareErrorCodes {

    /** Error triggered when PIN send to the server is not valid
     * <br> e.g. <tt>{"error":{"code":[4009000],"message":
     * ["For invitation '&lt;invitation&gt;' invitationKey does not match provided PIN"]}}</tt> */
    String INVALID_PIN = "4009000";

    /** Error triggered when the user is not a member of the share
     * <br> e.g. <tt>{"error":{"code":[4031002],"message":
     * ["User: &lt;user uid&gt;  is not a member of share &lt;share uid&gt;"]}}</tt> */
    String USER_NOT_MEMBER = "4031002";

    /**
     * Error triggered when reason unknown and status code 503 (datastore unavailable)
     * <br> e.g. <tt>{"error":{"code":[5031000],"message":
     * ["Unexpected exception occurred calling enterprise webservice public boolean
     * com.bridato.nabus.umbrella.webservice.InviteService.acceptInvitation(java.lang.String,boolean)," +
     * " received response with status code"]}}</tt> */
    String DATASTORE_UNAVAILABLE = "5031000";

    /**
     * Error triggered when configuration or error specific by the enterprise service.
     */
    String ENTERPRISE_SERVER_UNVAILABLE = "5031001";

    /**
     * Error triggered when unexpected behavior when analyzing enterprise error status code
     * (other than the ones received on {@link #DATASTORE_UNAVAILABLE} and {@link #ENTERPRISE_SERVER_UNVAILABLE}
     */
    String UNEXPECTED_ENTERPRISE_ERR_STATUS = "5031002";

    /**
     * Error triggered when there is an exception analyzing the enterprise
     * error response.
     */
    String UNEXPECTED_ENTERPRISE_ERR_RESP = "5031003";

    /** Error triggered when the invite extension is unavailable */
    String INVITE_EXT_UNAVAILABLE = "5039001";
    /** Error triggered when the invite PIN extension is unavailable */
    String INVITE_PIN_EXT_UNAVAILABLE = "5039000";

    /**
     * Error triggered on trying to share a media of a share already shared
     */
    String DUPLICATE_SHARE_RESOURCES = "4003022";

    /**
     * This error triggered when a member is not invited to this share
     * <br> e.g. <tt>{"error":{"code":[4031003],"message":
     * ["User: &lt;user uid&gt; is not invited to share &lt;share uid&gt;"]}}</tt>
     */
    String MEMBER_NOT_INVITED = "4031003";

    /**
     * This error triggered when a invite has been expired or deleted
     * <br> e.g. <tt>{"error":{"code":[4031004],"message":
     * ["Wrong or null invite key provided for the invitation"]}}</tt>
     */
    String INVITE_EXP_OR_DEL = "4031004";

    /**
     * This error triggered when a share has been expired or deleted
     * <br> e.g. <tt>{"error":{"code":[4031005],"message":
     * ["Failed getting user authorization on share &lt;share uid&gt; for operation: GET_SHARE"]}}</tt>
     */
   String SHARE_DEL_OR_EXP = "4031005";

    /**
     * This trying to accept and invitation for a user and a share where the
     * auto accept was not accepted.
     */
   String MEMBER_NOT_ACCEPTED_INV = "4031001";
}
