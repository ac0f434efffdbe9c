/*
 * Drives the annual-inspection screens under Robolectric against the server from
 * TestSupport.start(), and reads that server's store to confirm what was saved. setUp signs in as
 * the worker, taps Home's year-check tile and waits until the list shows two inspections, so every
 * test starts on that screen. rows and list lay out the screen's RecyclerView by hand so its rows
 * can be read, and PatrolTest reuses both. pickToday accepts whatever date the picker offers, so
 * stored dates are compared with LocalDate.now().
 */
package com.dalrozo.propertymanagement.patrol;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.maintenance.MaintenanceYearFragment;
import com.dalrozo.propertymanagement.fragment.maintenance.YearCheckChooseLiftFragment;
import com.dalrozo.propertymanagement.fragment.other.AnnualCheckRegisterFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 21: annual inspections, from Home's "电梯年检" tile. */
@RunWith(RobolectricTestRunner.class)
public class AnnualCheckTest {
    private StubServer server;
    private FragmentHolderActivity year;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        signIn(WORKER_PHONE, WORKER_PASSWORD).findViewById(R.id.other_year_check).performClick();
        year = follow(FragmentHolderActivity.class);
        // The list fills only after its request returns, so setUp waits for the rows instead of
        // reading them at once.
        waitUntil("the inspections", () -> rows(year, R.id.tv_lift_address).size() == 2);
    }

    /** The texts of the given view in each row of the screen's list. */
    static List<String> rows(Activity activity, int id) {
        RecyclerView list = list(activity);
        // Measuring and laying out at a fixed 1080 by 4000 size makes the RecyclerView bind its
        // rows into child views. Only rows that fit within the 4000-pixel height become children,
        // so the returned texts are the visible rows in list order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView with the given id; a missing view fails the test with
            // an exception rather than a skipped row.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The list of a screen built on RecycleFragment. */
    static RecyclerView list(Activity activity) {
        // The list is found in two steps: the swipe_target container first, then the view with id
        // recycle inside it.
        return activity.findViewById(R.id.swipe_target).findViewById(R.id.recycle);
    }

    /** Opens the date picker of the given view and confirms the date it offers (today). */
    private static void pickToday(View screen, int id) {
        screen.findViewById(id).performClick();
        // The click has just opened the picker, so the latest dialog is that picker; its positive
        // button keeps the preset date.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the picker's result be handled before the caller reads the
        // screen.
        idle();
    }

    @Test
    public void theProjectsInspectionsByStateAndADateSetForTheChosenLifts() {
        // Two rows in list order, one in each state shown by the filter menu.
        assertEquals("[超期, 将年检]", rows(year, R.id.tv_state).toString());
        // the filter menu's "超期" keeps the overdue lift only
        year.findViewById(R.id.tv_right).performClick();
        // The filter menu opens as a PopupWindow reached through the application's shadow; tv3 is
        // its overdue entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv3).performClick();
        waitUntil("the overdue lifts", () -> rows(year, R.id.tv_lift_address).size() == 1);
        assertEquals("1栋1单元1号楼1梯号梯", rows(year, R.id.tv_lift_address).get(0));

        // with nothing chosen the screen refuses before any request
        year.findViewById(R.id.tv_submit).performClick();
        waitUntil("the screen's own check", () -> "请选择至少一台电梯".equals(ShadowToast.getTextOfLatestToast()));
        // Ticks the remaining overdue row; the date picker is then opened on the fragment now on
        // top of this activity.
        list(year).getChildAt(0).findViewById(R.id.ic_check).performClick();
        pickToday(top(year).getView(), R.id.fragment_annual_check_register_tv_date);
        year.findViewById(R.id.tv_submit).performClick();
        String today = LocalDate.now().toString();
        // Waiting on has("CheckDate") keeps the test from reading the stored row before the
        // request has written it.
        waitUntil("the new date", () -> server.store.find("inspections", "LiftID", "L-101").has("CheckDate"));
        // LocalDate.toString gives the ISO year-month-day form, so the stored text has to use the
        // same form to match.
        assertEquals(today, server.store.find("inspections", "LiftID", "L-101").get("CheckDate").getAsString());
        // no longer overdue: the list of overdue lifts is empty after the reload
        waitUntil("the reload", () -> rows(year, R.id.tv_lift_address).isEmpty());
    }

    @Test
    public void aLiftWithNoDateIsRegisteredAndMovesIntoTheYearView() {
        // iv_right starts the lift chooser as a second FragmentHolderActivity, launched for a
        // result.
        year.findViewById(R.id.iv_right).performClick();
        FragmentHolderActivity choose = follow(FragmentHolderActivity.class);
        assertTrue(top(choose) instanceof YearCheckChooseLiftFragment);
        // Only one lift of the project has no inspection date, so the chooser lists exactly one
        // row.
        waitUntil("the lifts with no date", () -> rows(choose, R.id.tv_lift_address).size() == 1);
        assertEquals("2栋1单元2号楼1梯号梯", rows(choose, R.id.tv_lift_address).get(0));
        // Tapping the row sets the chooser's result and finishes it, which the next assertion
        // checks.
        list(choose).getChildAt(0).performClick();
        assertTrue(choose.isFinishing());
        // Robolectric does not pass results between activities by itself. The test takes the
        // chooser's result code and intent and hands them to the year activity with the intent it
        // started, then idles so the result is handled.
        Intent request = shadowOf(year).getNextStartedActivityForResult().intent;
        shadowOf(year).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idle();

        // Handling the result puts the register fragment on top of the year activity.
        AnnualCheckRegisterFragment register = (AnnualCheckRegisterFragment) top(year);
        // The lift's registry details arrive from the server; the manufacturer text in the
        // right-hand view of part2_line1 is the sign that they have been filled in.
        waitUntil("the lift's registry", () -> "三菱电梯有限公司".equals(((TextView) register.getView().findViewById(R.id.part2_line1)
                .findViewById(R.id.tv_right)).getText().toString()));
        // The first submit has no date yet, so the screen refuses it with a toast of its own.
        register.getView().findViewById(R.id.fragment_annual_check_register_btn).performClick();
        waitUntil("the screen's own check", () -> "请选择日期".equals(ShadowToast.getTextOfLatestToast()));
        pickToday(register.getView(), R.id.fragment_annual_check_register_tv_date);
        register.getView().findViewById(R.id.fragment_annual_check_register_btn).performClick();
        // A successful save pops the register fragment and leaves the year view on top again.
        waitUntil("back on the year view", () -> top(year) instanceof MaintenanceYearFragment);
        assertEquals(LocalDate.now().toString(), server.store.find("inspections", "LiftID", "L-103").get("CheckDate").getAsString());
        ((MaintenanceYearFragment) top(year)).onRefresh();
        waitUntil("the registered lift", () -> rows(year, R.id.tv_lift_address).size() == 3);
    }
}
