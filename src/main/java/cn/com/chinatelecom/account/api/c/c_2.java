/*
 * Keeps one cached resolved address string with an absolute expiry time, and resolves a host ahead
 * of time when the app runs in its main process. a(Context) checks b(Context), which compares the
 * package name with the name of the running process whose pid matches this one. It also requires
 * that nothing is cached yet and that g_2.a() returns null. It then passes an e_2 callback to a
 * new api.b.d_2. That callback resolves the host through b(String, String, int), retries once on
 * an empty result, and stores the address with an expiry of now plus b(). a() returns the cached
 * string only while the current time is before that expiry.
 */
package cn.com.chinatelecom.account.api.c;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.d.j;

import java.net.InetAddress;
import java.util.List;

public class c_2 {
    /** dns缓存时长，默认为30分钟 30 * 60 * 1000 */
    private static long d = 30 * 60 * 1000;

    /** dns 过期时间 */
    private static long c;

    /** 缓存的dns解析结果 */
    private static String b;
    private static final String a = "";

    /**
     * 设置过期时间
     * @param expireTime 过期时间
     * @return 过期时间
     */
    public static long a(long expireTime) {
        // Not synchronized on its own; the pre-resolve callback calls it inside
        // synchronized(c_2.class), which is the same monitor the static synchronized a() takes.
        c_2.c = expireTime;
        return c_2.c;
    }

    /**
     * 获取dns缓存
     * @return 缓存dns，已过期时为null
     */
    public static synchronized String a() {
        // Strict less-than: with an expiry of 1000, a call at time 999 can return the cached
        // value, while a call at exactly 1000 returns null.
        if (System.currentTimeMillis() < c) {
            // Even inside the time window, null is returned unless d_2.a(b) is true.
            return cn.com.chinatelecom.account.api.d.d_2.a(b) ? b : null;
        } else {
            return null;
        }
    }

    /**
     * 设置dns缓存
     * @param cachedIp dns缓存
     * @return dns缓存
     */
    public static String a(String cachedIp) {
        // Unsynchronized plain assignment; passing null puts a(Context) back into the state where
        // it will resolve again.
        c_2.b = cachedIp;
        return c_2.b;
    }

    /**
     * 解析域名
     * @param host 原始域名
     * @param debug 日志标识
     * @param retryTime 重试次数，0为首次解析
     * @return dns解析后的ip地址
     */
    public static String a(String host, String debug, int retryTime) {
        // Thin public entry point; all work and failure handling are in the private b(String,
        // String, int).
        return b(host, debug, retryTime);
    }

    /**
     * 预解析
     * @param context 上下文
     */
    public static void a(final Context context) {
        // 仅在主进程执行预解析操作
        if (b(context) && b == null && cn.com.chinatelecom.account.api.d.g_2.a() == null) {
            new cn.com.chinatelecom.account.api.b.d_2().a(new cn.com.chinatelecom.account.api.b.e_2() {
                @Override
                public void a() {
                    try {
                        String debug = cn.com.chinatelecom.account.api.d.d_2.a();
                        String netWorkType = cn.com.chinatelecom.account.api.d.d_2.a(context);
                        cn.com.chinatelecom.account.api.d.f_2.a(debug)
                                .a(netWorkType)
                                .c("dns")
                                .b(cn.com.chinatelecom.account.api.d.g_2.f(context));

                        String host = cn.com.chinatelecom.account.api.a.d_2.a(cn.com.chinatelecom.account.api.d.b_2.e);

                        // 首次解析
                        String dnsInfo = c_2.a(host, debug, 0);
                        // An empty result covers the null that b(String, String, int) returns on
                        // any exception, so the single retry passes retryTime 1.
                        if (TextUtils.isEmpty(dnsInfo)) {
                            // 失败后重试一次
                            dnsInfo = c_2.a(host, debug, 1);
                        }

                        // 解析完成设置缓存的DNS映射，同时更新缓存时间戳
                        synchronized (c_2.class) {
                            if (!TextUtils.isEmpty(dnsInfo)) {
                                // 设置缓存，更新缓存时间
                                c_2.a(dnsInfo);
                                // 将DNS缓存过期时间设置为当前时间加缓存时长
                                c_2.a(System.currentTimeMillis() + c_2.b());
                                // On success the value 0 and "success" go to f_2.a(debug);
                                // otherwise 80011 and the j.q text go there.
                                cn.com.chinatelecom.account.api.d.f_2.a(debug).a(0).e("success");
                            } else {
                                cn.com.chinatelecom.account.api.d.f_2.a(debug).a(80011)
                                        .e(cn.com.chinatelecom.account.api.a.d_2.a(j.q));
                            }
                        }

                        // Reached after either branch, but skipped when anything earlier throws;
                        // the catch below takes every Throwable, so nothing escapes the callback.
                        cn.com.chinatelecom.account.api.d.f_2.b(debug);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * DNS缓存时长
     * @return ms
     */
    public static long b() {
        return d;
    }

    /**
     * Any Exception becomes a null return. The reason text is prefixed by retryTime: with
     * retryTime 1 and message "m", the text passed on is "retry exception: m".
     */
    private static String b(String hostname, String debug, int retryTime) {
        try {
            cn.com.chinatelecom.account.api.d.f_2.a(debug).b(retryTime);
            return InetAddress.getByName(hostname).getHostAddress();
        } catch (Exception e) {
            String failReason = "first exception: ";
            if (retryTime != 0) {
                failReason = "retry exception: ";
            }
            failReason = failReason + e.getMessage();
            cn.com.chinatelecom.account.api.d.f_2.a(debug).g(failReason);
            return null;
        }
    }

    /**
     * 是否是主进程
     * @param cxt 上下文
     * @return 是否是主进程
     */
    public static boolean b(Context cxt) {
        try {
            String packageName = cxt.getPackageName();
            String processName = c(cxt);
            // If anything throws, for example when getRunningAppProcesses yields null and the loop
            // in c fails, the method returns true, so a(Context) still goes on to resolve.
            return packageName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private static String c(Context cxt) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        String processName = "";
        // The loop does not break, so the last entry with a matching pid wins; with no match the
        // result stays "", which never equals the package name.
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                processName = procInfo.processName;
            }
        }

        return processName;
    }
}
