/*
 * Holds the server's answer as one SlotAd per slot, plus a link back to the payload that asked for
 * it.
 */
package com.elravo.adn.huichuan.data;

import java.util.List;

/**
 * The answer to an ad request: the ads of each slot asked for.
 */
public final class AdResponse {

    public List<SlotAd> slotAds;
    /**
     * The request this answers; set by AdRequester, not sent by the server.
     */
    public AdRequestPayload request;
}
