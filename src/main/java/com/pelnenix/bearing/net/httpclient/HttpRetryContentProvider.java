/*
 * Binds the shared event-based provider base to the http_retry table with oid as its id column,
 * and builds URIs by passing its own authority, the given oid and httpRetry to the base getUri.
 */
package com.pelnenix.bearing.net.httpclient;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.model.EventBasedContentProvider;

public final class HttpRetryContentProvider extends EventBasedContentProvider {

    public static Uri.Builder getUri(@NonNull String oid) {
        return EventBasedContentProvider.getUri("com.pelnenix.appujuaUpHa7Y.httpretry.provider", oid, "httpRetry");
    }

    @Override
    public String getOidColumn() {
        return "oid";
    }

    @Override
    public String getTableName() {
        return "http_retry";
    }
}
