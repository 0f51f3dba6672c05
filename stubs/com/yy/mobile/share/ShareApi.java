// Stand-in for the host app's ShareApi: the host's share sheet.
package com.yy.mobile.share;

import android.content.Context;

public interface ShareApi {
    void showShare(Context context, ShareRequest request);
}
