/*
 * Adds a custom URI scheme to the image loader's downloader. A URI made of SCHEME_PHOTO and a
 * decimal photo id is served as an in-memory stream of that photo's bytes from ContactManager. Any
 * other URI goes to the base downloader.
 */
package com.quabevia.hula.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quabevia.hula.app.ContactManager;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image downloader that also serves contact photos by photo id: "yx_photo://<photoId>".
 */
public class YXImageDownloader extends BaseImageDownloader {

    private static final String SCHEME_PHOTO = "yx_photo://";

    public YXImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
        if (imageUri != null && imageUri.startsWith(SCHEME_PHOTO)) {
            byte[] data = null;
            try {
                int photoId = Integer.parseInt(imageUri.substring(SCHEME_PHOTO.length()));
                data = ContactManager.getInstance().getPhoto(photoId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A bad id and a missing photo both end as FileNotFoundException carrying the whole
            // URI.
            if (data == null) {
                throw new FileNotFoundException(imageUri);
            }
            return new ByteArrayInputStream(data);
        }
        return super.getStreamFromOtherSource(imageUri, extra);
    }
}
