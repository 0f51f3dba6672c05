// Stand-in for the host app's SharePlatform: where a share goes.
package com.yy.mobile.share;

public enum SharePlatform {
    Sina_Weibo, Wechat, WechatMoments, QQ
}
