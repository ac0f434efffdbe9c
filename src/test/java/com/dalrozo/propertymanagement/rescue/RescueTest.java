/*
 * Walks a worker through rescue handling against the StubServer started in setUp. The flow runs
 * from the waiting list on the home tile, to the alarm detail, to accepting the rescue, to the
 * rescue record with its added staff and remark, to the finished list and the lift's rescue tab,
 * and to a repair filed from the record. An alarm push tapped in front is also checked. Screens
 * are fragments pushed on a FragmentHolderActivity and read through top(). Store records are
 * checked after each step to confirm what the server received. Assertions rely on the seeded
 * rescue kr-102-1 being open for lift L-102 and on a finished one existing for L-101.
 */
package com.dalrozo.propertymanagement.rescue;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.JPushActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordTrapedFragment;
import com.dalrozo.propertymanagement.fragment.repair.RequestForRepairFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftTrappedDetailFragment;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedRecordFragment;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedWaitingFragment;
import com.dalrozo.propertymanagement.fragment.trapped.WorkTrappedDetailFragment;
import com.dalrozo.propertymanagement.fragment.trapped.detail.TrappedWaitingDetailFragment;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RescueTest {
    /**
     * Ids the server writes into WbAnswerUser and JyUserID. They identify who accepted the rescue
     * and who took part.
     */
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";
    private static final String LEADER_ID = "6f1c2a30-0002-4d1e-9a51-000000000002";

    /**
     * Holds the store that the assertions read and that a test may edit mid-flow.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /**
     * Looks up a rescue in the store's rescues collection by GzGuid. The refusal test edits the
     * returned object and expects the server to answer from it.
     */
    private JsonObject rescue(String gzGuid) {
        return server.store.find("rescues", "GzGuid", gzGuid);
    }

    /** Home's rescue tile: the project's open rescues, once they have loaded. */
    private FragmentHolderActivity openWaitingList() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // The home screen's rescue tile opens the waiting list in a new FragmentHolderActivity.
        main.findViewById(R.id.tool_trap).performClick();
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        assertTrue(top(holder) instanceof TrappedWaitingFragment);
        // Rows appear only after the list loads from the server, so callers may use row 0 straight
        // away.
        waitUntil("the open rescues", () -> list(holder).getChildCount() > 0);
        return holder;
    }

    private static RecyclerView list(FragmentHolderActivity holder) {
        return rows(top(holder));
    }

    /** The list inside a screen's EmptyRecycleView. */
    private static RecyclerView rows(Fragment screen) {
        // Valid only on screens whose swipe_target wraps an EmptyRecycleView. Otherwise
        // findViewById returns null and this throws.
        return screen.getView().findViewById(R.id.swipe_target).findViewById(R.id.recycle);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads a TextView on the top fragment only. Screens below keep their views and may hold the
     * same ids.
     */
    private static String shown(FragmentHolderActivity holder, int id) {
        return text(top(holder).getView(), id);
    }

    /** Taps a view of the screen on top (the screens below keep their views). */
    private static void click(FragmentHolderActivity holder, int id) {
        top(holder).getView().findViewById(id).performClick();
    }

    /**
     * The check compares against the latest toast text exactly, so a toast with different
     * punctuation does not match.
     */
    private static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void waitingRescueShowsItsAlarmAndAcceptingItOpensTheRescueRecord() {
        FragmentHolderActivity holder = openWaitingList();
        RecyclerView rows = list(holder);
        // only L-102's rescue is open in 金色家园小区; L-101's is finished
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals("金色家园小区1栋2单元1号楼2梯号梯", text(row, R.id.tv_address));
        assertEquals("6", text(row, R.id.tv_floor));
        // The trapped-people count. The detail screens show it with a suffix.
        assertEquals("2", text(row, R.id.tv_count));
        assertEquals("收到去处理", text(row, R.id.tv_to_repair));

        // Tapping the row body opens the alarm's detail; it does not accept the rescue.
        row.findViewById(R.id.ll_lift_item).performClick();
        idle();
        assertTrue(top(holder) instanceof TrappedWaitingDetailFragment);
        assertEquals("31104201002017000102", shown(holder, R.id.tv_trap_reg_id));
        // The back arrow pops the detail and returns to the waiting list.
        click(holder, R.id.iv_left);
        idle();

        // Accepting sets FinishStatus to 1 and records the worker as WbAnswerUser before the
        // record screen opens.
        list(holder).getChildAt(0).findViewById(R.id.rl_to_repair).performClick();
        waitUntil("the rescue record", () -> top(holder) instanceof WorkTrappedDetailFragment);
        assertEquals(1, rescue("kr-102-1").get("FinishStatus").getAsInt());
        assertEquals(WORKER_ID, rescue("kr-102-1").get("WbAnswerUser").getAsString());
        waitUntil("the rescue's lift", () -> "金色家园小区1栋2单元1号楼2梯号梯".equals(shown(holder, R.id.tv_lift_address)));
        assertEquals("2人", shown(holder, R.id.tv_trap_sum));
        assertEquals("WD-0102", shown(holder, R.id.tv_monitor_id));
    }

    @Test
    public void aRescueAnotherWorkerTookIsRefusedWithTheServersMessage() {
        JsonObject taken = null;
        FragmentHolderActivity holder = openWaitingList();
        // meanwhile the leader took it
        taken = rescue("kr-102-1");
        // Marking the rescue as accepted by the leader before the tap makes the server refuse the
        // worker's attempt. The list stays on top.
        taken.addProperty("FinishStatus", 1);
        taken.addProperty("WbAnswerUser", LEADER_ID);
        list(holder).getChildAt(0).findViewById(R.id.rl_to_repair).performClick();
        waitForToast("该救援已由李海燕接单");
        assertTrue(top(holder) instanceof TrappedWaitingFragment);
        assertEquals(LEADER_ID, rescue("kr-102-1").get("WbAnswerUser").getAsString());
    }

    @Test
    public void theRescueRecordIsCheckedSubmittedAndThenListedAsDoneAndOnTheLiftsRescueTab() {
        FragmentHolderActivity holder = openWaitingList();
        // the lift's rescue tab: L-102 has no finished rescue yet
        list(holder).getChildAt(0).findViewById(R.id.tv_address).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        assertTrue(top(lift) instanceof OneLiftOneRecordFragment);
        // ll_track switches to the rescue tab. Its adapter starts at zero items because L-102 has
        // no finished rescue yet.
        lift.findViewById(R.id.ll_track).performClick();
        idle();
        RecordTrapedFragment tab = (RecordTrapedFragment) top(lift);
        waitUntil("the empty rescue tab", () -> rows(tab).getAdapter().getItemCount() == 0);

        list(holder).getChildAt(0).findViewById(R.id.rl_to_repair).performClick();
        waitUntil("the rescue record", () -> top(holder) instanceof WorkTrappedDetailFragment);
        // The names field lists each rescuer followed by a space, so one name ends with a trailing
        // space.
        waitUntil("the rescuer", () -> "张建国 ".equals(shown(holder, R.id.tv_names)));
        // the leader came too
        click(holder, R.id.tv_add);
        idle();
        assertTrue(top(holder) instanceof ChangeMaintanceMemberFragment);
        waitUntil("the staff", () -> list(holder).getChildCount() > 1);
        // Taps every staff row whose project-name text matches, which adds the leader to the
        // rescuers.
        for (int i = 0; i < list(holder).getChildCount(); i++) {
            if ("李海燕".equals(text(list(holder).getChildAt(i), R.id.tv_project_name))) {
                list(holder).getChildAt(i).findViewById(R.id.project).performClick();
            }
        }
        // tv_right confirms the staff choice and pops back to the record with both names.
        click(holder, R.id.tv_right);
        idle();
        assertTrue(top(holder) instanceof WorkTrappedDetailFragment);
        assertEquals("张建国 李海燕 ", shown(holder, R.id.tv_names));
        // Submitting without a remark is refused, and FinishStatus stays at 1.
        click(holder, R.id.tv_submit);
        waitForToast("请填写备注");
        assertEquals(1, rescue("kr-102-1").get("FinishStatus").getAsInt());

        ((TextView) top(holder).getView().findViewById(R.id.et)).setText("盘车放人，二人安全");
        click(holder, R.id.tv_submit);
        waitForToast("提交成功!");
        JsonObject done = rescue("kr-102-1");
        // A successful submit moves FinishStatus from 1 to 2 and stores the remark.
        assertEquals(2, done.get("FinishStatus").getAsInt());
        assertEquals("盘车放人，二人安全", done.get("CompleteRemark").getAsString());
        assertEquals("1", done.get("Hsjcrs").getAsString());
        // JyUserID keeps the order of the names shown: the accepting worker first, then the added
        // leader.
        assertEquals(WORKER_ID, done.getAsJsonArray("JyUserID").get(0).getAsString());
        assertEquals(LEADER_ID, done.getAsJsonArray("JyUserID").get(1).getAsString());

        // back on the waiting list, which is now empty; the records list both rescues
        waitUntil("the waiting list", () -> top(holder) instanceof TrappedWaitingFragment);
        // On the waiting list, tv_right opens the finished rescues. That list now holds this
        // rescue and L-101's earlier one.
        click(holder, R.id.tv_right);
        idle();
        assertTrue(top(holder) instanceof TrappedRecordFragment);
        waitUntil("the finished rescues", () -> list(holder).getChildCount() == 2);
        assertEquals("金色家园小区1栋2单元1号楼2梯号梯", text(list(holder).getChildAt(0), R.id.tv_address));
        assertEquals("金色家园小区1栋1单元1号楼1梯号梯", text(list(holder).getChildAt(1), R.id.tv_address));

        // the lift's rescue tab, refreshed, shows it with its staff
        tab.onRefresh();
        RecyclerView tabRows = rows(tab);
        waitUntil("the lift's rescue", () -> tabRows.getChildCount() == 1);
        // Here the staff names are joined without a trailing space, unlike the record's names
        // field.
        assertEquals("张建国 李海燕", text(tabRows.getChildAt(0), R.id.tv_detail_rescure_staff));
        assertEquals("盘车放人，二人安全", text(tabRows.getChildAt(0), R.id.tv_detail_rescure_desc));
    }

    @Test
    public void theRescueRecordFilesARepairForTheLift() {
        FragmentHolderActivity holder = openWaitingList();
        list(holder).getChildAt(0).findViewById(R.id.rl_to_repair).performClick();
        waitUntil("the rescue record", () -> top(holder) instanceof WorkTrappedDetailFragment);
        waitUntil("the rescue's lift", () -> !shown(holder, R.id.tv_lift_address).isEmpty());
        // Opens a repair request prefilled with the rescue's lift.
        click(holder, R.id.tv_add_repair);
        idle();
        assertTrue(top(holder) instanceof RequestForRepairFragment);
        assertEquals("电梯位置: 金色家园小区1栋2单元1号楼2梯号梯", shown(holder, R.id.tv_lift_address));
        assertEquals("注册代码: 31104201002017000102", shown(holder, R.id.tv_register_code));
        // A submit before a fault type is chosen is refused.
        click(holder, R.id.tv_submit);
        waitForToast("请选择故障类型");

        // the fault type from the list the server gives, and a description
        waitUntil("the fault types", () -> {
            click(holder, R.id.tv_open);
            idle();
            return types().getChildCount() > 0;
        });
        String type = text(types().getChildAt(0), R.id.tv_name);
        types().getChildAt(0).findViewById(R.id.ll_container).performClick();
        // tv_ok closes the choice dialog and copies the chosen type into tv_open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(type, shown(holder, R.id.tv_open));
        ((TextView) top(holder).getView().findViewById(R.id.tv_content)).setText("救援后检查：门机皮带松动");
        click(holder, R.id.tv_submit);
        waitForToast("提交成功");
        // The repair is found by its unique description. Its LiftID and GzType must match the
        // rescue's lift and the chosen type.
        JsonObject repair = server.store.find("repairs", "GzRemark", "救援后检查：门机皮带松动");
        assertEquals("L-102", repair.get("LiftID").getAsString());
        assertEquals(type, repair.get("GzType").getAsString());
        waitUntil("the rescue record again", () -> top(holder) instanceof WorkTrappedDetailFragment);
    }

    /** The fault types in the choice dialog. */
    private static RecyclerView types() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycle);
    }

    @Test
    public void aRescueAlarmPushShowsTheAlarmAndAcceptingItOpensTheRescueRecord() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // Marks the main screen as the top task so the tap goes straight to the alarm without the
        // splash.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // the alarm's notification, tapped while the app runs
        main.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(main.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_ALERT, "1栋2单元困人")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"Type\":1,\"KrData\":{\"Title\":\"困人报警\",\"Content\":\"1栋2单元困人\","
                        + "\"LiftID\":\"L-102\",\"GzGuid\":\"kr-102-1\"}}"));
        follow(JPushActivity.class);
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        assertTrue(top(holder) instanceof LiftTrappedDetailFragment);
        waitUntil("the alarm", () -> "金色家园小区1栋2单元1号楼2梯号梯".equals(shown(holder, R.id.tv_lift_address)));
        assertEquals("6层", shown(holder, R.id.tv_lift_floor));
        assertEquals("2人", shown(holder, R.id.tv_trap_sum));
        assertEquals("收到去处理", shown(holder, R.id.tv_to_repair));

        // Accepting from the alarm detail sets the rescue's WbAnswerUser, the same as accepting
        // from the list.
        click(holder, R.id.rl_to_repair);
        waitUntil("the rescue record", () -> top(holder) instanceof WorkTrappedDetailFragment);
        assertEquals(WORKER_ID, rescue("kr-102-1").get("WbAnswerUser").getAsString());
        waitUntil("the rescue's lift", () -> "金色家园小区1栋2单元1号楼2梯号梯".equals(shown(holder, R.id.tv_lift_address)));
    }
}
