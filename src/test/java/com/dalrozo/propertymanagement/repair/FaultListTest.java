/*
 * Covers the open-fault list reached from Home's warning tool. It has two tabs, manual reports and
 * black-box reports. The tests take a fault as a repair, mark one as a false report, and check the
 * fault record screen. openFaults signs in, follows the new activity and checks that the tab
 * fragment is on top. The Screens helpers page, items, shown and row read each tab's list. The
 * server's repairs table is read to check stage, assignee and remark, and in one test changed
 * beforehand so that the server refuses.
 */
package com.dalrozo.propertymanagement.repair;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static com.dalrozo.propertymanagement.repair.Screens.items;
import static com.dalrozo.propertymanagement.repair.Screens.page;
import static com.dalrozo.propertymanagement.repair.Screens.row;
import static com.dalrozo.propertymanagement.repair.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.repair.ErrorAndWarnListTabFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorRecordFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 15, job 3: the open faults of the project, taking one as a repair, and the fault record. */
@RunWith(RobolectricTestRunner.class)
public class FaultListTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    private FragmentHolderActivity openFaults() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tool_warn).performClick();
        FragmentHolderActivity faults = follow(FragmentHolderActivity.class);
        assertTrue(top(faults) instanceof ErrorAndWarnListTabFragment);
        return faults;
    }

    /**
     * String.valueOf turns the tab's CharSequence title into a String for the equals checks.
     */
    private static String tab(FragmentHolderActivity activity, int index) {
        return String.valueOf(activity.<TabLayout>findViewById(R.id.tab_title).getTabAt(index).getText());
    }

    @Test
    public void openFaultsOfTheProjectBySourceAndTakingOneOpensItsRepairAndDropsItFromTheList() {
        FragmentHolderActivity faults = openFaults();
        // Tab page 0 holds manual reports and page 1 holds black-box reports.
        Fragment manual = page(top(faults), 0);
        Fragment box = page(top(faults), 1);
        waitUntil("the manual faults", () -> shown(manual).contains("层门关不上"));
        waitUntil("the black-box faults", () -> shown(box).contains("轿厢停在两层之间"));
        // the other project's fault (L-201) is not listed; each tab counts its own source
        assertEquals(1, items(manual));
        assertEquals(1, items(box));
        // A black-box row shows its fault code and a duration as well as its description.
        assertTrue(shown(box).contains("E35") && shown(box).contains("25分钟"));
        // A tab title carries its count in parentheses. Once the list is empty the count is
        // dropped, as the last wait of this test checks.
        waitUntil("the counts", () -> tab(faults, 0).equals("人工报障(1)") && tab(faults, 1).equals("黑匣子报障(1)"));

        // rl_to_repair is the row's action that takes the fault as a repair and opens that
        // repair's detail.
        row(manual, "层门关不上").findViewById(R.id.rl_to_repair).performClick();
        FragmentHolderActivity repair = follow(FragmentHolderActivity.class);
        assertTrue(top(repair) instanceof WorkRepairDetailFragment);
        waitUntil("the repair", () -> shown(top(repair)).contains("金色家园小区1栋1单元1号楼1梯号梯"));
        // The fault's repair record moves to the waiting stage, with the signed-in worker's name
        // as WbyNames.
        JsonObject taken = server.store.find("repairs", "GzGuid", "gz-101-f1");
        assertEquals("waiting", taken.get("Stage").getAsString());
        assertEquals("张建国", taken.get("WbyNames").getAsString());
        // The taken fault leaves the manual list, and the tab title goes back to its bare form
        // without a count.
        waitUntil("the list without it", () -> items(manual) == 0 && tab(faults, 0).equals("人工报障"));
    }

    @Test
    public void aFaultHandledMeanwhileIsRefusedWithTheServersMessageAndStaysListed() {
        FragmentHolderActivity faults = openFaults();
        Fragment box = page(top(faults), 1);
        waitUntil("the black-box faults", () -> items(box) == 1);
        // someone else closed it in the meantime
        server.store.find("repairs", "GzGuid", "gz-103-f1").addProperty("Stage", "closed");
        row(box, "轿厢停在两层之间").findViewById(R.id.rl_no_act).performClick();
        waitUntil("the server's message", () -> "该报障已处理".equals(ShadowToast.getTextOfLatestToast()));
        // Idling after the toast lets any reload finish, so the one-item count below is read after
        // it.
        idle();
        assertEquals(1, items(box));
        // DoneRemark is still empty, so the refused request wrote nothing.
        assertEquals("", server.store.find("repairs", "GzGuid", "gz-103-f1").get("DoneRemark").getAsString());
    }

    @Test
    public void falseReportLeavesTheListAndShowsInTheFaultRecord() {
        FragmentHolderActivity faults = openFaults();
        Fragment manual = page(top(faults), 0);
        waitUntil("the manual faults", () -> items(manual) == 1);
        // rl_no_act marks the fault as a false report; the server records this in DoneRemark.
        row(manual, "层门关不上").findViewById(R.id.rl_no_act).performClick();
        waitUntil("the emptied list", () -> items(manual) == 0);
        assertEquals("误报", server.store.find("repairs", "GzGuid", "gz-101-f1").get("DoneRemark").getAsString());

        // tv_right swaps in the record screen, which also has a manual page 0 and a black-box page
        // 1.
        faults.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(top(faults) instanceof ErrorRecordFragment);
        Fragment record = page(top(faults), 0);
        // the handled manual faults of the project: two false reports and those turned into repairs
        waitUntil("the record", () -> items(record) == 5);
        String shown = shown(record);
        assertTrue(shown, shown.contains("层门关不上") && shown.contains("运行有异响") && shown.contains("轿厢灯不亮"));
        // This description belongs to a fault that must not appear among the handled manual ones.
        assertFalse(shown, shown.contains("外呼按钮不亮"));
        // The black-box page of the record lists its own two handled faults.
        waitUntil("the black-box record", () -> items(page(top(faults), 1)) == 2);
    }
}
