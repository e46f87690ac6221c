/*
 * In-memory key-value store for the running process: a HashMap guarded by a read-write lock, so
 * lookups can run at the same time while each write runs alone.
 */
package com.torlario.mobile.storage;

import com.obnozo.framework.facade.IStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SessionStorage implements IStorage {

    /**
     * HashMap accepts null keys and values, so a null from get does not tell a missing key from a
     * stored null; containsKey does.
     */
    private Map<String, String> storage = new HashMap<>();

    /**
     * Every access takes this lock and releases it in finally, so an exception inside a map call
     * cannot leave it held.
     */
    private ReentrantReadWriteLock storageLock = new ReentrantReadWriteLock();

    @Override
    public void set(String key, String value) {
        storageLock.writeLock().lock();
        try {
            storage.put(key, value);
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public String get(String key) {
        storageLock.readLock().lock();
        try {
            return storage.get(key);
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public String remove(String key) {
        storageLock.writeLock().lock();
        try {
            return storage.remove(key);
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        storageLock.writeLock().lock();
        try {
            storage.clear();
        } finally {
            storageLock.writeLock().unlock();
        }
    }

    @Override
    public int getSize() {
        storageLock.readLock().lock();
        try {
            return storage.size();
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsKey(String key) {
        storageLock.readLock().lock();
        try {
            return storage.containsKey(key);
        } finally {
            storageLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsValue(String value) {
        storageLock.readLock().lock();
        try {
            // Scans every entry, so its cost grows with the size of the map.
            return storage.containsValue(value);
        } finally {
            storageLock.readLock().unlock();
        }
    }
}
