/*
 * Walks the patrol screens from two entry points. The patrol tile lists the project's lifts by the
 * state of their latest patrol, then a lift's patrols, then one patrol's items. The live-monitor
 * grid's action sheet opens a lift's latest patrol, which can be changed and reopened. setUp signs
 * in afresh and keeps the MainActivity to navigate from. rows and list come from AnnualCheckTest,
 * and shown and withText from TestSupport read the texts under a container. The server's store is
 * read to confirm saved changes, and in one test edited so that a record has gone when it is asked
 * for.
 */
package com.dalrozo.propertymanagement.patrol;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.shown;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static com.dalrozo.propertymanagement.TestSupport.withText;
import static com.dalrozo.propertymanagement.patrol.AnnualCheckTest.list;
import static com.dalrozo.propertymanagement.patrol.AnnualCheckTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolDetailFragment;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolDetailModifyFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 22: patrols, from Home's patrol tile. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        main = signIn(WORKER_PHONE, WORKER_PASSWORD);
    }

    /**
     * Shared start of two tests: opens the patrol tile and waits until all three of the project's
     * lifts are listed.
     */
    private FragmentHolderActivity records() {
        main.findViewById(R.id.other_patrol).performClick();
        FragmentHolderActivity records = follow(FragmentHolderActivity.class);
        waitUntil("the project's lifts", () -> rows(records, R.id.tv_address).size() == 3);
        return records;
    }

    /** Home's "实时监控" → the second lift (L-102) → its action sheet's patrol entry. */
    private FragmentHolderActivity latestPatrolOfL102() {
        main.findViewById(R.id.other_monitor).performClick();
        FragmentHolderActivity monitor = follow(FragmentHolderActivity.class);
        // Here swipe_target is itself the RecyclerView, unlike the screens that list() handles.
        RecyclerView grid = monitor.findViewById(R.id.swipe_target);
        waitUntil("the lifts", () -> grid.getAdapter().getItemCount() == 3);
        // The grid has to be measured and laid out before it has view holders. Without that,
        // findViewHolderForAdapterPosition returns null and the click below fails.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Adapter position 1 is the second lift; the click opens its action sheet as a dialog.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_selector_patrol).performClick();
        return follow(FragmentHolderActivity.class);
    }

    @Test
    public void theProjectsLiftsByPatrolStateThenALiftsPatrolsThenOnePatrolsItems() {
        FragmentHolderActivity records = records();
        // One row per lift in list order. The third lift has never been patrolled, so its person
        // column shows the placeholder.
        assertEquals("[正常, 异常, 未巡检]", rows(records, R.id.tv_status).toString());
        assertEquals("[张建国, 张建国, 无]", rows(records, R.id.tv_xj_person).toString());
        // the filter menu's "异常" keeps the lift whose latest patrol found a fault
        records.findViewById(R.id.tv_right).performClick();
        // tv2 is the menu's abnormal entry, named in the comment above.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv2).performClick();
        waitUntil("the abnormal lifts", () -> rows(records, R.id.tv_address).size() == 1);
        assertEquals("1栋2单元1号楼2梯号梯", rows(records, R.id.tv_address).get(0));

        list(records).getChildAt(0).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        // On this screen each row's tv_address shows the patrol's date, not an address.
        waitUntil("the lift's patrols", () -> rows(lift, R.id.tv_address).size() == 1);
        assertEquals("2026-12-08", rows(lift, R.id.tv_address).get(0));
        list(lift).getChildAt(0).performClick();
        waitUntil("the patrol", () -> top(lift) instanceof PatrolDetailFragment);
        View patrol = top(lift).getView();
        // The time text shows only once the patrol has loaded, so it is waited on before the other
        // fields are read.
        waitUntil("its items", () -> "2026-12-08 14:30".equals(((TextView) patrol.findViewById(R.id.tv_time)).getText().toString()));
        assertEquals("备注: 报警按钮无响应", ((TextView) patrol.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("异常", ((TextView) patrol.findViewById(R.id.tv_xj_remark)).getText().toString());
        // the catalogue's items in their three parts, the alarm marked abnormal
        String shown = shown(patrol.findViewById(R.id.ll_detail_container));
        assertEquals(3, ((ViewGroup) patrol.findViewById(R.id.ll_detail_container)).getChildCount());
        // The expected text assumes that shown ends each text with a newline, so an item's name
        // and its state appear on adjacent lines.
        assertTrue(shown, shown.contains("轿厢照明、通风\n正常\n紧急报警装置\n异常\n"));
    }

    @Test
    public void theLatestPatrolOfALiftIsChangedFromItsDetailAndShowsWhenReopened() {
        FragmentHolderActivity detail = latestPatrolOfL102();
        waitUntil("the lift's latest patrol", () -> shown(detail.findViewById(R.id.ll_detail_container)).contains("紧急报警装置\n异常\n"));
        // tv_right on the detail opens the modify screen; idling lets it be pushed before top() is
        // read.
        detail.findViewById(R.id.tv_right).performClick();
        idle();
        View modify = top(detail).getView();
        assertTrue(top(detail) instanceof PatrolDetailModifyFragment);
        waitUntil("the items to change", () -> shown(modify.findViewById(R.id.ll_detail_container)).contains("紧急报警装置"));
        // withText finds the label of the alarm item. Its parent row holds the state choices,
        // tagged with the value each one stores, so tag "0" is the value later checked in the
        // store.
        View alarm = withText(modify.findViewById(R.id.ll_detail_container), "紧急报警装置");
        ((View) alarm.getParent()).findViewWithTag("0").performClick();
        ((EditText) modify.findViewById(R.id.et_remark)).setText("报警按钮已修复");
        // With a choice made and a remark typed the submit button is enabled; the test checks this
        // before clicking.
        assertTrue(modify.findViewById(R.id.btn_submit).isEnabled());
        modify.findViewById(R.id.btn_submit).performClick();
        waitUntil("back on the detail", () -> top(detail) instanceof PatrolDetailFragment);
        // X-2 is this patrol's stored record. Items maps each item id to the value string chosen
        // for it.
        JsonObject stored = server.store.find("patrols", "XjID", "X-2");
        assertEquals("0", stored.getAsJsonObject("Items").get("JX-2").getAsString());
        assertEquals("报警按钮已修复", stored.get("Remark").getAsString());

        // Going back through the monitor opens the patrol again from the server, so the new state
        // shows that the change was stored and not only shown on screen.
        FragmentHolderActivity reopened = latestPatrolOfL102();
        waitUntil("the changed patrol", () -> shown(reopened.findViewById(R.id.ll_detail_container)).contains("紧急报警装置\n正常\n"));
        assertEquals("备注: 报警按钮已修复", ((TextView) reopened.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("正常", ((TextView) reopened.findViewById(R.id.tv_xj_remark)).getText().toString());
    }

    @Test
    public void aPatrolThatIsGoneGetsTheServersMessage() {
        FragmentHolderActivity records = records();
        // Index 1 is the abnormal lift, the second row of the state list checked in the first
        // test.
        list(records).getChildAt(1).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        waitUntil("the lift's patrols", () -> rows(lift, R.id.tv_address).size() == 1);
        // Removes a stored patrol after the list has loaded, so opening the row asks for a record
        // the server no longer has.
        server.store.table("patrols").remove(1);
        list(lift).getChildAt(0).performClick();
        waitUntil("the server's message", () -> "巡检记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The detail screen stays on top and shows the server's message instead of closing.
        assertTrue(top(lift) instanceof PatrolDetailFragment);
    }
}
