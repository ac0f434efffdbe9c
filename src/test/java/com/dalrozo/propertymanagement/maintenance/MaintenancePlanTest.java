/*
 * Checks the maintenance plan and record screens under Robolectric against the stub server. It
 * covers the day plan opened from Home and its calendar, and the records screen with its today,
 * overdue and history tabs and project switch. It also covers a record's detail with its note,
 * items, lift history and rating, and the reminder list from the messages tab. Each test signs in
 * as a worker or a leader, taps through to a FragmentHolderActivity and inspects the fragment on
 * top or its tab pages. Where an expected number depends on the stub data, it is computed from the
 * server's store instead of being fixed.
 */
package com.dalrozo.propertymanagement.maintenance;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.click;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.laidOut;
import static com.dalrozo.propertymanagement.TestSupport.shown;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.withText;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.adapter.MyEveryDayAdapter;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.maintenance.MaintenanceWarningFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.BaseMaintencancePlanOfDayFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetaildetail;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceHistoryDetailFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenancePlanFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceRecordFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.HistoryMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.OverMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayFinishedMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayOverMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.ThisDayPlanMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.planpart.TodayMaintenanceFragment;
import com.dalrozo.propertymanagement.fragment.other.MaintanceTipListFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintenancePlanTest {
    /**
     * YzGuid of the project whose done records doneOn counts for the calendar.
     */
    private static final String GOLDEN = "a7e0c5d2-0001-4b8f-8c11-000000000101";

    /**
     * A fresh stub server for each test; some expected counts are read from its store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @Test
    public void dayPlanFromHomeShowsPlannedOverdueAndDoneLiftsAndTheCalendarOpensAnyDay() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.ll_today_main).performClick();
        FragmentHolderActivity today = follow(FragmentHolderActivity.class);
        Fragment day = top(today);
        assertTrue(day instanceof BaseMaintencancePlanOfDayFragment);
        shows(child(day, ThisDayPlanMaintenanceFragment.class), "1栋1单元1号楼1梯号梯");
        // shown() joins the texts of separate views with newlines, so this matches an address
        // directly followed by its overdue label.
        shows(child(day, ThisDayOverMaintenanceFragment.class), "2栋1单元2号楼1梯号梯\n超期2天");
        assertEquals(1, items(child(day, ThisDayPlanMaintenanceFragment.class)));

        // the calendar: the day a record was done shows its count, and opens on the done tab
        today.findViewById(R.id.iv_right).performClick();
        FragmentHolderActivity calendar = follow(FragmentHolderActivity.class);
        Fragment month = top(calendar);
        assertTrue(month instanceof MaintenancePlanFragment);
        // Its expected count comes from the store through doneOn, not from a fixed number, so it
        // follows the stub data.
        LocalDate doneDay = LocalDate.now().minusDays(15);
        pick(calendar, month, doneDay);
        waitUntil("the day's counts", () -> calendar.<TextView>findViewById(R.id.tv_done_count).getText().toString().contains(
                String.valueOf(doneOn(doneDay))));
        calendar.findViewById(R.id.ll_done).performClick();
        FragmentHolderActivity done = follow(FragmentHolderActivity.class);
        Fragment doneDayPlan = top(done);
        shows(child(doneDayPlan, ThisDayFinishedMaintenanceFragment.class), "1栋1单元1号楼1梯号梯");
        // Opening from the done count lands the day plan on its third page, index 2.
        assertEquals(2, done.<android.support.v4.view.ViewPager>findViewById(R.id.vp_pager).getCurrentItem());

        // a day with no plan shows the empty list
        LocalDate free = LocalDate.now().plusDays(1);
        pick(calendar, month, free);
        calendar.findViewById(R.id.ll_plan).performClick();
        Fragment freeDay = top(follow(FragmentHolderActivity.class));
        Fragment plan = child(freeDay, ThisDayPlanMaintenanceFragment.class);
        waitUntil("the empty list", () -> plan.getView() != null && plan.getView().findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, items(plan));
    }

    @Test
    public void recordsShowTodayOverdueAndHistoryAndFollowTheChosenProject() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.tool_main).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        Fragment screen = top(records);
        assertTrue(screen instanceof MaintenanceRecordFragment);
        shows(child(screen, TodayMaintenanceFragment.class), "1栋1单元1号楼1梯号梯");
        assertTrue(shown(child(screen, TodayMaintenanceFragment.class)).contains("待保养"));
        shows(child(screen, OverMaintenanceFragment.class), "超期2天");
        // The history tab shows the date of the record twelve days old.
        shows(child(screen, HistoryMaintenanceFragment.class), LocalDate.now().minusDays(12).toString());
        String history = shown(child(screen, HistoryMaintenanceFragment.class));
        assertTrue(history, history.contains("1栋2单元1号楼2梯号梯\n用时:41"));
        // Rows of the other project stay out of the history until it is chosen.
        assertFalse(history, history.contains("A座"));

        // the other project from the bar
        records.findViewById(R.id.rl_bar_project).performClick();
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        shows(top(choose), "滨江花园");
        click(top(choose).getView(), "滨江花园");
        // The records screen's fragment reloads in place for the chosen project, so the same
        // screen reference is read again.
        shows(child(screen, HistoryMaintenanceFragment.class), "A座A座1梯号梯");
        // (each tab loads on its own)
        waitUntil("no overdue lift there", () -> items(child(screen, OverMaintenanceFragment.class)) == 0);
        assertFalse(shown(child(screen, HistoryMaintenanceFragment.class)).contains("1栋"));
    }

    @Test
    public void detailShowsTheRecordKeepsANoteAndShowsItsItemsTheLiftsHistoryAndTheRating() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.tool_main).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        Fragment history = child(top(records), HistoryMaintenanceFragment.class);
        shows(history, LocalDate.now().minusDays(30).toString());
        // The label joins the address and duration lines as shown() does, which picks this lift's
        // 45-minute record among its rows.
        click(history.getView(), "1栋1单元1号楼1梯号梯\n用时:45");
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertTrue(top(detail) instanceof MaintenanceDetailFragment);
        shows(top(detail), "3项正常");
        String shown = shown(top(detail));
        assertTrue(shown, shown.contains("1项异常") && shown.contains("张建国") && shown.contains("半月保"));

        // a note on the record is kept and shown when the record is opened again
        detail.findViewById(R.id.ll_note).performClick();
        idle();
        // The note input is a DialogFragment added under the tag custom; its views are reached
        // through its dialog.
        android.support.v4.app.DialogFragment input = (android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("custom");
        ((TextView) input.getDialog().findViewById(R.id.et)).setText("曳引机油位下次复查");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        waitUntil("the note", () -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The note is stored on the server under the record's guid, and reopening the same row
        // shows it again.
        assertEquals("曳引机油位下次复查", server.store.find("notes", "GuidID", "wb-101-1").get("Contents").getAsString());
        click(history.getView(), "1栋1单元1号楼1梯号梯\n用时:45");
        FragmentHolderActivity reopened = follow(FragmentHolderActivity.class);
        shows(top(reopened), "曳引机油位下次复查");

        // The first detail activity is used again here, not the reopened one; its button swaps in
        // the item list fragment.
        detail.findViewById(R.id.tv_go_detail).performClick();
        idle();
        assertTrue(top(detail) instanceof MaintenanceDetaildetail);
        shows(top(detail), "减速机润滑油\n异常");
        detail.onBackPressed();
        idle();
        detail.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(top(detail) instanceof MaintenanceHistoryDetailFragment);
        // The lift's history must list one row fewer than the store's wbRecords rows for L-101.
        waitUntil("the lift's records", () -> items(top(detail)) == server.store.where("wbRecords", "LiftID", "L-101").size() - 1);

        // a rated record shows its rating
        click(history.getView(), "1栋2单元1号楼2梯号梯\n用时:52");
        FragmentHolderActivity rated = follow(FragmentHolderActivity.class);
        shows(top(rated), "保养及时，现场整洁");
        assertTrue(shown(top(rated)).contains("李海燕"));
        // its counts are those of the items it lists
        rated.findViewById(R.id.tv_go_detail).performClick();
        idle();
        shows(top(rated), "制动器间隙\n异常");
        String checked = shown(top(rated));
        assertTrue(checked, checked.contains("3项正常") && checked.contains("1项异常"));
        // Four rows, which match the three normal items and one abnormal item counted above.
        assertEquals(4, ((RecyclerView) top(rated).getView().findViewById(R.id.recycle)).getAdapter().getItemCount());
    }

    @Test
    public void maintenanceReminderFromTheMessagesTabListsItsLiftsAndOpensOne() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tv_tab_message).performClick();
        waitUntil("the reminder message", () -> withText(main.findViewById(R.id.fl_container), "保养提醒") != null);
        click(main.findViewById(R.id.fl_container), "保养提醒");
        FragmentHolderActivity tips = follow(FragmentHolderActivity.class);
        assertTrue(top(tips) instanceof MaintanceTipListFragment);
        // The reminder list must have as many rows as the store's wbWarns rows of batch wbw-1.
        waitUntil("the reminders", () -> items(top(tips)) == server.store.where("wbWarns", "Batch", "wbw-1").size());
        assertTrue(shown(top(tips)).contains("下次保养 " + LocalDate.now().minusDays(2)));
        click(top(tips).getView(), "2栋1单元2号楼1梯号梯");
        idle();
        assertTrue(top(tips) instanceof MaintenanceWarningFragment);
        shows(top(tips), "门锁回路断开");
        assertTrue(shown(top(tips)).contains("31104201002017000103"));
        // its alarm box, not its black box
        assertTrue(shown(top(tips)).contains("WD-0103"));
    }

    /** Records of the golden project done on the day. */
    private int doneOn(LocalDate day) {
        // DoneDay is an offset in days from today. A Done row with DoneDay -15, whose lift belongs
        // to GOLDEN, counts for the day fifteen days back.
        int count = 0;
        for (JsonElement element : server.store.table("wbRecords")) {
            JsonObject row = element.getAsJsonObject();
            // Each record's project comes from its lift's row in the lifts table.
            String yz = server.store.find("lifts", "LiftID", row.get("LiftID").getAsString()).get("YzGuid").getAsString();
            if (yz.equals(GOLDEN) && row.get("Done").getAsBoolean() && LocalDate.now().plusDays(row.get("DoneDay").getAsInt()).equals(day)) {
                count++;
            }
        }
        return count;
    }

    /** Goes to the day's month in the calendar and taps the day. */
    private static void pick(FragmentHolderActivity calendar, Fragment month, LocalDate day) {
        YearMonth target = YearMonth.from(day);
        // Steps month by month until the adapter shows the target. Before the grid exists, shown
        // is null and the loop taps next month.
        while (true) {
            MyEveryDayAdapter adapter = calendarAdapter(month.getView());
            YearMonth shown = adapter == null ? null : YearMonth.of(Integer.parseInt(adapter.getShowYear()), Integer.parseInt(adapter.getShowMonth()));
            if (target.equals(shown)) {
                break;
            }
            // Goes back when the target is earlier than the shown month, and forward otherwise.
            calendar.findViewById(shown != null && target.isBefore(shown) ? R.id.prevMonth : R.id.nextMonth).performClick();
            idle();
        }
        // The tap waits until the month's plan has arrived, because the day counts shown after the
        // tap come from it.
        waitUntil("the month's plan", () -> planDates(calendarAdapter(month.getView())) != null);
        RecyclerView grid = calendarGrid(month.getView());
        MyEveryDayAdapter adapter = (MyEveryDayAdapter) grid.getAdapter();
        laidOut(grid);
        // The position is getStartPositon() - 7 + day - 1. If the start position were 10, day 1
        // would sit at position 3 and day 15 at position 17.
        grid.findViewHolderForAdapterPosition(adapter.getStartPositon() - 7 + day.getDayOfMonth() - 1).itemView.performClick();
        idle();
    }

    /** The plan of the month the calendar shows, once it has come. */
    private static Object planDates(MyEveryDayAdapter adapter) {
        // Reads the private planDates field by reflection; the wait in pick() treats null as the
        // plan not having come yet.
        try {
            java.lang.reflect.Field field = MyEveryDayAdapter.class.getDeclaredField("planDates");
            field.setAccessible(true);
            return field.get(adapter);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test outright instead of being read as the
            // plan not having arrived.
            throw new AssertionError(e);
        }
    }

    private static MyEveryDayAdapter calendarAdapter(View root) {
        RecyclerView grid = calendarGrid(root);
        // Null while the grid is not in the view tree yet; pick() treats that as no month shown.
        return grid == null ? null : (MyEveryDayAdapter) grid.getAdapter();
    }

    private static RecyclerView calendarGrid(View root) {
        for (View view : laidOut(root)) {
            // isShown() skips grids that are attached but hidden, so only the visible month's grid
            // is used.
            if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof MyEveryDayAdapter && view.isShown()) {
                return (RecyclerView) view;
            }
        }
        return null;
    }

    /** Waits until the fragment shows the text; says what it shows when it does not. */
    private static void shows(Fragment fragment, String text) {
        // The wait's own message only names the text; the rethrown error also carries what the
        // fragment actually shows.
        try {
            waitUntil(text, () -> shown(fragment).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" in\n" + shown(fragment));
        }
    }

    /** The page of the tabbed screen that is of the class. */
    private static Fragment child(Fragment parent, Class<? extends Fragment> type) {
        // Only the parent's child fragment manager is searched, because that is where the tabbed
        // pages live.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The rows of the fragment's list. */
    private static int items(Fragment fragment) {
        // swipe_target is either the list itself or a wrapper holding R.id.recycle. A list with no
        // adapter yet counts as empty.
        View target = fragment.getView().findViewById(R.id.swipe_target);
        RecyclerView list = target instanceof RecyclerView ? (RecyclerView) target : target.findViewById(R.id.recycle);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** All texts shown under the fragment's view, one a line, after a layout pass. */
    private static String shown(Fragment fragment) {
        // Empty text while the fragment has no view, so waits keep polling instead of failing on
        // null.
        return fragment.getView() == null ? "" : TestSupport.shown(fragment.getView());
    }

}
