package com.dramevo.literacyxxb;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试宿主：启动本机的 stub server，并在主线程 looper 上等待异步结果（Rx 的 io 线程回到主线程）。
 */
public final class Host {

    private Host() {
    }

    /** Starts the stub server on the port that Constants points at, once per JVM, with a fresh store. */
    public static StubServer server() {
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        server.store().reset();
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
