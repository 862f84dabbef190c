/*
 * Builds HEAD requests by reusing the GET builder's url, tag, params, headers and id, and passing
 * "HEAD" plus two null arguments to OtherRequest.
 */
package com.renvavel.fzsw.http.builder;

import com.renvavel.fzsw.http.request.OtherRequest;
import com.renvavel.fzsw.http.request.RequestCall;

public class HeadBuilder extends GetBuilder {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
