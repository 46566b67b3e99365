/*
 * Host-supplied policy that steers mediation: a slot config override, the task and per-adn time
 * limits, and floor prices. It also receives callbacks for each adn fetch and each bid outcome.
 */
package com.elravo.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 接入方提供的加载策略：超时、底价和链路回调
 */
public interface ISdkDrivePolicy {

    /**
     * A non-null config is used as the slot config instead of fetching it.
     */
    @Nullable
    JSONObject getProviderConfig();

    /**
     * Whole time budget of one task, in ms; 0 or less means none.
     */
    int getTaskMaxTime();

    /**
     * Whether each adn gets its own timeout within the task budget.
     */
    boolean distributeAdnTimeout();

    /**
     * Per-adn timeout for one placement, looked up by adn id and placement id.
     */
    int getAdnTimeout(int adnId, String placementId);

    /**
     * Floor price of one adn; 0 or less means no floor.
     */
    int getAdnFloorPrice(int adnId, String placementId);

    /**
     * State -1 request sent, 0 loaded, 5 no fill, 6 error.
     */
    void onFetchAdn(int state, int adnId, String placementId, int errorCode, @Nullable String errorMessage,
                    boolean isTimeout, boolean isBidding, int ecpm);

    /**
     * State 0 won, 1 nothing loaded, 2 no winner, 3 outbid, 4 lost or under the floor.
     */
    void onBidResult(int state, int adnId, @Nullable String placementId, boolean isWin, int price, boolean belowFloor);
}
