/*
 * Shared base for the HTTP tests. It boots the application once per JVM in a background thread and
 * waits for the port to open. It then drives actions through HttpURLConnection with form,
 * multipart and GET helpers. A single cookie field carries the session from call to call, and
 * status and location keep the last response's metadata, so each instance has to run its requests
 * one after another.
 */
package io.v.nutz;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.nutz.boot.AppContext;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/**
 * 测试共用：按 MainLauncher 的方式启动一次程序，以表单登录并调用动作
 */
public abstract class AppTestBase {
    static final String BASE = "http://127.0.0.1:8080";

    private static boolean started;

    @BeforeClass
    public static synchronized void start() {
        // started is checked under the class lock, so several test classes share one running app.
        if (started)
            return;
        started = true;
        Thread t = new Thread(() -> new NbApp(MainLauncher.class).setArgs(new String[0]).run());
        // The thread is a daemon so that the server does not keep the JVM alive after the tests
        // finish.
        t.setDaemon(true);
        t.start();
        // Polls the port every 500 ms for up to 240 tries, about two minutes. The first successful
        // connection ends the wait; if none succeeds, the tests go ahead anyway.
        for (int i = 0; i < 240; i++) {
            try (Socket s = new Socket("127.0.0.1", 8080)) {
                break;
            } catch (Exception e) {
                try { Thread.sleep(500); } catch (InterruptedException ie) { break; }
            }
        }
    }

    String cookie = "";
    int status;
    String location;

    AppTestBase login(String user, String password) throws Exception {
        // The old sid is dropped first, so the login request starts a fresh session and the sid in
        // its response replaces the old one.
        cookie = "";
        request("/login.html", "POST", form("username", user, "password", password), null);
        return this;
    }

    /**
     * Takes pairs of key and value. Values are URL-encoded as UTF-8 and keys are written as given,
     * so ("id", 5, "flag", true) gives id=5&flag=true.
     */
    static String form(Object... kv) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            sb.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
        return sb.toString();
    }

    NutMap post(String path, Object... kv) throws Exception {
        // Every response body is parsed as JSON, so a redirect or an HTML page fails here; request
        // handles those instead.
        return Json.fromJson(NutMap.class, new String(request(path, "POST", form(kv), null), "UTF-8"));
    }

    /** multipart 表单；file(...) 生成的值作为文件部分 */
    NutMap upload(String path, Object... kv) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < kv.length; i += 2) {
            // A value built by file(...) is an Object[] of name and bytes and becomes a file part;
            // any other value is sent as text.
            boolean isFile = kv[i + 1] instanceof Object[];
            Object[] f = isFile ? (Object[]) kv[i + 1] : null;
            b.write(("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\""
                    + (isFile ? "; filename=\"" + f[0] + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n").getBytes("UTF-8"));
            b.write(isFile ? (byte[]) f[1] : String.valueOf(kv[i + 1]).getBytes("UTF-8"));
            b.write("\r\n".getBytes());
        }
        // The fixed boundary B must not occur inside any part's content.
        b.write("--B--\r\n".getBytes());
        return Json.fromJson(NutMap.class, new String(request(path, "POST", b.toByteArray(), "multipart/form-data; boundary=B"), "UTF-8"));
    }

    static Object[] file(String name, byte[] content) {
        return new Object[]{name, content};
    }

    static Dao dao() {
        // Reaches into the running app's IoC container, so it works only after start() has brought
        // the app up.
        return AppContext.getDefault().getIoc().get(Dao.class);
    }

    byte[] get(String path) throws Exception {
        return request(path, "GET", null, null);
    }

    byte[] request(String path, String method, Object body, String contentType) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Redirects are not followed, so callers can assert a 302 and read Location.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes("UTF-8"));
            }
        }
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        // Only a cookie starting with sid= is kept, cut to its name=value pair; other cookies are
        // ignored.
        for (String setCookie : c.getHeaderFields().getOrDefault("Set-Cookie", new java.util.ArrayList<>()))
            if (setCookie.startsWith("sid="))
                cookie = setCookie.split(";")[0];
        // For error statuses the body comes from the error stream, which may be null, in which
        // case an empty array is returned.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
