/*
 * Wraps the work-related server calls as static methods that return RxJava Flowables. Each builds
 * a WorkService proxy from RetrofitHolder.getGosnInstance() and forwards its arguments or request
 * body. It runs the request on the IO scheduler and delivers emissions on the Android main thread.
 * The attendance and today-work methods read the user id from UserModel.getInstance(), so that
 * model must hold the current user before they are called.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.RequestInterface.WorkService;
import com.dalrozo.propertymanagement.network.request.GetLiftListByWifiRequest;
import com.dalrozo.propertymanagement.network.request.SubmitKrSaveRequest;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWbRecordRequest;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWxRecordRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.work.GetAttendanceResult;
import com.dalrozo.propertymanagement.network.result.work.GetGzClassListResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByQrCodeResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByWifiResult;
import com.dalrozo.propertymanagement.network.result.work.GetMyTodayWorkResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.network.result.work.LiftItem;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/**
 * Each method creates its own service proxy, and the class keeps no fields, so calls do not depend
 * on one another.
 */
public class WorkApi {

    /**
     * url is forwarded unchanged as the third argument, after the user id and register code.
     */
    public static Flowable<GetLiftInfoByQrCodeResult> GetLiftInfoByQrCode(String UserID, String RegisterCode,String url) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetLiftInfoByQrCode(UserID, RegisterCode,url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * WbKind is forwarded as a string together with the user and lift ids, with no check on its
     * value.
     */
    public static Flowable<GetWbItemListResult> GetWbItemList(String UserID, String LiftID,String WbKind) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetWbItemList(UserID, LiftID,WbKind)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the other methods, this stream emits a LiftItem directly rather than a result
     * wrapper.
     */
    public static Flowable<LiftItem> WbStart(String UserID, String LiftID) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.WbStart(UserID, LiftID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Flowable<GetWbUserListResult> GetWbUserList(String UserID) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetWbUserList(UserID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Like GetWbUserList above, this sends only the caller-supplied user id.
     */
    public static Flowable<GetGzClassListResult> GetGzClassList(String UserID) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetGzClassList(UserID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * The request object is passed whole, as are those in the three submit methods below. Field
     * changes therefore belong in the request classes, not here.
     */
    public static Flowable<GetLiftInfoByWifiResult> GetLiftListByWifi(GetLiftListByWifiRequest body) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetLiftListByWifi(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public static Flowable<BaseResult> SubmitLiftWbRecord(SubmitLiftWbRecordRequest body) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.SubmitLiftWbRecord(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<BaseResult> SubmitLiftWxRecord(SubmitLiftWxRecordRequest body) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        // Calls the service method spelled SubmitLiftWXRecord, with an upper-case X, although this
        // wrapper is named SubmitLiftWxRecord.
        return service.SubmitLiftWXRecord(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<BaseResult> SubmitKrSave(SubmitKrSaveRequest body) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.SubmitKrSave(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * getUserId() is read when this method runs, not when the Flowable is subscribed. A Flowable
     * built before the user changes therefore keeps the old id.
     */
    public static Flowable<GetAttendanceResult> GetAttendance1(String date) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        return service.GetAttendance1(UserModel.getInstance().getUserId(), date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<GetAttendanceResult> GetAttendance2(String date, String yzGuid) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        // Same as GetAttendance1, with yzGuid sent after the date.
        return service.GetAttendance2(UserModel.getInstance().getUserId(), date, yzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<GetAttendanceResult> GetAttendance3(String date, String yzGuid, String WbPersonID,
                                                               String pageNum, boolean bad) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        // The boolean bad becomes the string 1 or 0, and the page size is fixed at 15. For
        // example, GetAttendance3(d, g, p, 2, true) sends the user id, then d, g, p, 2, 1 and 15.
        return service.GetAttendance3(UserModel.getInstance().getUserId(),
                date, yzGuid, WbPersonID, pageNum, bad ? "1" : "0", "15")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取我的今日任务 分页查询
     */
    public static Flowable<GetMyTodayWorkResult> GetMyTodayWork(int page) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        WorkService service = retrofit.create(WorkService.class);
        // page is turned into a string by concatenation, so 3 becomes "3". Zero or negative pages
        // pass through unchecked. The page size is fixed at 20, not the 15 used by GetAttendance3.
        return service.GetMyTodayWork(UserModel.getInstance().getUserId(),
                page + "", "20")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
