/*
 * Hands out one shared local store and one shared session store through an eagerly created
 * singleton that is registered as a router path.
 */
package com.torlario.mobile.storage;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.IStorage;
import com.obnozo.framework.facade.IStorageFactory;

@Route(path = "/obnozo_storage/StorageFactory")
public class StorageFactory implements IStorageFactory {

    private static StorageFactory instance = new StorageFactory();

    /**
     * Created when the class loads, so Platform's application context must already be set.
     */
    private IStorage localStorage = new LocalStorage();

    private IStorage sessionStorage = new SessionStorage();

    public static StorageFactory getInstance() {
        return instance;
    }

    @Override
    public IStorage getLocalStorage() {
        // Reads from the static instance, so even a separately created factory returns the
        // singleton's stores.
        return instance.localStorage;
    }

    @Override
    public IStorage getSessionStorage() {
        return instance.sessionStorage;
    }

    @Override
    public void init(Context context) {

    }
}
