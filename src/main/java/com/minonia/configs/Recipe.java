package com.minonia.configs;

/**
 * How the server is asked to render an image: the format (MIME type) and the size in pixels.
 */
public class Recipe {

    private final String mMimeType;
    private final int mWidth;
    private final int mHeight;

    public Recipe(String mimeType, int width, int height) {
        mMimeType = mimeType;
        mWidth = width;
        mHeight = height;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        return mMimeType + " " + mWidth + "x" + mHeight;
    }
}
