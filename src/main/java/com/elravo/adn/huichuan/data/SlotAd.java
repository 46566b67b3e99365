/*
 * Pairs a slot id with the ads the answer holds for that slot.
 */
package com.elravo.adn.huichuan.data;

import java.util.List;

/**
 * The ads of one slot.
 */
public final class SlotAd {

    public String slotId;
    public List<AdData> adList;
}
