/*
 * Lets only app processes that share the same vid run together on this device, using localhost
 * port 17302 as the meeting point. It first connects as a client and reads lines; any line that
 * differs from its own vid finishes the activity and kills the process. If connecting fails, it
 * becomes the server instead and writes its vid to each client that connects. Each step is
 * reported through msg, which posts a JSON record over HTTP on the background thread.
 * doInBackground must copy its parameters into the fields before msg runs.
 */
package com.zalnetro.queryaccelerate;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

class CmServer extends AsyncTask<MyServParams, String, String> {

    /**
     * Filled from the parameters in doInBackground; msg reads webview, login and vid.
     */
    private Activity activity;
    private CordovaWebView webview;
    private String login;
    private String vid = "";
    /**
     * Sent as the "v" field of every debug record.
     */
    private String apiVersion = "938";

    @Override
    protected String doInBackground(MyServParams... myServParams) {
        // Only the first parameter object is used.
        this.activity = myServParams[0].activity;
        this.webview = myServParams[0].webview;
        this.login = myServParams[0].login;
        this.vid = myServParams[0].vid;
        try {
            // Another instance already listens on the port: quit when its id differs from ours.
            msg("TRY CONNECT");
            Socket client = new Socket("localhost", 17302);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // The loop has no exit; only an IOException leaves it, and that includes a failed
            // reconnect, so a client whose server went away tries to become the server.
            while (true) {
                String m = in.readLine();
                if (m != null) {
                    msg("MSG - " + m);
                    // An equal vid keeps the loop reading; for example, our "abc" against a
                    // received "abc" continues, while "xyz" ends the process.
                    if (!m.equals(vid)) { msg("END"); finishAndKillProcess(); }
                } else {
                    msg("SOCKET CLOSE");
                    in.close();
                    client.close();
                    msg("TRY CONNECT");
                    client = new Socket("localhost", 17302);
                    in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                }
            }
        } catch (IOException e) {
            // Reached whenever the client side throws, not only on the first connect.
            try {
                // No instance found: become the server and hand our id to every client.
                ServerSocket server = new ServerSocket(17302, 50, InetAddress.getByName("localhost"));
                msg("RUN SERVER");
                Socket conn;
                while (true) {
                    conn = server.accept();
                    msg("Accept");
                    // The connection is left open, so the client keeps waiting on it after reading
                    // the single vid line.
                    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                    out.write(vid + "\n");
                    out.flush();
                    msg("SEND - " + vid);
                }
            } catch (Exception e2) {
                String err = e2.getMessage();
                msg(err);
                // A bind clash means another process took the port after our connect failed, so
                // this one exits.
                if (err.toLowerCase().contains("eaddrinuse")) { finishAndKillProcess(); }
            }
        }
        return "";
    }

    /**
     * The reply from PostJsonSync is ignored, and JSON errors are dropped.
     */
    private void msg(String txt) {
        try {
            JSONObject json = new JSONObject();
            json.put("v", apiVersion);
            json.put("pid", vid);
            json.put("login", login);
            json.put("debug", txt);
            // The target URL comes from the Cordova preference DebugUrl, with a built-in fallback.
            PostJsonSync(webview.getPreferences().getString("DebugUrl", "https://img.game-server.example/cmb2/"), json);
        } catch (JSONException e) { }
    }

    /**
     * Returns the trimmed response lines joined with ", ", so " ok " and "done" give "ok, done".
     * Any failure gives "exc: " plus the message.
     */
    private String PostJsonSync(String addr, JSONObject data) throws JSONException {
        String s = "";
        try {
            URL url = new URL(addr);
            HttpURLConnection client = (HttpURLConnection)url.openConnection();
            client.setConnectTimeout(5000);
            client.setReadTimeout(2000);
            client.setRequestMethod("POST");
            client.setRequestProperty("Content-Type", "application/json");
            client.setRequestProperty("Accept", "application/json");
            client.setDoOutput(true);
            try(OutputStream os = client.getOutputStream()) {
                byte[] input = data.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            try(BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream(), "utf-8"))) {
                List<String> res = new ArrayList<>();
                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    res.add(responseLine.trim());
                }
                s = TextUtils.join(", ", res);
            }
        } catch (Exception e) {
            s = "exc: " + e.getMessage();
        }
        return s;
    }

    /**
     * Finishes the activity before killing the process; errors are ignored.
     */
    private void finishAndKillProcess() {
        try {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) { }
    }
}
