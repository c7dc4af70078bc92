/*
 * Callback pair through which HttpRequester reports each request's outcome on the main thread,
 * echoing the request code and type.
 */
package com.drarodor.cloud2.common;

import org.json.JSONObject;

public interface RequestCallbacks {
    interface HttpCallback {
        void onError(String requestCode, int type, int errCode, String errMsg, Object extra);

        void onSuccess(String requestCode, int type, JSONObject resDataJson);
    }
}
