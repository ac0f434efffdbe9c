// Stand-in for the JAnalytics SDK's cn.jiguang.analytics.android.api.JAnalyticsInterface:
// page timing calls are accepted and nothing is recorded.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public class JAnalyticsInterface {
    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
