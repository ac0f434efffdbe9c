/*
 * Declares the backend's HTTP endpoints as Retrofit service interfaces, grouped by feature area in
 * nested interfaces. Each method maps to one POST request and returns a Flowable of that
 * endpoint's parsed result type. Most methods are form-encoded: each @Field argument becomes a
 * key=value pair in the body under the annotation's key, not under the Java parameter name. A few
 * send a whole object or a MultipartBody through @Body instead, and some add a fixed Version
 * request header. The class holds no state and requires no call order; Retrofit generates the
 * implementations, and many calls that submit data reply with the shared BaseResult.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.network.request.GetLiftListByWifiRequest;
import com.dalrozo.propertymanagement.network.request.PostLiftsForWbyRequest;
import com.dalrozo.propertymanagement.network.request.SubmitKrSaveRequest;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWbRecordRequest;
import com.dalrozo.propertymanagement.network.request.SubmitLiftWxRecordRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.AnnouncementDetailResult;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;
import com.dalrozo.propertymanagement.network.result.im.GetMessageResult;
import com.dalrozo.propertymanagement.network.result.im.GetNoticeListResult;
import com.dalrozo.propertymanagement.network.result.im.GetTaskTypeResult;
import com.dalrozo.propertymanagement.network.result.im.TaskDetailResult;
import com.dalrozo.propertymanagement.network.result.lift.BaRunStateResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftDetailResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.BaSateList;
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
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbDataResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbRecordResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftWbOverdueByIDResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetMonthWbPlanResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbInfoByDayResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbItemDetialResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetWbWaitForPjListResult;
import com.dalrozo.propertymanagement.network.result.maintenance.MaintenanceDetailResult;
import com.dalrozo.propertymanagement.network.result.membermanager.ChooseYzLiftItemResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetMyLeaderResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyForYzResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyNoLiftResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyWbLiftsResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzLiftsByWbyIDResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzListResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.other.ApkVersionResult;
import com.dalrozo.propertymanagement.network.result.other.GetAllWyUnitInfoResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
import com.dalrozo.propertymanagement.network.result.other.GetNotificationListResult;
import com.dalrozo.propertymanagement.network.result.other.GetServerTimeResult;
import com.dalrozo.propertymanagement.network.result.other.GetWbxyInfoResult;
import com.dalrozo.propertymanagement.network.result.other.SendInformResult;
import com.dalrozo.propertymanagement.network.result.project.GetClipboardKrInfoResult;
import com.dalrozo.propertymanagement.network.result.project.GetClipboardKrResponseResult;
import com.dalrozo.propertymanagement.network.result.project.GetYzLiftSummaryResult;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.DtbBzRemarkResult;
import com.dalrozo.propertymanagement.network.result.repair.GetGzListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzDetialResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzTypeResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftWarnList_JxResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftXjListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLisfWxListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgDetialResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetRepairListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjDetailResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjItemsResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjListResult;
import com.dalrozo.propertymanagement.network.result.repair.SubmitXjItemsResult;
import com.dalrozo.propertymanagement.network.result.user.GetRegWbLeaderListResult;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;
import com.dalrozo.propertymanagement.network.result.user.RegisterResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.network.result.work.GetAttendanceResult;
import com.dalrozo.propertymanagement.network.result.work.GetGzClassListResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByQrCodeResult;
import com.dalrozo.propertymanagement.network.result.work.GetLiftInfoByWifiResult;
import com.dalrozo.propertymanagement.network.result.work.GetMyTodayWorkResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.network.result.work.LiftItem;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Container only: it has no fields or methods of its own, and its nested interfaces are implicitly
 * static, so each is handed to Retrofit on its own without any instance of this class.
 */
class RequestInterface {

    /**
     * 用户类
     */
    interface UserService {
        /**
         * The phone ID argument is named pushId but goes out under the key "Extra". Callers must
         * supply the five strings in declared order, because the compiler cannot catch two swapped
         * String arguments.
         */
        @FormUrlEncoded
        @POST("/apiv4/UserLogin.ashx")
        Flowable<LoginResult> login(@Field("UserType") String userType,
                                    @Field("Telephone") String telephone,
                                    @Field("Password") String password,
                                    @Field("Device") String device,
                                    @Field("Extra") String pushId
        );

        /**
         * Sends a Version header with value 2 next to the three form fields, so the server
         * receives this call marked with that version.
         */
        @FormUrlEncoded
        @POST("/apiv4/UserRegister.ashx")
        @Headers("Version:2")
        Flowable<RegisterResult> register(@Field("Telephone") String telephone,
                                          @Field("Password") String password,
                                          @Field("Smscode") String smscode);

        /**
         * The smsType argument is sent under the key "Type"; the set of accepted values is decided
         * by the server and is not defined here.
         */
        @FormUrlEncoded
        @POST("/apiv4/SendAppSms.ashx")
        Flowable<BaseResult> SendAppSms(@Field("Telephone") String telephone,
                                        @Field("Type") String smsType);

        /**
         * The new password comes first under "Pwd" and the old one second under "OldPwd". Both are
         * Strings, so swapping them at a call site compiles without any warning.
         */
        @FormUrlEncoded
        @POST("/apiv4/ChangePwd.ashx")
        Flowable<BaseResult> ChangePwd(@Field("UserID") String userId,
                                       @Field("Pwd") String Pwd,
                                       @Field("OldPwd") String oldPwd);

        @FormUrlEncoded
        @POST("/apiv4/UpdateUserInfo.ashx")
        Flowable<BaseResult> updateUserInfo(@Field("UserID") String userId,
                                            @Field("UserName") String userName,
                                            @Field("NickName") String nickName,
                                            @Field("UserPic") String userPic,
                                            @Field("IdNumber") String idNumber,
                                            @Field("UnitID") String unitId,
                                            @Field("Type") String type,
                                            @Field("Dzqm") String dzqm);

        /**
         * Same endpoint as updateUserInfo, but marked with Version 9 and without UnitID. Dzqm
         * comes before Type in this parameter list, the reverse of updateUserInfo, so code that
         * switches between the two must reorder its arguments.
         */
        @FormUrlEncoded
        @POST("/apiv4/UpdateUserInfo.ashx")
        @Headers("Version:9")
        Flowable<BaseResult> updatePersonalInfo(@Field("UserID") String userId,
                                            @Field("UserName") String userName,
                                            @Field("NickName") String nickName,
                                            @Field("UserPic") String userPic,
                                            @Field("IdNumber") String idNumber,
                                            @Field("Dzqm") String dzqm,
                                            @Field("Type") String type);

        /**
         * The only lookup in this group that sends Version 8; the reply is parsed into
         * UserInfoResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetUserInfo.ashx")
        @Headers("Version:8")
        Flowable<UserInfoResult> getUserInfo(@Field("UserID") String userId);

        /**
         * Keyed only by telephone number, with no user ID, so it can be called before a user ID
         * exists.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetRegWbLeaderList.ashx")
        Flowable<GetRegWbLeaderListResult> GetRegWbLeaderList(@Field("Telephone") String Telephone);

        /**
         * The phoneNumber argument goes out under "Telephone". The key "UserId" uses a lowercase
         * d, unlike "UserID" in most calls, and keys are sent exactly as written.
         */
        @FormUrlEncoded
        @POST("/apiv4/SetMyLeader.ashx")
        Flowable<BaseResult> SetMyLeader(@Field("UserId") String userId,
                                         @Field("UserName") String userName,
                                         @Field("LeaderName") String leaderName,
                                         @Field("Telephone") String phoneNumber,
                                         @Field("LeaderID") String leaderId);

        /**
         * Uses the key "Tel" rather than "Telephone", unlike register, and sends Version 2 like
         * register. Both password flows take a password plus an SMS code from SendAppSms.
         */
        @FormUrlEncoded
        @POST("/apiv4/FindPwd.ashx")
        @Headers("Version:2")
        Flowable<BaseResult> forgetPassword(@Field("Tel") String Tel,
                                            @Field("Pwd") String Pwd,
                                            @Field("Smscode") String smscode);
    }

    /**
     * 维护类
     */
    interface Maintenance {

        /**
         * Returns the same GetWbInfoByDayResult as GetWbPlanByDay, so one parsing path can handle
         * both; this call sends no Date field.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetTodayWbRecord.ashx")
        Flowable<GetWbInfoByDayResult> GetTodayWbRecord(@Field("UserID") String userId,
                                                        @Field("YzGuid") String yzGuid);

        /**
         * Both this call and GetWbItemDetia take the record's WbGuid under the same key but reach
         * different endpoints and return different result types.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbDetail.ashx")
        Flowable<MaintenanceDetailResult> GetWbDetial(@Field("UserID") String userId,
                                                      @Field("WbGuid") String guid);

        /**
         * Pairs with GetWbDetial for the same WbGuid, returning item-level data as
         * GetWbItemDetialResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbItemDetail.ashx")
        Flowable<GetWbItemDetialResult> GetWbItemDetia(@Field("UserID") String userId,
                                                       @Field("WbGuid") String guid);

        /**
         * Seven string fields with Version 9. The scores are Strings, so the caller formats the
         * numbers, and any numeric rules are the server's.
         */
        @FormUrlEncoded
        @POST("/apiv4/WYPJ.ashx")
        @Headers("Version:9")
        Flowable<BaseResult> WYPJ(@Field("UserID") String userId,
                                  @Field("GuidID") String guidId,
                                  @Field("Remark") String Remark,
                                  @Field("Score1") String Score1,
                                  @Field("Score2") String Score2,
                                  @Field("wbwx") String wbwx,
                                  @Field("qmUrl") String qmUrl);

        /**
         * Adds a Date field to the GetTodayWbRecord fields. The date text format is set by the
         * caller and is not checked here.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbPlanByDay.ashx")
        Flowable<GetWbInfoByDayResult> GetWbPlanByDay(@Field("UserID") String userId,
                                                      @Field("YzGuid") String yzGuid,
                                                      @Field("Date") String Date);
        /**
         * Year and month are separate string fields, so a plan for March 2024 is requested as Year
         * "2024" and Month "3" or "03", in whatever format the caller builds.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetMonthWbPlan.ashx")
        Flowable<GetMonthWbPlanResult> GetMonthWbPlan(@Field("UserID") String userId,
                                                      @Field("YzGuid") String yzGuid,
                                                      @Field("Year") String year,
                                                      @Field("Month") String month);


        /**
         * Returns GetLiftWarnListSjyjResult, the same type as
         * LiftStatusService.GetLiftWarnList_Sjyj, but is keyed by a WbGuid instead of a LiftID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWarnList_AfterWb.ashx")
        Flowable<GetLiftWarnListSjyjResult> GetLiftWarnList_AfterWb(@Field("UserID") String userId,
                                                                    @Field("WbGuid") String wbGuid);

        /**
         * Paged by lift. PageNum and PageSize are Strings here, while some other lists take ints;
         * both reach the server as plain decimal text such as "1" and "20".
         */
        @FormUrlEncoded
        @POST("/apiv4/GetHistoryWbData.ashx")
        Flowable<GetHistoryWbDataResult> GetHistoryWbData(@Field("UserId") String userId,
                                                          @Field("LiftID") String liftId,
                                                          @Field("PageNum") String pageNum,
                                                          @Field("PageSize") String pageSize);

        /**
         * Version 9 paged list scoped by YzGuid; the key is spelled "UserId" here, not "UserID".
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbWaitForPjList.ashx")
        @Headers("Version:9")
        Flowable<GetWbWaitForPjListResult> GetWbWaitForPjList(@Field("UserId") String userId,
                                                              @Field("YzGuid") String yzGuid,
                                                              @Field("PageNum") String pageNum,
                                                              @Field("PageSize") String pageSize);

        /**
         * Sends WbSign as a string flag for one lift and returns only the BaseResult status.
         */
        @FormUrlEncoded
        @POST("/apiv4/WbRemark.ashx")
        Flowable<BaseResult> SwitchWbRemark(@Field("UserId") String userId,
                                            @Field("LiftID") String liftId,
                                            @Field("WbSign") String wbSign);

        /**
         * Same paging pair as GetHistoryWbData but scoped by YzGuid rather than by one lift, with
         * the key "UserID".
         */
        @FormUrlEncoded
        @POST("/apiv4/GetHistoryWbRecord.ashx")
        Flowable<GetHistoryWbRecordResult> GetHistoryWbRecord(@Field("UserID") String userId,
                                                              @Field("YzGuid") String yzGuid,
                                                              @Field("PageNum") String pageNum,
                                                              @Field("PageSize") String pageSize);

        /**
         * Takes one LiftID and returns its own result type.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWbOverdueByID.ashx")
        Flowable<GetLiftWbOverdueByIDResult> GetLiftWbOverdueByID(@Field("UserID") String userId,
                                                    @Field("LiftID") String liftId);

        /**
         * Returns GetLiftYcForMonthResult, the same type as LiftListService.GetLiftNoYcDateList.
         * Marked Version 9, it adds YcType along with paging.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftYcList.ashx")
        @Headers("Version:9")
        Flowable<GetLiftYcForMonthResult> GetLiftYcList(@Field("UserID") String userId,
                                                       @Field("YzGuid") String YzGuid,
                                                       @Field("PageNum") String PageNum,
                                                       @Field("PageSize") String PageSize,
                                                       @Field("YcType") String YcType);
    }

    /**
     * 电梯
     */
    interface LiftListService {

        /**
         * Posts to GetLiftList.ashx with Version 8, the same endpoint as
         * LiftStatusService.getAllLiftList, but sends fewer fields and parses into LiftListResult
         * rather than GetLiftListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftList.ashx")
        @Headers("Version:8")
        Flowable<LiftListResult> getLiftList(@Field("UserID") String userId,
                                @Field("YzGuid") String yzGuid,
                                @Field("PageNum") String pageNum,
                                @Field("PageSize") String pageSize,
                                @Field("IsOnline") String isOnline);

        /**
         * Single-lift lookup by LiftID that returns LiftDetailResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftInfo.ashx")
        Flowable<LiftDetailResult> getLiftDetail(@Field("UserID") String userId,
                                                 @Field("LiftID") String liftId);

        /**
         * Scoped by YzGuid with no paging fields, and returns the same result type as
         * Maintenance.GetLiftYcList.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftNoYcDateList.ashx")
        Flowable<GetLiftYcForMonthResult> GetLiftNoYcDateList(@Field("UserID") String userId,
                                                @Field("YzGuid") String yzGuid);

    }

    /**
     * 部长看板
     */
    interface BaBoardService {

        /**
         * Takes one string under "ID" yet returns the batch type BaSateList. Whatever packing of
         * several IDs into it the server expects is built by the caller.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetBatchBaRunData.ashx")
        Flowable<BaSateList> GetBatchBaRunData(@Field("ID") String ID);

        /**
         * Single-lift counterpart of GetBatchBaRunData; it also sends just the "ID" field.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetBaRunData.ashx") //单个电梯获取运行数据
        Flowable<BaRunStateResult> getBaRunState(@Field("ID") String ID);

    }

    /**
     * 电梯运维平台电梯的状态相关
     */
    interface LiftStatusService {

        /**
         * Returns GetLiftHealthySumResult, the same type as GetLiftHealthySum below; this call
         * also sends YzGuid.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftHealthyList.ashx") //获取所有电梯平均健康值
        Flowable<GetLiftHealthySumResult> GetLiftHealthyList(@Field("UserId") String userId,
                                                             @Field("YzGuid") String YzGuid);

        /**
         * The Type string is passed through unchanged; the values it accepts are the server's.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftBaWarnSumList.ashx")  //部长端，健康值大于指定电梯
        Flowable<GetLiftBaWarnSumListResult> GetLiftBaWarnSumList(@Field("UserId") String userId,
                                                                  @Field("YzGuid") String YzGuid,
                                                                  @Field("Type") String type);

        /**
         * Sends only the user ID and reuses the result type of GetLiftHealthyList.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftHealthySum.ashx")  //获取个人健康值
        Flowable<GetLiftHealthySumResult> GetLiftHealthySum(@Field("UserId") String userId);

        /**
         * Per-lift lookup that returns GetLiftHealthyWarnListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftHealthyWarnList.ashx")  //健康值预警
        Flowable<GetLiftHealthyWarnListResult> GetLiftHealthyWarnList(@Field("UserId") String userId,
                                                                      @Field("LiftID") String liftId);

        /**
         * PageNum and PageSize are ints here; Retrofit turns them to decimal text, so page 2 of 20
         * goes out as PageNum=2 and PageSize=20, the same as the String-typed paging calls.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftGzyjList.ashx")  //运行监测 运行预警
        Flowable<GetLiftGzyjListResult> GetLiftGzyjList(@Field("UserId") String userId,
                                                        @Field("LiftID") String liftId,
                                                        @Field("PageNum") int pageNum,
                                                        @Field("PageSize") int pageSize);

        /**
         * Sends Version 8 both as a header and as a "Version" form field, from the caller's
         * version argument; the two are independent, so changing one does not change the other. It
         * posts to the same endpoint as LiftListService.getLiftList.
         */
        @FormUrlEncoded
        @Headers("Version:8")
        @POST("/apiv4/GetLiftList.ashx")  // 运行监测 获取所有电梯
        Flowable<GetLiftListResult> getAllLiftList(@Field("UserId") String userId,
                                                   @Field("YzGuid") String yzGuid,
                                                   @Field("LiftStatus") String liftStatus,
                                                   @Field("PageNum") String pageNum,
                                                   @Field("PageSize") String pageSize,
                                                   @Field("Version") String version,
                                                   @Field("IsOnline") String isOnline,
                                                   @Field("Unnormal") String Unnormal);

        /**
         * Scoped by YzGuid; the reply is parsed into GetWbPersonListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbPersonList.ashx")  // 运行监测 长按获取运维人员列表
        Flowable<GetWbPersonListResult> GetWbPersonList(@Field("UserID") String userId,
                                                        @Field("YzGuid") String yzGuid);

        /**
         * Sends telephone, password, register code and type as form fields, and returns only a
         * status.
         */
        @FormUrlEncoded
        @POST("/apiv4/SendJms.ashx")
        Flowable<BaseResult> SendJms(@Field("Telephone") String Telephone,
                                     @Field("Password") String Password,
                                     @Field("RegisterCode") String RegisterCode,
                                     @Field("Type") String type);

        /**
         * Six string fields. IsOldChild is a String flag, so the caller decides its text form.
         */
        @FormUrlEncoded
        @POST("/apiv4/AddKrRecord.ashx")
        Flowable<PostKrDataResult> PostKrData(@Field("UserId") String userId,
                                             @Field("LiftID") String liftId,
                                             @Field("Bklc") String bklc,
                                             @Field("Bkrs") String bkrs,
                                             @Field("IsOldChild") String isOldChild,
                                             @Field("GzRemark") String gzRemark);

        /**
         * The method has the same name as its result type. Java allows this because method and
         * type names are separate, but a call site reads like a constructor.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetKrDetail.ashx")  // 关人 当前故障详情信息
        Flowable<GetKrInfoResult> GetKrInfoResult(@Field("UserID") String userId,
                                                  @Field("GzGuid") String GzGuid);

        /**
         * Version 9 paged list. HasDone is a String filter passed through as given.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/GetKrList.ashx")  // 关人 当前故障列表
        Flowable<GetKrListResult> GetKrList(@Field("UserId") String userId,
                                                  @Field("YzGuid") String yzGuid,
                                                  @Field("HasDone") String HasDone,
                                                  @Field("PageNum") String PageNum,
                                                  @Field("PageSize") String PageSize);

        /**
         * KrType is an int, sent as decimal text; the meanings of 1 and 2 appear in the trailing
         * note.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/SetKrStatus.ashx")  // 关人
        Flowable<BaseResult> SetKrStatus(@Field("UserID") String userId,
                                                  @Field("GzGuid") String GzGuid,
                                                  @Field("KrType") int KrType);//1=下班通知运维人员关人 2=运维下班关人

        /**
         * The Java parameter is pageIndex but it is sent under "PageNum", so it follows the same
         * page numbering as the other PageNum calls.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftKrjyList.ashx")  // 关人
        Flowable<GetLiftKrjyListResult> GetLiftKrjyList(@Field("UserId") String userId,
                                                              @Field("LiftID") String liftId,
                                                              @Field("PageNum") int pageIndex,
                                                              @Field("PageSize") int pageSize);

        /**
         * Detail lookup keyed by "GuidId", spelled with a lowercase d, unlike "GuidID" in WYPJ and
         * the note calls.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftGzWarnDetail.ashx")  //运行监测 预警详情
        Flowable<GetLiftGzWarnDetailResult> GetLiftGzWarnDetail(@Field("UserID") String userId,
                                                        @Field("GuidId") String guidId);

        /**
         * Sends only the user ID; the reply type is GetLiftBaWarnTimeSpanResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftBaWarnTimeSpan.ashx")  //部长端 预设时间
        Flowable<GetLiftBaWarnTimeSpanResult> GetLiftBaWarnTimeSpan(@Field("UserId") String userId);

        /**
         * Keyed by "GuidId" like GetLiftGzWarnDetail, but reaches a different endpoint and result
         * type.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWbWarn.ashx")  //运行监测 维保故障
        Flowable<GetLiftWbWarnResult> GetLiftWbWarn(@Field("UserID") String userId,
                                                                @Field("GuidId") String guidId);

        /**
         * Per-lift health detail, keyed by LiftID and parsed into GetLiftHealthDetailResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftHealthyDetail.ashx")  //运行监测 电梯健康预警详情
        Flowable<GetLiftHealthDetailResult> GetLiftHealthDetail(@Field("UserID") String userId,
                                                        @Field("LiftID") String liftId);

        /**
         * Shares GetLiftWarnListSjyjResult with Maintenance.GetLiftWarnList_AfterWb, keyed by
         * LiftID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWarnList_Sjyj.ashx")  //运行监测 事件预警
        Flowable<GetLiftWarnListSjyjResult> GetLiftWarnList_Sjyj(@Field("UserId") String userId,
                                                                 @Field("LiftID") String liftId);

        /**
         * Version 9 update. YcDate is passed as text, so the date format is fixed by the caller.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/SetLiftYcData.ashx")
        Flowable<BaseResult> setLiftYcData(@Field("UserID") String userId,
                                     @Field("LiftID") String liftId,
                                     @Field("YcDate") String YcDate);

        /**
         * Version 9 read for one lift; it shares the "Yc" naming and the LiftID key with
         * setLiftYcData.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/GetLiftYcDetail.ashx")
        Flowable<GetLiftYcDetailResult> GetLiftYcDetail(@Field("UserID") String userId,
                                                        @Field("LiftID") String liftId);

        /**
         * The filter key is lowercase "type", unlike "Type" elsewhere, and form keys go out
         * exactly as written.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWarnList.ashx")
        Flowable<GetLiftWarnListResult> GetLiftWarnList(@Field("UserId") String userId,
                                                        @Field("YzGuid") String yzGuid,
                                                        @Field("type") String type);

        /**
         * Posts to SetLiftYcFinish.ashx with only UserID and LiftID; the reply carries just a
         * status.
         */
        @FormUrlEncoded
        @POST("/apiv4/SetLiftYcFinish.ashx")
        Flowable<BaseResult> finishAnnualCheck(@Field("UserID") String userId,
                                               @Field("LiftID") String liftId);
    }

    /**
     * 维修
     */
    interface RepairService {
        /**
         * Returns the same GetLiftGzDetialResult as GetBzInfo; both are keyed by GzGuid.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftGzDetail.ashx")
        Flowable<GetLiftGzDetialResult> GetLiftGzDetial(@Field("UserId") String userId,
                                                        @Field("GzGuid") String gzGuid);

        /**
         * The three ints are sent as decimal text, so HasDone=0 and HasDone=1 differ only in that
         * digit.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetPjcgList.ashx")
        Flowable<GetPjcgListResult> GetPjcgList(@Field("UserId") String userId,
                                                @Field("YzGuid") String yzGuid,
                                                @Field("HasDone") int hasDone,
                                                @Field("PageNum") int pageNum,
                                                @Field("PageSize") int pageSize);

        /**
         * The argument is named pjcgGuid but is sent under "PjcgID".
         */
        @FormUrlEncoded
        @POST("/apiv4/GetPjcgDetail.ashx")
        Flowable<GetPjcgDetialResult> GetPjcgDetial(@Field("UserId") String userId,
                                                    @Field("PjcgID") String pjcgGuid);

        /**
         * BzType is an int sent as decimal text, and the Remark text goes with it.
         */
        @FormUrlEncoded
        @POST("/apiv4/SetBzStatus.ashx")
        Flowable<BaseResult> SetBzStatus(@Field("UserId") String userId,
                                         @Field("GzGuid") String gzGuid,
                                         @Field("BzType") int bzType,
                                         @Field("Remark") String remark);

        /**
         * The second argument is named liftId but goes out under "YzGuid", so callers must pass
         * the YzGuid value there. DX, NoPj and paging are ints.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWxList.ashx")
        Flowable<GetRepairListResult> getRepairList(@Field("UserId") String userId,
                                                    @Field("YzGuid") String liftId,
                                                    @Field("DX") int dx,
                                                    @Field("NoPj") int noPj,
                                                    @Field("PageNum") int pageNum,
                                                    @Field("PageSize") int size);

        /**
         * Same key layout as getRepairList without NoPj, and returns GetGzListResult like
         * GetGzListV4.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWxListWait.ashx")
        Flowable<GetGzListResult> GetWxListWait(@Field("UserId") String userId,
                                                @Field("YzGuid") String liftId,
                                                @Field("DX") int dx,
                                                @Field("PageNum") int pageNum,
                                                @Field("PageSize") int size);
        /**
         * Version 9. Sends both YzGuid, from the argument named liftId, and LiftID, from LiftID.
         * The int named dx goes under "GzType", and GzResource is a String carrying the codes in
         * the trailing note.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetGzList.ashx")
        @Headers("Version:9")
        Flowable<GetGzListResult> GetGzListV4(@Field("UserID") String userId,
                                              @Field("YzGuid") String liftId,
                                              @Field("LiftID") String LiftID,
                                              @Field("GzType") int dx,
                                              @Field("PageNum") int pageNum,
                                              @Field("PageSize") int size,
                                              @Field("GzResource") String GzResource); // 故障来源0=电梯运行监测 1=维修(别人故障) 2=电梯客流量(快到包期了)

        /**
         * Different endpoint from GetLiftGzDetial but parses into the same result class, so
         * callers can show either reply with one model.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetBzInfo.ashx")
        Flowable<GetLiftGzDetialResult> GetBzInfo(@Field("UserId") String userId,
                                                               @Field("GzGuid") String gzGuid);
        /**
         * The value passed as gzGuid is sent under "LiftID", and the type goes under "GzKind".
         * GzTime is text in a format the caller chooses.
         */
        @FormUrlEncoded
        @POST("/apiv4/AddLiftGz.ashx")
        Flowable<BaseResult> AddLiftGz(@Field("UserId") String userId,
                                       @Field("LiftID") String gzGuid,
                                       @Field("GzKind") String gzKind,
                                       @Field("GzRemark") String GzRemark,
                                       @Field("GzTime") String time);
        /**
         * The same fields as AddLiftGz, except the kind argument goes under "GzType" instead of
         * "GzKind".
         */
        @FormUrlEncoded
        @POST("/apiv4/AddLiftKrWx.ashx")
        Flowable<BaseResult> AddLiftKrWx(@Field("UserId") String userId,
                                       @Field("LiftID") String liftID,
                                       @Field("GzType") String gzKind,
                                       @Field("GzRemark") String GzRemark,
                                       @Field("GzTime") String time);

        /**
         * Sends only the user ID and returns the fault type list as GetLiftGzTypeResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetGzTypeList.ashx")
        Flowable<GetLiftGzTypeResult> GetGzTypeList(@Field("UserID") String userId);

        /**
         * Sixteen String fields, so argument order is the only guard against a mix-up. "address"
         * and "registerCode" keys are lowercase, districtName goes under "YzName", peurchaseReason
         * under "Remark", and ImgGuids is one string the caller assembles.
         */
        @FormUrlEncoded
        @POST("/apiv4/AddPjcg.ashx")
        Flowable<BaseResult> partPurchaseApply(@Field("UserId") String userId,
                                               @Field("GzGuid") String gzGuid,
                                               @Field("YzGuid") String yzGuid,
                                               @Field("YzName") String districtName,
                                               @Field("LiftID") String liftId,
                                               @Field("LiftType") String liftType,
                                               @Field("address") String address,
                                               @Field("registerCode") String registerCode,
                                               @Field("InternalNum") String internalNum,
                                               @Field("PartName") String partName,
                                               @Field("PartBrand") String partBrand,
                                               @Field("PartModel") String partModel,
                                               @Field("PartCount") String partCount,
                                               @Field("Remark") String peurchaseReason,
                                               @Field("ImgGuids") String ImgGuids,
                                               @Field("CgType") String CgType); //CgType 必需。0=电梯运维 1=维保厂商

        /**
         * Per-lift lookup returning GetLiftWarnList_JxResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWarnList_Jx.ashx")
        Flowable<GetLiftWarnList_JxResult> GetLiftWarnList_Jx(@Field("UserId") String userId,
                                                 @Field("LiftID") String liftId);

        /**
         * Paged per lift with String paging values; the reply type is GetLisfWxListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftWxList.ashx")
        Flowable<GetLisfWxListResult> GetLiftWxList(@Field("UserId") String userId,
                                                @Field("LiftID") String liftId,
                                                @Field("PageNum") String PageNum,
                                                @Field("PageSize") String PageSize);

        /**
         * Keyed by LiftID alone, with no GzGuid, unlike the other Bz calls.
         */
        @FormUrlEncoded
        @POST("/apiv4/DtbBzDetail.ashx")
        Flowable<DtbBzDetailResult> DtbBzDetail(@Field("UserId") String userId,
                                                    @Field("LiftID") String liftId);

        /**
         * Replies with its own DtbBzRemarkResult rather than BaseResult. BzType is a String here,
         * while SetBzStatus takes an int.
         */
        @FormUrlEncoded
        @POST("/apiv4/DtbBzRemark.ashx")
        Flowable<DtbBzRemarkResult> DtbBzRemark(@Field("UserId") String userId,
                                                @Field("LiftID") String liftId,
                                                @Field("BzType") String BzType,
                                                @Field("BzRemark") String BzRemark);
    }

    /**
     * 巡检
     */
    interface PatrolService {
        @POST("/apiv4/SubmitXjItems.ashx")
        Flowable<SubmitXjItemsResult> SubmitXjItems(@Body GetXjItemsResult.XjSubmitRequest submitRequest);

        /**
         * Detail lookup keyed by "XjID", returning GetXjDetailResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetXjDetail.ashx")
        Flowable<GetXjDetailResult> GetXjDetail(@Field("UserId") String userId,
                                                @Field("XjID") String xjId);

        /**
         * Returns GetXjItemsResult for one lift; its nested XjSubmitRequest type is what
         * SubmitXjItems posts back.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetXjItems.ashx")
        Flowable<GetXjItemsResult> GetXjItems(@Field("UserId") String userId,
                                              @Field("LiftID") String liftId);

        /**
         * Paged per lift with String page values.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLiftXjList.ashx")
        Flowable<GetLiftXjListResult> GetLiftXjList(@Field("UserId") String userId,
                                                   @Field("LiftID") String liftId,
                                                   @Field("PageNum") String pageNum,
                                                   @Field("PageSize") String pageSize);

        /**
         * Scoped by YzGuid with a LiftStatus filter, unlike GetLiftXjList, which is keyed by one
         * lift.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetXjList.ashx")
        Flowable<GetXjListResult> GetXjList(@Field("UserId") String userId,
                                            @Field("YzGuid") String yzGuid,
                                            @Field("LiftStatus") String liftStatus,
                                            @Field("PageNum") String pageNum,
                                            @Field("PageSize") String pageSize);
    }


    /**
     * 项目相关接口
     */
    interface ProjectService {
        /**
         * Summary for one YzGuid, parsed into GetYzLiftSummaryResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetYzLiftSummary.ashx")
        Flowable<GetYzLiftSummaryResult> GetYzLiftSummary(@Field("UserID") String userId,
                                                          @Field("YzGuid") String YzGuid);

        /**
         * Posts to GetPasteContent.ashx with a lowercase "id" key, alongside UserID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetPasteContent.ashx")
        Flowable<GetClipboardKrInfoResult> GetClipboardKrInfo(@Field("UserID") String userId,
                                                              @Field("id") String id);

        /**
         * Sends no user ID, only lowercase "id" and "type".
         */
        @FormUrlEncoded
        @POST("/apiv4/ResponseKrUrl.ashx")
        Flowable<GetClipboardKrResponseResult> GetClipboardKrResponse(@Field("id") String id,
                                                                      @Field("type") String type);

    }

    /**
     *指挥部分，获取班组成员信息
     */
    interface WorkService {

        /**
         * Sends a GetLiftListByWifiRequest object as the body through the configured converter
         * instead of separate form fields.
         */
        @POST("/apiv4/GetLiftListByWifi.ashx")
        Flowable<GetLiftInfoByWifiResult> GetLiftListByWifi(@Body GetLiftListByWifiRequest getLiftListByWifiRequest);

        /**
         * Version 2. Sends both RegisterCode and qrCodeUrl; either may be null, in which case
         * Retrofit omits that key.
         */
        @FormUrlEncoded
        @Headers("Version:2")
        @POST("/apiv4/GetLiftInfoByQrCode.ashx")
        Flowable<GetLiftInfoByQrCodeResult> GetLiftInfoByQrCode(@Field("UserID") String userId,
                                                    @Field("RegisterCode") String registerCode,
                                                    @Field("qrCodeUrl") String qrCodeUrl);

        /**
         * WbKind is passed through as a String next to UserID and LiftID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbItemList.ashx")
        Flowable<GetWbItemListResult> GetWbItemList(@Field("UserID") String userId,
                                                    @Field("LiftID") String liftId,
                                                    @Field("WbKind") String wbKind);

        @Headers("Version:9")
        @POST("/apiv4/SubmitKrSave.ashx")
        Flowable<BaseResult> SubmitKrSave(@Body SubmitKrSaveRequest submitKrSaveRequest);

        /**
         * Object body with no Version header; it replies with BaseResult.
         */
        @POST("/apiv4/SubmitLiftWxRecord.ashx")
        Flowable<BaseResult> SubmitLiftWXRecord(@Body SubmitLiftWxRecordRequest submitLiftWxRecordRequest);

        /**
         * Object body, like SubmitLiftWXRecord, but with SubmitLiftWbRecordRequest as its type.
         */
        @POST("/apiv4/SubmitLiftWbRecord.ashx")
        Flowable<BaseResult> SubmitLiftWbRecord(@Body SubmitLiftWbRecordRequest wbRecordRequest);

        /**
         * Returns a LiftItem directly rather than a *Result wrapper, so the reply is parsed
         * straight into that model.
         */
        @FormUrlEncoded
        @POST("/apiv4/WbStart.ashx")
        Flowable<LiftItem> WbStart(@Field("UserID") String userId,
                                        @Field("LiftID") String liftId);

        /**
         * Sends only UserID and returns GetWbUserListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbUserList.ashx")  //获取联系人列表
        Flowable<GetWbUserListResult> GetWbUserList(@Field("UserID") String userId);

        /**
         * First of three calls to GetAttendance.ashx, all sharing one result type. This one sends
         * only UserID and Date, and the server decides the scope from which keys are present.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetAttendance.ashx")  // 显示一周数据
        Flowable<GetAttendanceResult> GetAttendance1(@Field("UserID") String userId,
                                                    @Field("Date") String date);

        /**
         * Adds YzGuid to GetAttendance1's fields while using the same endpoint and result type.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetAttendance.ashx")  // 显示一天各个班组数据
        Flowable<GetAttendanceResult> GetAttendance2(@Field("UserID") String userId,
                                                     @Field("Date") String date,
                                                     @Field("YzGuid") String YzGuid);

        /**
         * Seven fields. Abnormal sits between PageNum and PageSize in the parameter list, so
         * positional calls must follow this order, not the usual paging pair.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetAttendance.ashx")  //显示最后详情
        Flowable<GetAttendanceResult> GetAttendance3(@Field("UserID") String userId,
                                                     @Field("Date") String date,
                                                     @Field("YzGuid") String YzGuid,
                                                     @Field("WbPersonID") String WbPersonID,
                                                     @Field("PageNum") String PageNum,
                                                     @Field("Abnormal") String Abnormal,
                                                     @Field("PageSize") String PageSize);
        /**
         * Version 9 paged read that sends only UserID and paging.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/GetMyTodayWork.ashx")  //获取当日工作内容
        Flowable<GetMyTodayWorkResult> GetMyTodayWork(@Field("UserID") String userId,
                                                       @Field("PageNum") String PageNum,
                                                       @Field("PageSize") String PageSize);

        /**
         * Sends only UserID and returns GetGzClassListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetGzClassList.ashx")
        Flowable<GetGzClassListResult> GetGzClassList(@Field("UserID") String userId);//获取故障分类
    }
    /**
     * 留言
     */
    interface NoteService {

        /**
         * Attaches Contents to the record named by GuidID, which is also the key GetLeaveMessage
         * reads by.
         */
        @FormUrlEncoded
        @POST("/apiv4/LeaveMessage.ashx")
        Flowable<BaseResult> LeaveMessage(@Field("UserID") String userId,
                                          @Field("GuidID") String guidId,
                                          @Field("Contents") String Contents);

        /**
         * Paged read of the messages kept under the GuidID that LeaveMessage posts to.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetLeaveMessage.ashx")
        Flowable<GetLeaveMessageResult> GetLeaveMessage(@Field("UserID") String userId,
                                                        @Field("GuidID") String guidId,
                                                        @Field("PageNum") String PageNum,
                                                        @Field("PageSize") String PageSize);

        /**
         * Method is named PurchaseApprove but posts to LeaveMessageAgree.ashx; State is a String
         * passed through.
         */
        @FormUrlEncoded
        @POST("/apiv4/LeaveMessageAgree.ashx")
        Flowable<BaseResult> PurchaseApprove(@Field("UserID") String userId,
                                             @Field("MessageId") String messageId,
                                             @Field("State") String state);
    }

    /**
     * 小组管理类
     */
    public interface MemberMangerService {

        /**
         * Sends only UserID. The interface is marked public, yet it is no easier to reach than its
         * siblings, because the enclosing class is package-private.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetMyLeader.ashx")
        Flowable<GetMyLeaderResult> GetMyLeader(@Field("UserID") String userId);

        /**
         * Sends only UserID and returns ChooseYzLiftItemResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/ChooseYzLiftItem.ashx")
        Flowable<ChooseYzLiftItemResult> ChooseYzLiftItem(@Field("UserID") String userId);

        /**
         * Scoped by YzGuid, returning GetWbyForYzResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbyForYz.ashx")
        Flowable<GetWbyForYzResult> GetWbyForYz(@Field("UserID") String userId,
                                                @Field("YzGuid") String YzGuid);

        /**
         * Sends only UserID and returns GetYzListResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetYzList.ashx")
        Flowable<GetYzListResult> GetYzList(@Field("UserID") String userId);

        /**
         * Scoped to one person through WbUserID alongside the caller's UserID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbyWbLifts.ashx")
        Flowable<GetWbyWbLiftsResult> GetWbyWbLifts(@Field("UserID") String userId,
                                                    @Field("WbUserID") String WbUserID);

        /**
         * NoWby is a String passed through as given; leaving it null drops the key, so the
         * server's default applies.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetYzLiftsByWbyID.ashx")
        Flowable<GetYzLiftsByWbyIDResult> GetYzLiftsByWbyID(@Field("UserID") String userId,
                                                             @Field("WbUserID") String WbUserID,
                                                             @Field("YzGuid") String YzGuid,
                                                             @Field("NoWby") String NoWby);// NoWby 包含未维保的项目（默认过滤）；

        /**
         * Object body sent through the converter; it replies with BaseResult only.
         */
        @POST("/apiv4/PostLiftsForWby.ashx")
        Flowable<BaseResult> PostLiftsForWby(@Body PostLiftsForWbyRequest postLiftsForWbyRequest);

        /**
         * Returns GetWbyNoLiftResult, the same type as GetNewRegList.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbyNoLift.ashx")
        Flowable<GetWbyNoLiftResult> GetWbyNoLift(@Field("UserID") String userId);

        /**
         * Different endpoint, same result class as GetWbyNoLift.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetNewRegList.ashx")
        Flowable<GetWbyNoLiftResult> GetNewRegList(@Field("UserID") String userId);

        /**
         * PassType is a String, so the codes in the note are sent as the text "1" or "0".
         */
        @FormUrlEncoded
        @POST("/apiv4/SetRegPass.ashx")
        Flowable<BaseResult> SetRegPass(@Field("UserID") String userId,
                                        @Field("RegUserID") String RegUserID,
                                        @Field("PassType") String PassType); // 1=通过；0=不通过
    }

    /**
     * 消息中心类
     */
    public interface ImService {

        /**
         * TimeStamp is a long sent as decimal text, so 1700000000000 goes out as
         * TimeStamp=1700000000000.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetNoticeList.ashx")
        Flowable<GetNoticeListResult> GetNoticeList(@Field("UserID") String userId,
                                                    @Field("TimeStamp") long TimeStamp);

        /**
         * The argument id is sent under "AnnouncementID".
         */
        @FormUrlEncoded
        @POST("/apiv4/AnnouncementDetail.ashx")
        Flowable<AnnouncementDetailResult> AnnouncementDetail(@Field("UserID") String userId,
                                                              @Field("AnnouncementID") String id);

        /**
         * The argument id is sent under "TaskID".
         */
        @FormUrlEncoded
        @POST("/apiv4/TaskDetail.ashx")
        Flowable<TaskDetailResult> TaskDetail(@Field("UserID") String userId,
                                              @Field("TaskID") String id);

        /**
         * Task is one form field holding structured text from the caller. Form encoding
         * percent-escapes its braces and quotes, so the caller passes it unescaped.
         */
        @FormUrlEncoded
        @POST("/apiv4/NewTask.ashx")
        Flowable<BaseResult> NewTask(@Field("UserID") String userId,
                                      @Field("YzGuid") String yzGuid,
                                      @Field("Task") String Task);  //{"TypeID":"","TaskTitle":"","Contents":"","TypeName":"","ImgGuids":""}

        /**
         * Announcement is a single String field; its inner layout is built by the caller.
         */
        @FormUrlEncoded
        @POST("/apiv4/NewAnnouncement.ashx")
        Flowable<BaseResult> NewAnnouncement(@Field("UserID") String userId,
                                             @Field("YzGuid") String yzGuid,
                                             @Field("Announcement") String Announcement);

        /**
         * Scoped by YzGuid and returns GetGroupPersonResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetGroupPerson.ashx")
        Flowable<GetGroupPersonResult> GetGroupPerson(@Field("UserID") String userId,
                                                      @Field("YzGuid") String YzGuid);

        /**
         * Sends content under "Content" for one YzGuid.
         */
        @FormUrlEncoded
        @POST("/apiv4/SendMessage.ashx")
        Flowable<BaseResult> SendMessage(@Field("UserID") String userId,
                                         @Field("YzGuid") String yzGuid,
                                         @Field("Content") String content);

        /**
         * TimeStamp is a long here, with Direction and Type as Strings; the direction values are
         * the server's.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetMessage.ashx")
        Flowable<GetMessageResult> GetMessage(@Field("UserID") String userId,
                                              @Field("TimeStamp") long timeStamp,
                                              @Field("Direction") String direction,
                                              @Field("Type") String type,
                                              @Field("PageNum") String PageNum,
                                              @Field("PageSize") String PageSize);

        /**
         * Sends a single DataID and replies with a status.
         */
        @FormUrlEncoded
        @POST("/apiv4/SendHasRead.ashx")
        Flowable<BaseResult> SendHasRead(@Field("UserID") String userId,
                                         @Field("DataID") String DataID);

        /**
         * Sends only UserID and returns GetTaskTypeResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetTaskType.ashx")
        Flowable<GetTaskTypeResult> GetTaskType(@Field("UserID") String userId);
    }

    /**
     * 其它
     */
    interface OtherService {
        /**
         * Keyed only by Type, with no user ID.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetAppVersionInfo.ashx")
        Flowable<ApkVersionResult> getAppVersionInfo(@Field("Type") String type);

        /**
         * Posts under /apiv2 rather than /apiv4. The MultipartBody is passed through as is, along
         * with its own multipart content type.
         */
        @POST("/apiv2/AddPic.ashx")
        Flowable<AddImgResult> addImg(@Body MultipartBody multipartBody);

        /**
         * Same endpoint as addImg, but sends a file URL as form fields instead of uploading bytes.
         */
        @FormUrlEncoded
        @POST("/apiv2/AddPic.ashx")
        Flowable<AddImgResult> addImgByBos(@Field("Type") String type,
                                                     @Field("FileUrl") String fileUrl);

        /**
         * Takes no arguments and is not form-encoded, so Retrofit sends the POST with an empty
         * body.
         */
        @POST("/apiv4/GetToothFair.ashx")
        Flowable<GetServerTimeResult> getServerTime();

        /**
         * The path has no leading slash, so Retrofit resolves it against the base URL's path,
         * whereas "/apiv4/..." paths replace it. TimeStamp is a String here but a long in
         * ImService.
         */
        @FormUrlEncoded
        @POST("apiv4/GetNotificationList.ashx")
        Flowable<GetNotificationListResult> GetNotificationList(@Field("UserId") String userId,
                                                                @Field("TimeStamp") String timeStamp);

        /**
         * Relative path like GetNotificationList; it sends Version 9 and reuses
         * GetNotificationListResult.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("apiv4/GetLiftWbWarnList.ashx")  // 运行监测 维保故障
        Flowable<GetNotificationListResult> GetLiftWbWarnList(@Field("UserId") String userId,
                                                              @Field("GuidId") String GuidId);

        /**
         * Seven String fields. BegTime, EndTime and Color are passed through in the caller's
         * format, and SendInformResult is returned.
         */
        @FormUrlEncoded
        @POST("/apiv4/PushNotice.ashx")
        Flowable<SendInformResult> sendInform(@Field("UserID") String userId,
                                              @Field("YzGuid") String YzGuid,
                                              @Field("Contents") String Contents,
                                              @Field("Color") String Color,
                                              @Field("BegTime") String BegTime,
                                              @Field("EndTime") String EndTime,
                                              @Field("Pwd") String Pwd);

        /**
         * Version 9. PicList and Link are single strings the caller assembles.
         */
        @FormUrlEncoded
        @Headers("Version:9")
        @POST("/apiv4/AddOpinion.ashx")
        Flowable<BaseResult> AddOpinion(@Field("UserId") String userId,
                                        @Field("Title") String Title,
                                        @Field("Content") String Content,
                                        @Field("PicList") String PicList,
                                        @Field("Link") String Link);

        /**
         * Relative path under "key/" with no leading slash, so it resolves against the base URL's
         * path, unlike getBosKey's absolute "/key/" path. It sends one "data" field.
         */
        @FormUrlEncoded
        @POST("key/dynamicKey/getDynamicKey.do")
        Flowable<GetDynamicKeyResult> getDynamicKey(@Field("data") String data);

        /**
         * Absolute path, so the base URL's path part is replaced. It shares GetDynamicKeyResult
         * and the single "data" field with getDynamicKey.
         */
        @FormUrlEncoded
        @POST("/key/bos/getBosKey.do")
        Flowable<GetDynamicKeyResult> getBosKey(@Field("data") String data);

        /**
         * Sends only UserID and returns GetAllWyUnitInfoResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetAllWyUnitInfo.ashx")
        Flowable<GetAllWyUnitInfoResult> GetAllWyUnitInfo(@Field("UserID") String userId);

        /**
         * Scoped by YzGuid and returns GetWbxyInfoResult.
         */
        @FormUrlEncoded
        @POST("/apiv4/GetWbxyInfo.ashx")
        Flowable<GetWbxyInfoResult> GetWbxyInfo(@Field("UserId") String userId,
                                                @Field("YzGuid") String yzGuid);

        /**
         * Posts UserID and GzGuid and returns only a status.
         */
        @FormUrlEncoded
        @POST("/apiv4/ViewBzDetail.ashx")
        Flowable<BaseResult> ViewBzDetail(@Field("UserID") String userId,
                                          @Field("GzGuid") String GzGuid);

        /**
         * Same endpoint as UserService.updateUserInfo but sends a MultipartBody with no Version
         * header; field names and any file parts are set by whoever builds the body.
         */
        @POST("/apiv4/UpdateUserInfo.ashx")
        Flowable<BaseResult> updatePersonalInfoAndSig(@Body MultipartBody multipartBody);
    }

}
