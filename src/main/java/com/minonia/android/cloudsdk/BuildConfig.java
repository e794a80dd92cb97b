package com.minonia.android.cloudsdk;

public final class BuildConfig {
}
