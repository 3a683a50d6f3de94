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
}
