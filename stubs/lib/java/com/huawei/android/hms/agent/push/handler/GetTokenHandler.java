// Stand-in for the HMS agent's com.huawei.android.hms.agent.push.handler.GetTokenHandler: the
// answer to HMSAgent.Push.getToken (0 = success).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
