/*
 * Sends a built request asynchronously through the shared OkHttpClient. It hands the result back
 * on the main thread through the shared Handler.
 */
package com.renvavel.fzsw.http.request;

import android.os.Handler;

import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a built request: the callback hears onBefore on the caller's thread, then onResponse or
 * onError on the main thread.
 */
public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final Handler delivery = OkHttpUtils.getInstance().getDelivery();
        final int id = okHttpRequest.getId();
        // The request is built on the caller's thread. A bad url therefore throws from execute
        // itself, before onBefore runs and without reaching onError.
        final Request request = okHttpRequest.generateRequest();
        final Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        // onBefore runs on the caller's thread, before the call is queued.
        callback.onBefore(request, id);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(delivery, call, e, callback, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status counts as a failure: a 404, for example, raises an
                    // IOException carrying the code, which goes to onError, and the body is never
                    // parsed.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // Parsing runs on okhttp's worker thread, so reading the body does not block
                    // the main thread. Exceptions thrown while parsing also go to onError.
                    final T result = callback.parseNetworkResponse(response, id);
                    delivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(delivery, call, e, callback, id);
                } finally {
                    // Closed in every case, after parsing has finished. StringCallback has already
                    // read the body into a String by then.
                    response.close();
                }
            }
        });
    }

    /**
     * Both failure paths post through this method, so onError always runs on the main thread.
     */
    private static <T> void deliverError(Handler delivery, final Call call, final Exception e,
                                         final Callback<T> callback, final int id) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
