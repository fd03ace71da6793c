/*
 * Tests HttpRequestHelper.request against a loopback HttpServer. Each request takes the next
 * queued body and answers 200 with it, or 500 with "success" once the queue is empty, and records
 * its decoded query in seen. Callback results go to heard, and next() waits up to 15 seconds for
 * each one.
 */
package com.nl.net;

import static org.junit.Assert.*;

import android.os.Bundle;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestHelperTest {
    HttpServer s;
    final Queue<String> bodies = new ConcurrentLinkedQueue<>();
    final List<String> seen = new CopyOnWriteArrayList<>();
    final BlockingQueue<String> heard = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            // Adding "" turns a missing query, which is null, into "null" so decoding does not
            // fail.
            seen.add(URLDecoder.decode(x.getRequestURI().getRawQuery() + "", "UTF-8"));
            String b = bodies.poll();
            byte[] o = (b == null ? "success" : b).getBytes();
            x.sendResponseHeaders(b == null ? 500 : 200, o.length);
            x.getResponseBody().write(o);
            x.close();
        });
        s.start();
    }

    @After
    public void stop() {
        s.stop(0);
    }

    void get(Bundle b, boolean enqueue) throws Exception {
        HttpRequestHelper.request(RuntimeEnvironment.getApplication(), r -> heard.add(r + ""),
                "http://127.0.0.1:" + s.getAddress().getPort() + "/q", b, false, enqueue);
    }

    String next() throws Exception {
        return heard.poll(15, TimeUnit.SECONDS);
    }

    @Test
    public void requestRetriesUntilSuccess() throws Exception {
        // The callback gets "fail" for "fa\nil", so the line break in the body does not reach it.
        // Each of the two requests must carry both parameters, with the space decoded, in any
        // order.
        bodies.addAll(Arrays.asList("fa\nil", "success"));
        Bundle b = new Bundle();
        b.putString("q", "a b");
        b.putString("n", "1");
        get(b, true);
        assertEquals(new HashSet<>(Arrays.asList("fail", "success")), new HashSet<>(Arrays.asList(next(), next())));
        assertEquals(2, seen.size());
        for (String q : seen) assertEquals(new HashSet<>(Arrays.asList("q=a b", "n=1")), new HashSet<>(Arrays.asList(q.split("&"))));
    }

    @Test
    public void failureIsRetriedOnlyOnceAndOnlyWhenAsked() throws Exception {
        // Only one body is queued. The first call gets it as "fail" with no retry. The second
        // call, allowed to retry, finds the queue empty, gets 500 and reports null, and its one
        // retry does the same, giving three requests in all.
        bodies.add("fail");
        get(null, false);
        assertEquals("fail", next());
        get(null, true);
        assertEquals("null", next());
        assertEquals("null", next());
        assertNull(heard.poll(1, TimeUnit.SECONDS));
        assertEquals(3, seen.size());
    }

    @Test
    public void enqueueRunsOnPool() throws Exception {
        // The pool's thread names start with "AsynHttpRequest #", which shows the runnable ran
        // there and not on the test thread.
        HttpRequestHelper.enqueue(() -> heard.add(Thread.currentThread().getName()));
        assertTrue(next().startsWith("AsynHttpRequest #"));
    }
}
