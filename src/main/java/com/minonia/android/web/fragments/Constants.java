/*
 * An empty interface with no constants; the web fragment implements it.
 */
package com.minonia.android.web.fragments;

public interface Constants {

}
