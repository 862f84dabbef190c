package com.renvavel.fzsw.http.builder;

import com.renvavel.fzsw.http.request.OtherRequest;
import com.renvavel.fzsw.http.request.RequestCall;

/**
 * A GET; its params are added to the url's query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers, id).build();
    }
}
