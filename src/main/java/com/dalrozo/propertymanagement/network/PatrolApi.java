/*
 * Thin wrappers over the inspection endpoints of PatrolService. Each method creates a service
 * proxy from RetrofitHolder.getGosnInstance(), forwards its arguments unchanged and returns a
 * Flowable that runs on the IO scheduler and reports on the Android main thread. Nothing is shared
 * between calls.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.network.result.repair.GetLiftXjListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjItemsResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjListResult;
import com.dalrozo.propertymanagement.network.result.repair.SubmitXjItemsResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 巡检Api请求
 */
public class PatrolApi {
    
    /**
     * Fetches the inspection items for one lift; the result type also defines the XjSubmitRequest
     * that SubmitXjItems sends back.
     */
    public static Flowable<GetXjItemsResult> GetXjItems(String UserId, String LiftID){
        RequestInterface.PatrolService service = RetrofitHolder.getGosnInstance().create(RequestInterface.PatrolService.class);
        return service.GetXjItems(UserId,LiftID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The whole request object is handed to the service as it is; building and filling it is left
     * to the caller.
     */
    public static Flowable<SubmitXjItemsResult> SubmitXjItems(GetXjItemsResult.XjSubmitRequest mRequest){
        RequestInterface.PatrolService service = RetrofitHolder.getGosnInstance().create(RequestInterface.PatrolService.class);
        return service.SubmitXjItems(mRequest)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * Paging values are taken as strings here, so callers convert page number and size before
     * calling.
     */
    public static Flowable<GetXjListResult> GetXjList(String UserId, String YzGuid, String LiftStatus, String PageNum, String PageSize){
        RequestInterface.PatrolService service = RetrofitHolder.getGosnInstance().create(RequestInterface.PatrolService.class);
        return service.GetXjList(UserId,YzGuid,LiftStatus,PageNum,PageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
    
    /**
     * The per-lift list is paged the same way as GetXjList, but keyed by LiftID instead of YzGuid
     * and status.
     */
    public static Flowable<GetLiftXjListResult> GetLiftXjList(String UserId, String LiftID, String PageNum, String PageSize){
        RequestInterface.PatrolService service = RetrofitHolder.getGosnInstance().create(RequestInterface.PatrolService.class);
        return service.GetLiftXjList(UserId,LiftID,PageNum,PageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * XjID picks one inspection record, typically one taken from either list result.
     */
    public static Flowable<GetXjDetailResult> GetXjDetail(String UserId, String XjID){
        RequestInterface.PatrolService service = RetrofitHolder.getGosnInstance().create(RequestInterface.PatrolService.class);
        return service.GetXjDetail(UserId,XjID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
