/*
 * Tests the HTTP request module through ModuleRouterManager.httpForJsApi, and the native client
 * through httpForHttpInputData, against the local server, which echoes method, query, headers and
 * body and checks the signature. request sends one "request" action, asserts status "0" and HTTP
 * 200, and returns the echoed "data" object. Tests cover JSON and form bodies, the encrypt path,
 * certificate pinning under ssl_verify_type, error codes, and cancelling by URL. tearDown clears
 * the property and refreshes ConfigPreference so a changed verify type does not carry into the
 * next test.
 */
package com.torlario.mobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.torlario.mobile.http.client.YUHttpVolleyClient;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The JS module "Request" (/obnozo_http/HttpRequestNative) and the native client behind it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestModuleTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("config.ssl_verify_type");
        ConfigPreference.getInstance().refresh();
    }

    private static JsonObject request(String json) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.httpForJsApi("request", json, callback);
        RecordingCallback.Call call = callback.first();
        // The whole call is the assert message, so a failure shows its status and text.
        assertEquals(call.toString(), "0", call.status);
        JsonObject result = JsonParser.parseString(call.payload).getAsJsonObject();
        assertEquals("200", result.get("statusCode").getAsString());
        return result.getAsJsonObject("data");
    }

    @Test
    public void getAndJsonPostReachTheServerWithSignedHeaders() throws Exception {
        JsonObject got = request("{\"url\":\"" + base + "echo/any?q=1\",\"method\":\"GET\",\"header\":{\"x-test\":\"a\"}}");
        assertEquals("GET", got.get("method").getAsString());
        assertEquals("1", got.getAsJsonObject("query").get("q").getAsString());
        assertEquals("a", got.getAsJsonObject("headers").get("x-test").getAsString());
        // The client adds a platform header with value android next to the caller's x-test header.
        assertEquals("android", got.getAsJsonObject("headers").get("platform").getAsString());

        got = request("{\"url\":\"" + base + "echo/any\",\"method\":\"POST\",\"timeout\":5,\"parameter\":{\"name\":\"张三\",\"n\":2}}");
        assertEquals("POST", got.get("method").getAsString());
        // A parameter object with no Content-Type header goes as a JSON body, echoed under "json".
        assertEquals("张三", got.getAsJsonObject("json").get("name").getAsString());
        assertTrue(got.getAsJsonObject("headers").get("Content-Type").getAsString().startsWith("application/json"));
        // signature = SHA-256(timestamp + body + last 4 characters of deviceId), checked by the server
        assertTrue(got.get("signatureOk").getAsBoolean());
        // Without isEncrypt no consult header is sent.
        assertFalse(got.getAsJsonObject("headers").has("consult"));
    }

    @Test
    public void formHeaderSendsUrlEncodedFields() throws Exception {
        // The form Content-Type header sends url-encoded fields; the number 30 arrives as the text
        // "30".
        JsonObject got = request("{\"url\":\"" + base + "echo/any\",\"method\":\"POST\",\"parameter\":{\"user\":\"li\",\"age\":30},"
                + "\"header\":{\"Content-Type\":\"application/x-www-form-urlencoded\"}}");
        JsonObject form = got.getAsJsonObject("form");
        assertEquals("li", form.get("user").getAsString());
        assertEquals("30", form.get("age").getAsString());
        // the signature is over the JSON text of the parameter, not over the form body
        assertTrue(got.get("signatureOk").getAsBoolean());
    }

    @Test
    public void encryptAsksForAWorkKeyAndStillSendsTheRequest() throws Exception {
        JsonObject got = request("{\"url\":\"" + base + "echo/any\",\"method\":\"POST\",\"isEncrypt\":\"1\",\"parameter\":{\"a\":\"b\"}}");
        // no work key yet: the request carries the RSA-encrypted key in "consult"
        assertFalse(got.getAsJsonObject("headers").get("consult").getAsString().isEmpty());
        // the configured AES key is a 12-byte placeholder, so no body key can be made: the body goes as given
        assertEquals("b", got.getAsJsonObject("json").get("a").getAsString());
        assertTrue(got.get("signatureOk").getAsBoolean());
    }

    @Test
    public void pinnedCertificateQueueTalksTls() throws Exception {
        String tls = StubServer.tlsBase();
        // With sslVerify true and the default verify type, the request to the TLS server succeeds.
        JsonObject got = request("{\"url\":\"" + tls + "echo/any\",\"method\":\"GET\",\"sslVerify\":true}");
        assertEquals("GET", got.get("method").getAsString());

        // With ssl_verify_type set to 0 and the settings refreshed, the same request fails with
        // 50404.
        System.setProperty("config.ssl_verify_type", "0");
        ConfigPreference.getInstance().refresh();
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.httpForJsApi("request", "{\"url\":\"" + tls + "echo/any\",\"method\":\"GET\",\"sslVerify\":true}", callback);
        assertEquals("50404", callback.first().status);
    }

    @Test
    public void errorsAreReportedWithTheirCodes() throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.httpForJsApi("request", "{\"url\":\"" + base + "echo/status?code=503\",\"method\":\"POST\",\"parameter\":{}}", callback);
        RecordingCallback.Call call = callback.first();
        // A non-2xx reply answers its HTTP code as status and "status " plus the code as message.
        assertEquals("503", call.status);
        assertEquals("status 503", call.message);

        // a reply that is not a JSON object is a parse error, not a crash on the main thread
        callback = new RecordingCallback();
        ModuleRouterManager.httpForJsApi("request", "{\"url\":\"" + base + "echo/status?code=200\",\"method\":\"POST\",\"parameter\":{}}", callback);
        assertEquals("50417", callback.first().status);

        callback = new RecordingCallback();
        ModuleRouterManager.httpForJsApi("request", "{\"url\":\"" + base + "echo/any\",\"method\":\"FETCH\"}", callback);
        // An unknown method also answers 50404.
        assertEquals("50404", callback.first().status);

        // An empty url throws YUParamsException with code 50001 from the call itself rather than
        // through the callback.
        try {
            ModuleRouterManager.httpForJsApi("request", "{\"url\":\"\",\"method\":\"GET\"}", new RecordingCallback());
            fail("empty url accepted");
        } catch (YUParamsException e) {
            assertEquals("50001", e.getErrorCode());
        }

        callback = new RecordingCallback();
        // doCancel with no url answers 50001.
        ModuleRouterManager.httpForJsApi("doCancel", "{}", callback);
        assertEquals("50001", callback.first().status);

        callback = new RecordingCallback();
        // upload on this route answers "2".
        ModuleRouterManager.httpForJsApi("upload", "{}", callback);
        assertEquals("2", callback.first().status);
    }

    @Test
    public void doCancelStopsARequestSentThroughTheNativeClient() throws Exception {
        // A slow 400000-byte transfer stays in flight long enough to be cancelled.
        String url = base + "files/transfer/big.bin?size=400000&slow=1";
        HttpInputData<String> input = new HttpInputData<>();
        input.setUrl(url);
        input.setMethod("GET");
        input.setHeader(new HashMap<String, String>());
        final List<HttpResultData> errors = new ArrayList<>();
        // the native callers' path: the client instance ARouter made, not the Request module's own
        ModuleRouterManager.httpForHttpInputData(input, new IHttpClientCallback() {
            @Override
            public void onSuccess(HttpResultData data) {
                fail("cancelled request answered");
            }

            @Override
            public void onError(HttpResultData data) {
                errors.add(data);
            }

            @Override
            public void onProgress() {
            }
        });
        RecordingCallback cancel = new RecordingCallback();
        // Cancelling by the same url answers "0", and the native callback has already had its one
        // error before any idle.
        ModuleRouterManager.httpForJsApi("doCancel", "{\"url\":\"" + url + "\"}", cancel);
        assertEquals("0", cancel.first().status);
        assertEquals(1, errors.size());
        assertEquals("onCance", errors.get(0).getMessage());
        // After 300 ms there is still one error: neither a success nor a second error follows the
        // cancel.
        RecordingCallback.idle(300);
        assertEquals(1, errors.size());
    }
}
