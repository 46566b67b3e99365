// Stand-in for the AdMobile SDK's entry point: hands out ad clients that serve placeholder ads.
package admsdk.library.business;

import admsdk.library.ad.IAdmobileAdClient;

public final class AdmobileAdClient {
    private static final AdmobileAdClient INSTANCE = new AdmobileAdClient();

    private AdmobileAdClient() {
    }

    public static AdmobileAdClient getInstance() {
        return INSTANCE;
    }

    /** A new client per call; each is released by its owner. */
    public IAdmobileAdClient getAdmobileAdClient() {
        return new PlaceholderAdClient();
    }
}
