package com.tormerix.combatsmobile;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {

    public static MainActivity start(String login, String vid, String debugUrl) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assumes the view with id 100 is a SystemWebView. Anything else throws
        // ClassCastException.
        CordovaWebView webView = ((SystemWebView) activity.findViewById(100)).getCordovaWebView();
        webView.getPreferences().set("DebugUrl", debugUrl);
        // Callback id "1"; the array order (login, then vid) becomes args 0 and 1.
        webView.getPluginManager().exec("QueryAccelerate", "start", "1", new JSONArray().put(login).put(vid).toString());
        return activity;
    }

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = start(System.getProperty("login"), System.getProperty("vid"), System.getProperty("debugUrl"));
        // Waits at most 30 s (300 × 100 ms). The result is only printed, never asserted.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) Thread.sleep(100);
        System.out.println(activity.isFinishing() ? "finished" : "still running");
    }
}
