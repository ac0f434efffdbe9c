/*
 * Robolectric tests of the main screen, all signed in as the leader. They check the project
 * counters and which screen each tile opens. They also check that switching project survives a
 * restart, that a removed project is refused with the server's message, that the my-projects
 * contract details show, and that the help page loads from the stub server. This class also holds
 * the static list, row and rowText helpers that AttendanceTest imports. row waits for the
 * asked-for row, then measures and lays out the list so a view holder exists for it.
 */
package com.dalrozo.propertymanagement.home;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.WebViewFragment;
import com.dalrozo.propertymanagement.fragment.LiftListFragment;
import com.dalrozo.propertymanagement.fragment.error.ErrorStopPercentFragment;
import com.dalrozo.propertymanagement.fragment.maintenance.MaintenanceYearFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.BaseMaintencancePlanOfDayFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceRecordFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.PersonManageFragment;
import com.dalrozo.propertymanagement.fragment.other.UserMyProjectListFragment;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolRecordFragment;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorAndWarnListTabFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorCheckFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorSWarnFragment;
import com.dalrozo.propertymanagement.fragment.repair.OverHuleWaitingFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairBuyReplacementFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairRecordFragment;
import com.dalrozo.propertymanagement.fragment.status.HealthStateOfProjectsFragment;
import com.dalrozo.propertymanagement.fragment.status.LiftStatusMonitorFragment;
import com.dalrozo.propertymanagement.fragment.trapped.TrappedWaitingFragment;
import com.dalrozo.propertymanagement.fragment.user.UserMyProjectFragment;
import com.dalrozo.propertymanagement.fragment.work.AttendanceOfProjectFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.dalrozo.propertymanagement.view.home.DotView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Guid of the second project in the chooser. Tests compare it with the stored default project
     * and remove it from the server's store.
     */
    private static final String BINJIANG = "a7e0c5d2-0002-4b8f-8c11-000000000102";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /** The row at a position of the shown fragment's list (swipe_target, or the list inside it). */
    static View row(FragmentHolderActivity screen, int position) {
        return row(top(screen), position);
    }

    /** The row at a position of a fragment's list, once it is there. */
    static View row(Fragment shown, int position) {
        // Waits until the adapter holds more than the asked-for position; for position 1 that
        // means at least 2 items. The exact 1080 by 1920 measure and the layout make the list bind
        // holders for the current data. findViewHolderForAdapterPosition returns null for a
        // position that was not laid out.
        RecyclerView list = list(shown);
        waitUntil("row " + position, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A fragment's list (swipe_target, or the list inside it). */
    static RecyclerView list(Fragment shown) {
        // swipe_target is either the RecyclerView itself or a container whose child with id
        // recycle is the list.
        View target = shown.getView().findViewById(R.id.swipe_target);
        return target instanceof RecyclerView ? (RecyclerView) target : (RecyclerView) target.findViewById(R.id.recycle);
    }

    /** The text of a TextView in a row. */
    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the main screen and returns the screen it opens. */
    private static FragmentHolderActivity open(MainActivity main, int id, Class<?> screen) {
        main.findViewById(id).performClick();
        FragmentHolderActivity holder = follow(FragmentHolderActivity.class);
        assertEquals(screen, top(holder).getClass());
        holder.finish();
        idle();
        return holder;
    }

    @Test
    public void homeShowsTheProjectsCountersAndEachTileOpensItsScreen() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        // The counters load after sign-in, so the test waits for the percentage before reading the
        // others.
        waitUntil("the counters", () -> "67%".equals(text(main, R.id.tv_percent)));
        assertEquals("金色家园小区", text(main, R.id.tv_project_name));
        assertEquals("武汉市洪山区珞喻路 88 号", text(main, R.id.tv_address));
        assertEquals("1", text(main, R.id.tv_today_main));
        assertEquals("1", text(main, R.id.tv_over_main));
        assertEquals("1", text(main, R.id.tv_repairing));
        assertEquals("1", text(main, R.id.tv_s_warn));
        // one account waits for this leader's approval
        assertEquals(1, ((DotView) main.findViewById(R.id.other_person)).getNum());

        // The today and overdue tiles both open the same day-plan fragment class.
        open(main, R.id.ll_today_main, BaseMaintencancePlanOfDayFragment.class);
        open(main, R.id.ll_over_main, BaseMaintencancePlanOfDayFragment.class);
        open(main, R.id.ll_repairing, ErrorCheckFragment.class);
        open(main, R.id.ll_s_warn, ErrorSWarnFragment.class);
        open(main, R.id.tool_main, MaintenanceRecordFragment.class);
        open(main, R.id.tool_repair, RepairRecordFragment.class);
        open(main, R.id.tool_warn, ErrorAndWarnListTabFragment.class);
        open(main, R.id.tool_trap, TrappedWaitingFragment.class);
        open(main, R.id.other_monitor, LiftStatusMonitorFragment.class);
        open(main, R.id.other_year_check, MaintenanceYearFragment.class);
        open(main, R.id.other_over_hual, OverHuleWaitingFragment.class);
        open(main, R.id.other_buy, RepairBuyReplacementFragment.class);
        open(main, R.id.other_person, PersonManageFragment.class);
        open(main, R.id.other_line_patrol, PatrolRecordFragment.class);
        open(main, R.id.other_health, HealthStateOfProjectsFragment.class);
        open(main, R.id.other_one_lift_one_record, LiftListFragment.class);
        open(main, R.id.tv_percent, ErrorStopPercentFragment.class);
        // the attendance card asks the server which screen this role gets
        open(main, R.id.other_attendance, AttendanceOfProjectFragment.class);
    }

    @Test
    public void switchingProjectShowsItOnHomeAndKeepsItAfterARestart() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.tv_project_change).performClick();
        FragmentHolderActivity chooser = follow(FragmentHolderActivity.class);
        assertTrue(top(chooser) instanceof ChangeProjectFragment);
        // Row 1 is the second project in the chooser.
        View binjiang = row(chooser, 1);
        assertEquals("滨江花园  (1台)", ((TextView) binjiang.findViewById(R.id.tv_project_name)).getText().toString());
        // The header shows the total number of projects.
        assertEquals("(4)", text(chooser, R.id.tv_all_count));

        // Choosing closes the chooser at once, while the home screen updates later, hence the wait
        // below.
        binjiang.findViewById(R.id.project).performClick();
        assertTrue(chooser.isFinishing());
        waitUntil("the chosen project", () -> "滨江花园".equals(text(main, R.id.tv_project_name)));
        assertEquals("1台", text(main, R.id.tv_lift_count));
        assertEquals("武汉市武昌区临江大道 16 号", text(main, R.id.tv_address));
        // The newly chosen project has no overdue maintenance.
        assertEquals("0", text(main, R.id.tv_over_main));
        assertEquals(BINJIANG, UserModel.getInstance().getDefaultProjectInfo().getYzGuid());

        // the next start signs in again and still shows the chosen project
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Auto-login lands on the main screen without the login screen.
        MainActivity again = follow(MainActivity.class);
        // The chosen project is still the one shown after the restart.
        waitUntil("the summary", () -> "1台".equals(text(again, R.id.tv_lift_count)));
        assertEquals("滨江花园", text(again, R.id.tv_project_name));
    }

    @Test
    public void aProjectThatIsGoneGetsTheServersMessageAndHomeKeepsItsProject() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.tv_project_change).performClick();
        FragmentHolderActivity chooser = follow(FragmentHolderActivity.class);
        View binjiang = row(chooser, 1);
        // The project is removed only after its row is shown, so the chooser still lists it but
        // the server refuses the choice.
        server.store.table("projects").remove(server.store.find("projects", "YzGuid", BINJIANG));
        binjiang.findViewById(R.id.project).performClick();
        waitUntil("the server's message", () -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, home keeps the previous project's name and lift count.
        assertEquals("金色家园小区", text(main, R.id.tv_project_name));
        assertEquals("3台", text(main, R.id.tv_lift_count));
    }

    @Test
    public void myProjectsShowTheMaintenanceContractOfTheChosenProject() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        // Opens the me tab first; its my-projects entry leads to the project list.
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(R.id.tv_me_project).performClick();
        FragmentHolderActivity list = follow(FragmentHolderActivity.class);
        assertTrue(top(list) instanceof UserMyProjectListFragment);
        assertEquals("3台电梯", ((TextView) row(list, 0).findViewById(R.id.tv_count)).getText().toString());
        View binjiang = row(list, 1);
        assertEquals("滨江花园", ((TextView) binjiang.findViewById(R.id.tv_project_name)).getText().toString());
        // The contract screen replaces the list inside the same holder, so the test waits on both
        // the fragment type and the loaded company text.
        binjiang.findViewById(R.id.project).performClick();
        idle();
        waitUntil("the contract", () -> top(list) instanceof UserMyProjectFragment
                && !text(list, R.id.fragment_user_myproject_tv_company).isEmpty());
        assertEquals("滨江花园", text(list, R.id.fragment_user_myproject_tv_name));
        assertEquals("滨江物业服务有限公司", text(list, R.id.fragment_user_myproject_tv_company));
        assertEquals("1台", text(list, R.id.fragment_user_myproject_tv_total_num));
        // the leader maintains L-201 there
        assertEquals("1台", text(list, R.id.fragment_user_myproject_tv_my_num));
        // The expected property and maintenance texts end with a full-width space.
        assertEquals("周经理　", text(list, R.id.fragment_user_myproject_tv_property));
        assertEquals("李海燕　", text(list, R.id.fragment_user_myproject_tv_maintenance));
    }

    @Test
    public void helpOpensTheBackEndsGuidePage() throws Exception {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.tv_help).performClick();
        FragmentHolderActivity help = follow(FragmentHolderActivity.class);
        assertTrue(top(help) instanceof WebViewFragment);
        assertEquals("新手指南", text(help, R.id.tv_title));
        // Robolectric's WebView shadow records the last URL loaded; it must point under the stub
        // server's base URL.
        String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(server.url() + "/help/wb-helps/wb.html", url);
        // The page is fetched over HTTP from the stub server. The "\A" delimiter makes Scanner
        // return the whole stream as one token, and try-with-resources closes both the scanner and
        // the stream.
        try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
            assertTrue(page.next().contains("<h1>新手指南</h1>"));
        }
    }
}
