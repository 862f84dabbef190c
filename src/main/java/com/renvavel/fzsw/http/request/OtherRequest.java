/*
 * Makes the okhttp Request for any HTTP method from a ready RequestBody or from plain text
 * content. It builds on the query, tag and headers from requestBuilder.
 */
package com.renvavel.fzsw.http.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method: GET and HEAD carry no body, the others the body or text given.
 */
public class OtherRequest extends OkHttpRequest {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final RequestBody requestBody;
    private final String method;
    private final String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
        this.content = content;
    }

    @Override
    protected Request generateRequest() {
        RequestBody body = requestBody;
        // A given requestBody takes precedence over content. Text content is sent as UTF-8
        // text/plain.
        if (body == null && content != null) {
            body = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        }
        // GET and HEAD always go without a body, because okhttp rejects a body for them. Every
        // other method gets the body as it is.
        boolean noBody = "GET".equals(method) || "HEAD".equals(method);
        return requestBuilder().method(method, noBody ? null : body).build();
    }
}
