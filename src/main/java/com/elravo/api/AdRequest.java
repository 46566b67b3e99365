/*
 * An ad request built through its nested Builder. The builder holds no settings and the
 * constructor reads nothing from it, so every request starts from the RequestContext defaults.
 */
package com.elravo.api;

import com.elravo.sdk.business.engine.RequestContext;

/**
 * 广告请求对象
 */
public class AdRequest extends RequestContext {
    /**
     * 构建AdRequest对象的builder类
     */
    public static final class Builder {
        /**
         * 根据Builder构建AdRequest对象
         *
         * @return AdRequest实例
         */
        public final AdRequest build() {
            return new AdRequest(this);
        }
    }

    private AdRequest(Builder builder) {
    }
}
