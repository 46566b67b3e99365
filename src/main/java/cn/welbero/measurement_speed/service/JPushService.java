/*
 * Extends the JPush common service without adding or overriding anything.
 */
package cn.welbero.measurement_speed.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
