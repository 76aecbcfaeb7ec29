package com.eldatro.app.network.okhttputils.bodys;

import com.eldatro.app.network.okhttputils.listeners.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download body and reports progress for the row id: onPreExecute(contentLength, id) once
 * when the response arrives (whatever its status, so a later onFailure("Failed") pairs with it),
 * then update(bytesRead, contentLength, id, done) after every read of the body.
 */
public class ProgressResponseBody extends ResponseBody {
    private final int id;
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(int id, ResponseBody responseBody, ProgressListener progressListener) {
        this.id = id;
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        if (progressListener != null) {
            progressListener.onPreExecute(responseBody.contentLength(), id);
        }
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns -1 at the end of the body
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    progressListener.update(totalBytesRead, responseBody.contentLength(), id, bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
