package com.bridato.syncdrive.android.model.datalayer.conn.dto;

/**
 * Sort order of a query (field and sort type) as the screens and query DTOs name it: the
 * CloudSDK's sort info, which the folder and search queries take.
 */
public class SortInfoDto extends com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto {

    private static final long serialVersionUID = 1L;
}
