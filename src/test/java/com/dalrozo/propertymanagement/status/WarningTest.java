package com.dalrozo.propertymanagement.status;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static com.dalrozo.propertymanagement.status.HealthTest.open;
import static com.dalrozo.propertymanagement.status.HealthTest.row;
import static com.dalrozo.propertymanagement.status.HealthTest.rows;
import static com.dalrozo.propertymanagement.status.HealthTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorCheckFragment;
import com.dalrozo.propertymanagement.fragment.repair.ErrorSWarnFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairingOfLiftFragment;
import com.dalrozo.propertymanagement.fragment.repair.inner.ErrorSWarnOfLiftFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 15 (jobs 1, 2 and 4): S-level warnings, lifts under repair, warnings after maintenance. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /** ErrorSWarnOfLiftFragment of L-102, from Home's S-warning tile, with its three S warnings. */
    private Fragment sWarningsOfL102(MainActivity main) {
        Fragment lifts = open(main.findViewById(R.id.ll_s_warn));
        assertTrue(lifts instanceof ErrorSWarnFragment);
        // 金色家园小区: only L-102 has open S warnings (two)
        View cell = row(rows(lifts, 1), 0);
        assertEquals("1栋2单元1号楼2梯号梯", text(cell, R.id.tv_lift_address));
        assertEquals("2次预警", text(cell, R.id.tv_tips));
        cell.findViewById(R.id.rl_container).performClick();
        idle();
        Fragment warnings = top((FragmentHolderActivity) lifts.getActivity());
        assertTrue(warnings instanceof ErrorSWarnOfLiftFragment);
        rows(warnings, 3);
        return warnings;
    }

    private static int badge(View row) {
        return shadowOf(row.findViewById(R.id.iv_state).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sLevelWarningsOfTheProjectAreHandledFromTheLiftsList() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        Fragment warnings = sWarningsOfL102(main);
        RecyclerView list = rows(warnings, 3);
        // newest first: yj-102-2 (yesterday), gzyj-102-1, yj-102-4 (handled as a false report)
        View first = row(list, 0);
        assertEquals(LocalDate.now().minusDays(1) + " 20:31:05", text(first, R.id.tv_time));
        assertEquals("2次  (30天内)", text(first, R.id.tv_recent_error_time));
        assertEquals("9min", text(first, R.id.tv_continue));
        assertEquals(R.drawable.undeal, badge(first));
        assertEquals(R.drawable.ic_wubao, badge(row(list, 2)));

        // gzyj-102-1 becomes a repair order
        row(list, 1).findViewById(R.id.rl_to_repair).performClick();
        waitUntil("the list to reload", () -> badge(row(list, 1)) == R.drawable.ic_to_repaired);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        JsonObject handled = server.store.find("warnings", "GzGuid", "gzyj-102-1");
        assertEquals(1, handled.get("HasDone").getAsInt());
        assertEquals("转维修单", handled.get("DoneRemark").getAsString());
        assertEquals("张建国", handled.get("DoneUser").getAsString());

        // yj-102-2 gets a note through the comment dialog: closed as a false report with it
        row(list, 0).findViewById(R.id.rl_reward).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) warnings.getActivity().getSupportFragmentManager().findFragmentByTag("custom");
        ((EditText) dialog.getDialog().findViewById(R.id.et)).setText("轿厢无人，已复位");
        dialog.getDialog().findViewById(R.id.tv_send).performClick();
        waitUntil("the note to be stored", () -> server.store.find("warnings", "GzGuid", "yj-102-2").get("HasDone").getAsInt() == 1);
        JsonObject noted = server.store.find("warnings", "GzGuid", "yj-102-2");
        assertEquals("误报", noted.get("DoneRemark").getAsString());
        assertEquals("轿厢无人，已复位", noted.get("DoneNote").getAsString());
        waitUntil("the list to reload", () -> badge(row(list, 0)) == R.drawable.ic_wubao);
    }

    @Test
    public void handlingAWarningAlreadyHandledIsRefusedAndTheListStaysAsItWas() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        RecyclerView list = rows(sWarningsOfL102(main), 3);
        row(list, 2).findViewById(R.id.rl_to_repair).performClick();
        waitUntil("the server's message", () -> "该预警已处理".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = server.store.find("warnings", "GzGuid", "yj-102-4");
        assertEquals("误报", row.get("DoneRemark").getAsString());
        assertEquals("李海燕", row.get("DoneUser").getAsString());
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_wubao, badge(row(list, 2)));
        assertEquals(R.drawable.undeal, badge(row(list, 1)));
    }

    @Test
    public void liftsUnderRepairOpenTheLiftsChecksAndItsRecord() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        Fragment lifts = open(main.findViewById(R.id.ll_repairing));
        assertTrue(lifts instanceof ErrorCheckFragment);
        // only L-102 has an open check (L-101's is done)
        View cell = row(rows(lifts, 1), 0);
        assertEquals("1栋2单元1号楼2梯号梯", text(cell, R.id.tv_lift_address));

        Fragment checks = open(cell.findViewById(R.id.rl_container));
        assertTrue(checks instanceof RepairingOfLiftFragment);
        View check = row(rows(checks, 1), 0);
        assertEquals("安全回路检修", text(check, R.id.tv_type));
        assertEquals(LocalDate.now().minusDays(1) + " 08:30", text(check, R.id.tv_time));

        Fragment record = open(check.findViewById(R.id.rl_container));
        assertTrue(record instanceof OneLiftOneRecordFragment);
        assertTrue(record.getArguments().toString(), record.getArguments().keySet().stream().anyMatch(key -> "L-102".equals(record.getArguments().get(key))));
    }
}
