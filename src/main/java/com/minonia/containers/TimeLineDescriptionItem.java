package com.minonia.containers;

import com.minonia.cloudsdk.utils.DescriptionItem;

/**
 * A heading of a timeline list: the group of items taken in one period (day, month).
 */
public class TimeLineDescriptionItem extends DescriptionItem {

    private static final long serialVersionUID = 1L;
}
