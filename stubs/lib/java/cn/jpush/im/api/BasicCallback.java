// Stand-in for the JMessage SDK's cn.jpush.im.api.BasicCallback: the answer (code, 0 = success,
// and description) to an IM call.
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
