/*
 * Wraps LiftStatusService endpoints named for warnings, lift lists, health data, Kr records and Wb
 * persons as static methods. Each method builds the service from RetrofitHolder.getGosnInstance(),
 * calls a single endpoint, and returns a Flowable whose subscription work runs on the IO scheduler
 * and whose results are observed on the Android main thread. Methods up to finishAnnualCheck take
 * the user id from the caller, and the later ones read it from the UserModelItf singleton. SendJms
 * sends a telephone number and password instead of a user id. A few methods map a boolean to fixed
 * strings before sending.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrInfoResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftBaWarnSumListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftBaWarnTimeSpanResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftGzWarnDetailResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftGzyjListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthDetailResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthySumResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftHealthyWarnListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftKrjyListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListSjyjResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWbWarnResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftYcDetailResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetWbPersonListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.PostKrDataResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiftStatusApi {

    /**
     * isSWarn true sends "2" and false sends "1", so only those two values can be sent through
     * this method.
     */
    public static Flowable<GetLiftWarnListResult> getLiftWarnList(String UserID,String YzGuid, boolean isSWarn) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftWarnList(UserID,YzGuid,isSWarn?"2":"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes a LiftID where getLiftWarnList takes a YzGuid; both values are forwarded unchanged.
     */
    public static Flowable<GetLiftWarnListSjyjResult> GetLiftWarnList_Sjyj(String UserID,String LiftID) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftWarnList_Sjyj(UserID,LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the same service method as getAllLiftList. It forwards UserID, YzGuid, LiftStatus,
     * PageNum, PageSize and Unnormal with Version fixed to "1".
     */
    public static Flowable<GetLiftListResult> getLiftList(String UserID, String YzGuid, String isOnline, String LiftStatus,String PageNum,String PageSize,String Unnormal) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.getAllLiftList(UserID,YzGuid,LiftStatus,PageNum,PageSize,"1",
                "0",Unnormal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes Version from the caller, unlike getLiftList, which fixes it at "1". The page arguments
     * are strings passed through unchanged.
     */
    public static Flowable<GetLiftListResult> getAllLiftList(String UserID,String YzGuid,String LiftStatus,String PageNum,String PageSize,String Version,
                                                             String isOnline,String Unnormal) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.getAllLiftList(UserID,YzGuid,LiftStatus,PageNum,PageSize,Version,"0",Unnormal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * HasDone, PageNum and PageSize are strings forwarded as given, so the caller chooses their
     * text form.
     */
    public static Flowable<GetKrListResult> getKrList(String UserID,String YzGuid, String HasDone,String PageNum,String PageSize) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetKrList(UserID,YzGuid,HasDone,PageNum,PageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * All six values go as strings unchanged, so the caller decides the text form of each,
     * including IsOldChild.
     */
    public static Flowable<PostKrDataResult> postKrData(String UserID,String LiftID, String Bklc,String Bkrs,String IsOldChild,String GzRemark) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.PostKrData(UserID,LiftID,Bklc,Bkrs,IsOldChild,GzRemark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The service method it calls is named GetKrInfoResult, like its result type. GzGuid is
     * forwarded unchanged.
     */
    public static Flowable<GetKrInfoResult> getKrInfo(String UserID,String GzGuid) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetKrInfoResult(UserID,GzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * YzGuid is forwarded unchanged with the caller's UserID.
     */
    public static Flowable<GetWbPersonListResult> getWbPersonList(String UserID,String YzGuid) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetWbPersonList(UserID,YzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * KrType is sent as an int, unlike most arguments in this class, which are strings.
     */
    public static Flowable<BaseResult> SetKrStatus(String UserID,String GzGuid,int KrType) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.SetKrStatus(UserID,GzGuid,KrType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * UserID and LiftID both come from the caller and are forwarded unchanged.
     */
    public static Flowable<GetLiftHealthDetailResult> getLiftHealthDetail(String UserID,String LiftID) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftHealthDetail(UserID,LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * ycData is forwarded as one string, so any structured value must be encoded by the caller
     * first.
     */
    public static Flowable<BaseResult> setLiftYcData(String UserID,String LiftID, String ycData) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.setLiftYcData(UserID,LiftID,ycData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Uses the same caller-supplied UserID and LiftID pair as getLiftHealthDetail.
     */
    public static Flowable<GetLiftYcDetailResult> GetLiftYcDetail(String UserID,String LiftID) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftYcDetail(UserID,LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<BaseResult> finishAnnualCheck(String UserID,String LiftID) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.finishAnnualCheck(UserID,LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * From here on the user id is read from UserModelItf at call time, so that singleton must hold
     * the right id before these methods are called.
     */
    public static Flowable<GetLiftWbWarnResult> GetLiftWbWarn(String GuidId){
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftWbWarn(UserModelItf.getInstance().getUserId(),GuidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * GuidId is forwarded as given, with the user id read from UserModelItf.
     */
    public static Flowable<GetLiftGzWarnDetailResult> GetLiftGzWarnDetail(String GuidId) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftGzWarnDetail(UserModelItf.getInstance().getUserId(),GuidId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the current user id from UserModelItf.
     */
    public static Flowable<GetLiftBaWarnTimeSpanResult> GetLiftBaWarnTimeSpan() {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftBaWarnTimeSpan(UserModelItf.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Type is a free string forwarded unchanged, unlike getLiftWarnList, which maps a boolean.
     */
    public static Flowable<GetLiftBaWarnSumListResult> GetLiftBaWarnSumList(String YzGuid,String Type) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftBaWarnSumList(UserModelItf.getInstance().getUserId(),YzGuid,Type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * pageNum and pageSize are ints here, while the earlier list methods take page arguments as
     * strings.
     */
    public static Flowable<GetLiftKrjyListResult> GetLiftKrjyList(String lifId,int pageNum,int pageSize) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftKrjyList(UserModelItf.getInstance().getUserId(),lifId,pageNum,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same paging shape as GetLiftKrjyList, on a different endpoint and result type.
     */
    public static Flowable<GetLiftGzyjListResult> GetLiftGzyjList(String lifId,int pageNum,int pageSize) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftGzyjList(UserModelItf.getInstance().getUserId(),lifId,pageNum,pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends only the current user id; its result type is also used by GetLiftHealthyList.
     */
    public static Flowable<GetLiftHealthySumResult> GetLiftHealthySum() {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftHealthySum(UserModelItf.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the same GetLiftHealthySumResult type as GetLiftHealthySum but also sends yzGuid, so
     * one result class serves both calls.
     */
    public static Flowable<GetLiftHealthySumResult> GetLiftHealthyList(String yzGuid) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftHealthyList(UserModelItf.getInstance().getUserId(),yzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * LiftID is forwarded unchanged with the user id from UserModelItf.
     */
    public static Flowable<GetLiftHealthyWarnListResult> GetLiftHealthyWarnList(String LiftID) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.GetLiftHealthyWarnList(UserModelItf.getInstance().getUserId(),LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * iscall true sends "call" and false sends "monitor". The request carries Telephone, Password
     * and RegisterCode rather than a user id.
     */
    public static Flowable<BaseResult> SendJms(String Telephone, String Password, String RegisterCode, boolean iscall) {
        RequestInterface.LiftStatusService service = RetrofitHolder.getGosnInstance().create(RequestInterface.LiftStatusService.class);
        return service.SendJms(Telephone,Password,RegisterCode,iscall?"call":"monitor")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
