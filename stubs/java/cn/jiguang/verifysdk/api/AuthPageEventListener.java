// Stand-in for the JVerification SDK's auth page event listener; no auth page is shown here.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
