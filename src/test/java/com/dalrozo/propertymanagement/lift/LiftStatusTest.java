/*
 * Exercises the live monitor list and what its per-lift action sheet leads to: run data polled
 * from the store, the abnormal-only filter, the project switch, the maintenance mark, breakdown
 * reports, video monitor and call keys, and the frame rate chosen under About. openMonitor signs
 * in, opens the monitor and waits for lifts. grid measures and lays the list out at a 360dp phone
 * width on each call, so cell, cellText and cellImage read holders that match the latest data.
 * waitForFloor advances the main looper in half-second steps so that the list's timed polls run,
 * and choose taps a cell and then one button of the sheet that opens. Each test reads back the
 * stub server's store tables.
 */
package com.dalrozo.propertymanagement.lift;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.ConstantlyMonitorActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.other.ChangeFPSFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairReportFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftStatusMonitorFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiftStatusTest {
    /**
     * Set before every test; tests change lifts rows while the monitor polls them.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server here gives each test a handle on the store that the monitor's polls
        // read.
        server = TestSupport.start();
    }

    /** Home's "实时监控" → the project's lifts, once they have loaded. */
    private static FragmentHolderActivity openMonitor(String phone, String password) {
        // Both a leader and a worker can open the monitor, so the account is passed in.
        MainActivity main = signIn(phone, password);
        main.findViewById(R.id.other_monitor).performClick();
        FragmentHolderActivity monitor = follow(FragmentHolderActivity.class);
        assertTrue(top(monitor) instanceof LiftStatusMonitorFragment);
        // The lifts arrive asynchronously; the wait ends at the first row.
        waitUntil("the lifts", () -> grid(monitor).getAdapter().getItemCount() > 0);
        return monitor;
    }

    /** The grid laid out as on a 360dp wide phone. */
    private static RecyclerView grid(FragmentHolderActivity monitor) {
        RecyclerView grid = monitor.findViewById(R.id.swipe_target);
        // 360dp in pixels for the device's density, so texts are measured against a common phone
        // width.
        int width = (int) (360 * monitor.getResources().getDisplayMetrics().density);
        grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The grid is laid out again on every call, so holders reflect the adapter's latest data.
        grid.layout(0, 0, width, 1920);
        return grid;
    }

    private static View cell(FragmentHolderActivity monitor, int position) {
        return grid(monitor).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A cell's text, once each of its lines fits the width its view has in the cell. */
    private static String cellText(FragmentHolderActivity monitor, int position, int id) {
        TextView view = cell(monitor, position).findViewById(id);
        for (int line = 0; line < view.getLineCount(); line++) {
            // Each laid-out line must be no wider than its view; only the test that measures text
            // as drawn calls cellText.
            assertTrue(view.getText() + " fits its cell", view.getLayout().getLineWidth(line) <= view.getWidth());
        }
        return view.getText().toString();
    }

    private static int cellImage(FragmentHolderActivity monitor, int position, int id) {
        // Returns the resource id the cell's drawable was made from, to be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) cell(monitor, position).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the list's two-second polls until the cell shows the floor. */
    private static void waitForFloor(FragmentHolderActivity monitor, int position, String floor) {
        waitUntil("floor " + floor, () -> {
            // Each check advances the main looper's clock by 500 ms, so the timed polls fire while
            // the wait keeps checking the floor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return floor.equals(cellText(monitor, position, R.id.tv_floor));
        });
    }

    /** Taps a lift and then one choice of its action sheet. */
    private static void choose(FragmentHolderActivity monitor, int position, int choice) {
        cell(monitor, position).performClick();
        // The latest dialog is the action sheet that the cell's click has just shown.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        // idle runs whatever the choice posted, such as opening a screen or sending a request.
        idle();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A raw down and up at (1, 1) with the same time, for the frame-rate switches that the
        // test flips by touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts are measured as drawn
    public void liveStatusShowsEachLiftsRunDataFromTheStoreAndSwitchesProject() {
        FragmentHolderActivity monitor = openMonitor(LEADER_PHONE, LEADER_PASSWORD);
        // The leader's first project holds three lifts.
        assertEquals("3台", text(monitor, R.id.tv_lift_count));
        assertEquals("1栋2单元1号楼2梯号梯", cellText(monitor, 1, R.id.tv_lift_address));
        // each lift's latest patrol
        assertEquals("巡检正常", cellText(monitor, 0, R.id.tv_xj_status));
        // The number after 巡检异常 is the count of abnormal items in that lift's latest patrol.
        assertEquals("巡检异常1", cellText(monitor, 1, R.id.tv_xj_status));
        // L-103 has no patrol, so its patrol label is gone.
        assertEquals(View.GONE, cell(monitor, 2).findViewById(R.id.tv_xj_status).getVisibility());
        // The floor appears only after a poll; L-102 then shows its warning mark and an open door.
        waitForFloor(monitor, 1, "B1");
        assertEquals(View.VISIBLE, cell(monitor, 1).findViewById(R.id.tv_s_warn).getVisibility());
        assertEquals(R.drawable.ic_open, cellImage(monitor, 1, R.id.iv_open_state));
        assertEquals("5", cellText(monitor, 0, R.id.tv_floor));
        // L-101 starts at floor 5 going up.
        assertEquals(R.drawable.ic_up, cellImage(monitor, 0, R.id.iv_up_down_state));
        // the lift moves: the next poll shows it
        JsonObject lift = server.store.find("lifts", "LiftID", "L-101");
        // UpOrDown of -1 shows the down arrow once the next poll reads it.
        lift.addProperty("Disp", "7");
        lift.addProperty("UpOrDown", -1);
        waitForFloor(monitor, 0, "7");
        assertEquals(R.drawable.ic_down, cellImage(monitor, 0, R.id.iv_up_down_state));
        // the black box of L-103 is broken: no run data shown
        assertEquals(View.INVISIBLE, cell(monitor, 2).findViewById(R.id.ll_box_state).getVisibility());

        // only the abnormal ones: L-102 is stopped
        monitor.findViewById(R.id.tv_right).performClick();
        // The right button filters to abnormal lifts; only L-102, which is stopped, remains.
        waitUntil("the abnormal lifts", () -> "1台".equals(text(monitor, R.id.tv_lift_count)));
        assertEquals(1, grid(monitor).getAdapter().getItemCount());

        // Project change opens the project list in its own holder activity.
        monitor.findViewById(R.id.tv_project_change).performClick();
        FragmentHolderActivity projects = follow(FragmentHolderActivity.class);
        RecyclerView list = projects.findViewById(R.id.swipe_target);
        // The adapter is null until the projects load.
        waitUntil("the projects", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Laid out at 1080 by 1920 pixels so holder 1 exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The second project, 滨江花园.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.project).performClick();
        // The monitor shows the new project's name once the switch lands.
        waitUntil("the other project", () -> "滨江花园".equals(text(monitor, R.id.tv_project_name)));
        // 滨江花园 has no abnormal lift: an empty list
        waitUntil("the empty list", () -> "0台".equals(text(monitor, R.id.tv_lift_count)));
        // The abnormal filter stays on after the switch.
        assertEquals(0, grid(monitor).getAdapter().getItemCount());
        // Tapping the right button again turns the filter off.
        monitor.findViewById(R.id.tv_right).performClick();
        waitUntil("all its lifts", () -> "1台".equals(text(monitor, R.id.tv_lift_count)));
        // 滨江花园 has a single lift.
        assertEquals("A座A座1梯号梯", cellText(monitor, 0, R.id.tv_lift_address));
        // a project of one lift: its run data too, not the floor its cell showed before
        waitForFloor(monitor, 0, "9");
    }

    @Test
    public void maintenanceMarkIsStoredAndShownAfterRefresh() {
        FragmentHolderActivity monitor = openMonitor(WORKER_PHONE, WORKER_PASSWORD);
        // An unmarked lift shows the plain lift icon.
        assertEquals(R.drawable.icon_lift_item, cellImage(monitor, 0, R.id.iv_lift_item));
        // The sheet's switcher sets the maintenance mark for L-101.
        choose(monitor, 0, R.id.dialog_selector_switcher);
        JsonObject lift = server.store.find("lifts", "LiftID", "L-101");
        // The store keeps WbSign as a string: "1" when marked.
        waitUntil("the mark", () -> "1".equals(lift.get("WbSign").getAsString()));
        // Marking also stores the remark 维保中.
        assertEquals("维保中", lift.get("WbRemark").getAsString());
        ((LiftStatusMonitorFragment) top(monitor)).onRefresh();
        // The marked icon appears only after the list reloads.
        waitUntil("the reloaded list", () -> cellImage(monitor, 0, R.id.iv_lift_item) == R.drawable.icon_lift_item_wb);
        // and cleared again from the sheet, whose switch now shows the mark
        choose(monitor, 0, R.id.dialog_selector_switcher);
        // The second choice clears the mark, stored as "0".
        waitUntil("the cleared mark", () -> "0".equals(lift.get("WbSign").getAsString()));
    }

    @Test
    public void breakdownDetailLeadsToAReportThatTheStoreKeeps() {
        FragmentHolderActivity monitor = openMonitor(WORKER_PHONE, WORKER_PASSWORD);
        // L-102 has an open report: its detail first
        choose(monitor, 1, R.id.dialog_selector_repair);
        // The detail dialog replaces the sheet as the latest dialog, so the wait looks for its
        // name field.
        waitUntil("the report's detail", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_repair_dlg_name) != null);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The detail shows the open report on L-102 from the store.
        assertEquals("业主 王女士", ((TextView) detail.findViewById(R.id.tv_repair_dlg_name)).getText().toString());
        assertEquals("电梯停运,关人", ((TextView) detail.findViewById(R.id.tv_repair_dlg_type)).getText().toString());
        // Confirming opens the report form in a new holder activity.
        detail.findViewById(R.id.btn_repair_ok).performClick();
        FragmentHolderActivity report = follow(FragmentHolderActivity.class);
        assertTrue(top(report) instanceof RepairReportFragment);

        // nothing ticked: the form says so and sends nothing
        report.findViewById(R.id.btn_submit).performClick();
        // With no box ticked the form shows its message as a toast.
        waitUntil("the form's message", () -> "请选择至少一项故障".equals(ShadowToast.getTextOfLatestToast()));
        // The store still holds only the one report it started with.
        assertEquals(1, server.store.table("breakdownReports").size());
        CheckBox first = report.findViewById(R.id.cb_repair_1);
        first.setChecked(true);
        ((TextView) report.findViewById(R.id.et_remark)).setText("  轿厢灯不亮 ");
        // With a box ticked and a remark, the submit sends the report.
        report.findViewById(R.id.btn_submit).performClick();
        // The form finishes once the report is sent.
        waitUntil("the report to be sent", report::isFinishing);
        JsonArray reports = server.store.table("breakdownReports");
        // The store now holds the new report at index 1.
        assertEquals(2, reports.size());
        JsonObject sent = reports.get(1).getAsJsonObject();
        assertEquals("L-102", sent.get("LiftID").getAsString());
        // BzType holds the ticked box's label.
        assertEquals(first.getText().toString(), sent.get("BzType").getAsString());
        // The remark is trimmed: "  轿厢灯不亮 " is stored as "轿厢灯不亮".
        assertEquals("轿厢灯不亮", sent.get("BzRemark").getAsString());
        // BzPerson holds 张建国, the signed-in worker's name.
        assertEquals("张建国", sent.get("BzPerson").getAsString());
    }

    @Test
    public void videoMonitorOpensWithTheKeyTheServerIssued() {
        FragmentHolderActivity monitor = openMonitor(WORKER_PHONE, WORKER_PASSWORD);
        // The monitor choice opens the video screen for L-101.
        choose(monitor, 0, R.id.dialog_selector_monitor);
        ConstantlyMonitorActivity video = follow(ConstantlyMonitorActivity.class);
        // The video screen receives its settings as the serializable MonitorData extra "DATA".
        ConstantlyMonitorActivity.MonitorData data = (ConstantlyMonitorActivity.MonitorData) video.getIntent().getSerializableExtra("DATA");
        JsonArray keys = server.store.table("monitorKeys");
        // The server issued exactly one key, and the screen uses it as channlekey.
        assertEquals(1, keys.size());
        assertEquals(keys.get(0).getAsJsonObject().get("channelkey").getAsString(), data.channlekey);
        // mac is L-101's alarm box.
        assertEquals("WD-0101", data.mac);
        // iscall is false for the monitor choice, which the store logs with Type monitor.
        assertFalse(data.iscall);
        assertEquals("monitor", server.store.find("monitorCalls", "WatchDevice", "WD-0101").get("Type").getAsString());
        assertEquals("31104201002017000101", text(video, R.id.tv_register_code));
        // The mode label joins the action with the frame setting, here 360P.
        assertEquals("监控中 360P", text(video, R.id.tv_mode));

        // the alarm box of L-102 was swapped since the list loaded: its old one gets no key
        server.store.find("lifts", "LiftID", "L-102").addProperty("WatchDevice", "WD-0999");
        // The call choice for L-102 asks for a key for its alarm box.
        choose(monitor, 1, R.id.dialog_selector_call);
        // The server refuses, and its message is shown as a toast.
        waitUntil("the server's message", () -> "报警机不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The call is still logged, under WD-0999, with Type call.
        assertEquals("call", server.store.find("monitorCalls", "WatchDevice", "WD-0999").get("Type").getAsString());
        // No key was added beyond the monitor's one.
        assertEquals(1, keys.size());
        // No video screen was started for the refused call.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void frameRateChosenInAboutIsWhatTheMonitorUses() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // The me page's about entry opens the about screen in a new holder activity.
        main.findViewById(R.id.tv_me_about).performClick();
        FragmentHolderActivity about = follow(FragmentHolderActivity.class);
        // Tapping the about title opens the frame-rate screen; idle runs the fragment change.
        about.findViewById(R.id.tv_title).performClick();
        idle();
        assertTrue(top(about) instanceof ChangeFPSFragment);
        View fps720 = top(about).getView().findViewById(R.id.fps720);
        View fps360 = top(about).getView().findViewById(R.id.fps360);
        // The switches keep their state in a private field named on, read by reflection; 360 is on
        // at first.
        assertTrue(ReflectionHelpers.getField(fps360, "on"));
        tap(fps720);
        // Turning on 720 turns 360 off.
        assertTrue(ReflectionHelpers.getField(fps720, "on"));
        assertFalse(ReflectionHelpers.getField(fps360, "on"));
        // The chosen switch is disabled.
        assertFalse(fps720.isEnabled());
        // The choice is kept under pref_profile_index in the default shared preferences.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("pref_profile_index", 0));
        // Back leaves the about screen, so home's monitor entry can be tapped again.
        about.onBackPressed();
        idle();

        main.findViewById(R.id.other_monitor).performClick();
        FragmentHolderActivity monitor = follow(FragmentHolderActivity.class);
        waitUntil("the lifts", () -> grid(monitor).getAdapter().getItemCount() > 0);
        // The call choice opens the video screen with the stored frame setting.
        choose(monitor, 0, R.id.dialog_selector_call);
        ConstantlyMonitorActivity video = follow(ConstantlyMonitorActivity.class);
        // The mode shows 呼叫中 for a call and 720P from the stored choice.
        assertEquals("呼叫中 720P", text(video, R.id.tv_mode));
    }
}
