/*
 * Holds the server endpoint paths used by the network package as string constants, grouped into
 * nested classes by feature area. Each value is only the path part of a URL, with no scheme or
 * host. Most paths share the /apiv4/ prefix and end in .ashx. Two top-level paths use /apiv2/
 * instead, and the two key paths end in .do. Every field is static and final, so no instance,
 * shared state or call order is involved.
 */
package com.dalrozo.propertymanagement.network;

/**
 * This class is package-private, so only classes in this network package can read these constants.
 * Each value is a compile-time constant string, which javac copies into every class that refers to
 * it. After editing a path, recompile the classes that use it, or they keep the old value.
 */
class UrlContast {

    /**
     * Sits directly on the outer class and points to the GetLiftRunData handler under /apiv2/. The
     * constant name does not match the handler name, so search by the path string when tracing it.
     */
    public static final String QUERY_BA="/apiv2/Part2/GetLiftRunData.ashx";
    //BA监控板
    public static final class BaBoardUrl {
        /**
         * This is the single-lift read. GetBatchBaRunData below is a separate handler, so changing
         * one path leaves the other untouched.
         */
        public static final String GET_BA_RUN_DATA="/apiv4/GetBaRunData.ashx";
        public static final String GetBatchBaRunData="/apiv4/GetBatchBaRunData.ashx";
    }
    //项目管理
    public static class ProjectUrl{
        /**
         * Named GetKrInfo, but the path targets GetPasteContent.ashx. Callers refer to it by the
         * constant, so renaming either side must keep that pairing.
         */
        public static final String GetKrInfo="/apiv4/GetPasteContent.ashx";

        /**
         * Likewise, the constant is named GetKrResponse while the handler is ResponseKrUrl.ashx.
         */
        public static final String GetKrResponse="/apiv4/ResponseKrUrl.ashx";
        public static final String GetYzLiftSummary = "/apiv4/GetYzLiftSummary.ashx";
    }
    // 消息相关的网络地址
    public static final class NoteUrl{
        public static final String LeaveMessageUrl = "/apiv4/LeaveMessage.ashx";
        public static final String GetLeaveMessageUrl = "/apiv4/GetLeaveMessage.ashx";
        /**
         * Named PurchaseApprove, yet it resolves to LeaveMessageAgree.ashx. That places it with
         * the two LeaveMessage paths above rather than with the Pjcg paths in RepairUrl.
         */
        public static final String PurchaseApprove="/apiv4/LeaveMessageAgree.ashx";

    }
    public static class LiftUrl{

        /**
         * LiftUrl mixes naming styles: camel-case names such as SetKrStatus sit beside upper-case
         * ones such as GET_LIFTS_KR_LIST. Both kinds are plain path constants and are used the
         * same way.
         */
        public static final String SetKrStatus="/apiv4/SetKrStatus.ashx";
        public static final String GetLiftWbWarn = "/apiv4/GetLiftWbWarn.ashx";
        public static final String GetLiftYcDetail="/apiv4/GetLiftYcDetail.ashx";
        public static final String GetLiftWarnList="/apiv4/GetLiftWarnList.ashx";
        public static final String GetLiftKrjyList="/apiv4/GetLiftKrjyList.ashx";
        public static final String GetLiftGzWarnDetail = "/apiv4/GetLiftGzWarnDetail.ashx";
        public static final String GetLiftWarnList_Sjyj = "/apiv4/GetLiftWarnList_Sjyj.ashx";


        /**
         * Holds the same string as LiftListUrl.GET_LIFT_LIST_URL. The two are separate constants,
         * so editing one leaves the other pointing at GetLiftList.ashx.
         */
        public static final String GET_ALl_LIFT_LIST = "/apiv4/GetLiftList.ashx";
        public static final String GET_LIFTS_KR_LIST = "/apiv4/GetKrList.ashx";
        public static final String GET_LIFTS_KR_INFO = "/apiv4/GetKrDetail.ashx";
        /**
         * Despite the GET_LIFTS_ prefix, this path targets AddKrRecord.ashx. Go by the path, not
         * the prefix, when deciding what a call does.
         */
        public static final String GET_LIFTS_POST_KR = "/apiv4/AddKrRecord.ashx";
        public static final String GET_LIFTS_HEALTH_DETAIL = "/apiv4/GetLiftHealthyDetail.ashx";


         public static final String SendJms = "/apiv4/SendJms.ashx";
        public static final String SET_LIFT_YC_DATA = "/apiv4/SetLiftYcData.ashx";

         /**
          * Pairs by path with SET_LIFT_YC_DATA: SetLiftYcData.ashx and SetLiftYcFinish.ashx are
          * two distinct handlers. This constant's name differs from its handler's name.
          */
         public static final String LIFT_FINISH_ANNUAL_CHECK = "/apiv4/SetLiftYcFinish.ashx";



        public static final String GetLiftGzyjList = "/apiv4/GetLiftGzyjList.ashx";

        public static final String GetLiftHealthyWarnList = "/apiv4/GetLiftHealthyWarnList.ashx";

        public static final String GetLiftHealthySum = "/apiv4/GetLiftHealthySum.ashx";

        /**
         * These Ba warning paths live in LiftUrl, not BaBoardUrl, so check both classes when
         * tracing Ba endpoints.
         */
        public static final String GetLiftBaWarnTimeSpan = "/apiv4/GetLiftBaWarnTimeSpan.ashx";
        public static final String GetLiftBaWarnSumList = "/apiv4/GetLiftBaWarnSumList.ashx";
        public static final String GetLiftHealthyList = "/apiv4/GetLiftHealthyList.ashx";

    }


    public static final class OtherUrl{
        /**
         * Written without the leading slash that most paths here carry, as are GetLiftWbWarnList
         * and getDynamicKey in this class. Code that joins a path to a host receives these in a
         * different form from the slashed ones.
         */
        public static final String GetNotificationList = "apiv4/GetNotificationList.ashx";
        public static final String GET_APP_VERSION_INFO = "/apiv4/GetAppVersionInfo.ashx";
        public static final String AddOpinion="/apiv4/AddOpinion.ashx";
        public static final String GetAllWyUnitInfo="/apiv4/GetAllWyUnitInfo.ashx";
        public static final String ViewBzDetail = "/apiv4/ViewBzDetail.ashx";
        public static final String GetLiftWbWarnList = "apiv4/GetLiftWbWarnList.ashx";
        public static final String GetWbxyInfo = "/apiv4/GetWbxyInfo.ashx";
        /**
         * The constant name getServerTime does not match its handler, GetToothFair.ashx, and
         * sendInform below targets PushNotice.ashx. Trace both by the path string.
         */
        public static final String getServerTime="/apiv4/GetToothFair.ashx";
        public static final String sendInform = "/apiv4/PushNotice.ashx";



        /**
         * The two key paths depart from the /apiv4/ .ashx pattern: they sit under key/ and end in
         * .do. Only getBosKey starts with a slash.
         */
        public static final String getDynamicKey="key/dynamicKey/getDynamicKey.do";
        public static final String getBosKey="/key/bos/getBosKey.do";


    }
    //电梯
    public static final class LiftListUrl {
        /**
         * GET_LIFT_DETAIL targets GetLiftInfo.ashx. The list path below repeats the value of
         * LiftUrl.GET_ALl_LIFT_LIST.
         */
        public static final String GET_LIFT_DETAIL = "/apiv4/GetLiftInfo.ashx";
        public static final String GET_LIFT_LIST_URL = "/apiv4/GetLiftList.ashx";
        public static final String GetLiftNoYcDateList = "/apiv4/GetLiftNoYcDateList.ashx";

    }

    //维保
    public static class MaintenanceUrl {
        public static final String GetTodayWbRecord="/apiv4/GetTodayWbRecord.ashx";

        public static final String GetWbDetailUrl = "/apiv4/GetWbDetail.ashx";
        public static final String GetWbItemDetailUrl = "/apiv4/GetWbItemDetail.ashx";
        public static final String GetWbPlanByDay = "/apiv4/GetWbPlanByDay.ashx";
        public static final String WYPJ = "/apiv4/WYPJ.ashx";

        public static final String GetLiftYcList = "/apiv4/GetLiftYcList.ashx";

        //查询当月维保计划
        public static final String GetMonthWbPlan = "/apiv4/GetMonthWbPlan.ashx";
        public static final String GetLiftWarnList_AfterWb = "/apiv4/GetLiftWarnList_AfterWb.ashx";
        public static final String GetHistoryWbRecord = "/apiv4/GetHistoryWbRecord.ashx";
        public static final String GetHistoryWbData = "/apiv4/GetHistoryWbData.ashx";
        public static final String GetLiftWbOverdueByID = "/apiv4/GetLiftWbOverdueByID.ashx";
        /**
         * SwitchWbRemark resolves to WbRemark.ashx; the constant name adds a verb that the path
         * does not contain.
         */
        public static final String SwitchWbRemark = "/apiv4/WbRemark.ashx";
        public static final String GetWbWaitForPjList="/apiv4/GetWbWaitForPjList.ashx";
    }
    //维修
    public static class RepairUrl {


        public static final String AddLiftGz= "/apiv4/AddLiftGz.ashx";

        public static final String GetLiftGzDetail = "/apiv4/GetLiftGzDetail.ashx";


        public static final String GetGzTypeList = "/apiv4/GetGzTypeList.ashx";

        public static final String GetLiftWarnList_Jx = "/apiv4/GetLiftWarnList_Jx.ashx";
        public static final String GetLiftXjList = "/apiv4/GetLiftXjList.ashx";

        public static final String GetLiftWxList = "/apiv4/GetLiftWxList.ashx";

        public static final String AddLiftKrWx = "/apiv4/AddLiftKrWx.ashx";
        /**
         * The V4 suffix only repeats the /apiv4/ prefix, which every path in RepairUrl already
         * has.
         */
        public static final String GetGzListV4 = "/apiv4/GetGzList.ashx";
        public static final String GetWxList = "/apiv4/GetWxList.ashx";
        public static final String GetWxListWait = "/apiv4/GetWxListWait.ashx";
        //查询配件采购列表
        public static final String GetPjcgList = "/apiv4/GetPjcgList.ashx";

        /**
         * partPurchaseApply targets AddPjcg.ashx. The detail constant below is spelled
         * GetPjcgDetial while its path reads GetPjcgDetail, so search for the constant as spelled.
         */
        public static final String partPurchaseApply = "/apiv4/AddPjcg.ashx";
        public static final String GetPjcgDetial = "/apiv4/GetPjcgDetail.ashx";
        public static final String GetBzInfo = "/apiv4/GetBzInfo.ashx";
        public static final String DtbBzDetail = "/apiv4/DtbBzDetail.ashx";
        public static final String DtbBzRemark = "/apiv4/DtbBzRemark.ashx";
        public static final String GetXjDetail = "/apiv4/GetXjDetail.ashx";

        public static final String GetXjItems = "/apiv4/GetXjItems.ashx";

        public static final String SubmitXjItems = "/apiv4/SubmitXjItems.ashx";
        public static final String SetBzStatus = "/apiv4/SetBzStatus.ashx";
        public static final String GetXjList = "/apiv4/GetXjList.ashx";
    }
    /**
     * In WorkUrl every value follows the /apiv4/Name.ashx pattern, and each constant is named
     * exactly after its handler.
     */
    public static final class WorkUrl {

        public static final  String WbStart="/apiv4/WbStart.ashx";
        public static final String GetAttendance="/apiv4/GetAttendance.ashx";
        public static final String GetLiftInfoByQrCode="/apiv4/GetLiftInfoByQrCode.ashx";
        public static final String GetWbItemList = "/apiv4/GetWbItemList.ashx";
        public static final String GetMyTodayWork = "/apiv4/GetMyTodayWork.ashx";
        public static final String GetWbUserList = "/apiv4/GetWbUserList.ashx";
        public static final String GetGzClassList = "/apiv4/GetGzClassList.ashx";
        public static final String GetLiftListByWifi = "/apiv4/GetLiftListByWifi.ashx";
        public static final String SubmitLiftWbRecord = "/apiv4/SubmitLiftWbRecord.ashx";
        public static final String SubmitLiftWxRecord = "/apiv4/SubmitLiftWxRecord.ashx";
        public static final String SubmitKrSave = "/apiv4/SubmitKrSave.ashx";


    }




    public static final class UserUrl {
        public static final String USER_LOGIN = "/apiv4/UserLogin.ashx";
        public static final String REGISTER_USER = "/apiv4/UserRegister.ashx";
        /**
         * updatePersonalInfo targets UpdateUserInfo.ashx, and FORGET_PASSWORD below targets
         * FindPwd.ashx. These two names differ from their handlers.
         */
        public static final String updatePersonalInfo = "/apiv4/UpdateUserInfo.ashx";

        public static final String GetUserInfo = "/apiv4/GetUserInfo.ashx";

        public static final String SendAppSms = "/apiv4/SendAppSms.ashx";


        public static final String FORGET_PASSWORD = "/apiv4/FindPwd.ashx";

        public static final String ChangePwd = "/apiv4/ChangePwd.ashx";


        public static final String GetRegWbLeaderList = "/apiv4/GetRegWbLeaderList.ashx";
        public static final String SetMyLeader = "/apiv4/SetMyLeader.ashx";
    }


    public static final class MemberManagerUrl {

        /**
         * Three constants here use the modifier order final static, which means the same as static
         * final.
         */
        public final static String GetMyLeader = "/apiv4/GetMyLeader.ashx";

        public final static String GetWbyForYz = "/apiv4/GetWbyForYz.ashx";

        public final static String GetYzList = "/apiv4/GetYzList.ashx";


        public static final String GetWbyNoLift="/apiv4/GetWbyNoLift.ashx";
        public static final String ChooseYzLiftItem="/apiv4/ChooseYzLiftItem.ashx";
        public static final String PostLiftsForWby="/apiv4/PostLiftsForWby.ashx";

        public static final String GetNewRegList="/apiv4/GetNewRegList.ashx";

        public static final String SetRegPass="/apiv4/SetRegPass.ashx";

        public static final String GetWbyWbLifts="/apiv4/GetWbyWbLifts.ashx";

        /**
         *根据维保人员id查询电梯
         */
        public static final String GetYzLiftsByWbyID="/apiv4/GetYzLiftsByWbyID.ashx";


    }


    /**
     * As in WorkUrl, every IMUrls value follows /apiv4/Name.ashx, and each constant name matches
     * its handler.
     */
    public static final class IMUrls {
        public static final String GetMessage = "/apiv4/GetMessage.ashx";
        public static final String GetNoticeList ="/apiv4/GetNoticeList.ashx";
		public static final String  AnnouncementDetail="/apiv4/AnnouncementDetail.ashx";
        //发公告
		public static final String  NewAnnouncement="/apiv4/NewAnnouncement.ashx";
        //已读
        public static final String  SendHasRead="/apiv4/SendHasRead.ashx";

        public static final String SendMessage="/apiv4/SendMessage.ashx";
        //任务
        public static final String NewTask = "/apiv4/NewTask.ashx";
        public static final String TaskDetail = "/apiv4/TaskDetail.ashx";
        /**
         * 获取任务类别
         */
        public static final String GetTaskType="/apiv4/GetTaskType.ashx";

        /**
         * 获取群组成员
         */
        public static final String GetGroupPerson ="/apiv4/GetGroupPerson.ashx";
    }
    //得到单位的通讯录。
    public static final String GET_WY_CONTACTS="/apiv4/GetWbPersonList.ashx";


    /**
     * Top-level like QUERY_BA, and like it uses the /apiv2/ prefix. GET_WY_CONTACTS above points
     * to GetWbPersonList.ashx, whose name differs from the constant.
     */
    public static final String ADD_PIC="/apiv2/AddPic.ashx";


}
