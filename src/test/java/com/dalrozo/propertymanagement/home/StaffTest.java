/*
 * Exercises the staff screens that a signed-in leader opens from home, against the stub server
 * that setUp starts, checking both what the screens show and the rows of the store's wbLifts and
 * users tables. openStaff signs in and opens the staff screen, page and tab read a pager screen's
 * pages and tab titles, and row, rowText and list from HomeTest read the rows of a page's list.
 * The tests move from the worker lists to a worker's detail, through project choice and lift
 * allotment, and through approving a waiting account. One test changes the store before tapping,
 * so the request that follows sees the change.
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
import static com.dalrozo.propertymanagement.home.HomeTest.list;
import static com.dalrozo.propertymanagement.home.HomeTest.row;
import static com.dalrozo.propertymanagement.home.HomeTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.membermanager.AllotLiftFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.ChooseProjectFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.NewApplyFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.PersonDetailFragment;
import com.dalrozo.propertymanagement.fragment.membermanager.PersonManageFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    /**
     * Ids of users in the store: WORKER_ID is the worker shown first under the first project,
     * NEW_WORKER_ID is the worker under 未分配 who gets a lift, and WAITING_ID is the account waiting
     * for approval. They are compared with the WbUserID of wbLifts rows and the UserId of users
     * rows.
     */
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";
    private static final String NEW_WORKER_ID = "6f1c2a30-0004-4d1e-9a51-000000000004";
    private static final String WAITING_ID = "6f1c2a30-0003-4d1e-9a51-000000000003";

    /**
     * Set before every test; the tests read and change server.store while the screens are open.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server here keeps its handle for the store checks that each test makes.
        server = TestSupport.start();
    }

    /** A tab page of a screen with a pager, once its view is there. */
    private static Fragment page(Fragment screen, int position) {
        ViewPager pager = screen.getView().findViewById(R.id.vp_pager);
        // The pager's adapter is filled after a load, so the test waits until it exists, has more
        // than position pages, and that page's fragment has a view; rows are read from that view,
        // so all three checks are needed before returning.
        waitUntil("page " + position, () -> pager.getAdapter() != null && pager.getAdapter().getCount() > position
                && ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView() != null);
        // Once the wait has passed, the fragment returned here is the same page the condition
        // checked.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    /**
     * Tabs share positions with the pager pages, so tab(screen, 0) names the page that
     * page(screen, 0) returns: 未分配 on the staff screen, and the first project on a worker's
     * detail.
     */
    private static String tab(Fragment screen, int position) {
        return ((TabLayout) screen.getView().findViewById(R.id.tab_title)).getTabAt(position).getText().toString();
    }

    /** The stored workers of the lifts. */
    private List<String> workers(String... lifts) {
        // Each lift is looked up by LiftID in wbLifts and its WbUserID is read as a string, in
        // argument order, so the result compares directly with Arrays.asList.
        List<String> ids = new ArrayList<>();
        for (String lift : lifts) {
            ids.add(server.store.find("wbLifts", "LiftID", lift).get("WbUserID").getAsString());
        }
        return ids;
    }

    /**
     * Signs in as the leader, taps home's other_person entry and takes the holder activity it
     * starts; the assertion fails the test early if the staff screen is not its top fragment.
     */
    private static FragmentHolderActivity openStaff() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        main.findViewById(R.id.other_person).performClick();
        FragmentHolderActivity staff = follow(FragmentHolderActivity.class);
        assertTrue(top(staff) instanceof PersonManageFragment);
        return staff;
    }

    @Test
    public void staffShowsWorkersWithAndWithoutLiftsAndAWorkersLifts() {
        FragmentHolderActivity staff = openStaff();
        Fragment manage = top(staff);
        // Page 0 lists the workers without lifts; pages 1 and 2 list each project's workers in tab
        // order.
        View unassigned = row(page(manage, 0), 0);
        // The count beside the new-apply entry: one account is waiting, the same one the approval
        // tests find as row 0.
        assertEquals("(1)", text(staff, R.id.fragment_person_manage_tv_apply_num));
        assertEquals("未分配", tab(manage, 0));
        assertEquals("金色家园小区", tab(manage, 1));
        assertEquals("滨江花园", tab(manage, 2));
        assertEquals("赵小明", rowText(unassigned, R.id.adapter_person_manage_tv_name));
        // Only 赵小明 has no lift, so the 未分配 page has exactly one row.
        assertEquals(1, list(page(manage, 0)).getAdapter().getItemCount());
        View worker = row(page(manage, 1), 0);
        assertEquals("张建国", rowText(worker, R.id.adapter_person_manage_tv_name));
        // The row shows how many lifts the worker maintains: two for 张建国.
        assertEquals("2台电梯", rowText(worker, R.id.tv_lift_count));
        assertEquals("李海燕", rowText(row(page(manage, 2), 0), R.id.adapter_person_manage_tv_name));

        // Tapping the row opens the worker's detail in a new holder activity.
        worker.findViewById(R.id.adapter_person_manage_ll).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        Fragment person = top(detail);
        assertTrue(person instanceof PersonDetailFragment);
        assertEquals("(13800000001)", text(detail, R.id.fragment_person_detail_tv_phone));
        // The detail pages the worker's lifts by project; page 0 is 金色家园小区 and lists his two lifts
        // in order.
        Fragment lifts = page(person, 0);
        assertEquals("金色家园小区", tab(person, 0));
        assertEquals("1栋1单元1号楼1梯号梯", rowText(row(lifts, 0), R.id.adapter_person_manage_tv_name));
        assertEquals("1栋2单元1号楼2梯号梯", rowText(row(lifts, 1), R.id.adapter_person_manage_tv_name));
    }

    @Test
    public void allottingALiftChangesTheStoreAndTheWorkersDetail() {
        FragmentHolderActivity staff = openStaff();
        Fragment manage = top(staff);
        // The allot button on the unassigned worker's row opens the project choice for that
        // worker.
        row(page(manage, 0), 0).findViewById(R.id.adapter_person_manage_tv_allot).performClick();
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        Fragment projects = top(choose);
        assertTrue(projects instanceof ChooseProjectFragment);
        // Each project row shows its lift total and how many already have a worker: 3 with 2
        // allotted leaves one free lift in the first project, and 1 with 1 allotted leaves none in
        // the second.
        assertEquals("3台电梯,已分配2台", rowText(row(projects, 0), R.id.adapter_choose_project_tv_allot));
        assertEquals("1台电梯,已分配1台", rowText(row(projects, 1), R.id.adapter_choose_project_tv_allot));

        // idle runs the fragment change, so top(choose) is the allot screen afterwards.
        row(projects, 0).findViewById(R.id.adapter_choose_project_ll).performClick();
        idle();
        Fragment allot = top(choose);
        assertTrue(allot instanceof AllotLiftFragment);
        // Each lift row names its worker, or 未分配 when it has none: rows 0 and 1 are 张建国's, row 2
        // is free.
        assertEquals("张建国", rowText(row(allot, 0), R.id.adapter_allot_lift_tv_type));
        assertEquals("未分配", rowText(row(allot, 2), R.id.adapter_allot_lift_tv_type));
        // only the lifts nobody maintains
        allot.getView().findViewById(R.id.tv_right).performClick();
        // The filter reloads the list, so the test waits until only the one free lift is left.
        waitUntil("the unassigned lifts", () -> list(allot).getAdapter().getItemCount() == 1);
        assertEquals("2栋1单元2号楼1梯号梯", rowText(row(allot, 0), R.id.adapter_allot_lift_tv_pos));
        // Tapping a row selects it and the counter shows the one chosen lift.
        row(allot, 0).findViewById(R.id.ll).performClick();
        assertEquals("已选中 1 台", text(choose, R.id.fragment_allot_lift_tv_choose));
        // Saving returns to the project choice once the server has answered.
        allot.getView().findViewById(R.id.fragment_allot_lift_tv_ensure).performClick();
        waitUntil("the save", () -> top(choose) instanceof ChooseProjectFragment);
        // The free lift L-103 is now stored under the new worker.
        assertEquals(NEW_WORKER_ID, server.store.find("wbLifts", "LiftID", "L-103").get("WbUserID").getAsString());
        // The project counts reload after the save: all 3 lifts of the first project now have a
        // worker.
        waitUntil("the new counts", () -> "3台电梯,已分配3台".equals(rowText(row(projects, 0), R.id.adapter_choose_project_tv_allot)));
        // Finishing the choice puts the staff screen back on top, and its lists reload.
        choose.finish();

        // the staff lists reload: the worker has left 未分配 and maintains one lift of 金色家园小区
        waitUntil("the reloaded lists", () -> list(page(manage, 0)).getAdapter().getItemCount() == 0
                && list(page(manage, 1)).getAdapter().getItemCount() == 2);
        // Row 1 because 张建国 stays at row 0 of the 金色家园小区 page.
        View worker = row(page(manage, 1), 1);
        assertEquals("赵小明", rowText(worker, R.id.adapter_person_manage_tv_name));
        assertEquals("1台电梯", rowText(worker, R.id.tv_lift_count));
        worker.findViewById(R.id.adapter_person_manage_ll).performClick();
        Fragment person = top(follow(FragmentHolderActivity.class));
        assertEquals("2栋1单元2号楼1梯号梯", rowText(row(page(person, 0), 0), R.id.adapter_person_manage_tv_name));
    }

    @Test
    public void reallotStartsFromTheWorkersLiftsAndNoLiftChosenLeavesHimNoneThere() {
        FragmentHolderActivity staff = openStaff();
        // Row 0 of page 1 is 张建国, who maintains two lifts of the first project.
        row(page(top(staff), 1), 0).findViewById(R.id.adapter_person_manage_ll).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        Fragment person = top(detail);
        // The detail pager must have loaded before its right button is tapped.
        page(person, 0);
        // On a worker's detail the right button starts a new allotment for that worker.
        detail.findViewById(R.id.tv_right).performClick();
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        row(top(choose), 0).findViewById(R.id.adapter_choose_project_ll).performClick();
        idle();
        Fragment first = top(choose);
        // Waits for the third row so the first project's three lifts are all listed.
        row(first, 2);
        // 仅显示未分配 lists his two lifts, chosen, beside the unassigned one: adding it keeps his
        first.getView().findViewById(R.id.tv_right).performClick();
        waitUntil("the lifts of that mode", () -> list(first).getAdapter().getItemCount() > 0);
        // The filter lists three lifts, and the two that are already his start chosen.
        assertEquals(3, list(first).getAdapter().getItemCount());
        assertEquals("已选中 2 台", text(choose, R.id.fragment_allot_lift_tv_choose));
        // Adding the free third lift gives three chosen.
        row(first, 2).findViewById(R.id.ll).performClick();
        first.getView().findViewById(R.id.fragment_allot_lift_tv_ensure).performClick();
        waitUntil("the save", () -> top(choose) instanceof ChooseProjectFragment);
        // After the save all three lifts are stored under him.
        assertEquals(Arrays.asList(WORKER_ID, WORKER_ID, WORKER_ID), workers("L-101", "L-102", "L-103"));
        // Opening the first project again rebuilds the allot screen.
        row(top(choose), 0).findViewById(R.id.adapter_choose_project_ll).performClick();
        idle();
        Fragment allot = top(choose);
        row(allot, 2);
        // his three lifts start chosen
        waitUntil("the preset choice", () -> "已选中 3 台".equals(text(choose, R.id.fragment_allot_lift_tv_choose)));
        // Tapping each preset row deselects it, so the counter falls from 3 to 0.
        for (int i = 0; i < 3; i++) {
            row(allot, i).findViewById(R.id.ll).performClick();
        }
        assertEquals("已选中 0 台", text(choose, R.id.fragment_allot_lift_tv_choose));
        // the screen has no check of its own: the empty choice is sent and takes his lifts there
        allot.getView().findViewById(R.id.fragment_allot_lift_tv_ensure).performClick();
        waitUntil("the save", () -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()) && top(choose) instanceof ChooseProjectFragment);
        // The save clears the worker of all three lifts in the store.
        assertEquals(Arrays.asList("", "", ""), workers("L-101", "L-102", "L-103"));
        // The open detail reloads and now has no project page for him.
        waitUntil("his detail without lifts", () -> ((ViewPager) person.getView().findViewById(R.id.vp_pager)).getAdapter().getCount() == 0);
    }

    @Test
    public void approvingANewAccountTakesItOffTheListAndItSignsIn() {
        FragmentHolderActivity staff = openStaff();
        // The new-apply entry shows the accounts waiting for approval; idle runs the fragment
        // change.
        staff.findViewById(R.id.fragment_person_manage_ll).performClick();
        idle();
        Fragment apply = top(staff);
        assertTrue(apply instanceof NewApplyFragment);
        View waiting = row(apply, 0);
        assertEquals("王新", rowText(waiting, R.id.adapter_new_apply_tv_name));
        // The phone is shown in brackets, as on the staff screen's detail.
        assertEquals("(13800000003)", rowText(waiting, R.id.adapter_new_apply_tv_phone));

        // Approving the waiting account sends the request for it.
        waiting.findViewById(R.id.adapter_new_apply_tv_agree).performClick();
        // After the approval the row hides its agree button and shows the allot button instead.
        waitUntil("the approval", () -> row(apply, 0).findViewById(R.id.adapter_new_apply_tv_allot).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(apply, 0).findViewById(R.id.adapter_new_apply_tv_agree).getVisibility());
        // The server has marked the account Verified in the users table.
        assertTrue(server.store.find("users", "UserId", WAITING_ID).get("Verified").getAsBoolean());
        ((NewApplyFragment) apply).onRefresh();
        // After the refresh the approved account no longer appears, since the list holds only
        // waiting accounts.
        waitUntil("the list without it", () -> list(apply).getAdapter().getItemCount() == 0);

        // The leader is signed out so the approved account can sign in on the same app.
        UserModel.getInstance().logout();
        MainActivity main = signIn("13800000003", "111111");
        // The approved account signs in and home shows its project.
        assertEquals("金色家园小区", text(main, R.id.tv_project_name));
    }

    @Test
    public void approvingAnAccountThatNoLongerWaitsGetsTheServersMessage() {
        FragmentHolderActivity staff = openStaff();
        staff.findViewById(R.id.fragment_person_manage_ll).performClick();
        idle();
        Fragment apply = top(staff);
        // The row is read before the store changes, so the screen still offers the agree button.
        View waiting = row(apply, 0);
        // another leader approved it meanwhile
        server.store.find("users", "UserId", WAITING_ID).addProperty("Verified", true);
        waiting.findViewById(R.id.adapter_new_apply_tv_agree).performClick();
        // The server refuses, since the account is no longer waiting, and its message is shown as
        // a toast.
        waitUntil("the server's message", () -> "该账号不在待审核列表中".equals(ShadowToast.getTextOfLatestToast()));
        // The failed approval leaves the row unchanged, with its agree button still visible.
        assertEquals(View.VISIBLE, row(apply, 0).findViewById(R.id.adapter_new_apply_tv_agree).getVisibility());
    }
}
