/*
 * Drives the worker's lift-record screens and the leader's lift chooser against the stub server:
 * the paged lift list, one lift's record with its counters and record tabs, sharing, handing a
 * chosen lift back for a new repair, and a lift that the store no longer holds. openLiftList signs
 * a worker in and waits for the list. grid finds a screen's RecyclerView, whether it is
 * swipe_target itself or sits inside it. cell lays the grid out before reading a holder, and row
 * reads the value side of a label/value row. Tests add, move or remove store rows before or during
 * a screen's life, then check what the next request shows.
 */
package com.dalrozo.propertymanagement.lift;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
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

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;
import com.dalrozo.propertymanagement.fragment.LiftListFragment;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordMaintanceFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordRepairFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordTrapedFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordWarnFragment;
import com.dalrozo.propertymanagement.fragment.status.secondary.LiftHealthHomePage;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiftRecordTest {
    /**
     * Set before every test; tests add, move and remove rows in server.store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server before each test gives that test a handle on the store it changes.
        server = TestSupport.start();
    }

    /** Home's lift-record tile → the project's lift list, once it has loaded. */
    private static FragmentHolderActivity openLiftList() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // Home's lift-record tile opens the lift list in a new holder activity.
        main.findViewById(R.id.other_one_lift_one_record).performClick();
        FragmentHolderActivity list = follow(FragmentHolderActivity.class);
        assertTrue(top(list) instanceof LiftListFragment);
        // The list loads asynchronously, so the test waits for its first rows before returning.
        waitUntil("the lifts", () -> grid(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The shown fragment's list (an EmptyRecycleView wraps its RecyclerView). */
    private static RecyclerView grid(FragmentHolderActivity activity) {
        // swipe_target is either the RecyclerView itself or a wrapper whose inner recycle view
        // holds the rows.
        View list = top(activity).getView().findViewById(R.id.swipe_target);
        return list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.recycle);
    }

    /** The label of the grid's cell at position. */
    private static String cell(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition finds only holders that have been laid out, so the grid
        // is measured and laid out first.
        layout(grid);
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_lift_address)).getText().toString();
    }

    private static void layout(RecyclerView grid) {
        // A fixed 1080 by 1920 pixel frame gives the grid a size to lay its cells out in.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    /** The value of a label/value row of the shown fragment. */
    private static String row(FragmentHolderActivity activity, int id) {
        // id names a row container; its tv_right child holds the value, for example "奥的斯" in
        // part3_5.
        return ((TextView) top(activity).getView().findViewById(id).findViewById(R.id.tv_right)).getText().toString();
    }

    @Test
    public void liftRecordTileListsTheProjectsLiftsPageByPage() {
        FragmentHolderActivity list = openLiftList();
        RecyclerView grid = grid(list);
        // The worker's project holds three lifts in the store.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("1栋1单元1号楼1梯号梯", cell(grid, 0));
        assertEquals("2栋1单元2号楼1梯号梯", cell(grid, 2));

        // with 22 more lifts in the project the screen gets 20 a page
        for (int i = 0; i < 22; i++) {
            // Each copy of L-103 is a deepCopy, so setting its LiftID and Address leaves the
            // original row alone; the ids run from L-30 to L-321 and the addresses from 0栋 to 21栋.
            JsonObject lift = server.store.find("lifts", "LiftID", "L-103").deepCopy();
            lift.addProperty("LiftID", "L-3" + i);
            lift.addProperty("Address", i + "栋");
            server.store.table("lifts").add(lift);
        }
        LiftListFragment screen = (LiftListFragment) top(list);
        // With 25 lifts, a refresh loads only the first 20.
        screen.onRefresh();
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 20);
        // Loading more appends the other 5, giving 25.
        screen.onLoadMore();
        waitUntil("the second page", () -> grid.getAdapter().getItemCount() == 25);
        // Position 24 is the last copy, i = 21; its label starts with its Address 21栋 followed by
        // the rest of L-103's label.
        assertEquals("21栋2号楼1梯号梯", cell(grid, 24));
    }

    @Test
    public void oneLiftShowsItsDetailsRunDataAndOpensItsRecords() {
        // more warnings than a page holds
        for (int i = 0; i < 14; i++) {
            // 14 copies of warning yj-102-4 under new GzGuids give L-102 18 warnings, more than
            // the 15 a record page holds.
            JsonObject warning = server.store.find("warnings", "GzGuid", "yj-102-4").deepCopy();
            warning.addProperty("GzGuid", "yj-102-more-" + i);
            server.store.table("warnings").add(warning);
        }
        // a done overhaul is one of the lift's repair records as well
        server.store.find("repairs", "GzGuid", "dx-103-1").addProperty("LiftID", "L-102");
        FragmentHolderActivity list = openLiftList();
        RecyclerView grid = grid(list);
        // Laying out position 1 first gives L-102's cell a holder to click.
        cell(grid, 1);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        FragmentHolderActivity record = follow(FragmentHolderActivity.class);
        assertTrue(top(record) instanceof OneLiftOneRecordFragment);
        // The detail rows are empty until the lift's details arrive.
        waitUntil("the lift's details", () -> !row(record, R.id.part3_5).isEmpty());
        assertEquals("奥的斯", row(record, R.id.part3_5));
        // part1_3 holds the lift's register code.
        assertEquals("31104201002017000102", row(record, R.id.part1_3));
        assertEquals("金色家园小区", row(record, R.id.part3_1));
        // the longest run of the project's lifts ranks first
        assertTrue(((TextView) record.findViewById(R.id.tv_mile)).getText().toString().endsWith("排名第1"));
        // its stop figures are the stop-rate screen's for all kept days (90): 36 stop hours
        assertEquals("1.7%", ((TextView) record.findViewById(R.id.tv_stop_rate)).getText().toString());
        // The stop time per day, from the same 36 stop hours.
        assertEquals("1.50", ((TextView) record.findViewById(R.id.tv_stopTime_rate)).getText().toString());
        // the run data polled from the lift's black box
        waitUntil("the run data", () -> row(record, R.id.part1_1).startsWith("停止"));
        // part1_1 joins the running state, door state and floor from the black box; part1_2 holds
        // its fault.
        assertEquals("停止 开门 B1层", row(record, R.id.part1_1));
        assertEquals("门锁回路故障", row(record, R.id.part1_2));

        // the counters of the lift's records (the other areas' tables), each as many as its tab lists
        assertEquals("58", ((TextView) record.findViewById(R.id.tv_health_rate)).getText().toString());
        // The counters count the records in the store, including the moved overhaul and the added
        // warnings.
        assertEquals("维修3条", ((TextView) record.findViewById(R.id.tv_repair)).getText().toString());
        assertEquals("救援0条", ((TextView) record.findViewById(R.id.tv_tack)).getText().toString());
        assertEquals("预警18条", ((TextView) record.findViewById(R.id.tv_warn)).getText().toString());
        // Parallel arrays: tabs[i] opens screens[i]; counters holds only four entries, so the
        // health tab, the fifth, gets no list check.
        int[] tabs = {R.id.ll_maintance, R.id.ll_repair, R.id.ll_track, R.id.ll_warn, R.id.rl_health};
        int[] counters = {R.id.tv_maintance, R.id.tv_repair, R.id.tv_tack, R.id.tv_warn};
        Class<?>[] screens = {RecordMaintanceFragment.class, RecordRepairFragment.class, RecordTrapedFragment.class,
                RecordWarnFragment.class, LiftHealthHomePage.class};
        for (int i = 0; i < tabs.length; i++) {
            record.findViewById(tabs[i]).performClick();
            idle();
            assertEquals(screens[i], top(record).getClass());
            if (i < counters.length) {
                // The digits are stripped out of the counter text: "预警18条" gives 18.
                int count = Integer.parseInt(((TextView) record.findViewById(counters[i])).getText().toString().replaceAll("\\D", ""));
                // The first page holds at most 15 rows: 18 warnings show 15, 3 repairs show 3.
                waitUntil("the first page of " + screens[i].getSimpleName(), () -> grid(record).getAdapter().getItemCount() == Math.min(count, 15));
                // Only a count above 15 needs a second page, here the 18 warnings.
                if (count > 15) {
                    ((OnLoadMoreListener) top(record)).onLoadMore();
                    waitUntil("the next page of " + screens[i].getSimpleName(), () -> grid(record).getAdapter().getItemCount() == count);
                }
            }
            // Back returns from the record tab to the lift's record.
            record.onBackPressed();
            idle();
            assertTrue(top(record) instanceof OneLiftOneRecordFragment);
        }
    }

    @Test
    public void shareMakesTheCardImageAndHandsItToWeChat() {
        FragmentHolderActivity list = openLiftList();
        RecyclerView grid = grid(list);
        // Lays out position 0 so its cell can be clicked.
        cell(grid, 0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        FragmentHolderActivity record = follow(FragmentHolderActivity.class);
        // Sharing waits for the details, since the card is built from them.
        waitUntil("the lift's details", () -> !row(record, R.id.part3_5).isEmpty());
        record.findViewById(R.id.rl_share).performClick();
        idle();
        // The share turns on the drawing cache of the window's decor view, which is taken here as
        // the sign that the card image was made.
        assertTrue(record.getWindow().getDecorView().isDrawingCacheEnabled());
        // no WeChat on this device: the SDK refuses the request it was handed
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(log -> log.msg.startsWith("sendReq failed")));
    }

    @Test
    public void chooseLiftSwitchesProjectAndHandsTheLiftBack() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        // The leader's repair tool opens the repair records screen.
        main.findViewById(R.id.tool_repair).performClick();
        FragmentHolderActivity repairs = follow(FragmentHolderActivity.class);
        // The right button starts the lift chooser for a result.
        repairs.findViewById(R.id.tv_right).performClick();
        // The request code is read before following the chooser, so its result can be dispatched
        // back to the repair screen later.
        int requestCode = shadowOf(repairs).peekNextStartedActivityForResult().requestCode;
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        assertTrue(top(choose) instanceof ChooseLiftFragment);
        // The chooser first lists the three lifts of the current project.
        waitUntil("the lifts", () -> grid(choose).getAdapter().getItemCount() == 3);

        choose.findViewById(R.id.tv_project_change).performClick();
        FragmentHolderActivity projects = follow(FragmentHolderActivity.class);
        // The adapter stays null until the projects load, so the wait checks it first.
        waitUntil("the projects", () -> grid(projects).getAdapter() != null && grid(projects).getAdapter().getItemCount() == 2);
        RecyclerView list = grid(projects);
        // Lays the project list out so holder 1 exists.
        layout(list);
        // Picking the second project reloads the chooser with that project's single lift.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.project).performClick();
        waitUntil("the other project's lifts", () -> grid(choose).getAdapter().getItemCount() == 1);
        assertEquals("A座A座1梯号梯", cell(grid(choose), 0));

        // Tapping the lift finishes the chooser at once with the CHOOSELIFT result.
        grid(choose).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(choose.isFinishing());
        assertEquals(ChooseLiftFragment.CHOOSELIFT, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        // The chosen lift travels back in the LIFTINFO extra as a LiftListBean.
        assertEquals("L-201", ((LiftListResult.LiftListBean) result.getSerializableExtra(ChooseLiftFragment.LIFTINFO)).getLiftID());
        // the repair records screen opens a new repair for the chosen lift
        shadowOf(repairs).internalCallDispatchActivityResult(null, requestCode, shadowOf(choose).getResultCode(), result);
        // Dispatching that result to the repair screen starts the add-repair screen in a new
        // holder activity.
        FragmentHolderActivity add = follow(FragmentHolderActivity.class);
        // The screen is checked by its simple class name.
        assertEquals("AddRepairDetailFragment", top(add).getClass().getSimpleName());
    }

    @Test
    public void aLiftTheServerNoLongerHasShowsTheServersMessage() {
        FragmentHolderActivity list = openLiftList();
        RecyclerView grid = grid(list);
        // Laying out position 2 first gives L-103's cell a holder to click.
        cell(grid, 2);
        // L-103 is removed after the list loaded, so the list still shows it.
        server.store.table("lifts").remove(server.store.find("lifts", "LiftID", "L-103"));
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The record screen opens, and its request for L-103 gets the server's message.
        follow(FragmentHolderActivity.class);
        waitUntil("the server's message", () -> "电梯不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
