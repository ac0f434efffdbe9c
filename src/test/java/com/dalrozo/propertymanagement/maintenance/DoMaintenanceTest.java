/*
 * Drives the lift maintenance flow end to end under Robolectric against a stub server. The flow
 * covers signing in as a worker, finding a lift by the Wi-Fi boxes the device sees or by a scanned
 * code, marking items, and adding notes and photos. It then signs and submits the record and
 * checks where it shows afterwards. setUp starts the stub server and fakes the device: Wi-Fi scan
 * results, an external storage folder and an installed camera app, so the screens' scan and photo
 * steps have something to answer them. The private helpers find the pager's part views and their
 * rows after a layout pass, and feed scanner and camera results back to the activity that started
 * them. Assertions read both the screens and the stub server's store, where the app's requests
 * leave their rows.
 */
package com.dalrozo.propertymanagement.maintenance;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.click;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.laidOut;
import static com.dalrozo.propertymanagement.TestSupport.shown;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SimpleScannerActivity1;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.fragment.work.ChangeMaintanceMemberFragment;
import com.dalrozo.propertymanagement.fragment.work.partmain.WorkMaintanceFragment;
import com.dalrozo.propertymanagement.fragment.work.partmain.WorkMaintanceMarkFragment;
import com.dalrozo.propertymanagement.fragment.work.partmain.WorkMaintancePartView;
import com.dalrozo.propertymanagement.model.MaintanceModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.dalrozo.propertymanagement.view.PickerView;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoMaintenanceTest {
    /**
     * Address text of the lift the work tab lists nearby; the tests wait for it to appear and tap
     * it to start work on that lift.
     */
    private static final String L101 = "金色家园小区1栋1单元1号楼1梯号梯";

    /**
     * A fresh stub server for each test; its store is read back to check what the app sent, for
     * example the working row and the submitted record.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        // the device sees the boxes of L-101 and of L-201 (a project the worker is not in), and a router
        List<ScanResult> seen = new ArrayList<>();
        // The first two BSSIDs are the boxes named above and the third is the router. The first
        // test checks that only the worker's project shows, by the absence of the other project's
        // text.
        for (String bssid : new String[]{"a4:5e:60:00:01:01", "a4:5e:60:00:02:01", "10:20:30:40:50:60"}) {
            ScanResult result = new ScanResult();
            result.BSSID = bssid;
            result.SSID = "box";
            seen.add(result);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's WifiManager shadow hands this list to any scan the work tab asks for.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(seen);
        // as on a device, the public Pictures folder is inside the external storage, which stays
        // where it is from test to test (FileProvider keeps the roots it saw first)
        java.nio.file.Path storage = new File(System.getProperty("java.io.tmpdir"), "maintenance-test-storage").toPath();
        // mkdirs leaves an existing folder as it is, so later tests reuse the same Pictures folder
        // under the fixed temp path.
        storage.resolve("Pictures").toFile().mkdirs();
        // The same path is both the storage root and its public directory, so Pictures sits under
        // the root FileProvider first saw.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // a camera app is installed
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager resolves the
        // camera intent the part view starts; photo() then waits for that intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @After
    public void tearDown() {
        // Only the submission test sets these properties. Clearing them keeps its location out of
        // later tests run in the same JVM.
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    @Test
    public void workTabListsTheLiftsNearByWifiAndFindsOneByQrCode() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.tv_tab_work).performClick();
        View work = main.findViewById(R.id.ll_state1);
        waitUntil("the lifts near by", () -> shown(work).contains(L101));
        assertFalse(shown(work).contains("A座"));

        // a code of no known lift: the server's message
        scan(main, "http://wx.dalrozo.com/lift?RegisterCode=31104201002099999999");
        // The dialog and its tip view only exist once the server has answered, so the wait checks
        // all three conditions before the text is read.
        waitUntil("the server's message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip) != null);
        assertEquals("未找到该二维码对应的电梯", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        scan(main, "http://wx.dalrozo.com/lift?RegisterCode=31104201002017000103");
        FragmentHolderActivity working = follow(FragmentHolderActivity.class);
        assertTrue(top(working) instanceof WorkMaintanceFragment);
        assertEquals("金色家园小区2栋1单元2号楼1梯号梯", ((TextView) working.findViewById(R.id.tv_address)).getText().toString());
        // Scanning starts work on L-103: the server's wbWorking row for the worker's user ID now
        // names that lift.
        assertEquals("L-103", server.store.find("wbWorking", "UserID", "6f1c2a30-0001-4d1e-9a51-000000000001").get("LiftID").getAsString());
    }

    @Test
    public void checkedItemsNotesAndPhotosAreKeptAcrossReopening() throws Exception {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        FragmentHolderActivity working = start(main);
        WorkMaintanceFragment items = (WorkMaintanceFragment) top(working);
        // The part at pager position 0 is looked up again on each poll; it only counts once its
        // items are bound and its second item's text is on screen.
        waitUntil("the items", () -> part(working, 0) != null && shown(part(working, 0)).contains("(2)减速机润滑油"));
        // The pager holds three parts, and the photo loops in the other tests cover each of them.
        assertEquals(3, ((ViewPager) working.findViewById(R.id.vp_pager)).getAdapter().getCount());
        // the second item of the machine room is abnormal, with a note, and the room gets a photo
        clickRow(part(working, 0), 1, R.id.ll_r3);
        ((EditText) row(part(working, 0), 1).findViewById(R.id.et)).setText("油位偏低，已补油");
        // One photo for part 0 adds one local picture, and its watermarked copy is written under
        // the app's files directory.
        photo(working, 0);
        assertEquals(1, part(working, 0).getWbItem().localPics.size());
        assertTrue(part(working, 0).getWbItem().waterMarkPics.get(0).startsWith(working.getFilesDir() + "/watermark/"));

        // leave and come back from the work tab
        working.findViewById(R.id.iv_left).performClick();
        // Robolectric does not pause or resume activities on its own after the back tap, so
        // Instrumentation drives the lifecycle by hand. After the resume the main screen shows the
        // working-lift panel.
        new android.app.Instrumentation().callActivityOnPause(working);
        // the main screen comes back to the front
        new android.app.Instrumentation().callActivityOnResume(main);
        idle();
        TestSupport.waitUntil("the working lift", () -> main.findViewById(R.id.ll_state2).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) main.findViewById(R.id.tv_state2_lift_name)).getText().toString().contains(L101));
        // Continue reopens the saved work in a new holder activity, whose part views are bound
        // from the kept state.
        main.findViewById(R.id.tv_continue).performClick();
        FragmentHolderActivity again = follow(FragmentHolderActivity.class);
        waitUntil("the kept items", () -> part(again, 0) != null && part(again, 0).getWbItem() != null);
        // MXResult 2 is the value the ll_r3 option set on row 1 before leaving. The note text and
        // the single photo survive the reopening too.
        assertEquals(2, part(again, 0).getWbItem().ItemList.get(1).MXResult);
        assertEquals("油位偏低，已补油", part(again, 0).getWbItem().ItemList.get(1).MXRemark);
        assertEquals(1, part(again, 0).getWbItem().localPics.size());
    }

    @Test
    public void nextStepWantsANoteForEachAbnormalItemAndAPhotoOfEachPart() throws Exception {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        FragmentHolderActivity working = start(main);
        waitUntil("the items", () -> part(working, 0) != null && part(working, 0).getWbItem() != null);
        // Row 0 is marked abnormal with no note, so the note check has something to reject once
        // the photos are in.
        clickRow(part(working, 0), 0, R.id.ll_r3);
        working.findViewById(R.id.tv_right).performClick();
        waitUntil("the photo check", () -> "每个关键点都必须拍照!".equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 3; i++) {
            photo(working, i);
        }
        working.findViewById(R.id.tv_right).performClick();
        waitUntil("the note check", () -> "请完整填写未修复备注内容".equals(ShadowToast.getTextOfLatestToast()));
        // The signing fragment would be added to this manager if both checks had passed, so its
        // absence shows that the step was refused.
        for (Fragment fragment : working.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof WorkMaintanceMarkFragment);
        }
    }

    @Test
    public void signedAndSubmittedMaintenanceIsRecordedAndShowsInTheRecordsAndOnHome() throws Exception {
        // This location is set before sign-in; the stored record's Longitude is asserted equal to
        // it below.
        System.setProperty("location.lat", "30.5101");
        System.setProperty("location.lng", "114.4102");
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        // Home counts one lift planned for today before the work; after submission the same
        // counter reads 0.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_today_main)).getText().toString());
        FragmentHolderActivity working = start(main);
        waitUntil("the items", () -> part(working, 0) != null && part(working, 0).getWbItem() != null);
        // a quarterly maintenance instead: its items take the half-month ones' place on screen
        working.findViewById(R.id.tv_select).performClick();
        PickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.pv_trap_sum);
        // setArray with a selected value puts the picker straight on the quarterly entry, index 1
        // of the array, before OK is tapped.
        picker.setArray(new String[]{"半月保", "季保", "半年保", "年保"}, "季保");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // The part view is rebound with the quarterly items, so part() finds it again by position.
        // The half-month item text must be gone.
        waitUntil("the quarterly items", () -> part(working, 0) != null && shown(part(working, 0)).contains("(2)制动器间隙"));
        assertFalse(shown(part(working, 0)).contains("减速机润滑油"));
        clickRow(part(working, 0), 1, R.id.ll_r3);
        ((EditText) row(part(working, 0), 1).findViewById(R.id.et)).setText("间隙偏大，已调整");
        for (int i = 0; i < 3; i++) {
            photo(working, i);
        }
        // All three parts now have a photo and the abnormal row has a note, so both checks pass
        // and the signing screen opens.
        working.findViewById(R.id.tv_right).performClick();
        idle();
        assertTrue(top(working) instanceof WorkMaintanceMarkFragment);
        waitUntil("the worker's signature", () -> ((TextView) working.findViewById(R.id.tv_names)).getText().toString().contains("张建国"));
        // The signing screen carries over the abnormal row's note.
        assertEquals("间隙偏大，已调整", ((TextView) top(working).getView().findViewById(R.id.et)).getText().toString().trim());
        // the other staff who worked on it
        working.findViewById(R.id.tv_add).performClick();
        idle();
        Fragment members = screen(working, ChangeMaintanceMemberFragment.class);
        waitUntil("the staff", () -> shown(members.getView()).contains("李海燕"));
        click(members.getView(), "李海燕");
        members.getView().findViewById(R.id.tv_right).performClick();
        idle();
        // Names end with a space each; the signed-in worker comes first and the added staff member
        // follows.
        assertEquals("张建国 李海燕 ", ((TextView) working.findViewById(R.id.tv_names)).getText().toString());
        working.findViewById(R.id.submit).performClick();
        // If submission fails the activity stays open. The rethrown error then carries the latest
        // toast and the screen's text instead of a bare timeout.
        try {
            waitUntil("the submission", working::isFinishing);
        } catch (AssertionError e) {
            throw new AssertionError(ShadowToast.getTextOfLatestToast() + " / " + shown(top(working).getView()));
        }

        // WbKind 1 matches the quarterly entry's index in the picker array. The record holds four
        // items, two staff IDs and one picture for each of the three parts.
        JsonObject record = server.store.find("wbRecords", "WbGuid", "wb-101-3");
        assertTrue(record.get("Done").getAsBoolean());
        assertEquals(1, record.get("WbKind").getAsInt());
        assertEquals(4, record.getAsJsonArray("Items").size());
        JsonObject marked = record.getAsJsonArray("Items").get(1).getAsJsonObject();
        assertEquals("制动器间隙", marked.get("MXName").getAsString());
        assertEquals(2, marked.get("MXResult").getAsInt());
        assertEquals(2, record.getAsJsonArray("WbUserID").size());
        assertEquals(3, record.getAsJsonArray("Pics").size());
        assertEquals("114.4102", record.get("Longitude").getAsString());
        // Submission ends the work: the server's working row and the app's own working lift are
        // both cleared.
        assertNull(server.store.find("wbWorking", "LiftID", "L-101"));
        assertNull(MaintanceModel.getWorkingLift());
        String pic = record.getAsJsonArray("Pics").get(0).getAsString();
        // The picture URL's path must name an object the stub server holds, so the upload reached
        // the server.
        assertNotNull(pic, server.object(java.net.URI.create(pic).getPath()));

        // Home's counter of today's maintenance
        main.findViewById(R.id.tv_tab_home).performClick();
        waitUntil("today's counter", () -> "0".equals(((TextView) main.findViewById(R.id.tv_today_main)).getText().toString()));
        // the records: today's lift is done
        main.findViewById(R.id.tool_main).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        waitUntil("the done lift", () -> shown(records.getWindow().getDecorView()).contains("已完成"));
        // the lift's maintenance tab: the new record first
        main.findViewById(R.id.other_one_lift_one_record).performClick();
        FragmentHolderActivity lifts = follow(FragmentHolderActivity.class);
        waitUntil("the lifts", () -> shown(top(lifts).getView()).contains("1号楼1梯"));
        click(top(lifts).getView(), "1栋1单元1号楼1梯");
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        lift.findViewById(R.id.ll_maintance).performClick();
        idle();
        waitUntil("the lift's records", () -> shown(top(lift).getView()).contains("1项异常"));
        String tab = shown(top(lift).getView());
        // Both dates must be in the tab text. The new record's date comes before that of the
        // record fifteen days old, so the list runs newest first.
        assertTrue(tab, tab.indexOf(java.time.LocalDate.now().toString()) < tab.indexOf(java.time.LocalDate.now().minusDays(15).toString()));
    }

    /**
     * Returns the first fragment of the type held by the activity's fragment manager, and fails
     * the test when there is none.
     */
    private static Fragment screen(FragmentHolderActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** From the work tab, taps the lift near by: WbStart opens the maintenance screen. */
    private static FragmentHolderActivity start(MainActivity main) {
        main.findViewById(R.id.tv_tab_work).performClick();
        View work = main.findViewById(R.id.ll_state1);
        waitUntil("the lifts near by", () -> shown(work).contains(L101));
        // Tapping the address starts work on that lift through the server before the holder
        // activity opens.
        click(work, L101);
        FragmentHolderActivity working = follow(FragmentHolderActivity.class);
        assertTrue(top(working) instanceof WorkMaintanceFragment);
        return working;
    }

    /** The scanner the work tab starts answers with the code it read. */
    private static void scan(MainActivity main, String code) {
        main.findViewById(R.id.tv_scan).performClick();
        idle();
        // A one-slot array lets the lambda keep the intent it polled. Each poll takes one started
        // intent off the queue, so earlier starts are skipped until the scanner's comes.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil("the scanner", () -> (started[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && SimpleScannerActivity1.class.getName().equals(started[0].intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult scanner = started[0];
        // Also takes this start off the application's list of started activities, so it is not
        // left there for later lookups.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The result carries the code under the zxing scan-result extra, as the scanner activity
        // itself would return it.
        shadowOf(main).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code));
        idle();
    }

    /** Takes a photo of the part: the camera writes a picture where the screen asked. */
    private static void photo(FragmentHolderActivity working, int index) throws Exception {
        ViewPager pager = working.findViewById(R.id.vp_pager);
        // No smooth scroll, so the page is in place right after idle() and its part view can be
        // found.
        pager.setCurrentItem(index, false);
        idle();
        WorkMaintancePartView part = part(working, index);
        int before = part.getWbItem().localPics.size();
        laidOut(part);
        android.support.v7.widget.RecyclerView strip = part.findViewById(R.id.recycle_photo);
        // Taps the image of the strip's last cell, which starts the camera intent awaited below.
        strip.findViewHolderForAdapterPosition(strip.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.iv).performClick();
        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        // (the activities started before it are in the same record)
        waitUntil("the camera", () -> (camera[0] = shadowOf(working).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction()));
        // The screen stored the target file's path in shared preferences under TEMPPHOTOFILE
        // before starting the camera; the test writes a JPEG there in the camera's place.
        File file = new File(SPUtils.getString(SpConstant.TEMPPHOTOFILE));
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // The red channel varies with the index, 90, 130 and 170 for parts 0 to 2, so each part
        // gets a different picture.
        picture.eraseColor(Color.rgb(90 + 40 * index, 120, 160));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data: the screen reads the file it asked for, and its local picture
        // count grows by one, as asserted below.
        shadowOf(working).receiveResult(camera[0].intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(before + 1, part.getWbItem().localPics.size());
    }

    /**
     * Collects the part views found in the laid-out window that already have an item, then picks
     * the one whose item position equals index. It returns null while that page is not bound,
     * which the callers' waits poll through.
     */
    private static WorkMaintancePartView part(FragmentHolderActivity working, int index) {
        List<WorkMaintancePartView> parts = new ArrayList<>();
        for (View view : laidOut(working.getWindow().getDecorView())) {
            if (view instanceof WorkMaintancePartView && ((WorkMaintancePartView) view).getWbItem() != null) {
                parts.add((WorkMaintancePartView) view);
            }
        }
        for (WorkMaintancePartView part : parts) {
            if (part.getWbItem().position == index) {
                return part;
            }
        }
        return null;
    }

    private static View row(WorkMaintancePartView part, int index) {
        // findViewHolderForAdapterPosition only returns rows that have been laid out, so a layout
        // pass comes first.
        laidOut(part);
        android.support.v7.widget.RecyclerView list = part.findViewById(R.id.recycle);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static void clickRow(WorkMaintancePartView part, int index, int option) {
        // idle() lets the row's click handler and any redraw finish before the caller reads the
        // item's state.
        row(part, index).findViewById(option).performClick();
        idle();
    }

}
