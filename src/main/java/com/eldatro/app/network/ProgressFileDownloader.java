/*
 * Downloads one URL into a file, blocking the thread that calls run() or download(). It resumes
 * from a byte offset by sending an HTTP Range header, and a network interceptor wraps each
 * response body in ProgressResponseBody along with the id and listener. Callers set the start
 * point first; on success, save() streams the body into the file at that offset. pause() and
 * cancel() abort the in-flight call from another thread, and only cancel() also notifies the
 * listener. The call field is the state shared between the downloading thread and those callers,
 * and save() checks it to decide whether a read error should be reported.
 */
package com.eldatro.app.network;

import com.eldatro.app.network.okhttputils.bodys.ProgressResponseBody;
import com.eldatro.app.network.okhttputils.listeners.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProgressFileDownloader implements Runnable {
    public static final String TAG = "ProgressFileDownloader";
    private static final long CONNECT_TIMEOUT = 60;
    /**
     * Read and write timeouts are passed to the builder in seconds, so a stalled transfer can wait
     * up to 1000 seconds.
     */
    private static final long READ_TIMEOUT = 1000;
    private static final long WRITE_TIMEOUT = 1000;
    private String filePath;
    private ProgressListener progressListener;
    private int id;
    private String fileName;
    private String url;
    private Call call;
    private long startsPoint = 0;
    private OkHttpClient client;

    public ProgressFileDownloader(String url, int id,String filePath, String fileName, ProgressListener progressListener) {
        this.url = url;
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.progressListener = progressListener;
        client =  getProgressClient();
    }

    /**
     * The range is open-ended: a start of 500 requests byte 500 through the end of the resource.
     */
    private Call newCall(long startPoints) {
        Request request = new Request
                .Builder()
                .url(url)
                .header("RANGE", "bytes=" + startPoints + "-") //设置下载的起点
                .build();
        return client.newCall(request);
    }

    public OkHttpClient getProgressClient(){

        final Interceptor interceptor= new Interceptor(){

            // Registered as a network interceptor, it replaces the body received from the network,
            // so every later read by save() goes through the wrapper for this downloader's id.
            @Override public Response intercept(Chain chain) throws IOException {

                Response originalResponse = chain.proceed(chain.request());

                //自定义一个 ProgressResponseBody 里面会回调进度接口
                return originalResponse.newBuilder().body(new ProgressResponseBody(id, originalResponse.body(),progressListener)).build();
            }
        };

        return new OkHttpClient
                .Builder()
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .addNetworkInterceptor(interceptor)
                .build();

    }

    /**
     * Call this before download(). With the default of 0, the whole resource is requested and
     * written from file offset 0.
     */
    public void setStartPoint(long startsPoint) {
        this.startsPoint = startsPoint;
    }

    public void download() {
        call = newCall(startsPoint);

        try{
            Response response =call.execute();
            // Any 2xx status, including 206 Partial Content, counts as success. For other
            // responses, the body is closed to release the connection before the failure callback.
            if(response != null && response.isSuccessful()){
                save(response, startsPoint);
            }else {
                if (response != null) {
                    response.body().close();
                }
                progressListener.onFailure("Failed",id);
            }
        } catch (IOException e) {
            e.printStackTrace();
            progressListener.onFailure(e.getMessage(),id);
        } finally {
            // Clearing the field after completion means a later pause() finds nothing to abort,
            // while cancel() still reports "cancel" to the listener.
            if (call != null) {
                call.cancel();
                call = null;
            }
        }
    }

    public void pause() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (progressListener != null) {
            progressListener.onFailure("cancel", id);
        }
    }

    /**
     * Maps [startsPoint, startsPoint + contentLength) read-write and copies the body in 1 KiB
     * chunks; an unknown length is written directly from startsPoint. Mapping past the end grows
     * the file. For example, start 500 with length 1500 fills bytes 500..1999 in a 2000-byte
     * file. Errors here are printed and sent to the listener.
     */
    private void save(Response response, long startsPoint) {
        ResponseBody body = response.body();
        InputStream in = body.byteStream();
        FileChannel channelOut = null;
        RandomAccessFile accessFile = null;
        try {
            File file = new File(filePath, fileName);
            // Canonical paths resolve any ".." segments or symlinks in fileName, so a name that
            // resolves outside filePath is rejected before the file is opened.
            if (!isInside(new File(filePath, ""), file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // Mode "rwd" makes each change to the file's content be written synchronously to the
            // storage device.
            accessFile = new RandomAccessFile(file, "rwd");
            channelOut = accessFile.getChannel();
            // Map the file region starting at the resume point
            long length = body.contentLength();
            MappedByteBuffer mappedBuffer = length < 0 ? null
                    : channelOut.map(FileChannel.MapMode.READ_WRITE, startsPoint, length);
            // The seek matters only for the unknown-length branch; the mapped buffer already
            // begins at startsPoint.
            accessFile.seek(startsPoint);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (mappedBuffer != null) {
                    mappedBuffer.put(buffer, 0, len);
                } else {
                    accessFile.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // pause() and cancel() abort the read through the call; that is not a failure.
            Call c = call;
            // Both pause() and cancel() set the field to null, so a null or canceled call here
            // means the user stopped the download rather than the network failing.
            if (c != null && !c.isCanceled()) {
                progressListener.onFailure(e.getMessage(), id);
            }
        } finally {
            try {
                in.close();
                if (channelOut != null) {
                    channelOut.close();
                }
                if (accessFile != null) {
                    accessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks upward from the file's canonical parent, so only strict descendants pass. With base
     * /d, the name a/b.bin passes, while ../b.bin fails, as does an empty name, which resolves to
     * the base itself.
     */
    private static boolean isInside(File base, File file) throws IOException {
        File dir = base.getCanonicalFile();
        for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
            if (f.equals(dir)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        download();
    }
}
