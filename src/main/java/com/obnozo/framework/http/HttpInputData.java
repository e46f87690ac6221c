/*
 * Mutable holder for one HTTP request's settings: timeout, method, URL, the outSide and isEncrypt
 * strings, an SSL verification switch, a payload of caller-chosen type T and a header map. Every
 * field is public and also has a getter and setter, so callers may use either. Nothing is
 * validated or defaulted beyond Java's zero, null and false.
 */
package com.obnozo.framework.http;

import java.util.HashMap;

public class HttpInputData<T>  {
    public int timeout;   //超时
    public String method;  // GET POST
    public String url;  //地址
    public String outSide;
    public String isEncrypt;
    public boolean sslVerify;
    /**
     * The payload keeps whatever type the caller chose for T; this class does no conversion.
     */
    public T parameter;
    public HashMap<String,String> header;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOutSide() {
        return outSide;
    }

    public void setOutSide(String outSide) {
        this.outSide = outSide;
    }

    public String getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(String isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }



    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's edits change this request's
     * headers.
     */
    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public boolean isSslVerify() {
        return sslVerify;
    }

    public void setSslVerify(boolean sslVerify) {
        this.sslVerify = sslVerify;
    }
}
