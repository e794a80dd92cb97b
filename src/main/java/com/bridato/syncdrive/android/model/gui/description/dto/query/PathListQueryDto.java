package com.bridato.syncdrive.android.model.gui.description.dto.query;

/**
 * Query of the items of one folder, given by its path.
 */
public class PathListQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private final String path;

    public PathListQueryDto(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
