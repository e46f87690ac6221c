package cn.com.torlario.yuoa.utils;

/**
 * 社区页面 actorno 参数加密（与 DESUtil 同一算法）
 */
public class EncryptTool {

    public String encryptString(String plain, String key) throws Exception {
        return DESUtil.encrypt(plain, key);
    }
}
