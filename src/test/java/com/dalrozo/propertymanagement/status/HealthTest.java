/*
 * Drives the signed-in app through the project-health, fault-warning-detail and stop-rate screens
 * and checks what each screen shows against the records held by the StubServer that setUp starts
 * before every test. Each test signs in, then usually passes a tile or row to open(), which clicks
 * it and returns the top fragment of the FragmentHolderActivity that follows. The static helpers
 * list, rows, row, texts and text find a screen's recycler, wait for its rows and read their text,
 * and WarningTest reuses them. Tests can add records through the server's store before signing in,
 * as the notification helper does.
 */
package com.dalrozo.propertymanagement.status;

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
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.error.ErrorStopPercentFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordMaintanceFragment;
import com.dalrozo.propertymanagement.fragment.status.FaultWarningDetailFragment;
import com.dalrozo.propertymanagement.fragment.status.HealthStateOfProjectsFragment;
import com.dalrozo.propertymanagement.fragment.status.WarnDetailOfLiftFragment;
import com.dalrozo.propertymanagement.fragment.status.WarnReportOfProjectFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.dalrozo.propertymanagement.view.PickerView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 14: project health, fault warning detail, stop rate. */
@RunWith(RobolectricTestRunner.class)
public class HealthTest {
    /**
     * The server from TestSupport.start(); tests read and add records through its store.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the server's initial records.
        server = TestSupport.start();
    }

    /** The list of a screen whose recycler sits in an EmptyRecycleView "swipe_target". */
    static RecyclerView list(Fragment fragment) {
        // Looks up swipe_target first, then the recycler inside it, so the screen's layout must
        // nest both ids that way.
        return fragment.getView().findViewById(R.id.swipe_target).findViewById(R.id.recycle);
    }

    /**
     * True while the empty-state layout inside swipe_target is visible, which these screens show
     * when their list has no rows.
     */
    static boolean emptyShown(Fragment fragment) {
        return fragment.getView().findViewById(R.id.swipe_target).findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE;
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // A view holder exists only for a position that has been laid out, so the list scrolls to
        // it and then polls until the holder appears.
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits until an adapter is set and reports exactly count items; a partial or stale load with
     * another count keeps it waiting.
     */
    static RecyclerView rows(Fragment fragment, int count) {
        RecyclerView list = list(fragment);
        waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /** All the text a view shows, its TextViews' texts joined with "|". */
    static String texts(View view) {
        // A TextView is a leaf here: its own text is returned with no separator.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Walks the tree depth first and puts '|' after each child, so nested groups leave doubled
        // separators; views that are neither TextViews nor groups add nothing.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }

    /**
     * Casts the found view, so id must name a TextView inside view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the entry starts a FragmentHolderActivity; follow picks up that started activity
     * and top returns the fragment it is showing.
     */
    static Fragment open(View entry) {
        entry.performClick();
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        return top(holder);
    }

    @Test
    public void projectHealthGoesFromTheProjectsToALiftsWarnings() {
        // Signs in as the leader, whose account sees both projects.
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        Fragment projects = open(main.findViewById(R.id.other_health));
        assertTrue(projects instanceof HealthStateOfProjectsFragment);
        RecyclerView list = rows(projects, 2);
        // 金色家园小区: one lift (L-102) with open S warnings, two (L-101, L-102) with open E warnings
        View first = row(list, 0);
        assertEquals("金色家园小区", text(first, R.id.tv_project_name));
        assertEquals("李海燕", text(first, R.id.tv_leader));
        assertEquals("1 台", text(first, R.id.tv_s_warn));
        assertEquals("2 台", text(first, R.id.tv_e_warn));
        // 滨江花园: its warnings are all handled
        View second = row(list, 1);
        assertEquals("滨江花园", text(second, R.id.tv_project_name));
        assertEquals("无", text(second, R.id.tv_s_warn));
        assertEquals("无", text(second, R.id.tv_e_warn));

        // The next screens open inside the same holder activity rather than a new one, so after
        // idle() the top fragment is read from projects' own activity.
        first.findViewById(R.id.ll_container).performClick();
        idle();
        Fragment report = top((FragmentHolderActivity) projects.getActivity());
        assertTrue(report instanceof WarnReportOfProjectFragment);
        // The report lists only lifts with open warnings: the two lifts counted in the project's E
        // column.
        RecyclerView lifts = rows(report, 2);
        // days the oldest open warning has lasted, counting its first day
        assertEquals("1栋1单元1号楼1梯", text(row(lifts, 0), R.id.tv_project_name));
        assertEquals("无", text(row(lifts, 0), R.id.tv_s_warn));
        assertEquals("5 天", text(row(lifts, 0), R.id.tv_e_warn));
        View l102 = row(lifts, 1);
        assertEquals("1栋2单元1号楼2梯", text(l102, R.id.tv_project_name));
        assertEquals("6 天", text(l102, R.id.tv_s_warn));
        assertEquals("4 天", text(l102, R.id.tv_e_warn));

        l102.findViewById(R.id.ll_container).performClick();
        idle();
        Fragment detail = top((FragmentHolderActivity) projects.getActivity());
        assertTrue(detail instanceof WarnDetailOfLiftFragment);
        // The warnings are added as views into ll_all rather than a recycler, so they are read as
        // joined text.
        ViewGroup all = detail.getView().findViewById(R.id.ll_all);
        // its three open S/E warnings, newest first; the handled one (yj-102-4) is not shown
        waitUntil("the warnings", () -> texts(all).contains("E62"));
        String shown = texts(all);
        // split with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of matches: "a级故障b级故障" gives ["a", "b", ""], 3 - 1 = 2.
        assertEquals(3, shown.split("级故障", -1).length - 1);
        // E62 must fall after the first E35 and before the last one, which only holds if the list
        // runs newest first with an E35 warning on each side of it.
        assertTrue(shown, shown.indexOf("E62") > shown.indexOf("E35") && shown.lastIndexOf("E35") > shown.indexOf("E62"));
        // The handled warning's description must be missing, proving handled warnings are left
        // out.
        assertTrue(shown, shown.contains("安全回路断开") && shown.contains("电梯上行/或下行超时") && !shown.contains("平层精度超差"));
    }

    @Test
    public void aProjectWithNoOpenWarningsShowsItsEmptyState() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        Fragment projects = open(main.findViewById(R.id.other_health));
        // Row 1 is 滨江花园, whose warnings are all handled, so its report should load with no rows.
        row(rows(projects, 2), 1).findViewById(R.id.ll_container).performClick();
        idle();
        Fragment report = top((FragmentHolderActivity) projects.getActivity());
        waitUntil("the empty state", () -> emptyShown(report));
        // The empty state alone is not enough: the adapter must also hold no items.
        assertEquals(0, list(report).getAdapter().getItemCount());
    }

    @Test
    public void aFaultWarningMessageOpensItsDetailAndAnUnknownOneShowsTheServersMessage() {
        // two fault-warning notifications for the worker: one of a stored warning, one of a lost one
        long now = System.currentTimeMillis();
        // The notifications are stored before sign-in so the message tab loads them on its first
        // fetch.
        notification("t-yj-1", "gzyj-102-1", "上行超时 预警", now);
        // A second older keeps the two notifications at distinct times; its warning id has no
        // matching warning record.
        notification("t-yj-2", "gone-1", "已删除的预警", now - 1000);
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tv_tab_message).performClick();
        idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("message");
        RecyclerView list = list(tab);
        // At least two, since the worker may have other notifications as well.
        waitUntil("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);

        // Rows are found by their text, since the test does not rely on their order.
        Fragment detail = open(rowWith(list, "上行超时 预警").findViewById(R.id.ll_all));
        assertTrue(detail instanceof FaultWarningDetailFragment);
        View view = detail.getView();
        // The detail fills in after its request returns, so the test waits on the warning code
        // before reading the rest.
        waitUntil("the detail", () -> "E35".equals(text(view, R.id.tv_warning_code)));
        assertEquals("1栋2单元1号楼2梯", text(view, R.id.tv_lift_address));
        assertEquals("31104201002017000102", text(view, R.id.tv_lift_id));
        assertEquals("WD-0102", text(view, R.id.tv_monitor_id));
        assertEquals("驱动系统", text(view, R.id.tv_warning_type));
        assertEquals("电梯上行/或下行超时", text(view, R.id.tv_warning_code_detail));
        assertEquals("停梯检修", text(view, R.id.tv_suggest));

        Fragment lost = open(rowWith(list, "已删除的预警").findViewById(R.id.ll_all));
        assertTrue(lost instanceof FaultWarningDetailFragment);
        // For a warning id with no record the server's error text is shown as a toast.
        waitUntil("the server's message", () -> "预警不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The detail fields stay unfilled when the lookup fails.
        assertEquals("", text(lost.getView(), R.id.tv_warning_code));
    }

    @Test
    public void stopRateShowsTheProjectsLiftsForTheChosenPeriodAndOpensALiftsMaintenance() {
        // Signs in as the worker, whose stop-rate screen covers 金色家园小区's three lifts.
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        Fragment screen = open(main.findViewById(R.id.tv_percent));
        assertTrue(screen instanceof ErrorStopPercentFragment);
        View view = screen.getView();
        // Here the recycler carries the swipe_target id itself, unlike the screens list() reads.
        RecyclerView list = view.findViewById(R.id.swipe_target);
        // all kept (90 days): every lift of 金色家园小区 had a warning; 38 stop hours of 3 x 90 days
        waitUntil("the summary and the periods", () -> "0.6%".equals(text(view, R.id.tv_stop_percent))
                && list.getAdapter().getItemCount() == 3 && "全部".equals(text(view, R.id.tv_filter)));
        // 100.0% is 3 of 3 lifts with a warning over the whole period.
        assertEquals("100.0%", text(view, R.id.tv_error_percent));

        view.findViewById(R.id.ll_filter).performClick();
        idle();
        // The filter click shows a dialog holding a PickerView; the test sets its choices and
        // selection directly rather than scrolling it.
        PickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.pv_trap_sum);
        picker.setArray(new String[]{"全部", "近7天", "近30天"}, "近7天");
        // Confirming the dialog reloads the screen for the chosen period.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // the last 7 days: L-101 and L-102 had warnings (1 and 3), L-103 none; 32 stop hours of 3 x 7 days
        waitUntil("the 7-day summary", () -> "66.7%".equals(text(view, R.id.tv_error_percent)));
        assertEquals("近7天", text(view, R.id.tv_filter));
        // 32 stop hours of 3 x 7 x 24 = 504 lift-hours is 6.35%, shown as 6.3%.
        assertEquals("6.3%", text(view, R.id.tv_stop_percent));
        View l102 = row(list, 1);
        assertEquals("1栋2单元1号楼2梯号梯", text(l102, R.id.tv_address));
        // 3 of the period's 4 warnings (1 on L-101, 3 on L-102) is 75.0%.
        assertEquals("75.0%", text(l102, R.id.tv_error_percent));
        assertEquals("1.25", text(l102, R.id.tv_stop_time));
        // 1.25 x 24 = 30 hours, and 30 of the 168 hours in 7 days is 17.9%.
        assertEquals("17.9%", text(l102, R.id.tv_stop_percent));
        // Row 2 is L-103, which had no warning in the 7 days.
        assertEquals("0.0%", text(row(list, 2), R.id.tv_error_percent));

        Fragment records = open(l102.findViewById(R.id.tv_main_record));
        assertTrue(records instanceof RecordMaintanceFragment);
        // The maintenance screen gets the lift's id in its liftID argument.
        assertEquals("L-102", records.getArguments().getString("liftID"));
    }

    /** A notification of type 故障预警 for the worker, as the back end pushes it. */
    private void notification(String id, String warningId, String desp, long time) {
        // The id, warningId and desp are spliced into the JSON text as they are, so they must not
        // hold quotes or backslashes; Time is the epoch-millisecond value passed in.
        server.store.table("notifications").add(JsonParser.parseString("{\"ID\": \"" + id + "\", \"GuidID\": \"" + warningId
                + "\", \"UserId\": \"6f1c2a30-0001-4d1e-9a51-000000000001\", \"Type\": \"故障预警\", \"CreateTime\": \"2026-12-14 08:00:00\", \"Time\": "
                + time + ", \"content\": {\"header\": {\"title\": {\"size\": 16, \"color\": \"#333333\", \"text\": \"故障预警\"}, "
                + "\"desp\": {\"size\": 14, \"color\": \"#999999\", \"text\": \"" + desp + "\"}}, \"content\": []}}"));
    }

    /**
     * Scans each position through row(), so every row is scrolled into view and laid out before
     * its text is read.
     */
    private static View rowWith(RecyclerView list, String shown) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (texts(row).contains(shown)) {
                return row;
            }
        }
        // The test fails here if no row's text contains the string.
        throw new AssertionError("no row shows " + shown);
    }
}
