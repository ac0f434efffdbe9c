/*
 * Enumerates the tags of events passed around the app, each constant carrying a fixed int code.
 * Codes are grouped by ten-thousands. The 1xxxx block covers screen and state events, 2xxxx covers
 * the lift monitoring pages, and 3xxxx covers lift selection, posts and purchase steps. A few
 * small codes sit outside these blocks. The code is private and only toString reads it, so
 * constants are told apart by identity rather than by number.
 */
package com.dalrozo.propertymanagement.core;

import java.io.Serializable;

public enum EventTag implements Serializable {
    /**
     * NoEvent, ChangeProject and EventSomething use small codes (1, 88 and 2) that sit outside the
     * ten-thousand blocks.
     */
    NoEvent(1),
    ChangeProject(88),
    /**
     * The first block is written as 1 * 10000 + n, so RegisterSuccess is 10001, and the block's
     * codes run up to 10045 at MaintanceEvaluatecount.
     */
    RegisterSuccess(1 * 10000 + 1),
    FindPasswordSuccess(1 * 10000 + 2),
    HomeChangeProject(1 * 10000 + 3),//切换项目
    MaintancePlanCalendarChangeProject(1 * 10000 + 4),//改变日历界面的状态
    MaintancePlanOfThisDayChangeProject(1 * 10000 + 5),    //改变日计划界面的状态
    MaintanceRecordChangeProject(1 * 10000 + 6),
    MaintanceAppraChangeProject(1 * 10000 + 7),
    RepairErrorChangeProject(1 * 10000 + 8),
    RepairOverHaulChangeProject(1 * 10000 + 9),
    RepairBuyReplacementChangeProject(1 * 10000 + 10),
    RepairRecordChangeProject(1 * 10000 + 11),
    RepairRequestForRepairChangeProject(1 * 10000 + 12),
    UserInfoUpdated(1 * 10000 + 13),//用户信息更新了

    AddRepairErrorSuccess(1 * 10000 + 14),//添加故障维保申请成功
    AppraisalSuccess(1 * 10000 + 15),//评价成功

    NotifyInfo(1 * 10000 + 16),//通知消息(两种)

    WaitingRepairChangeProject(1 * 10000 + 17),//改变待修界面的状态

    OperatingFragmentChangeProject(1 * 10000 + 18),//页面运行中 切换项目
    RefreshWorkFragmentState(1 * 10000 + 19),//刷新工作界面数据和评价按钮的可见性
    MaintanceMarkFragmentChangeMember(1 * 10000 + 20),//评价界面是否要切换人员
    RepairFragmentChangeMember(1 * 10000 + 21),//维修界面人员切换
    TrappedFragmentChangeMember(1 * 10000 + 22),//轿厢困人界面人员切换
    RepairErrorFragmentChangeGzType(1 * 10000 + 23),//故障信息（未接单界面）  故障类型发生改变
    RepairErrorFragmentNeedRefresh(1 * 10000 + 24),//故障信息（未接单界面）  故障信息中心列表刷新
    MainAcitivityChangeToWorkFragment(1 * 10000 + 25),//切换到工作界面所在的fragment
    LiftTrappedFragmentNeedRefresh(1 * 10000 + 26),//轿厢困人刷新
    /**
     * Shares 10026 with LiftTrappedFragmentNeedRefresh, so the code alone does not tell these two
     * apart; only the constant itself does.
     */
    HomeFragmentNeedRefresh(1 * 10000 + 26),//首页刷新

    MemberLiftsChanged(1 * 10000 + 27),//维保 人员维保梯有所变更 改变计数


    SaveWorkMaintanceData(1 * 10000 + 28),//维保中返回后保存数据或者发送指令
    ScanCodeSuccess(1 * 10000 + 29),
    /**
     * Written as a plain literal, 10030 equals 1 * 10000 + 30 and keeps the block sequence;
     * SchemeAcitvityFinish follows with 10031.
     */
    SchemeAcitvity(10030),// 方案选择启动后发送此消息 固定10030
    SchemeAcitvityFinish(10031),// 方案选择结束后发送此消息 固定10031

    FaultWarningFragmentChangeProject(1 * 10000 + 32),//故障预警界面切换项目
    HomePageRegetData(1 * 10000 + 33),//重新获取数据
    MaintanceStateOfProjectFragmentSetTitle(1 * 10000 + 34),//维保计划界面设置标题
    ShowNoticeOrMission(1 * 10000 + 35),//显示新消息和新任务
    MsgStatusChanged(1 * 10000 + 36),//消息状态改变
    MsgComing(1 * 10000 + 37),//消息到来
    MissonComing(1 * 10000 + 38),//任务来了(主要改变底部tab的小红点状态)
    MainActivityResume(1 * 10000 + 39),
    WorkPartTakePhoto(1 * 10000 + 40),
    RepairRecordNeedRefresh(1 * 10000 + 41),
    ErrorAndWarnMannalcount(1 * 10000 + 42),//故障与报警 手工确认数
    ErrorAndWarnBoxcount(1 * 10000 + 43),//故障与报警 盒子确认数
    RepairEvaluatecount(1 * 10000 + 44),//修理评价数
    MaintanceEvaluatecount(1 * 10000 + 45),//维保评价数

    /**
     * Second block, 20001 to 20007; no constant here takes 20004.
     */
    LiftMonitorProject(2 * 10000 + 1),//监控界面切换项目
    LiftTrapProject(2 * 10000 + 2),//困人救援
    LiftRescureProject(2 * 10000 + 3),//困人救援
    LiftHealthProject(2 * 10000 + 5),//电梯健康分析
    LiftMileageProject(2 * 10000 + 6),//电梯运行分析
    LiftContactsProject(2 * 10000 + 7),

    /**
     * Third block, 30001 to 30020, one code per constant in declaration order.
     */
    OnRunLift(3 * 10000 + 1),//切换运行中电梯
    SendBroadCast(3 * 10000 + 2),//选择广播方式
    RunLiftList(3 * 10000 + 3), //发布的广播列表项
    SendPost(3 * 10000 + 4), //选择接收帖子的人
    ReplyPost(3 * 10000 + 5),//选择回复帖子
    PostDetail(3 * 10000 + 6),//帖子详情
    LiftAnnualCheck(3 * 10000 + 7),//选择年检的电梯
    PurchaseChooseLift(3 * 10000 + 8),//选择电梯购买配件
    AnnualCheckChooseLift(3 * 10000 + 9),//年检-选择电梯
    OnMaintenanceLift(3 * 10000 + 10),//切换电梯
    OnRepairLift(3 * 10000 + 11),//切换电梯
    OnBigRepairLift(3 * 10000 + 12),//切换电梯
    OnRescueLift(3 * 10000 + 13),//切换电梯
    FinishSignature(3 * 10000 + 14),//签名完成
    FinishApplyPurchase(3 * 10000 + 15),//完成申请购买
    ExitApplyPurchase(3 * 10000 + 16),
    OneLiftOneRecord(3 * 10000 + 17),
    RepairUnEvaluate(3 * 10000 + 18),
    RepairLiftRefresh(3 * 10000 + 19),
    PatrolLiftRefresh(3 * 10000 + 20),

    EventSomething(2)
    ;


    /**
     * Holds the code given in each constant declaration; no getter reads it, so toString is the
     * only place it shows.
     */
    private int value;


    EventTag(int value) {
        this.value = value;
    }

    /**
     * Prints only the numeric code: HomeChangeProject gives EventTag{value=10003}, and two
     * constants that share a code print the same text.
     */
    @Override
    public String toString() {
        return "EventTag{" +
                "value=" + value +
                '}';
    }
}
