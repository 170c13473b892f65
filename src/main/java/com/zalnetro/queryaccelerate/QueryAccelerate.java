package com.zalnetro.queryaccelerate;

import android.os.AsyncTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class QueryAccelerate extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false makes Cordova report the action as invalid.
        if (!action.equals("start")) return false;
        // A missing login or vid throws JSONException before anything starts.
        new CmServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new MyServParams(cordova.getActivity(), webView, args.getString(0), args.getString(1)));
        // Success is sent once the task is queued, not when CmServer finishes.
        callbackContext.success();
        return true;
    }
}
