package com.solnonia.vtlib.network;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.solnonia.vtlib.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

/**
 * The app's server port setting, as a test run's host gives it (@Config shadows): a free port chosen once
 * for this test JVM, so that test runs on one machine each reach their own server stand-in.
 */
@Implements(Resources.class)
public class StandInPort extends ShadowResources {
    public static final int PORT = freePort();

    @RealObject private Resources real;

    /** As ShadowResources' own resetter: the system Resources made under another test's shadows is not kept. */
    @Resetter
    public static void reset() {
        ShadowResources.reset();
    }

    @Implementation
    protected int getInteger(int id) {
        if (id == R.integer.preference_server_http_port) return PORT;
        return reflector(ResourcesReflector.class, real).getInteger(id);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getInteger(int id);
    }
}
