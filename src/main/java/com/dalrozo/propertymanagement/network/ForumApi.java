/*
 * Wraps five endpoints of two services as static methods that return Flowables. Each method builds
 * a service from RetrofitHolder.getGosnInstance() and calls one endpoint. Subscription work runs
 * on the IO scheduler and results are observed on the Android main thread, so subscribers can
 * touch views directly. getLiftList and GetLiftNoYcDateList read the user id from the UserModelItf
 * singleton, while getLiftDetail takes it from its caller.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.result.lift.BaRunStateResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftDetailResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.BaSateList;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ForumApi {

    /**
     * The page size sent is always "20". onlyOnline true sends "1" and false sends "0". pagerNum
     * is passed through as given.
     */
    public static Flowable<LiftListResult> getLiftList(String YzGuid, String pagerNum, boolean onlyOnline) {
        RequestInterface.LiftListService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftListService.class);
        return service.getLiftList(UserModelItf.getInstance().getUserId(), YzGuid, pagerNum, "20", onlyOnline ? "1" : "0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<GetLiftYcForMonthResult> GetLiftNoYcDateList(String YzGuid) {
        RequestInterface.LiftListService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftListService.class);
        return service.GetLiftNoYcDateList(UserModelItf.getInstance().getUserId(), YzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the two methods above, the user id comes from the caller rather than from
     * UserModelItf, so whatever id is passed is forwarded unchanged.
     */
    public static Flowable<LiftDetailResult> getLiftDetail(String userId, String liftId) {
        RequestInterface.LiftListService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftListService.class);
        return service.getLiftDetail(userId, liftId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses BaBoardService rather than LiftListService; mac is forwarded unchanged.
     */
    public static Flowable<BaRunStateResult> getBaRunState(String mac) {
        RequestInterface.BaBoardService service = RetrofitHolder.getGosnInstance().create(RequestInterface.BaBoardService.class);
        return service.getBaRunState(mac)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * registerIds is sent as a single string exactly as the caller built it.
     */
    public static Flowable<BaSateList> GetBatchBaRunData(String registerIds){
        RequestInterface.BaBoardService service = RetrofitHolder.getGosnInstance().create(RequestInterface.BaBoardService.class);
        return service.GetBatchBaRunData(registerIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
