package com.ls.stockmarket.young;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;

import localserver.LocalServer;

/** The local server the app is pointed at, and a wait for the app's worker threads. */
public class AppTestSupport {
    private static LocalServer server;

    public static synchronized LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start();
        }
        server.pointAppHere();
        return server;
    }

    /** Runs the main looper until the app's worker threads have ended and their messages are handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.isAlive() && thread.getName().startsWith("Thread-");
            }
            if (!busy) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("worker threads still running");
    }
}
