/*
 * Loads key/value settings from the bundled asset version/config/client.properties into an ordered
 * in-memory map, lets JVM system properties prefixed with config. override them, and serves typed
 * lookups from that map. The class is a lazily created singleton, and init() or refresh() must run
 * before lookups return file values. Both take the write lock around load() while get() takes the
 * read lock, so readers never see a half-filled map. Typed getters fall back to the caller's
 * default when a key is absent and convert the value through ObjectCovert.
 */
package fox.core.preference;

import android.content.res.AssetManager;
import android.content.res.Resources;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ObjectCovert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 基础配置参数优先加载类
 */
public class ConfigPreference {
    /**
     * Guards configProperties: load() runs only under the write lock, lookups only under the read
     * lock.
     */
    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private String encoding = "UTF-8";

    /**
     * LinkedHashMap keeps keys in file order; a later duplicate key replaces the earlier value but
     * keeps the original position.
     */
    private Map<String, String> configProperties = new LinkedHashMap<String, String>();


    private ConfigPreference() {

    }

    /**
     * The holder class defers creating the instance until the first call; getting the instance
     * does not call init().
     */
    public static synchronized ConfigPreference getInstance() {
        return Singleton.INSTANCE;
    }

    public void init() {
        this.lock.writeLock().lock();
        try {
            load();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    /**
     * Adds to the existing map without clearing it, so after refresh() a key removed from the file
     * keeps its old value.
     */
    private void load() {
        Resources resources = Platform.getInstance().getResources();
        this.encoding = "UTF-8";
        AssetManager assetManager = resources.getAssets();
        InputStream inputStream = null;
        try {
            // 打开文件项目工程下的assets
            inputStream = assetManager.open("version/config/client.properties");
            InputStreamReader isr = new InputStreamReader(inputStream, this.encoding);
            BufferedReader reader = new BufferedReader(isr);
            String line;
            // 直接读取每一行的内容，然后为line赋值，判断line是否为空
            while ((line = reader.readLine()) != null) {
                // Trimming first lets indented comment lines such as "  # x" be skipped as well.
                line = line.trim();
                // 排除配置文件中，空行和注释部分
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }

                // Splits on the first '=', so "a=b=c" gives key "a" and value "b=c". Lines without
                // '=' are ignored.
                int index = line.indexOf("=");

                if (index != -1) {
                    String prePart = line.substring(0, index).trim();
                    String postPart = line.substring(index + 1).trim();

                    this.configProperties.put(prePart, postPart);
                }
            }
        } catch (IOException e) {
            // A read error stops parsing but keeps the pairs read so far, and the system-property
            // overrides below are still applied.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogHelper.err(ConfigPreference.class, e.getMessage());
                }
            }
        }
        // A system property "config.<key>" overrides the file's value: the setting that points the
        // app at another server.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("config.")) {
                this.configProperties.put(name.substring("config.".length()), System.getProperty(name));
            }
        }
    }

    /**
     * A missing key and a key mapped to null both yield defaultValue; the lock is held only for
     * the map lookup.
     */
    protected Object get(String key, Object defaultValue) {
        Object value = null;
        this.lock.readLock().lock();
        try {
            value = this.configProperties.get(key);
        } finally {
            this.lock.readLock().unlock();
        }

        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * The default value also passes through ObjectCovert, and any conversion failure surfaces as
     * an unchecked RuntimeException carrying the original message.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = this.get(key, defaultValue);
        try {
            Boolean res = (Boolean) ObjectCovert.convert(value, Boolean.class);
            return res;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Same fallback and conversion path as getBoolean, with String as the target type.
     */
    public String getString(String key, String defaultValue) {
        Object value = this.get(key, defaultValue);
        try {
            String res = (String) ObjectCovert.convert(value, String.class);
            return res;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Re-reads the asset and the overrides under the write lock, doing the same work as init().
     */
    public void refresh() {
        this.lock.writeLock().lock();
        try {
            this.load();
        } finally {
            this.lock.writeLock().unlock();
        }
    }

    private static final class Singleton {
        private static final ConfigPreference INSTANCE = new ConfigPreference();
    }

}
