/*
 * A request's success is forwarded unchanged to the subclass's handleResponse. A failure is only
 * written to the debug log under the activity's class name, so the subclass is not told about it
 * unless it overrides onFailure.
 */
package com.pelvavex.photosuit.server;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvavex.photosuit.util.Logger;

import cz.msebera.android.httpclient.Header;

/**
 * A response handler of a screen: a success goes to handleResponse, a failure is logged.
 */
public abstract class BaseResponseHandler extends AsyncHttpResponseHandler {

    /**
     * Used here only for its class name in the failure log. Subclasses get it to act on the
     * screen.
     */
    protected final Activity activity;

    public BaseResponseHandler(Activity activity) {
        this.activity = activity;
    }

    public abstract void handleResponse(int statusCode, Header[] headers, byte[] response);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        handleResponse(statusCode, headers, response);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
        Logger.log(activity.getClass().getSimpleName(), "request failed: " + statusCode + " " + error);
    }
}
