/*
 * Runnable that calls onAdClose on its adapter when run; BaseAdnHandler.notifyAdapterReady posts
 * it on scheduler queue 2.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;

public final class AdapterReadyTask implements Runnable {

    public final BaseAdnHandler handler;
    public final AdnAdapterBase adapter;

    public AdapterReadyTask(BaseAdnHandler handler, AdnAdapterBase adapter) {
        this.handler = handler;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        String log = "adn name:" + handler.adnInfo.getAdnNameById();
        adapter.onAdClose();
    }
}
