/*
 * Exposes the member-management requests as static methods returning RxJava Flowables. Each method
 * builds a RequestInterface.MemberMangerService from RetrofitHolder's instance on every call.
 * Every method except GetMyLeader and PostLiftsForWby reads the current user id from UserModelItf
 * when invoked and sends it as the first argument. GetMyLeader takes the id from its caller
 * instead, and PostLiftsForWby sends a prepared request object. All requests run on the io
 * scheduler and deliver their results on the Android main thread.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.request.PostLiftsForWbyRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.ChooseYzLiftItemResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetMyLeaderResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyForYzResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyNoLiftResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyWbLiftsResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzLiftsByWbyIDResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzListResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MemberManagerApi {
    /**
     * Unlike the rest of this class, the user id comes from the caller, so any id can be queried,
     * not only the signed-in user's.
     */
    public static Flowable<GetMyLeaderResult> GetMyLeader(String UserID) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetMyLeader(UserID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The id is read from UserModelItf at call time, so a Flowable created before the user changes
     * keeps the earlier id.
     */
    public static Flowable<GetYzListResult> GetYzList() {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetYzList(UserModelItf.getInstance().getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Sends only the current user id; any filtering of the list happens on the server side of this
     * call.
     */
    public static Flowable<GetWbyNoLiftResult> GetWbyNoLift() {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetWbyNoLift(UserModelItf.getInstance().getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shares GetWbyNoLiftResult with GetWbyNoLift, so both lists are parsed into the same result
     * shape.
     */
    public static Flowable<GetWbyNoLiftResult> GetNewRegList() {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetNewRegList(UserModelItf.getInstance().getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like GetYzList, this takes no arguments beyond the user id read at call time.
     */
    public static Flowable<ChooseYzLiftItemResult> ChooseYzLiftItem() {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.ChooseYzLiftItem(UserModelItf.getInstance().getUserId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * YzGuid is sent after the current user id in that fixed order.
     */
    public static Flowable<GetWbyForYzResult> GetWbyForYz(String YzGuid) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetWbyForYz(UserModelItf.getInstance().getUserId(), YzGuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * RegUserID and PassType are forwarded verbatim; no check on PassType's value is made here.
     */
    public static Flowable<BaseResult> SetRegPass(String RegUserID, String PassType) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.SetRegPass(UserModelItf.getInstance().getUserId(), RegUserID, PassType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * WbUserID names the person whose lifts are listed, separate from the signed-in user id sent
     * first.
     */
    public static Flowable<GetWbyWbLiftsResult> GetWbyWbLifts(String WbUserID) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetWbyWbLifts(UserModelItf.getInstance().getUserId(), WbUserID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The boolean is encoded as text: true sends "1" and false sends "0", placed after WbUserID
     * and YzGuid.
     */
    public static Flowable<GetYzLiftsByWbyIDResult> GetYzLiftsByWbyID(String WbUserID, String YzGuid, boolean showNoWbyOnly) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.GetYzLiftsByWbyID(UserModelItf.getInstance().getUserId(), WbUserID, YzGuid, showNoWbyOnly ? "1" : "0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The whole request object is handed to the service as is, with no user id added here; the
     * caller must fill it in completely.
     */
    public static Flowable<BaseResult> PostLiftsForWby(PostLiftsForWbyRequest request) {
        RequestInterface.MemberMangerService memberMangerService = RetrofitHolder.getGosnInstance().create(RequestInterface.MemberMangerService.class);
        return memberMangerService.PostLiftsForWby(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
