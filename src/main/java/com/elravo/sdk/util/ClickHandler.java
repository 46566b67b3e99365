package com.elravo.sdk.util;

/**
 * Opens what an ad click leads to.
 */
public interface ClickHandler {

    /**
     * @param url       广告链接
     * @param clickInfo 点击信息；打不开链接时在浏览器中打开它
     */
    void handleClick(String url, String clickInfo);
}
