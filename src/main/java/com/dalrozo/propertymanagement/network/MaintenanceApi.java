/*
 * Wraps the maintenance endpoints as static methods, each returning an RxJava Flowable of a typed
 * result. Every method builds a RequestInterface.Maintenance service from RetrofitHolder's
 * instance on each call and passes its arguments straight through. Page numbers are turned into
 * decimal strings on the way. The class keeps no state; methods that take no user id read it from
 * the UserModel singleton at the moment they are invoked. Each request is moved onto the io
 * scheduler when subscribed, and its result is delivered on the Android main thread.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListSjyjResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbDataResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbRecordResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftWbOverdueByIDResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetMonthWbPlanResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbInfoByDayResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbItemDetialResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbWaitForPjListResult;
import com.dalrozo.propertymanagement.network.result.maintenance.MaintenanceDetailResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MaintenanceApi {
    /**
     * Fetches the plan for one day through the GetWbPlanByDay endpoint; Date is forwarded as an
     * unparsed string, so no format check happens here.
     */
    public static Flowable<GetWbInfoByDayResult> GetWbInfoByDay(String GuidID, String YzGuid, String Date) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        // subscribeOn keeps the HTTP call off the main thread, and observeOn brings every emission
        // and error back to it so subscribers may update the UI; every method below ends with the
        // same pair.
        return requestInterface.GetWbPlanByDay(GuidID, YzGuid, Date).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the same result type as GetWbInfoByDay but takes no date parameter, so callers can
     * parse both with one shape.
     */
    public static Flowable<GetWbInfoByDayResult> GetTodayWbRecord(String GuidID, String YzGuid) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetTodayWbRecord(GuidID, YzGuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The page size is fixed here: pageNum 2 is sent as "2" together with page size "20", and
     * callers cannot change it, unlike the history queries below. YcType is forwarded verbatim.
     */
    public static Flowable<GetLiftYcForMonthResult> GetLiftYcForMonth(String GuidID, String YzGuid, int pageNum, String YcType) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetLiftYcList(GuidID, YzGuid, pageNum + "", "20", YcType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Year and Month are strings forwarded without validation, so a caller passing "2" or "02"
     * gets whatever the server makes of it.
     */
    public static Flowable<GetMonthWbPlanResult> GetMonthWbPlan(String GuidID, String YzGuid, String Year, String Month) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetMonthWbPlan(GuidID, YzGuid, Year, Month).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Returns the record's detail result, while GetWbDetialItemByWbGuid below queries the item
     * list for the same WbGuid.
     */
    public static Flowable<MaintenanceDetailResult> GetWbDetialByWbGuid(String UserID, String WbGuid) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetWbDetial(UserID, WbGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<GetWbItemDetialResult> GetWbDetialItemByWbGuid(String UserID, String WbGuid) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetWbItemDetia(UserID, WbGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both paging values are chosen by the caller; PageNum 1 and PageSize 10 go out as "1" and
     * "10".
     */
    public static Flowable<GetHistoryWbDataResult> GetHistoryWbDataByLift(String UserID, String LiftID, int PageNum, int PageSize) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetHistoryWbData(UserID, LiftID, PageNum + "", PageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same paging scheme as GetHistoryWbDataByLift, but keyed by YzGuid instead of a lift id.
     */
    public static Flowable<GetHistoryWbRecordResult> GetHistoryWbRecord(String UserID, String YzGuid, int PageNum, int PageSize) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetHistoryWbRecord(UserID, YzGuid, PageNum + "", PageSize + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * All seven strings are forwarded in this order, so swapping arguments silently swaps fields.
     * The scores travel as text with no numeric check, and qmUrl is sent as a plain string.
     */
    public static Flowable<BaseResult> WYPJ(String UserID, String GuidID, String Remark, String Score1, String Score2, String wbwx, String qmUrl) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.WYPJ(UserID, GuidID, Remark, Score1, Score2, wbwx, qmUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The user id is taken when this method runs, not at subscription; a Flowable built before the
     * user changes still carries the old id.
     */
    public static Flowable<GetLiftWbOverdueByIDResult> GetLiftWbOverdueByID(String LiftID) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetLiftWbOverdueByID(UserModel.getInstance().getUserId(), LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same user-id rule as above, keyed by a maintenance record's WbGuid.
     */
    public static Flowable<GetLiftWarnListSjyjResult> GetLiftWarnList_AfterWb(String WbGuid) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetLiftWarnList_AfterWb(UserModel.getInstance().getUserId(), WbGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same fixed page size of "20" as GetLiftYcForMonth, plus the singleton user id.
     */
    public static Flowable<GetWbWaitForPjListResult> GetWbWaitForPjList(String YzGuid, int pageNum) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.GetWbWaitForPjList(UserModel.getInstance().getUserId(), YzGuid, pageNum + "", "20")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * WbSign is forwarded verbatim; the method only reports success or failure through BaseResult.
     */
    public static Flowable<BaseResult> SwitchWbRemark(String LiftID, String WbSign) {
        RequestInterface.Maintenance requestInterface = RetrofitHolder.getGosnInstance().create(RequestInterface.Maintenance.class);
        return requestInterface.SwitchWbRemark(UserModel.getInstance().getUserId(), LiftID, WbSign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
