package com.minonia.storage.factory.impl;

import android.os.StatFs;

import com.minonia.storage.factory.StatFsFactory;

/**
 * {@link StatFsFactory} giving the platform's {@link StatFs}.
 */
public class StatFsFactoryImpl implements StatFsFactory {

    @Override
    public StatFs createStatFs(String path) {
        return new StatFs(path);
    }
}
