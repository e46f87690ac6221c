/*
 * Exercises the Storage module through ModuleRouterManager.storage, reading the first callback of
 * each call as a status and a payload. One test walks setItem, getItem, removeItem and clear, then
 * sends malformed calls. The other writes a value through the module and reads it back from a
 * newly built StorageProvider over the same database, so the write must have reached the
 * provider's persistent table.
 */
package com.torlario.mobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import fox.core.interfaces.ModuleRouterManager;
import fox.testing.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The JS module "Storage" (/obnozo_storage/StorageNative) over the content provider fox.app.yuoa.fox.provider.content.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageModuleTest {

    /**
     * Each action gets its own RecordingCallback, and only the first answer is returned. A module
     * that answers more than once is therefore judged by its first answer.
     */
    private static RecordingCallback.Call call(String action, String params) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.storage(action, params, callback);
        return callback.first();
    }

    @Test
    public void setGetRemoveClear() throws Exception {
        // setItem takes a JSON object and stores every key in it, and status "0" marks success.
        // The non-ASCII value checks that text round-trips unchanged.
        assertEquals("0", call("setItem", "{\"token\":\"abc\",\"user\":\"王五\"}").status);
        assertEquals("abc", call("getItem", "token").payload);
        assertEquals("王五", call("getItem", "user").payload);
        // Writing an existing key overwrites it: token goes from abc to def.
        assertEquals("0", call("setItem", "{\"token\":\"def\"}").status);
        assertEquals("def", call("getItem", "token").payload);

        // removeItem drops only the named key: a removed key reads back as a null payload, while
        // user keeps its value until clear.
        assertEquals("0", call("removeItem", "token").status);
        assertNull(call("getItem", "token").payload);
        assertEquals("王五", call("getItem", "user").payload);
        assertEquals("0", call("clear", "").status);
        assertNull(call("getItem", "user").payload);

        // The test pins these statuses as they are: an empty object and an empty key give 56000, a
        // body that is not JSON gives 56001, and the key action gives 2.
        assertEquals("56000", call("setItem", "{}").status);
        assertEquals("56001", call("setItem", "token=abc").status);
        assertEquals("56000", call("getItem", "").status);
        assertEquals("2", call("key", "x").status);
    }

    @Test
    public void valuesSurviveARestartOfTheStore() throws Exception {
        assertEquals("0", call("setItem", "{\"lang\":\"zh\"}").status);
        // a new provider instance opens the database file again, as after a process restart
        StorageProvider restarted = Robolectric.buildContentProvider(StorageProvider.class)
                .create("fox.app.yuoa.fox.provider.content").get();
        // The query goes straight to the provider's context table with a key selection and
        // bypasses the module, so the row must exist in the database itself.
        Cursor cursor = restarted.query(Uri.parse("content://fox.app.yuoa.fox.provider.content/context"),
                new String[]{"value"}, "key=?", new String[]{"lang"}, null);
        cursor.moveToFirst();
        assertEquals("zh", cursor.getString(0));
        cursor.close();
        assertEquals("zh", call("getItem", "lang").payload);
    }
}
