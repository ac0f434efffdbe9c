/*
 * Wrappers for the repair, fault and parts-purchase endpoints of RepairService. Each method makes
 * a new proxy from RetrofitHolder.getGosnInstance(), forwards its arguments in declaration order
 * and returns a Flowable that runs the call on the IO scheduler and delivers results on the
 * Android main thread. GetLiftGzType is the one method that reads the user id from the
 * UserModelItf singleton instead of taking it as a parameter. No state is kept between calls.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzRemarkResult;
import com.dalrozo.propertymanagement.network.result.repair.GetGzListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzDetialResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzTypeResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftWarnList_JxResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLisfWxListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgDetialResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetRepairListResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 维修相关接口
 */
public class RepairApi {
    //  获取工作列表（机电共享）新
    public static Flowable<GetGzListResult> GetGzListV4(String UserId, String YzGuid,
                                                        String LiftID, int GzType,
                                                        int PageNum, int PageSize,String GzResource) {
        // A new proxy is created per call; the class stores nothing.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // All seven values pass through unchanged, GzType, PageNum and PageSize as ints, so range
        // checks on the page values are up to the server.
        return service.GetGzListV4(UserId, YzGuid, LiftID, GzType, PageNum, PageSize,GzResource)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Name:         获取待完成维修作业列表
     * Description:   传入参数：DX			表示读写对象
     * PageNum      页码
     * PageSize     每页行数
     */
    public static Flowable<GetGzListResult> GetWxListWait(String UserId, String YzGuid, int DX, int PageNum, int PageSize) {
        // Returns the same GetGzListResult type as GetGzListV4, so the same list handling can show
        // both.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.GetWxListWait(UserId, YzGuid, DX, PageNum, PageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Name:         获取维修作业列表
     * Description:   传入参数：DX			表示读写对象，1: 应急单位  2:物业单位 3:微信端 5:电梯微信端
     * NoPj			是否评价，传0：未评价的，1：已评价的
     * PageNum      页码
     * PageSize     每页行数
     */
    public static Flowable<GetRepairListResult> getRepairList(String UserId, String YzGuid, int DX, int NoPj, int PageNum, int PageSize) {
        // DX and NoPj are sent as plain ints; values outside those listed above are not rejected
        // here.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.getRepairList(UserId, YzGuid, DX, NoPj, PageNum, PageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Name:         手持中获取维修作业的扩展GzType
     */
    public static Flowable<GetLiftGzTypeResult> GetLiftGzType() {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // The service method is named GetGzTypeList, and the user id is read from UserModelItf
        // when this method runs.
        return service.GetGzTypeList(UserModelItf.getInstance().getUserId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 增加求助工单
     */
    public static Flowable<BaseResult> AddLiftKrWx(String UserId, String LiftID, String GzKind, String GzRemark, String GzTime) {
        // Same parameter list as AddLiftGz but a different endpoint, so picking the wrong one
        // files the order as the wrong kind.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.AddLiftKrWx(UserId, LiftID, GzKind, GzRemark, GzTime)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 增加发起维修工单
     * LiftID      电梯GUID
     * GzKind      故障类型
     * GzRemark    故障描述
     */
    public static Flowable<BaseResult> AddLiftGz(String UserId, String LiftID, String GzKind, String GzRemark, String GzTime) {
        // GzTime is forwarded as a string, so its format is whatever the caller builds.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.AddLiftGz(UserId, LiftID, GzKind, GzRemark, GzTime)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * GetLiftGzDetial
     */
    public static Flowable<GetLiftGzDetialResult> GetLiftGzDetial(String UserId, String GzGuid) {
        // GzGuid names the work order whose details are returned.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.GetLiftGzDetial(UserId, GzGuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * bzInfo
     */
    public static Flowable<GetLiftGzDetialResult> GetBzInfo(String UserId, String GzGuid) {
        // Uses a different endpoint but the same result type as GetLiftGzDetial, so both can be
        // shown by the same code.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.GetBzInfo(UserId, GzGuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //    故障任务确认或关闭
//    传入参数：GzGuid     工单GUID
//    BzType    标识状态，22：确认或关闭，对应GzType中的22 23
//    Remark    备注说明
    public static Flowable<BaseResult> SetBzStatus(String UserId, String GzGuid, int BzType, String Remark) {
        // BzType is an int here, while DtbBzRemark takes its BzType as a String.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.SetBzStatus(UserId, GzGuid, BzType, Remark)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //    获取配件采购列表
//    PjcgHasDone    NoPass  未通过，0申请中 1通过 -1不通过
    public static Flowable<GetPjcgListResult> GetPjcgList(String UserId, String YzGuid, int PjcgHasDone, int PageNum, int PageSize) {
        // PjcgHasDone filters by approval state; paging works as in the other list calls.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.GetPjcgList(UserId, YzGuid, PjcgHasDone, PageNum, PageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 配件采购申请详情
     * UserID		用户GUID
     * PjcgID		配件采购申请ID
     */
    public static Flowable<GetPjcgDetialResult> GetPjcgDetial(String UserID, String PjcgID) {
        // PjcgID is the purchase request id, usually taken from a GetPjcgList item.
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        return service.GetPjcgDetial(UserID, PjcgID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 报备申购申请
     * PurchaseType 采购类型 0自购,1个人采购,2报备采购
     */
    public static Flowable<BaseResult> partPurchaseApply(String UserID,
                                                         String GzGuid,String YzGuid,String YzName,String LiftID,String LiftType,
                                                         String address, String registerCode, String internalCode, String partName,
                                                         String partBrand,String partModel, String partCount,
                                                         String remark,String ImgGuids,String PurchaseType) {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // All sixteen arguments are Strings, so swapping two positions still compiles but sends
        // values under the wrong fields; keep this order in step with the service method.
        return service.partPurchaseApply(UserID, GzGuid, YzGuid, YzName, LiftID, LiftType, address, registerCode,
                internalCode, partName, partBrand, partModel, partCount, remark, ImgGuids, PurchaseType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

//    查看电梯维修工单列表
    public static Flowable<GetLisfWxListResult> GetLiftWxList(String UserID, String LiftID,
                                                              String pageNum, String pageSize) {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // Unlike GetGzListV4, this list takes its page number and size as strings.
        return service.GetLiftWxList(UserID, LiftID, pageNum, pageSize)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

//    获取停梯,困人,隐患列表(进出)
    public static Flowable<GetLiftWarnList_JxResult> GetLiftWarnList_Jx(String UserID, String LiftID) {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // Needs only the user and the lift; this call has no paging.
        return service.GetLiftWarnList_Jx(UserID, LiftID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

//    电梯故障事件确认或关闭(进出)
    public static Flowable<DtbBzRemarkResult> DtbBzRemark(String UserID, String LiftID, String BzType, String BzRemark) {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // BzType travels as a String here, unlike the int used by SetBzStatus.
        return service.DtbBzRemark(UserID, LiftID, BzType, BzRemark)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

// 电梯微信端故障反馈详情(进出)
    public static Flowable<DtbBzDetailResult> DtbBzDetail(String UserID, String LiftID) {
        RequestInterface.RepairService service = RetrofitHolder.getGosnInstance().create(RequestInterface.RepairService.class);
        // Keyed by LiftID rather than by a work-order GUID, so it returns the fault feedback for
        // that lift.
        return service.DtbBzDetail(UserID, LiftID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
}
