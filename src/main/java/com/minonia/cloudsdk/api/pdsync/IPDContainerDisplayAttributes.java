package com.minonia.cloudsdk.api.pdsync;

import android.graphics.Bitmap;

/**
 * How a container (an account, a calendar) is shown: its name, icon and colour.
 */
public interface IPDContainerDisplayAttributes {

    public String getDisplayName();

    public Bitmap getImage();

    public int getColor();
}
