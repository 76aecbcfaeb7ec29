/* Stand-in for the afinal library's FinalHttp: HTTP GET/POST through OkHttp (so the JVM's proxy
 * settings apply). Asynchronous calls run on a background thread and report to an AjaxCallBack on
 * the main thread; a status of 300 or more is a failure. postSync blocks and returns the body. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private int timeout = 10 * 1000;

    /** Connect, read and write timeout in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        get(url, null, callBack);
    }

    /** GET with the parameters appended to url as its query string. */
    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        String fullUrl = params == null ? url : url + "?" + params.toString();
        send(new Request.Builder().url(fullUrl).build(), callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        send(new Request.Builder().url(url).post(params.getRequestBody()).build(), callBack);
    }

    /**
     * POSTs on the calling thread and returns the response body as a String, or null when no
     * response arrived or its status was 300 or more.
     */
    public Object postSync(String url, AjaxParams params) {
        Request request = new Request.Builder().url(url).post(params.getRequestBody()).build();
        try (Response response = client().newCall(request).execute()) {
            if (response.code() >= 300) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private OkHttpClient client() {
        return BASE_CLIENT.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    @SuppressWarnings("unchecked")
    private <T> void send(final Request request, final AjaxCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final OkHttpClient client = client();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (Response response = client.newCall(request).execute()) {
                    final int code = response.code();
                    final String message = response.message();
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code >= 300) {
                                callBack.onFailure(new IOException("HTTP " + code + " " + message), code, message);
                            } else {
                                callBack.onSuccess((T) body);
                            }
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                }
            }
        });
    }
}
