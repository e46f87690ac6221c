package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for com.zhy okhttputils: one built request, its own timeouts, run asynchronously; the callback's
 * onBefore, inProgress, onError and onResponse run on the main thread, parseNetworkResponse on okhttp's thread.
 */
public class RequestCall {
    private final Request request;
    private long readTimeOut;
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall readTimeOut(long readTimeOut) {
        this.readTimeOut = readTimeOut;
        return this;
    }

    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        OkHttpClient client = utils.getOkHttpClient();
        if (readTimeOut > 0 || connTimeOut > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (readTimeOut > 0) {
                builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (connTimeOut > 0) {
                builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        // Every callback here always gets id 0, whereas okhttputils passes the id set on the
        // request builder, which defaults to 0.
        final int id = 0;
        utils.deliver(() -> callback.onBefore(request, id));
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                utils.deliver(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed , response's code is : " + response.code());
                        utils.deliver(() -> callback.onError(call, e, id));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.deliver(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    utils.deliver(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }
}
