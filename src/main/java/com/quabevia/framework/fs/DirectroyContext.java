package com.quabevia.framework.fs;

import android.content.Context;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Names the app's root folder and the folders under it; AppConfigure.init creates them.
 */
public abstract class DirectroyContext {

    protected Context mContext;

    public DirectroyContext(Context context) {
        mContext = context;
    }

    protected abstract String getRootPath();

    protected abstract Collection<Directory> initDirectories();

    /** Creates the folders and returns each typed one by its type. */
    public Map<String, File> createDirectories() {
        Map<String, File> typed = new HashMap<String, File>();
        createDirs(new File(getRootPath()), initDirectories(), typed);
        return typed;
    }

    private static void createDirs(File parent, Collection<Directory> dirs, Map<String, File> typed) {
        for (Directory dir : dirs) {
            File file = new File(parent, dir.getName());
            file.mkdirs();
            if (dir.getType() != null) {
                typed.put(dir.getType(), file);
            }
            createDirs(file, dir.getChildren(), typed);
        }
    }
}
