/*
 * Builds a POST whose params become a url-encoded form body. OtherRequest receives null params, so
 * the params go only into the body and never into the query.
 */
package com.renvavel.fzsw.http.builder;

import com.renvavel.fzsw.http.request.OtherRequest;
import com.renvavel.fzsw.http.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/**
 * A POST that sends its params as a url-encoded form.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is sent as an empty string, because FormBody takes only non-null
                // values.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        return new OtherRequest(form.build(), null, "POST", url, tag, null, headers, id).build();
    }
}
