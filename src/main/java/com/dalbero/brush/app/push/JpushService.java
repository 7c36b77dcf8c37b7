package com.dalbero.brush.app.push;

import cn.jpush.android.service.JCommonService;

/**
 * 开启极光推送后台服务
 */
public class JpushService extends JCommonService {
}
