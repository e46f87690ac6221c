package fox.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.torlario.yuoa.YUOAConfig;

/**
 * Starts the stand-in server (stubs/server/server.py) once per JVM on 127.0.0.1 and points the app at it: the
 * YUOAConfig URLs and, through "config.*" system properties, the client.properties gateway settings.
 */
public final class StubServer {

    private static String base;
    private static String tlsBase;

    private StubServer() {
    }

    /** Returns the server's http base URL ("http://127.0.0.1:port/"). */
    public static synchronized String start() throws Exception {
        if (base != null) {
            return base;
        }
        // one server for the whole JVM: each Robolectric sandbox has its own copy of this class
        if (System.getProperty("stubserver.base") != null) {
            base = System.getProperty("stubserver.base");
            tlsBase = System.getProperty("stubserver.tls");
            pointAppAt(base);
            return base;
        }
        File data = Files.createTempDirectory("stub-server").toFile();
        final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--tls-port", "0",
                "--data", data.getAbsolutePath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        base = "http://127.0.0.1:" + reader.readLine().substring("PORT ".length()) + "/";
        tlsBase = "https://127.0.0.1:" + reader.readLine().substring("TLS_PORT ".length()) + "/";
        System.setProperty("stubserver.base", base);
        System.setProperty("stubserver.tls", tlsBase);
        pointAppAt(base);
        return base;
    }

    /** The same server over TLS, with the certificate of res/raw/ca_root. */
    public static synchronized String tlsBase() throws Exception {
        start();
        return tlsBase;
    }

    private static void pointAppAt(String url) {
        System.setProperty("config.address_gateway", url + "yump-mgw/");
        System.setProperty("config.statics", url + "yump-mgw/");
        YUOAConfig.URL_BASE = url;
        YUOAConfig.URL_FILE = url + "files";
        YUOAConfig.URL_YUSYAPP = url + "companyApp";
        YUOAConfig.URL_OLD_LOGIN = url + "yxapp/main/appLogin.do";
        YUOAConfig.URL_NOTIFICATION_APP = url + "companyNotificationApp";
    }
}
