/*
 * Wrappers for the project endpoints of ProjectService. Each method builds a proxy from
 * RetrofitHolder.getGosnInstance(), passes its two arguments straight through and returns a
 * Flowable scheduled on the IO thread with results on the main thread.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.network.result.project.GetClipboardKrInfoResult;
import com.dalrozo.propertymanagement.network.result.project.GetClipboardKrResponseResult;
import com.dalrozo.propertymanagement.network.result.project.GetYzLiftSummaryResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 工程Api请求
 */
public class ProjectApi {

    /**
     * Asks for the lift summary of one YzGuid for the given user.
     */
    public static Flowable<GetYzLiftSummaryResult> GetYzLiftSummary(String UserId, String YzGuid) {
        RequestInterface.ProjectService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ProjectService.class);
        return service.GetYzLiftSummary(UserId, YzGuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * id picks the single clipboard record whose details are returned.
     */
    public static Flowable<GetClipboardKrInfoResult> GetClipboardKrInfo(String UserId, String id) {
        RequestInterface.ProjectService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ProjectService.class);
        return service.GetClipboardKrInfo(UserId, id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * type is forwarded untouched; this class neither checks nor maps it.
     */
    public static Flowable<GetClipboardKrResponseResult> GetClipboardKrResponse(String UserId, String type) {
        RequestInterface.ProjectService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ProjectService.class);
        return service.GetClipboardKrResponse(UserId, type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
