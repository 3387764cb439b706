/*
 * Describes one node of a folder tree. Its name is relative to its parent. An optional type is the
 * key the created folder is registered under. Its child nodes are created inside it.
 */
package com.quabevia.framework.fs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One folder of the app's directory tree. The type is the key that AppConfigure.getDir looks up.
 */
public class Directory {

    private String name;
    private String type;
    private boolean forCache;
    private long expiredTime;
    private Collection<Directory> children;

    public Directory(String name, Collection<Directory> children) {
        this.name = name;
        // A null argument becomes an empty list, so the tree walk can iterate children without a
        // null check; a collection passed in is kept and addChild adds to it.
        this.children = children == null ? new ArrayList<Directory>() : children;
    }

    public String getName() {
        return name;
    }

    /**
     * Null means the folder is created but not registered for lookup.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForCache(boolean forCache) {
        this.forCache = forCache;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void addChild(Directory child) {
        children.add(child);
    }

    public Collection<Directory> getChildren() {
        return children;
    }
}
