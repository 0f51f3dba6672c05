// Stand-in for the host app's ShareRequest: what one share sends, and where.
package com.yy.mobile.share;

import android.content.Context;

public class ShareRequest {
    public Context context;
    public String title;
    public String text;
    public String titleUrl;
    public String url;
    public String imagePath;
    public boolean showText;
    public String imageUrl;
    public int notificationIcon;
    public SharePlatform plateform;
}
