/*
 * Robolectric tests for the repair screens, run against a stub server that is started before each
 * test. Each test signs in as the worker and opens a screen with a click. It then takes the holder
 * activity that the click started, waits until the lists or fields have loaded, and acts on them.
 * The checks cover what the screens show and what the stub server's store holds after each action.
 * The counts asserted (two waiting and three done repairs, two notes on one repair) come from the
 * data the stub server starts with.
 */
package com.dalrozo.propertymanagement.repair;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static com.dalrozo.propertymanagement.repair.Screens.chooseLift;
import static com.dalrozo.propertymanagement.repair.Screens.fillIn;
import static com.dalrozo.propertymanagement.repair.Screens.pickPhoto;
import static com.dalrozo.propertymanagement.repair.Screens.submitRefused;
import static com.dalrozo.propertymanagement.repair.Screens.items;
import static com.dalrozo.propertymanagement.repair.Screens.note;
import static com.dalrozo.propertymanagement.repair.Screens.onStack;
import static com.dalrozo.propertymanagement.repair.Screens.pickFirst;
import static com.dalrozo.propertymanagement.repair.Screens.page;
import static com.dalrozo.propertymanagement.repair.Screens.row;
import static com.dalrozo.propertymanagement.repair.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.JPushActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.record.RecordRepairFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairRecordDoneFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairRecordFragment;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.AddRepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Issue 17: repair records, adding and doing a repair, the repair detail and a reported breakdown. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
    /**
     * Stub server made fresh in setUp; its store is read directly to confirm what the app sent,
     * rather than trusting the screen alone.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test keeps each test's expected counts independent of the stores
        // the other tests change, such as the repair added or the report converted.
        server = TestSupport.start();
    }

    /**
     * Common entry for the records tests: sign in, click the repair tool, take the holder activity
     * that click started and insist its top fragment is the record list.
     */
    private FragmentHolderActivity openRecords() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tool_repair).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        assertTrue(top(records) instanceof RepairRecordFragment);
        return records;
    }

    @Test
    public void recordsShowTheProjectsWaitingAndDoneRepairs() {
        FragmentHolderActivity records = openRecords();
        // Page 0 is the waiting tab and page 1 the done tab; every test that reads the records
        // relies on this order.
        Fragment waiting = page(top(records), 0);
        Fragment done = page(top(records), 1);
        // Loading is asynchronous, so nothing is read from the page until its item count reaches
        // the expected value; reading earlier would see an empty list.
        waitUntil("the waiting repairs", () -> items(waiting) == 2);
        String shown = shown(waiting);
        assertTrue(shown, shown.contains("金色家园小区1栋1单元1号楼1梯号梯") && shown.contains("平层误差过大") && shown.contains("开门过慢"));
        // the overhaul waiting on L-101 is not a repair
        assertFalse(shown, shown.contains("曳引轮磨损"));
        waitUntil("the done repairs", () -> items(done) == 3);
        shown = shown(done);
        assertTrue(shown, shown.contains("照明故障") && shown.contains("超速") && shown.contains("门系统故障"));
        // the rated repair shows its repair score and the date of its rating
        assertTrue(shown, shown.contains("4") && shown.contains("2026-12-02\n10:00"));
    }

    @Test
    public void aLiftsRepairTabListsItsDoneRepairs() {
        // This path reaches the lift's record through the fault list, not through the repair tool.
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // the lift's record opens from a fault's lift, its repair entry lists that lift's repairs
        main.findViewById(R.id.tool_warn).performClick();
        FragmentHolderActivity faults = follow(FragmentHolderActivity.class);
        Fragment manual = page(top(faults), 0);
        waitUntil("the manual faults", () -> items(manual) == 1);
        // Clicking the address inside the fault row, not the row itself, is what opens the lift's
        // record.
        row(manual, "层门关不上").findViewById(R.id.tv_address).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        assertTrue(onStack(lift, OneLiftOneRecordFragment.class) != null);
        lift.findViewById(R.id.ll_repair).performClick();
        // Lets the fragment transaction from the click run, so that onStack can find the lift's
        // repair list.
        idle();
        Fragment repairs = onStack(lift, RecordRepairFragment.class);
        waitUntil("the lift's repairs", () -> items(repairs) == 1);
        String shown = shown(repairs);
        // One repair for this lift, with its register code; the negative check shows another
        // repair's text is absent from the list.
        assertTrue(shown, shown.contains("门机皮带磨损") && shown.contains("31104201002017000101"));
        assertFalse(shown, shown.contains("轿厢灯不亮"));
    }

    @Test
    public void addingARepairOfAChosenLiftStoresItDoneWithItsPhotoAndTheDoneTabShowsIt() throws Exception {
        FragmentHolderActivity records = openRecords();
        // The done count is waited on before adding, so that the later count of four is a real
        // rise from three.
        Fragment done = page(top(records), 1);
        waitUntil("the done repairs", () -> items(done) == 3);
        // The right-hand toolbar button on the records screen leads to the lift chooser;
        // chooseLift picks the row whose text holds the given building and unit.
        records.findViewById(R.id.tv_right).performClick();
        chooseLift(records, "1栋2单元");
        FragmentHolderActivity add = follow(FragmentHolderActivity.class);
        assertTrue(top(add) instanceof AddRepairDetailFragment);
        // The form counts as ready only when both the lift address and the signed-in worker's name
        // have arrived, because both load after the screen opens.
        waitUntil("the lift and the signed-in worker as the repairer",
                () -> shown(add.findViewById(R.id.tv_lift_address)).contains("1栋2单元") && shown(add.findViewById(R.id.tv_names)).contains("张建国"));

        // the leader joins as a repairer
        add.findViewById(R.id.tv_add).performClick();
        idle();
        // The staff picker is pushed inside the same holder activity, so it is looked up on its
        // stack rather than followed as a new activity.
        Fragment staff = onStack(add, ChangeMaintanceMemberFragment.class);
        waitUntil("the staff", () -> shown(staff).contains("李海燕"));
        // Clicking the row's project view selects that person, and the picker's own right-hand
        // button confirms the choice and returns to the form.
        row(staff, "李海燕").findViewById(R.id.project).performClick();
        staff.getView().findViewById(R.id.tv_right).performClick();
        waitUntil("both repairers", () -> shown(add.findViewById(R.id.tv_names)).contains("李海燕")
                && shown(add.findViewById(R.id.tv_names)).contains("张建国"));

        // Submitting before any photo is attached must be refused with the photo toast, and only
        // then is a photo added.
        submitRefused(add, "请至少上传一张现场图片!");
        pickPhoto(add, R.id.recycle);
        fillIn(add, "更换门锁开关");
        // The form finishing is the sign that the save went through; the store is only read after
        // this.
        waitUntil("the form to close", add::isFinishing);
        // The remark text is unique to this test, so it finds exactly the new row.
        JsonObject added = server.store.find("repairs", "CompleteRemark", "更换门锁开关");
        assertEquals("L-102", added.get("LiftID").getAsString());
        assertEquals("done", added.get("Stage").getAsString());
        assertEquals("门系统", added.get("GzClass").getAsString());
        // Two repairer IDs: the signed-in worker who was preset and the colleague added through
        // the picker.
        assertEquals(2, added.getAsJsonArray("WxUserID").size());
        assertTrue(added.get("WbyNames").getAsString().contains("李海燕"));
        // the photo went to the BOS store and was registered as a picture of the repair
        String picture = server.store.find("pics", "PicGuidID", added.getAsJsonArray("WxPicIds").get(0).getAsString()).get("PicUrl").getAsString();
        // The stored picture URL begins with the stub server's base URL; cutting that prefix off
        // leaves the object key that server.object looks up.
        assertNotNull(server.object(picture.substring(server.url().length())));
        // a pull on the done tab shows it
        ((RepairRecordDoneFragment) done).onRefresh();
        waitUntil("the new repair", () -> items(done) == 4);
    }

    @Test
    public void doingAWaitingRepairMovesItToTheDoneTab() throws Exception {
        FragmentHolderActivity records = openRecords();
        Fragment waiting = page(top(records), 0);
        Fragment done = page(top(records), 1);
        waitUntil("the waiting repairs", () -> items(waiting) == 2);
        // Waiting rows are clicked on rl_container, while done rows use ll_container further down.
        row(waiting, "开门过慢").findViewById(R.id.rl_container).performClick();
        FragmentHolderActivity repair = follow(FragmentHolderActivity.class);
        assertTrue(top(repair) instanceof WorkRepairDetailFragment);
        // The address is awaited first, because the fault, the time and the register code are
        // shown once that same detail has loaded.
        waitUntil("the fault", () -> shown(top(repair)).contains("金色家园小区1栋2单元1号楼2梯号梯"));
        String shown = shown(top(repair));
        assertTrue(shown, shown.contains("开门过慢") && shown.contains("2026-12-13 07:50") && shown.contains("31104201002017000102"));

        submitRefused(repair, "请至少上传一张现场图片!");
        pickPhoto(repair, R.id.recycle);
        fillIn(repair, "调整门机速度");
        waitUntil("the form to close", repair::isFinishing);
        // gz-102-2 is the waiting repair whose row was clicked, and its stage has moved to done.
        JsonObject row = server.store.find("repairs", "GzGuid", "gz-102-2");
        assertEquals("done", row.get("Stage").getAsString());
        assertEquals("调整门机速度", row.get("CompleteRemark").getAsString());
        assertEquals(1, row.getAsJsonArray("WxPicIds").size());
        // Both tabs must change together: waiting from two to one and done from three to four, so
        // the repair has moved rather than been copied.
        waitUntil("the repair on the done tab", () -> items(waiting) == 1 && items(done) == 4);
        assertTrue(shown(done).contains("门系统故障"));
    }

    @Test
    public void doneRepairShowsItsResultAndRatingAndTakesANote() {
        FragmentHolderActivity records = openRecords();
        Fragment done = page(top(records), 1);
        waitUntil("the done repairs", () -> items(done) == 3);
        row(done, "照明故障").findViewById(R.id.ll_container).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertTrue(top(detail) instanceof RepairOverHaulDetailFragment);
        // Waits on text from the repair itself and from one of its existing notes, so both have
        // arrived before anything is read.
        waitUntil("the repair and its notes", () -> shown(top(detail)).contains("更换轿厢灯管") && shown(top(detail)).contains("已换两支灯管"));
        String shown = shown(top(detail));
        assertTrue(shown, shown.contains("电气系统") && shown.contains("灯管损坏") && shown.contains("未更换配件") && shown.contains("李海燕"));
        // the lift's alarm box, not its black box
        assertTrue(shown, shown.contains("WD-0102"));
        // not rated: this (maintenance) edition offers no rating form
        assertEquals(View.GONE, detail.findViewById(R.id.ll_l4).getVisibility());

        // an empty note is not sent
        note(detail, "   ");
        // The refusal is the screen's own toast, and the store still holds the two seeded notes,
        // so a blank note sent nothing.
        waitUntil("the screen's own check", () -> "写点什么吧...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.where("notes", "GuidID", "gz-102-1").size());
        // After the refusal the note dialog stays open under the tag "custom", so it is dismissed
        // here before the next note.
        DialogFragment input = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("custom");
        input.dismiss();
        idle();

        // A real note goes through, raising the repair's stored notes from two to three.
        note(detail, "灯已恢复正常");
        waitUntil("the new note", () -> shown(top(detail)).contains("灯已恢复正常"));
        assertEquals(3, server.store.where("notes", "GuidID", "gz-102-1").size());
        // the keyboard's enter key sends one too
        detail.findViewById(R.id.ll_note).performClick();
        idle();
        TextView field = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("custom")).getView().findViewById(R.id.et);
        field.setText("已复查");
        // Only a key-down of Enter is sent, and that alone must submit the dialog, taking the
        // stored notes to four.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil("the note sent by enter", () -> server.store.where("notes", "GuidID", "gz-102-1").size() == 4);
        // turning the screen with the note dialog open closes the dialog and keeps the repair
        detail.findViewById(R.id.ll_note).performClick();
        idle();
        // The shadow's private controller is read by reflection so the activity can be recreated,
        // which stands in for a screen rotation.
        ActivityController<FragmentHolderActivity> screen = ReflectionHelpers.getField(shadowOf(detail), "controller");
        FragmentHolderActivity turned = screen.recreate().get();
        idle();
        // After recreation no dialog is found under its tag, while the repair detail itself
        // reloads.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("custom"));
        assertTrue(shown(top(turned)).contains("更换轿厢灯管"));

        // the rated one shows who rated it, when and what they said
        turned.finish();
        row(done, "门系统故障").findViewById(R.id.ll_container).performClick();
        FragmentHolderActivity rated = follow(FragmentHolderActivity.class);
        waitUntil("the rating", () -> shown(top(rated)).contains("修得及时"));
        shown = shown(top(rated));
        // The rated repair shows its rater, the rating time and the repaired part alongside the
        // rating comment.
        assertTrue(shown, shown.contains("王物业") && shown.contains("2026-12-02 10:00") && shown.contains("门机皮带"));
    }

    @Test
    public void breakdownReportFromAPushIsMarkedViewedAndTurnedIntoARepair() {
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        // The push payload is type 2 and names the report by GzGuid; building JPushActivity with
        // setup makes it open the matching detail.
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JPushActivity.class)
                .putExtra(JPushActivity.JSONDATA, "{\"Type\":2,\"KrData\":{\"GzGuid\":\"gz-101-f1\"}}");
        Robolectric.buildActivity(JPushActivity.class, push).setup();
        FragmentHolderActivity report = follow(FragmentHolderActivity.class);
        assertTrue(top(report) instanceof RepairDetailFragment);
        waitUntil("the report and its note", () -> shown(top(report)).contains("层门关不上") && shown(top(report)).contains("请尽快到场"));
        String shown = shown(top(report));
        assertTrue(shown, shown.contains("未处理") && shown.contains("人工报障") && shown.contains("门系统故障"));
        // Just opening the report sets HasView in the stored row.
        assertTrue(server.store.find("repairs", "GzGuid", "gz-101-f1").get("HasView").getAsBoolean());

        // The convert-to-repair action is offered while the report is unhandled, and is gone once
        // it has been converted.
        assertEquals(View.VISIBLE, report.findViewById(R.id.tv_trans_to_repair).getVisibility());
        report.findViewById(R.id.tv_trans_to_repair).performClick();
        waitUntil("the handled report", () -> shown(top(report)).contains("已处理"));
        // A converted report becomes a waiting repair, not a done one, and gets a receive time.
        assertEquals("waiting", server.store.find("repairs", "GzGuid", "gz-101-f1").get("Stage").getAsString());
        assertEquals(View.GONE, report.findViewById(R.id.tv_trans_to_repair).getVisibility());
        assertNotNull(server.store.find("repairs", "GzGuid", "gz-101-f1").get("ReceiveTime"));
    }
}
