// Stand-in for the AdMobile SDK's reward video ad type.
package admsdk.library.ad.model;

public interface IAdmNativeRewardAd extends IAdmNativeAd {
}
