package com.minonia.mct.sdk.content.extractors.settings;

import android.app.WallpaperManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.minonia.mct.sdk.interfaces.ContentProgress;
import com.minonia.mct.sdk.transfer.ProgressInfo;
import com.minonia.p2p.containers.settings.WallPaper;
import com.minonia.p2p.containers.settings.WallPapers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Restores the wallpaper received from the old phone: its image ("image", the bytes in Base64
 * text) or, failing that, an image file present at its path ("path") become the wallpaper of this device. With
 * several wallpapers the last one set stays.
 */
public class WallpaperIO {

    static final String LABEL = "wallpapers";

    private final Context context;
    private final WallPapers wallPapers;

    public WallpaperIO(Context context, WallPapers wallPapers) {
        this.context = context;
        this.wallPapers = wallPapers;
    }

    /**
     * The count completed is the number of wallpapers set.
     */
    public final void restore(ContentProgress progress) {
        List<WallPaper> list = wallPapers != null ? wallPapers.getList() : Collections.<WallPaper>emptyList();
        WallpaperManager manager = WallpaperManager.getInstance(context);
        int done = 0;
        int set = 0;
        for (WallPaper wallPaper : list) {
            done++;
            InputStream in = null;
            try {
                String image = wallPaper.getString("image");
                String path = wallPaper.getString("path");
                if (!TextUtils.isEmpty(image)) {
                    in = new ByteArrayInputStream(Base64.decode(image, Base64.DEFAULT));
                } else if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    in = new FileInputStream(path);
                }
                if (in == null) {
                    progress.onError(LABEL, new Exception("wallpaper without image"));
                } else {
                    manager.setStream(in);
                    set++;
                }
            } catch (IOException | RuntimeException e) {
                progress.onError(LABEL, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            progress.onProgress(LABEL, new ProgressInfo(done, list.size()));
        }
        progress.onComplete(LABEL, set);
    }
}
