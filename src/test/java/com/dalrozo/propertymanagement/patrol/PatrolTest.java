package com.dalrozo.propertymanagement.patrol;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static com.dalrozo.propertymanagement.patrol.AnnualCheckTest.list;
import static com.dalrozo.propertymanagement.patrol.AnnualCheckTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.patrol.PatrolDetailFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 22: patrols, from Home's patrol tile. */
@RunWith(RobolectricTestRunner.class)
public class PatrolTest {
    private StubServer server;
    private FragmentHolderActivity records;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        signIn(WORKER_PHONE, WORKER_PASSWORD).findViewById(R.id.other_patrol).performClick();
        records = follow(FragmentHolderActivity.class);
        waitUntil("the project's lifts", () -> rows(records, R.id.tv_address).size() == 3);
    }

    @Test
    public void theProjectsLiftsByPatrolStateThenALiftsPatrolsThenOnePatrolsItems() {
        assertEquals("[正常, 异常, 未巡检]", rows(records, R.id.tv_status).toString());
        assertEquals("[张建国, 张建国, 无]", rows(records, R.id.tv_xj_person).toString());
        // the filter menu's "异常" keeps the lift whose latest patrol found a fault
        records.findViewById(R.id.tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv2).performClick();
        waitUntil("the abnormal lifts", () -> rows(records, R.id.tv_address).size() == 1);
        assertEquals("1栋2单元1号楼2梯号梯", rows(records, R.id.tv_address).get(0));

        list(records).getChildAt(0).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        waitUntil("the lift's patrols", () -> rows(lift, R.id.tv_address).size() == 1);
        assertEquals("2026-12-08", rows(lift, R.id.tv_address).get(0));
        list(lift).getChildAt(0).performClick();
        waitUntil("the patrol", () -> top(lift) instanceof PatrolDetailFragment
                && "2026-12-08 14:30".equals(((TextView) lift.findViewById(R.id.tv_time)).getText().toString()));
        assertEquals("备注: 报警按钮无响应", ((TextView) lift.findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("异常", ((TextView) lift.findViewById(R.id.tv_xj_remark)).getText().toString());
        // the catalogue's items in their three parts, the alarm marked abnormal
        String shown = texts(lift.findViewById(R.id.ll_detail_container));
        assertEquals(3, ((ViewGroup) lift.findViewById(R.id.ll_detail_container)).getChildCount());
        assertTrue(shown, shown.contains("轿厢照明、通风 正常 紧急报警装置 异常 "));
    }

    /** The texts of the TextViews under a view, in order, each followed by a space. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void aPatrolThatIsGoneGetsTheServersMessage() {
        list(records).getChildAt(1).performClick();
        FragmentHolderActivity lift = follow(FragmentHolderActivity.class);
        waitUntil("the lift's patrols", () -> rows(lift, R.id.tv_address).size() == 1);
        server.store.table("patrols").remove(1);
        list(lift).getChildAt(0).performClick();
        waitUntil("the server's message", () -> "巡检记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(lift) instanceof PatrolDetailFragment);
    }
}
