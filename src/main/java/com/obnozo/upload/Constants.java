package com.obnozo.upload;

/**
 * Holder of shared constants; the private constructor keeps it from being instantiated.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * Default number of retries. A task can carry its own count under JSON_KEY_RETRY.
     */
    public final static  int RETRY_TIME = 3;
    /**
     * 30 * 1000 = 30000 ms, which is 30 seconds between retries.
     */
    public static final int RETRY_INTERVAL_TIME = 30 * 1000;

    /**
     * 120 * 1000 = 120000 ms, which is 2 minutes for both the connect and the read timeout.
     */
    public final static int DEFAULT_CONNECT_TIMEOUT_IN_MILLS = 120 * 1000;
    public final static int DEFAULT_READ_TIMEOUT_IN_MILLS = 120 * 1000;
    public final static int UPDATE = 1;//更新状态

    public final static String USER_AGENT = "User-Agent";
    public final static String DEFAULT_USER_AGENT = "YUUploader";

    /**
     * <p>
     *     key is {@value JSON_KEY_URL} upload file to url
     *     key is {@value JSON_KEY_PATH} upload file path where
     *     key is {@value JSON_KEY_UUID} upload identify
     *     key is {@value JSON_KEY_HEADER} custom http header,field：key and value
     *     key is {@value JSON_KEY_REQUESTHEADER} http request header，field: Content-Length Etag and part of Content-Disposition
     *     key is {@value JSON_KEY_STATE}  upload state
     *     key is {@value JSON_KEY_TOTALSIZE} upload file total size bytes
     *     key is {@value JSON_KEY_DOWNLOADEDSIZE} upload file size,bytes
     *     key is {@value JSON_KEY_BLOCKSIZE} upload task  block size
     *     key is {@value JSON_KEY_DATA} upload other form data
     *     key is {@value JSON_KEY_RETRY} upload task retry times
     *     key is {@value JSON_KEY_RETRY_INTERVAL_TIME} upload task retry interval time
     *     key is {@value JSON_KEY_PRIORITY} upload task priority
     * </p>
     */
    public final static String JSON_KEY_URL = "url";
    public final static String JSON_KEY_PATH = "path";
    public final static String JSON_KEY_UUID = "identify";
    public final static String JSON_KEY_HEADER = "header";
    public final static String JSON_KEY_REQUESTHEADER = "requestHeader";
    public final static String JSON_KEY_STATE = "state";
    public final static String JSON_KEY_TOTALSIZE = "totalSize";
    /**
     * The string is the "downloadSize" field that callers read from the state JSON, even though it
     * counts uploaded bytes. Changing the string changes that format.
     */
    public final static String JSON_KEY_DOWNLOADEDSIZE = "downloadSize";
    public final static String JSON_KEY_BLOCKSIZE = "blocksize";
    public final static String JSON_KEY_OPTIONS = "options";//form data
    public final static String JSON_KEY_FILENAME = "fileName";//上传的文件名
    /**
     * Top-level form field key for addData. UploadFileOptions.JSON_KEY_KEY has the same string but
     * is read inside "options".
     */
    public final static String JSON_KEY_KEY = "key";//上传form表单的key
    public final static String JSON_KEY_TIMEOUT = "timeout";//上传超时时长
    public final static String JSON_KEY_VALUE = "value";//上传form表单的value

    public final static String JSON_KEY_CHUNKSIZE = "chunkSize";// 分块大小
    public final static String JSON_KEY_METHOD = "method";
    public final static String JSON_KEY_REALURL = "realUrl";
    public final static String JSON_KEY_DATA = "data";
    public final static String JSON_KEY_RETRY = "retry";
    public final static String JSON_KEY_RETRY_INTERVAL_TIME = "retryInterval";
    public final static String JSON_KEY_PRIORITY = "priority";

    /**
     * Keys read from the "options" object of addFile. When key or name is empty, addFile uses the
     * file name instead.
     */
    public final static class UploadFileOptions{
        public final static String JSON_KEY_KEY = "key";//上传form表单的key
        public final static String JSON_KEY_NAME = "name";//上传form表单的文件表单，此表单项包含文件名字段
        public final static String JSON_KEY_MIME = "mime";//文件类型
    }



    /**
     * HTTP status code which signals the url is permanently moved to another.
     */
    public static final int HTTP_PERMANENT_REDIRECT = 308;
    /**
     * HTTP status code which signals the url is temporarily moved to another.
     */
    public static final int HTTP_TEMPORARY_REDIRECT = 307;

    /**
     * HTTP status code which signals the byte range is not available
     */
    public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;

    /**
     * HTTP header field
     */
    public static final String RANGE = "Range";
    public static final String ETAG = "ETag";
    public static final String CONTENT_DESPOSITION = "Content-Disposition";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONNECTION = "Connection";
}
