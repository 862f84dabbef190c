/*
 * Contract for request builders that take parameters as a whole map or one key-value pair at a
 * time, returning the builder for chaining.
 */
package com.renvavel.fzsw.http.builder;

import java.util.Map;

public interface HasParamsable {
    OkHttpRequestBuilder params(Map<String, String> params);

    OkHttpRequestBuilder addParams(String key, String val);
}
