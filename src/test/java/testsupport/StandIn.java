package testsupport;

import standin.server.StandInServer;

/** Starts the stand-in server once per test JVM and points sdk.host at it. */
public final class StandIn {
    private StandIn() {
    }

    public static StandInServer start() {
        try {
            StandInServer server = StandInServer.start(0);
            System.setProperty("sdk.host", server.baseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the stand-in server answers at this path (with its query). */
    public static String fetch(String path) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(System.getProperty("sdk.host") + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
