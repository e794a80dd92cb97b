package com.bridato.syncdrive.android.model.gui.description.local;

import android.content.Context;
import android.database.Cursor;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.minonia.cloudsdk.utils.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the newest local items of one media type from the media store.
 */
public class LatestMediaLoader {

    /**
     * The local media types, each with the type of item of its media store query.
     */
    public enum MediaType {
        PICTURE("PICTURE"),
        VIDEO("MOVIE"),
        AUDIO("SONG");

        final String typeOfItem;

        MediaType(String typeOfItem) {
            this.typeOfItem = typeOfItem;
        }
    }

    final Context context;

    final LocalDescriptionFactory descriptionFactory;

    public LatestMediaLoader(Context context, LocalDescriptionFactory descriptionFactory) {
        this.context = context;
        this.descriptionFactory = descriptionFactory;
    }

    /**
     * At most limit items, newest first; empty when the media store cannot be read.
     */
    public final List<DescriptionItem> load(MediaType type, int limit) {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        ListQueryDto queryDto = new ListQueryDto();
        queryDto.setTypeOfItem(type.typeOfItem);
        Cursor cursor = null;
        try {
            cursor = descriptionFactory.createCursor(context, queryDto);
            while (items.size() < limit && cursor.moveToNext()) {
                DescriptionItem item = descriptionFactory.createDescriptionItem(cursor, queryDto, context, false);
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (ModelException e) {
            // no readable media store: no items
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
        return items;
    }

    /**
     * Number of items of the type in the media store; 0 when it cannot be read.
     */
    public final int count(MediaType type) {
        ListQueryDto queryDto = new ListQueryDto();
        queryDto.setTypeOfItem(type.typeOfItem);
        Cursor cursor = null;
        try {
            cursor = descriptionFactory.createCursor(context, queryDto);
            return cursor.getCount();
        } catch (ModelException e) {
            return 0;
        } finally {
            LocalDescriptionHelper.closeCursor(cursor);
        }
    }
}
