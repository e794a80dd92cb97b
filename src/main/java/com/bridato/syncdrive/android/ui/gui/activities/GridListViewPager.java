package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.utils.QueryDto;

import java.util.List;

/**
 * The gallery (photos and videos, videos, albums), the shares (shared with me, shared by me) and the
 * documents, each as a pager of listings; any other kind gets one grid page.
 */
public class GridListViewPager extends AbstractDataViewActivity {

    @Override
    protected List<Page> createPages(String adapterType) {
        if (QueryDto.TYPE_GALLERY.equals(adapterType)) {
            return pages(new Page(R.string.gallery_photos_title, QueryDto.TYPE_GALLERY, 1),
                    new Page(R.string.gallery_videos_title, QueryDto.TYPE_MOVIE, 1),
                    new Page(R.string.gallery_albums_title, QueryDto.TYPE_GALLERY_ALBUMS, 1));
        } else if (QueryDto.TYPE_SHARE.equals(adapterType)) {
            return pages(new Page(R.string.shared_with_me_title, QueryDto.TYPE_SHARE_WITH_ME, 0),
                    new Page(R.string.shared_by_me_title, QueryDto.TYPE_SHARE_BY_ME, 0));
        } else if (QueryDto.TYPE_DOCUMENT.equals(adapterType)) {
            return pages(new Page(R.string.documents_title, QueryDto.TYPE_DOCUMENT, 0));
        }
        return pages(new Page(R.string.gallery_photos_title, adapterType, 1));
    }

    @Override
    protected Object getScreenTag() {
        return "Grid_" + getIntent().getStringExtra("adapter_type");
    }
}
