/*
 * Checks or transforms a finished response, rejecting it by throwing GeckoException.
 */
package com.zalvarex.common.http;

import com.zalvarex.common.error.GeckoException;

public interface ResponseHandler {
    public void handle(HttpResponse response) throws GeckoException;
}
