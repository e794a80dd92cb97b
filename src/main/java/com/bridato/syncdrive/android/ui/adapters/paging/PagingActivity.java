package com.bridato.syncdrive.android.ui.adapters.paging;

import android.app.Activity;

import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;

/**
 * The screen a paging adapter loads its pages for: it gives the adapter its activity (to run on
 * the UI thread), its query and whether paging is on, is told when a query is empty, and tells
 * whether the user is scrolling (thumbnails wait meanwhile).
 */
public interface PagingActivity {

    Activity getActivity();

    boolean isScrolling();

    boolean isPagingEnabled();

    /**
     * A tag naming the listing in the log.
     */
    String getPagingTag();

    /**
     * The query for items of the type.
     */
    QueryDto getQuery(String typeOfItem);

    /**
     * The query found nothing; the message says so.
     */
    void showEmptyView(String message);

    /**
     * The listing has nothing more to show (its share was removed, the user left it, ...).
     */
    void finishScreen();

    /**
     * A contacts (NAB) request the listing waited for has ended.
     */
    void clearNabCallPending();
}
