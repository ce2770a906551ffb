package com.solnonia.vtlib.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs stubs/server/ServerStandIn.java (the app's server stand-in) on a local port for a test.
 */
public final class StandInServer {
    public final int port;
    private final Process process;

    public StandInServer() throws IOException {
        this(0);
    }

    /** On this port (0: a free one); a port in use by another run is waited for. */
    public StandInServer(int port) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        int free;
        Process started;
        for (long end = System.currentTimeMillis() + 600_000; ; ) {
            free = freePort(port, end);
            started = new ProcessBuilder(java, "stubs/server/ServerStandIn.java", String.valueOf(free)).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = out.readLine()) != null && !line.contains("listening")) {
            }
            if (line != null) break;
            if (System.currentTimeMillis() > end) throw new IOException("the server stand-in did not start on port " + free);
        }
        this.port = free;
        process = started;
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (IOException ignored) { } }).start();
    }

    private static int freePort(int port, long end) throws IOException {
        while (true) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException inUse) {
                if (System.currentTimeMillis() > end) throw inUse;
                try { Thread.sleep(500); } catch (InterruptedException e) { throw new IOException(e); }
            }
        }
    }

    public void stop() {
        process.destroy();
    }

    /** Sends the app's requests (built for the configured server port) to this server's port. */
    public Interceptor toThisPort() {
        return chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().host("127.0.0.1").port(port).build();
            return chain.proceed(request.newBuilder().url(url).build());
        };
    }

    /** Signs in as the stand-in's known user and returns the JSESSIONID it gives. */
    public String signIn() throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/api/login")
                .header("Authorization", Credentials.basic("driver", "driver123")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            for (String cookie : response.headers("Set-Cookie")) {
                if (cookie.startsWith("JSESSIONID=")) return cookie.substring(11, cookie.indexOf(';'));
            }
        }
        return null;
    }

    /** Makes the next {@code times} calls fail with {@code status}. */
    public void failNext(int status, int times) throws IOException {
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/standin/fail?status=" + status + "&times=" + times)
                .post(okhttp3.RequestBody.create(null, new byte[0])).build();
        new OkHttpClient().newCall(request).execute().close();
    }
}
