/*
 * Extends the JPush common service without adding or overriding any members.
 */
package com.dalbero.brush.app.jpush;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {

}
