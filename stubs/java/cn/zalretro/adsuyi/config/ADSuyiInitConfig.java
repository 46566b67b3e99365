// Stand-in for the ADSuyi SDK's init settings: a plain value object built by its Builder.
package cn.zalretro.adsuyi.config;

public final class ADSuyiInitConfig {
    private final String appId;
    private final boolean debug;
    private final boolean agreePrivacyStrategy;
    private final boolean canUseOaid;
    private final boolean filterThirdQuestion;

    private ADSuyiInitConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        agreePrivacyStrategy = builder.agreePrivacyStrategy;
        canUseOaid = builder.canUseOaid;
        filterThirdQuestion = builder.filterThirdQuestion;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isAgreePrivacyStrategy() {
        return agreePrivacyStrategy;
    }

    @Override
    public String toString() {
        return "ADSuyiInitConfig{appId=" + appId + ", debug=" + debug + ", agreePrivacyStrategy="
                + agreePrivacyStrategy + ", canUseOaid=" + canUseOaid + ", filterThirdQuestion="
                + filterThirdQuestion + "}";
    }

    public static final class Builder {
        private String appId;
        private boolean debug;
        private boolean agreePrivacyStrategy;
        private boolean canUseOaid;
        private boolean filterThirdQuestion;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            this.agreePrivacyStrategy = agree;
            return this;
        }

        public Builder isCanUseOaid(boolean canUseOaid) {
            this.canUseOaid = canUseOaid;
            return this;
        }

        public Builder filterThirdQuestion(boolean filter) {
            this.filterThirdQuestion = filter;
            return this;
        }

        public ADSuyiInitConfig build() {
            return new ADSuyiInitConfig(this);
        }
    }
}
