/*
 * Turns path strings into canonical KeyPath objects and keeps one instance per normalised text in
 * a static map. Each instance also carries one DataObject slot. Code that registers an object on a
 * path and code that later parses the same text therefore share that slot.
 */
package com.veldavio.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A slash separated path such as "/trans/expense/item/12". Paths are interned: parse returns the
 * same instance for the same path, so the object registered on a path is found again by parsing
 * the path anew. Empty segments are dropped, so "/a//b/" is "/a/b".
 */
public final class KeyPath {
    /**
     * Guarded by synchronising on the map itself in parse. No shown code removes entries, so every
     * distinct path parsed stays in memory.
     */
    private static final HashMap<String, KeyPath> PATHS = new HashMap<String, KeyPath>();

    private final String[] parts;
    private final String text;
    private DataObject object;

    private KeyPath(String[] parts, String text) {
        this.parts = parts;
        this.text = text;
    }

    public static KeyPath parse(String path) {
        ArrayList<String> list = new ArrayList<String>();
        // For "/a//b/" split yields "", "a", "", "b". The length check keeps only "a" and "b".
        for (String part : path.split("/")) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String part : list) {
            sb.append('/').append(part);
        }
        String text = sb.toString();

        // The lookup and the insert happen under one lock, so two threads parsing the same text
        // always get the same instance.
        synchronized (PATHS) {
            KeyPath keyPath = PATHS.get(text);
            if (keyPath == null) {
                keyPath = new KeyPath(list.toArray(new String[list.size()]), text);
                PATHS.put(text, keyPath);
            }
            return keyPath;
        }
    }

    public String[] parts() {
        // A copy, so callers cannot change the parts of the shared, interned instance.
        return parts.clone();
    }

    /**
     * The path one segment deeper, e.g. "/trans/expense/item" and 12 give "/trans/expense/item/12".
     */
    public KeyPath child(long id) {
        // Goes through parse, so the child is interned like any other path.
        return parse(text + "/" + id);
    }

    /**
     * The slot is shared by every holder of this interned path and is read and written under the
     * instance lock.
     */
    public synchronized DataObject getObject() {
        return object;
    }

    public synchronized void setObject(DataObject object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return text;
    }
}
