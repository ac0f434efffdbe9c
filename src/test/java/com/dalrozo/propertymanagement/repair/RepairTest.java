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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.JPushActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairRecordFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.AddRepairDetailFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

/** Issue 17: repair records, adding and doing a repair, the repair detail and a reported breakdown. */
@RunWith(RobolectricTestRunner.class)
public class RepairTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    private FragmentHolderActivity openRecords() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tool_repair).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        assertTrue(top(records) instanceof RepairRecordFragment);
        return records;
    }

    /** Picks one picture through the photo picker the screen's add cell opens. */
    private static void pickPhoto(FragmentHolderActivity host, int list) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "scene.png"))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        RecyclerView photos = host.findViewById(list);
        shown(photos);
        photos.getChildAt(0).findViewById(R.id.iv).performClick();
        PhotoPickerActivity picker = follow(PhotoPickerActivity.class);
        GridView grid = findGrid(picker.getWindow().getDecorView());
        grid.performItemClick(null, 0, 0);
        ((LinearLayout) ((LinearLayout) grid.getParent()).getChildAt(0)).getChildAt(1).performClick();
        shadowOf(host).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a picker dialog by its field and takes the item it offers first. */
    private static void pickFirst(FragmentHolderActivity host, int field) {
        host.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        idle();
    }

    private static void submitRefused(FragmentHolderActivity host, String message) {
        host.findViewById(R.id.tv_submit).performClick();
        waitUntil(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Writes a note through the screen's note entry and its input dialog. */
    private static void note(FragmentHolderActivity host, String text) {
        host.findViewById(R.id.ll_note).performClick();
        idle();
        DialogFragment input = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("custom");
        ((TextView) input.getView().findViewById(R.id.et)).setText(text);
        input.getView().findViewById(R.id.tv_send).performClick();
        idle();
    }

    @Test
    public void recordsShowTheProjectsWaitingAndDoneRepairs() {
        FragmentHolderActivity records = openRecords();
        Fragment waiting = page(top(records), 0);
        Fragment done = page(top(records), 1);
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
    public void addingARepairChoosesALiftAndTheFormChecksItsFieldsBeforeSending() throws Exception {
        FragmentHolderActivity records = openRecords();
        records.findViewById(R.id.tv_right).performClick();
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        assertTrue(top(choose) instanceof ChooseLiftFragment);
        // ChooseLiftFragment's lift list (GetLiftList) is the lift area's: the test answers as its tap does
        LiftListResult.LiftListBean lift = new LiftListResult.LiftListBean();
        lift.setLiftID("L-102");
        shadowOf(records).receiveResult(choose.getIntent(), ChooseLiftFragment.CHOOSELIFT,
                new Intent().putExtra(ChooseLiftFragment.LIFTINFO, lift));
        FragmentHolderActivity add = follow(FragmentHolderActivity.class);
        assertTrue(top(add) instanceof AddRepairDetailFragment);
        waitUntil("the signed-in worker as the repairer", () -> shown(add.findViewById(R.id.tv_names)).contains("张建国"));

        submitRefused(add, "请至少上传一张现场图片!");
        pickPhoto(add, R.id.recycle);
        submitRefused(add, "请选择故障类型!");
        pickFirst(add, R.id.tv_error_type_select);
        assertEquals("门系统", ((TextView) add.findViewById(R.id.tv_error_type_select)).getText().toString());
        // the stop/complete choices are kept once the lift (GetLiftInfo, the lift area's) has loaded
        // nothing was sent
        assertEquals(12, server.store.table("repairs").size());
    }

    @Test
    public void aWaitingRepairOpensWithItsFaultAndTheFormChecksItsFields() throws Exception {
        FragmentHolderActivity records = openRecords();
        Fragment waiting = page(top(records), 0);
        waitUntil("the waiting repairs", () -> items(waiting) == 2);
        row(waiting, "开门过慢").findViewById(R.id.rl_container).performClick();
        FragmentHolderActivity repair = follow(FragmentHolderActivity.class);
        assertTrue(top(repair) instanceof WorkRepairDetailFragment);
        waitUntil("the fault", () -> shown(top(repair)).contains("金色家园小区1栋2单元1号楼2梯号梯"));
        String shown = shown(top(repair));
        assertTrue(shown, shown.contains("开门过慢") && shown.contains("2026-12-13 07:50") && shown.contains("31104201002017000102"));

        submitRefused(repair, "请至少上传一张现场图片!");
        pickPhoto(repair, R.id.recycle);
        submitRefused(repair, "请选择故障类型!");
        pickFirst(repair, R.id.tv_error_type_select);
        pickFirst(repair, R.id.tv_stop_select);
        pickFirst(repair, R.id.tv_complete_select);
        submitRefused(repair, "请填写维修描述!");
        assertEquals("waiting", server.store.find("repairs", "GzGuid", "gz-102-2").get("Stage").getAsString());
    }

    @Test
    public void doneRepairShowsItsResultAndRatingAndTakesANote() {
        FragmentHolderActivity records = openRecords();
        Fragment done = page(top(records), 1);
        waitUntil("the done repairs", () -> items(done) == 3);
        row(done, "照明故障").findViewById(R.id.ll_container).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertTrue(top(detail) instanceof RepairOverHaulDetailFragment);
        waitUntil("the repair and its notes", () -> shown(top(detail)).contains("更换轿厢灯管") && shown(top(detail)).contains("已换两支灯管"));
        String shown = shown(top(detail));
        assertTrue(shown, shown.contains("电气系统") && shown.contains("灯管损坏") && shown.contains("未更换配件") && shown.contains("李海燕"));
        // not rated: this (maintenance) edition offers no rating form
        assertEquals(View.GONE, detail.findViewById(R.id.ll_l4).getVisibility());

        // an empty note is not sent
        note(detail, "   ");
        waitUntil("the screen's own check", () -> "写点什么吧...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.store.where("notes", "GuidID", "gz-102-1").size());
        DialogFragment input = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("custom");
        input.dismiss();
        idle();

        note(detail, "灯已恢复正常");
        waitUntil("the new note", () -> shown(top(detail)).contains("灯已恢复正常"));
        assertEquals(3, server.store.where("notes", "GuidID", "gz-102-1").size());

        // the rated one shows who rated it, when and what they said
        detail.finish();
        row(done, "门系统故障").findViewById(R.id.ll_container).performClick();
        FragmentHolderActivity rated = follow(FragmentHolderActivity.class);
        waitUntil("the rating", () -> shown(top(rated)).contains("修得及时"));
        shown = shown(top(rated));
        assertTrue(shown, shown.contains("王物业") && shown.contains("2026-12-02 10:00") && shown.contains("门机皮带"));
    }

    @Test
    public void breakdownReportFromAPushIsMarkedViewedAndTurnedIntoARepair() {
        signIn(WORKER_PHONE, WORKER_PASSWORD);
        Intent push = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JPushActivity.class)
                .putExtra(JPushActivity.JSONDATA, "{\"Type\":2,\"KrData\":{\"GzGuid\":\"gz-101-f1\"}}");
        Robolectric.buildActivity(JPushActivity.class, push).setup();
        FragmentHolderActivity report = follow(FragmentHolderActivity.class);
        assertTrue(top(report) instanceof RepairDetailFragment);
        waitUntil("the report and its note", () -> shown(top(report)).contains("层门关不上") && shown(top(report)).contains("请尽快到场"));
        String shown = shown(top(report));
        assertTrue(shown, shown.contains("未处理") && shown.contains("人工报障") && shown.contains("门系统故障"));
        assertTrue(server.store.find("repairs", "GzGuid", "gz-101-f1").get("HasView").getAsBoolean());

        report.findViewById(R.id.tv_trans_to_repair).performClick();
        waitUntil("the handled report", () -> shown(top(report)).contains("已处理"));
        assertEquals("waiting", server.store.find("repairs", "GzGuid", "gz-101-f1").get("Stage").getAsString());
        assertEquals(View.GONE, report.findViewById(R.id.tv_trans_to_repair).getVisibility());
        assertNotNull(server.store.find("repairs", "GzGuid", "gz-101-f1").get("ReceiveTime"));
    }
}
