// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient: registration and the
// device's aliases are kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    private static String appId;
    private static String appKey;
    private static final Set<String> aliases = new HashSet<>();

    /**
     * Only stores the keys. The Xiaomi SDK registers with its push service.
     */
    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
    }
}
