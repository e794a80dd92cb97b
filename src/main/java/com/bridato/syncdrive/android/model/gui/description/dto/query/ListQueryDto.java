package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * Query of a paged list of items of one type.
 */
public class ListQueryDto extends QueryDto {

    private static final long serialVersionUID = 1L;
}
