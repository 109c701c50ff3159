/*
 * Base for cached data objects: each one attaches itself to its key path on construction and
 * carries a version number drawn from a process-wide, synchronized counter.
 */
package com.veldavio.data;

public abstract class DataObject {
    private static long versionCounter = 0;
    protected final KeyPath path;
    protected long version;
    
    public DataObject(KeyPath path, long version) {
        path.setObject(this);
        this.path = path;
        this.version = version;
    }
    
    public static synchronized long nextVersion() {
        return ++versionCounter;
    }
    
    public long getVersion() {
        return version;
    }
}
