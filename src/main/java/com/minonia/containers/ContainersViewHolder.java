package com.minonia.containers;

/**
 * The views of one row or tile that shows a description item; the share visitors fill them.
 */
public interface ContainersViewHolder {
}
