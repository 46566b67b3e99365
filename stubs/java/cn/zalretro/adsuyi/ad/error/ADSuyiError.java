// Stand-in for the ADSuyi SDK's error value: platform, position id, code and description.
package cn.zalretro.adsuyi.ad.error;

public class ADSuyiError {
    private final String platform;
    private final String posId;
    private final int code;
    private final String error;

    private ADSuyiError(String platform, String posId, int code, String error) {
        this.platform = platform;
        this.posId = posId;
        this.code = code;
        this.error = error;
    }

    public static ADSuyiError createErrorDesc(String platform, String posId, int code, String error) {
        return new ADSuyiError(platform, posId, code, error);
    }

    @Override
    public String toString() {
        return "ADSuyiError{platform=" + platform + ", posId=" + posId + ", code=" + code + ", error=" + error + "}";
    }
}
