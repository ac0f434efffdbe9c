/*
 * Robolectric tests of the attendance screens opened from the main screen's attendance tile, plus
 * the staff picker. The server decides which screen a role gets: a worker sees AttendanceFragment
 * with one row per project, and a leader sees AttendanceOfProjectFragment with one row per staff
 * member. pickMonth drives the month dialog, and each month chosen reloads the rows. The list, row
 * and rowText helpers come from HomeTest; row waits until the asked-for row exists. The
 * staff-picker test reads the picks from the MyEvent the picker posts on the default EventBus.
 */
package com.dalrozo.propertymanagement.home;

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
import static com.dalrozo.propertymanagement.home.HomeTest.list;
import static com.dalrozo.propertymanagement.home.HomeTest.row;
import static com.dalrozo.propertymanagement.home.HomeTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailBaseInfoFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.fragment.work.AttendanceFragment;
import com.dalrozo.propertymanagement.fragment.work.AttendanceOfProjectFragment;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.fragment.work.MaintanceStateOfProjectFragment;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";
    /**
     * The id of the worker picked in the staff-picker test; it must follow WORKER_ID in the
     * handed-back list.
     */
    private static final String NEW_WORKER_ID = "6f1c2a30-0004-4d1e-9a51-000000000004";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /** Picks a month in the screen's month picker (its calendar icon) and confirms. */
    static void pickMonth(View calendar, YearMonth month) {
        calendar.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(month.getYear(), month.getMonthValue() - 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search that checks the view itself before its children, in child order. It
     * returns the first match, or null when no view in the tree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Expects the list's adapter to be set already; the staff-picker wait checks for an adapter
     * before calling this.
     */
    private static int rows(Fragment shown) {
        return list(shown).getAdapter().getItemCount();
    }

    /**
     * Clicks the attendance tile and returns the holder activity it starts.
     */
    private static FragmentHolderActivity openAttendance(MainActivity main) {
        main.findViewById(R.id.other_attendance).performClick();
        return follow(FragmentHolderActivity.class);
    }

    @Test
    public void workerSeesHisMonthPerProjectAndAnEmptyMonthShowsNoRows() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        FragmentHolderActivity screen = openAttendance(main);
        Fragment attendance = top(screen);
        assertTrue(attendance instanceof AttendanceFragment);
        View project = row(attendance, 0);
        assertEquals("张建国", rowText(project, R.id.tv_leader));
        assertEquals("金色家园小区", rowText(project, R.id.tv_project_name));
        // The warning text gives the lift count with the abnormal count in brackets.
        assertEquals("2台 (1台异常)", rowText(project, R.id.tv_warn));
        assertEquals(1, rows(attendance));
        assertEquals("项目", text(screen, R.id.tv_lable1));

        // Going one month back reloads the rows, and the same project now shows two abnormal
        // lifts.
        pickMonth(screen.findViewById(R.id.iv_right), YearMonth.now().minusMonths(1));
        waitUntil("last month", () -> "2台 (2台异常)".equals(rowText(row(attendance, 0), R.id.tv_warn)));

        pickMonth(screen.findViewById(R.id.iv_right), YearMonth.now().minusMonths(2));
        // Two months back the server has no data, so the list ends up with zero rows.
        waitUntil("the empty month", () -> rows(attendance) == 0);
    }

    @Test
    public void leaderSeesTheProjectsStaffAndSwitchesMonth() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        FragmentHolderActivity screen = openAttendance(main);
        Fragment staff = top(screen);
        assertTrue(staff instanceof AttendanceOfProjectFragment);
        assertEquals("张建国", rowText(row(staff, 0), R.id.tv_leader));
        assertEquals("2台 (1台异常)", rowText(row(staff, 0), R.id.tv_warn));
        assertEquals("金色家园小区", text(screen, R.id.tv_title));
        assertEquals(1, rows(staff));

        pickMonth(screen.findViewById(R.id.iv_right), YearMonth.now().minusMonths(1));
        // Last month the project had two staff rows instead of one.
        waitUntil("last month's staff", () -> rows(staff) == 2);
        assertEquals("2台 (2台异常)", rowText(row(staff, 0), R.id.tv_warn));
        assertEquals("李海燕", rowText(row(staff, 1), R.id.tv_leader));
        assertEquals("1台 (1台异常)", rowText(row(staff, 1), R.id.tv_warn));
    }

    @Test
    public void maintenanceStatisticsListAWorkersLiftsByStateAndOpenTheirRecords() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        FragmentHolderActivity screen = openAttendance(main);
        // Tapping a staff row replaces the fragment inside the same holder rather than starting an
        // activity, so the test idles and then reads top(screen) again.
        row(top(screen), 0).findViewById(R.id.ll_container).performClick();
        idle();
        assertTrue(top(screen) instanceof MaintanceStateOfProjectFragment);
        // The test relies on the child fragment order: index 0 is the abnormal tab and index 1 is
        // the all tab.
        List<Fragment> tabs = top(screen).getChildFragmentManager().getFragments();
        Fragment abnormal = tabs.get(0);
        Fragment all = tabs.get(1);
        // The two tabs load separately. This month the abnormal tab has 1 lift and the all tab has
        // 2.
        waitUntil("both tabs", () -> list(abnormal).getAdapter().getItemCount() == 1 && list(all).getAdapter().getItemCount() == 2);
        assertEquals("1栋2单元1号楼2梯", rowText(row(abnormal, 0), R.id.tv_lift_address));
        assertEquals("已保养(发现门机异常)", rowText(row(abnormal, 0), R.id.tv_state));
        View title = top(screen).getView().findViewById(R.id.tv_title);
        // The text is found through the title's parent on each poll, so the latest value is read
        // once it loads.
        waitUntil("the title", () -> "张建国的维保统计".equals(rowText((View) title.getParent(), R.id.tv_title)));

        // a done maintenance opens its record
        row(abnormal, 0).findViewById(R.id.ll_container).performClick();
        // This step opens a new holder activity, unlike the drill-down above.
        assertTrue(top(follow(FragmentHolderActivity.class)) instanceof MaintenanceDetailFragment);

        // last month L-102 was overdue: it opens the lift's maintenance base info
        pickMonth(top(screen).getView().findViewById(R.id.iv_right), YearMonth.now().minusMonths(1));
        // Going back one month adds the overdue lift as the second abnormal row.
        waitUntil("last month", () -> rows(abnormal) == 2);
        assertEquals("未保养(超期3天)", rowText(row(abnormal, 1), R.id.tv_state));
        row(abnormal, 1).findViewById(R.id.ll_container).performClick();
        assertTrue(top(follow(FragmentHolderActivity.class)) instanceof MaintenanceDetailBaseInfoFragment);
    }

    @Test
    public void anAccountTheServerNoLongerKnowsGetsItsMessageAndNoScreen() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // Removes the worker's row from the server's users table, so the attendance request now
        // fails.
        server.store.table("users").remove(server.store.find("users", "UserId", WORKER_ID));
        main.findViewById(R.id.other_attendance).performClick();
        waitUntil("the server's message", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The failure shows only the server's message as a toast and starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Takes what the staff picker hands back. */
    public static class Caller {
        final List<MyEvent> events = new ArrayList<>();

        @Subscribe
        public void on(MyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void staffPickerListsTheCompanysWorkersAndHandsThePicksBack() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // as the repair form opens it, with the signed-in worker already on the job
        FragmentHolderActivity.startFragmentInNewActivity(main,
                ChangeMaintanceMemberFragment.newInstance(new ArrayList<>(Arrays.asList(WORKER_ID)), EventTag.RepairFragmentChangeMember));
        FragmentHolderActivity picker = follow(FragmentHolderActivity.class);
        Fragment shown = top(picker);
        // Waits for an adapter as well as three rows, because rows() needs the adapter to exist.
        waitUntil("the workers", () -> list(shown).getAdapter() != null && rows(shown) == 3);
        assertEquals("张建国", rowText(row(shown, 0), R.id.tv_project_name));
        assertEquals("赵小明", rowText(row(shown, 2), R.id.tv_project_name));

        // Tapping row 2 adds that worker to the picks.
        row(shown, 2).findViewById(R.id.project).performClick();
        // the signed-in worker stays on the job
        row(shown, 0).findViewById(R.id.project).performClick();
        Caller caller = new Caller();
        EventBus.getDefault().register(caller);
        // The caller is registered only around the confirm click and its idle, so it sees just the
        // events the confirm posts. The finally block unregisters it from the shared default bus
        // even if the click throws.
        try {
            picker.findViewById(R.id.tv_right).performClick();
            idle();
        } finally {
            EventBus.getDefault().unregister(caller);
        }
        // The last event received is the picker's answer.
        MyEvent event = caller.events.get(caller.events.size() - 1);
        assertEquals(EventTag.RepairFragmentChangeMember, event.getTag());
        List<String> picked = new ArrayList<>();
        // The payload is a list of WbUserItem, reduced here to user ids. The assertion also checks
        // their order: the existing worker first, then the added one.
        for (Object item : (List<?>) event.getObject()) {
            picked.add(((GetWbUserListResult.WbUserItem) item).UserID);
        }
        assertEquals(Arrays.asList(WORKER_ID, NEW_WORKER_ID), picked);
        assertTrue(picker.isFinishing());
    }
}
