/*
 * Single no-argument callback: implementers learn only that reporting finished.
 */
package app.ad.listener;

/**
 * 广告日志上传监听事件。
 * */
public interface AdLogListener {

    void onAdLogReportFinish();

}
