/*
 * Holds what a builder collected and turns it into an okhttp Request. build() wraps this object in
 * a RequestCall, which later calls generateRequest. Subclasses usually start that method from
 * requestBuilder.
 */
package com.renvavel.fzsw.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * One request as its builder left it; makes the okhttp Request.
 */
public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
        // The fields are set before this check, but the throw aborts construction, so no instance
        // ever has a null url.
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    public int getId() {
        return id;
    }

    protected abstract Request generateRequest();

    /** The url with the params added to its query, and the tag and headers set. */
    protected Request.Builder requestBuilder() {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http url. Params are
        // appended to any query the url already has, so "?a=1" with param b=2 becomes "?a=1&b=2",
        // each value encoded.
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                u.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(u.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header() replaces an earlier value with the same name rather than adding a
                // second one.
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }
}
