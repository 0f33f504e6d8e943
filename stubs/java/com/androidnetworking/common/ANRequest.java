// Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry serves here.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One GET or download, run with HttpURLConnection on a small background pool; every callback is
 * posted to the main looper and dropped once the request has been cancelled by its tag.
 */
public class ANRequest {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "android-networking");
        thread.setDaemon(true);
        return thread;
    });
    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private final String url;
    private final Object tag;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;
    private volatile boolean cancelled;

    private ANRequest(String url, Object tag, String dirPath, String fileName) {
        this.url = url;
        this.tag = tag;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public static void cancel(Object tag) {
        synchronized (RUNNING) {
            Iterator<ANRequest> it = RUNNING.iterator();
            while (it.hasNext()) {
                ANRequest request = it.next();
                if (tag != null && tag.equals(request.tag)) {
                    request.cancelled = true;
                    it.remove();
                }
            }
        }
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void startDownload(final DownloadListener listener) {
        start(() -> {
            try {
                download();
                post(listener::onDownloadComplete);
            } catch (ANError error) {
                post(() -> listener.onError(error));
            }
        });
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        start(() -> {
            try {
                JSONArray array = new JSONArray(fetch());
                post(() -> listener.onResponse(array));
            } catch (JSONException e) {
                post(() -> listener.onError(new ANError(e.toString(), e)));
            } catch (ANError error) {
                post(() -> listener.onError(error));
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        start(() -> {
            try {
                JSONObject object = new JSONObject(fetch());
                post(() -> listener.onResponse(object));
            } catch (JSONException e) {
                post(() -> listener.onError(new ANError(e.toString(), e)));
            } catch (ANError error) {
                post(() -> listener.onError(error));
            }
        });
    }

    private void start(Runnable work) {
        synchronized (RUNNING) {
            RUNNING.add(this);
        }
        EXECUTOR.execute(work);
    }

    // Runs the final callback on the main looper unless cancelled; the request is over then.
    private void post(final Runnable callback) {
        postProgress(() -> {
            synchronized (RUNNING) {
                RUNNING.remove(this);
            }
            callback.run();
        });
    }

    private void postProgress(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!cancelled)
                callback.run();
        });
    }

    // With http.proxyHost set every request goes through that proxy, https ones as plain http.
    private HttpURLConnection open() throws ANError {
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            if (proxyHost == null || proxyHost.isEmpty())
                return (HttpURLConnection) new URL(url).openConnection();
            // The library does not rewrite the scheme when a proxy is set; turning https into http
            // through the proxy happens only in this stub.
            String target = url.startsWith("https://") ? "http://" + url.substring(8) : url;
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            return (HttpURLConnection) new URL(target).openConnection(proxy);
        } catch (IOException e) {
            throw new ANError(e.toString(), e);
        }
    }

    private InputStream body(HttpURLConnection connection) throws ANError {
        try {
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300)
                return connection.getInputStream();
            // The status code ends up only in the message text here, while the library's ANError
            // also exposes it as a separate error code and keeps the response body.
            throw new ANError("responseFromServerError " + code, null);
        } catch (IOException e) {
            throw new ANError(e.toString(), e);
        }
    }

    private String fetch() throws ANError {
        HttpURLConnection connection = open();
        try {
            return read(body(connection));
        } catch (IOException e) {
            throw new ANError(e.toString(), e);
        } finally {
            connection.disconnect();
        }
    }

    private void download() throws ANError {
        HttpURLConnection connection = open();
        File file = new File(dirPath, fileName);
        try (InputStream in = body(connection)) {
            new File(dirPath).mkdirs();
            final long total = connection.getContentLengthLong();
            long done = 0;
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1 && !cancelled) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long bytes = done;
                    if (progressListener != null)
                        postProgress(() -> progressListener.onProgress(bytes, total));
                }
            }
            if (cancelled)
                file.delete();
        } catch (IOException e) {
            file.delete();
            throw new ANError(e.toString(), e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static class GetRequestBuilder {
        private String url;
        private String query = "";
        private Object tag;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder addPathParameter(String key, String value) {
            url = url.replace("{" + key + "}", encode(value).replace("+", "%20"));
            return this;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            query += (query.isEmpty() ? "" : "&") + encode(key) + "=" + encode(value);
            return this;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored in this stub, and all requests share one fixed pool; the library
         * uses the priority to order requests waiting to run.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            return new ANRequest(full, tag, null, null);
        }
    }

    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here as well, unlike the library, which uses it when scheduling
         * downloads.
         */
        public DownloadBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, dirPath, fileName);
        }
    }
}
