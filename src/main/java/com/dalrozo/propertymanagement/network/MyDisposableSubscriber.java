/*
 * Gives request subscribers one success path and one failure path. onNext sends results with
 * status 0 to onSuccess and all others to onServerFail. onError logs the throwable, shows a toast,
 * then reports it to onServerFail as a built result with status -1000. The Rx callbacks are final,
 * so subclasses supply only the two abstract handlers.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.core.IDialogController;
import com.dalrozo.propertymanagement.core.ToastTool;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class MyDisposableSubscriber<T extends BaseResult> extends DisposableSubscriber<T> {
    /**
     * Only status 0 counts as success; any other value, negative or positive, is treated as a
     * failure.
     */
    private static final int RESULT_OK = 0;
    /**
     * Status given to results built from thrown errors, letting onServerFail tell transport
     * failures from server replies.
     */
    private static final int RESULT_NETWORK_ERROR = -1000;
    private static final String CONNECTEXCEPTION = "网络连接异常，请检查您的网络状态";
    private static final String SOCKETTIMEOUTEXCEPTION = "网络连接超时，稍后重试";
    private static final String UNKNOWNHOSTEXCEPTION = "网络异常，请检查您的网络状态";
    private IDialogController dialogController;
    protected MyDisposableSubscriber(IDialogController dialogController) {
        this.dialogController = dialogController;
    }


    public abstract void onSuccess(T t);

    public abstract void onServerFail(BaseResult baseResult);


    /**
     * A reply with status 3, for example, goes to onServerFail carrying the server's own des text.
     */
    @Override
    public final void onNext(T baseResult) {
        if (baseResult.status != RESULT_OK) {
            onServerFail(baseResult);
        } else {
            onSuccess(baseResult);

        }
    }

    @Override
    public final void onError(Throwable t) {
        hanlderNetWorkError(t);
    }

    /**
     * Completion does nothing, and being final, subclasses cannot hook it.
     */
    @Override
    public final void onComplete() {
    }


    /**
     * Overridable; the default forwards to onServerFail, and des is null when the throwable has no
     * message.
     */
    public void onNetWorkFail(Throwable t){
        BaseResult baseResult = new BaseResult();
        baseResult.status = RESULT_NETWORK_ERROR;
        baseResult.des = t.getMessage();
        onServerFail(baseResult);
    }

    /**
     * Picks the toast by exception type; any unmatched type gets the same text as
     * UnknownHostException. Every branch then calls onNetWorkFail.
     */
    private void hanlderNetWorkError(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            MyLog.e("onError: " + "SocketTimeoutException----" + SOCKETTIMEOUTEXCEPTION);
            ToastTool.toast(SOCKETTIMEOUTEXCEPTION);
        } else if (t instanceof ConnectException) {
            MyLog.e("onError: " + "ConnectException-----" + CONNECTEXCEPTION);
            ToastTool.toast(CONNECTEXCEPTION);
        } else if (t instanceof UnknownHostException) {
            MyLog.e("onError: " + "UnknownHostException-----" + UNKNOWNHOSTEXCEPTION);
            ToastTool.toast(UNKNOWNHOSTEXCEPTION);
        }else {
            MyLog.e("onError:" + "----" + t.getMessage());
            ToastTool.toast(UNKNOWNHOSTEXCEPTION);
        }
        onNetWorkFail(t);
    }
}
