/*
 * Mutable record of one price or bid result, built with either a bid token and source or an adn
 * name. The remaining public fields are assigned afterwards, and price, priority and assetSequence
 * stay at -1 until set.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.util.StringUtils;

public final class PriceInfo {

     /**
      * Currency returned by getCurrency when none was given.
      */
     public static final String DEFAULT_CURRENCY = "RMB";

    public static final String CURRENCY_RMB = "RMB";


    /**
     * 请求ID
     */
    public String requestId;

    /**
     * 价格
     */
    public double price = -1;

    /**
     * Private with no setter, so only the constructors fix it and only getCurrency exposes it.
     */
    private String currency;

    public String sourceName;

    public String adnName;

    public String placementId;

    /**
     * 优先级
     */
    public int priority = -1;

    public int tagType;

    public int adnType;


    public String traceId;

    public String bidToken;

    public String bidSource;

    public String searchId;

    public String ideaId;

    /**
     * Place in the order the ads were asked for; 0 is the winner.
     */
    public int assetSequence = -1;


    /**
     * Bid form: adnName stays null.
     */
    public PriceInfo(double price, String currency, String bidToken, String bidSource) {
        this.price = price;
        this.currency = currency;
        this.bidToken = bidToken;
        this.bidSource = bidSource;
    }


    /**
     * Adn form: bidToken and bidSource stay null.
     */
    public PriceInfo(double price, String currency, String adnName) {
        this.price = price;
        this.currency = currency;
        this.adnName = adnName;
    }

    private String getAdnName() {
        return adnName;
    }

    private double getPrice() {
        return price;
    }

    private String getBidToken() {
        return bidToken;
    }

    private String getBidSource() {
        return bidSource;
    }

    private int getPriority() {
        return priority;
    }

    private void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    private void setTagType(int tagType) {
        this.tagType = tagType;
    }

    private void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private void setAdnType(int adnType) {
        this.adnType = adnType;
    }

    private void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    private void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Returns DEFAULT_CURRENCY whenever StringUtils.isEmpty reports the stored currency empty, and
     * otherwise the stored value unchanged, so callers never get a value that check rejects.
     */
    public final String getCurrency() {
        if (StringUtils.isEmpty(currency)) {
            return DEFAULT_CURRENCY;
        }
        return currency;
    }
}
