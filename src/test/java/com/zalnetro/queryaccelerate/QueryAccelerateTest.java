package com.zalnetro.queryaccelerate;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tormerix.combatsmobile.Example;
import com.tormerix.combatsmobile.MainActivity;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryAccelerateTest {

    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    /**
     * Skips reports for other ids or stages. If nothing arrives within 30 s, poll gives null and
     * the test fails with an exception.
     */
    private JSONObject next(String pid, String debug) throws Exception {
        while (true) {
            JSONObject report = new JSONObject(reports.poll(30, TimeUnit.SECONDS));
            if (report.getString("pid").equals(pid) && report.getString("debug").equals(debug)) return report;
        }
    }

    @Test
    public void oneInstancePerId() throws Exception {
        // Port 0 picks a free port. Every posted body is collected in reports.
        HttpServer log = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        log.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "utf-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        log.start();
        String url = "http://127.0.0.1:" + log.getAddress().getPort() + "/";

        // Holding 17302 makes the instance connect here as a client. After this socket closes, it
        // reports RUN SERVER and listens itself.
        ServerSocket earlier = new ServerSocket(17302);
        Example.start("bob", "A", url);
        Socket peer = earlier.accept();
        peer.getOutputStream().write("A\n".getBytes());
        next("A", "MSG - A");
        peer.close();
        earlier.close();
        next("A", "SOCKET CLOSE");
        JSONObject server = next("A", "RUN SERVER");
        assertEquals("938", server.getString("v"));
        assertEquals("bob", server.getString("login"));
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.2", 17302));

        // A second start with another id ends and finishes its activity. One with the running id
        // stays open.
        MainActivity other = Example.start("eve", "B", url);
        next("B", "END");
        MainActivity same = Example.start("bob", "A", url);
        next("A", "MSG - A");
        assertTrue(other.isFinishing());
        assertFalse(same.isFinishing());
    }
}
