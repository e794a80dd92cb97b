package com.minonia.cloudsdk.api.pdsearch;

/**
 * This enum defines options for the search
 */
public enum ESearchOption {
}
