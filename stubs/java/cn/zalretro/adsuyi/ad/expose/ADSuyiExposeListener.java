// Stand-in for the ADSuyi SDK's exposure callback.
package cn.zalretro.adsuyi.ad.expose;

public interface ADSuyiExposeListener {
    void onExpose();
}
