package com.bridato.syncdrive.android.model.gui.description.dto.query;

import com.bridato.syncdrive.android.model.datalayer.conn.dto.SortInfoDto;

import java.io.Serializable;

/**
 * A query of the app's lists: the type of item listed (one of the TYPE_ values of the CloudSDK
 * QueryDto it extends), the page asked for, the sort order and the listing mode.
 */
public class QueryDto extends com.minonia.cloudsdk.utils.QueryDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String typeOfItem;

    private int startItem = 1;

    private int pageSize;

    private int mode;

    private int maxAllowedConcurrentQueries;

    private String filterUid;

    private SortInfoDto sorting;

    public String getTypeOfItem() {
        return typeOfItem;
    }

    public void setTypeOfItem(String typeOfItem) {
        this.typeOfItem = typeOfItem;
    }

    /**
     * 1-based index of the first item of the page.
     */
    public int getStartItem() {
        return startItem;
    }

    public void setStartItem(int startItem) {
        this.startItem = startItem;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMaxAllowedConcurrentQueries() {
        return maxAllowedConcurrentQueries;
    }

    public void setMaxAllowedConcurrentQueries(int maxAllowedConcurrentQueries) {
        this.maxAllowedConcurrentQueries = maxAllowedConcurrentQueries;
    }

    public String getFilterUid() {
        return filterUid;
    }

    public void setFilterUid(String filterUid) {
        this.filterUid = filterUid;
    }

    public SortInfoDto getSorting() {
        return sorting;
    }

    public void setSorting(SortInfoDto sorting) {
        this.sorting = sorting;
    }

    @Override
    public String toString() {
        return "QueryDto[" + typeOfItem + ", start " + startItem + ", size " + pageSize + "]";
    }
}
