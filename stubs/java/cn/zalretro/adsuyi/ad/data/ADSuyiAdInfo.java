// Stand-in for the ADSuyi SDK's common ad object: every ad handed to a listener can be released.
package cn.zalretro.adsuyi.ad.data;

public interface ADSuyiAdInfo {
    boolean isReleased();

    void release();
}
