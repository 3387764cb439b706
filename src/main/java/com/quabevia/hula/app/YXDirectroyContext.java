/*
 * Describes the app's directory tree for the framework DirectroyContext. The root, named by
 * YXDirType.root, sits on external storage when it is mounted and in the app's internal files
 * directory otherwise. It holds log, image (with a thumb child), crash and cache folders.
 */
package com.quabevia.hula.app;

import android.content.Context;
import android.os.Environment;

import com.quabevia.framework.fs.Directory;
import com.quabevia.framework.fs.DirectroyContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class YXDirectroyContext extends DirectroyContext {

    public YXDirectroyContext(Context context) {
        super(context);
    }

    @Override
    protected String getRootPath() {
        String rootPath = null;
        // Any state other than mounted, such as read-only, falls back to the app's internal files
        // directory.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            File fileDir = mContext.getFilesDir();
            rootPath = fileDir.getAbsolutePath() + File.separator + YXDirType.root;
        } else {
            rootPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + YXDirType.root;
        }
        return rootPath;
    }

    @Override
    protected Collection<Directory> initDirectories() {
        List<Directory> dirs = new ArrayList<Directory>();
        Directory log = newDirectory(YXDirType.log);
        dirs.add(log);
        
        Directory image = newDirectory(YXDirType.image);
        dirs.add(image);
        // The thumb child is built directly rather than through newDirectory, so no type is set on
        // it.
        image.addChild(new Directory(YXDirType.image_thumb, null));
        
        Directory crash = newDirectory(YXDirType.crash);
        dirs.add(crash);
        
        Directory cache = newDirectory(YXDirType.cache);
        dirs.add(cache);
        return dirs;
    }

    private Directory newDirectory(String name) {
        Directory dir = new Directory(name, null);
        dir.setType(name);
        // Only the cache directory is flagged for caching, with an expiry of 24*60*60*1000 =
        // 86,400,000 ms, one day.
        if (name.equals(YXDirType.cache)) {
            dir.setForCache(true);
            dir.setExpiredTime(24 * 60 * 60 * 1000);
        }
        return dir;
    }
}
