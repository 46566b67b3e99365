// Stand-in for the JVerification SDK's pre-login result listener.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String msg);
}
