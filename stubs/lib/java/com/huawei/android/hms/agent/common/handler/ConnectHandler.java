// Stand-in for the HMS agent's com.huawei.android.hms.agent.common.handler.ConnectHandler: the
// answer to HMSAgent.connect (0 = connected).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
