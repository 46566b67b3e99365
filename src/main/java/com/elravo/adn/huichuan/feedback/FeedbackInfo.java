/*
 * Holds the data for one ad feedback report: source, scene, an error-code template, the response,
 * a status, a retry limit and the ad data. Builder collects the same fields, and build() copies
 * each one into a new FeedbackInfo. A built info has scene 0 unless setDefaultScene set 2, and
 * maxRetry -1 unless it was set. A FeedbackInfo made with new starts with maxRetry 0.
 */
package com.elravo.adn.huichuan.feedback;

import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.FeedbackResponse;

/**
 * 承载广告的上报数据
 */
public final class FeedbackInfo {

    /**
     * The setters are private, so code outside FeedbackInfo fills the public fields directly
     * before calling build().
     */
    public static final class Builder {

        public int source;
        public int scene;
        public AdErrorCode template;
        public FeedbackResponse response;
        public FeedbackStatus status;
        /**
         * -1 stays in place until setMaxRetry is called, and build() copies it as it is.
         */
        public int maxRetry = -1;
        public AdData data;

        private Builder setTemplate(AdErrorCode errorCode) {
            this.template = errorCode;
            return this;
        }

        private Builder setSource(int source) {
            this.source = source;
            return this;
        }

        private Builder setDefaultScene() {
            // setDefaultScene always sets 2. Any other scene has to be assigned through the public
            // field.
            this.scene = 2;
            return this;
        }

        private Builder setData(AdData data) {
            this.data = data;
            return this;
        }

        private AdData getData() {
            return this.data;
        }

        private Builder setResponse(FeedbackResponse response) {
            this.response = response;
            return this;
        }

        private Builder setStatus(FeedbackStatus status) {
            this.status = status;
            return this;
        }

        private Builder setMaxRetry(int maxRetry) {
            this.maxRetry = maxRetry;
            return this;
        }

        /**
         * References are copied, not the objects they point to. The data, response and status
         * objects are shared between the builder and every info it builds, so building twice gives
         * two infos that share them.
         */
        public FeedbackInfo build() {
            FeedbackInfo info = new FeedbackInfo();
            info.data = data;
            info.source = source;
            info.scene = scene;
            info.template = template;
            info.response = response;
            info.status = status;
            info.maxRetry = maxRetry;
            return info;
        }
    }

    public int source;
    public int scene;
    public AdErrorCode template;
    public FeedbackResponse response;
    public FeedbackStatus status;
    public int maxRetry;
    public AdData data;

    /**
     * Each static setter stores the value in the given info and returns the stored value.
     */
    private static int setSource(FeedbackInfo info, int source) {
        info.source = source;
        return info.source;
    }

    private static int setScene(FeedbackInfo info, int scene) {
        info.scene = scene;
        return info.scene;
    }

    private static AdErrorCode setTemplate(FeedbackInfo info, AdErrorCode template) {
        info.template = template;
        return info.template;
    }

    private AdErrorCode getTemplate() {
        return this.template;
    }

    private static int setMaxRetry(FeedbackInfo info, int maxRetry) {
        info.maxRetry = maxRetry;
        return info.maxRetry;
    }

    private int getSource() {
        return this.source;
    }

    private int getScene() {
        return this.scene;
    }

    private AdData getData() {
        return this.data;
    }

    private int getMaxRetry() {
        return this.maxRetry;
    }

    private FeedbackStatus getStatus() {
        return this.status;
    }
    private FeedbackResponse getResponse() {
        return this.response;
    }

    private static AdData setData(FeedbackInfo info, AdData data) {
        info.data = data;
        return info.data;
    }

    private static FeedbackResponse setResponse(FeedbackInfo info, FeedbackResponse response) {
        info.response = response;
        return info.response;
    }

    private static FeedbackStatus setStatus(FeedbackInfo info, FeedbackStatus status) {
        info.status = status;
        return info.status;
    }
}
