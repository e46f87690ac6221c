/*
 * Persistent key-value store backed by the "context" table of StorageProvider, reached through the
 * ContentResolver at this app's provider authority. When StorageEncrypt.isEncrypt() is on, set
 * AES-encodes each value and get decodes it with a per-app key that is kept in preferences and
 * created on first use, so the flag must be the same for writes and reads. Each operation runs its
 * own query, update, insert or delete, and closes the cursors it opens.
 */
package com.torlario.mobile.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.obnozo.config.security.StorageEncrypt;
import com.obnozo.framework.facade.IStorage;

import java.security.SecureRandom;

import fox.core.Platform;
import fox.core.security.aes.AESUtils;
import fox.core.util.AppUtils;
import fox.core.util.PreferencesUtil;

public class LocalStorage implements IStorage {
    /**
     * The authority must match StorageProvider.getAuthority(); both are built from the package
     * name, so creating this object needs Platform's application context to be ready.
     */
    private Uri uri = Uri.parse("content://" + AppUtils.getPackageName(Platform.getInstance().getApplicationContext()) + ".fox.provider.content/context");
    private ContentResolver contentResolver = Platform.getInstance().getApplicationContext().getContentResolver();
    private static final String STORAGE_KEY = "storage_key";

    @Override
    public void set(String key, String value) {

        // Encryption happens before the lookup, so the value column holds ciphertext while the key
        // column stays plain and can still be queried.
        if (StorageEncrypt.isEncrypt()) {
            value = AESUtils.aesEncode(value, getAesKey());
        }

        String[] projection = new String[]{"key"};
        String selection = "key=?";
        String[] selectionArgs = new String[]{key};
        // The existence check decides between update and insert, which keeps one row per key as
        // long as all writes go through this method.
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        // 判断是否存在此记录
        if (cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            contentResolver.update(uri, values, selection, selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            contentResolver.insert(uri, values);
        }

        cursor.close();
    }

    @Override
    public String get(String key) {
        String[] projection = new String[]{"value"};
        String selection = "key=?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        String value = null;
        // A missing key leaves value null. The cursor is closed whether or not a row was found.
        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        // Decoding runs even when no row was found, passing a null value to aesDecode.
        if (StorageEncrypt.isEncrypt()) {
            value = AESUtils.aesDecode(value, getAesKey());
        }

        return value;
    }

    private String getAesKey() {

        // 获取上下文
        Context c = Platform.getInstance().getApplicationContext();

        // The preference name joins "storage_key" with the package name; the empty default leads
        // to a new key being created.
        String key = (String) PreferencesUtil.getInstance().init(c).getParam(STORAGE_KEY + AppUtils.getPackageName(c), "");

        // 如果没有 则生成一个aes密钥
        if (TextUtils.isEmpty(key)) {
            // A new key cannot decode values written under an earlier one, so if this preference
            // is lost, older encrypted entries become unreadable.
            key = createAesKey();
        }

        return key;
    }

    /**
     * 创建AES密钥
     *
     * @return AES密钥
     */
    private String createAesKey() {
        Context c = Platform.getInstance().getApplicationContext();
        // 生成16位随机十六进制密钥
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, and negative bytes work too: -1 gives
            // "ff" and 10 gives "0a", so 8 bytes yield a 16-character key.
            sb.append(String.format("%02x", b));
        }
        String key = sb.toString();

        // Saved before returning so the next getAesKey call finds the same key.
        PreferencesUtil.getInstance().init(c).saveParam(STORAGE_KEY + AppUtils.getPackageName(c), key);

        return key;
    }


    @Override
    public String remove(String key) {
        String[] projection = new String[]{"key"};
        String selection = "key=?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        String value = null;
        // Returns null when no row has this key; otherwise every row with that key is deleted.
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
            contentResolver.delete(uri, selection, selectionArgs);
        }
        cursor.close();
        return value;
    }

    @Override
    public void clear() {
        contentResolver.delete(uri, null, null);
    }

    @Override
    public int getSize() {
        String[] projection = new String[]{"key"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public boolean containsKey(String key) {
        String[] projection = new String[]{"key"};
        String selection = "key=?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        boolean res = cursor.getCount() > 0;
        cursor.close();
        return res;
    }

    @Override
    public boolean containsValue(String value) {
        String[] projection = new String[]{"key"};
        // Compares against the stored column, which holds ciphertext for values written while
        // encryption was on.
        String selection = "value=?";
        String[] selectionArgs = new String[]{value};
        Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
        boolean res = cursor.getCount() > 0;
        cursor.close();
        return res;
    }
}
