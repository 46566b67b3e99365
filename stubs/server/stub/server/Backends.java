// Registers every part of the stand-in backend with the server's routes.
package stub.server;

public final class Backends {

    private static boolean registered;

    private Backends() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        Files.register();
        AccountBackend.register();
        CommunityBackend.register();
        FarmBackend.register();
        AdSdkBackend.register();
        AdNetworkBackend.register();
    }
}
