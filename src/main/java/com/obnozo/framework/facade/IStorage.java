package com.obnozo.framework.facade;

/**
 * 存储接口
 */
public interface IStorage {
    /**
     * 存储数据
     */
    void set(String key, String value);

    /**
     * 通过存储Key值获取存储数据
     */
    String get(String key);

    /**
     * 通过存储Key值删除存储数据
     */
    String remove(String key);

    /**
     * 查看是否存在值
     */
    boolean containsValue(String value);

    /**
     * 查看是否存在key
     */
    boolean containsKey(String key);

    /**
     * 清空存储
     */
    void clear();

    /**
     * 获取存储大小
     */
    int getSize();
}
