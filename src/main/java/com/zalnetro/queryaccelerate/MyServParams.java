/*
 * Bundles the activity, Cordova webview, login and vid passed to CmServer as its single
 * background-task argument.
 */
package com.zalnetro.queryaccelerate;

import android.app.Activity;

import org.apache.cordova.CordovaWebView;

class MyServParams {
    Activity activity;
    CordovaWebView webview;
    String login; String vid;

    MyServParams(Activity activity, CordovaWebView webView, String login, String vid) { this.activity = activity; webview = webView; this.login = login; this.vid = vid; }
}
