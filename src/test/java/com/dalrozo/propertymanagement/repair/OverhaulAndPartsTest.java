/*
 * Covers overhauls and spare-part purchases. For overhauls, the waiting list from Home's overhaul
 * tile opens a form. After a photo and a result are submitted, that overhaul leaves the waiting
 * list. The record screen then lists the done overhauls, each with a detail page. For purchases,
 * openPurchases lands on RepairBuyReplacementFragment, whose pages split the project's
 * applications by state. A purchase's detail takes notes, and the apply form checks the name and
 * adjusts the amount with a stepper. The Screens helpers drive the shared steps, and the server's
 * repairs, notes, purchases and pics tables, plus its stored files, confirm what was saved.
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
import static com.dalrozo.propertymanagement.repair.Screens.items;
import static com.dalrozo.propertymanagement.repair.Screens.note;
import static com.dalrozo.propertymanagement.repair.Screens.onStack;
import static com.dalrozo.propertymanagement.repair.Screens.page;
import static com.dalrozo.propertymanagement.repair.Screens.pickFirst;
import static com.dalrozo.propertymanagement.repair.Screens.row;
import static com.dalrozo.propertymanagement.repair.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.repair.OverHuleRecordFragment;
import com.dalrozo.propertymanagement.fragment.repair.OverHuleWaitingFragment;
import com.dalrozo.propertymanagement.fragment.repair.PartDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.PurchaseApplyFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairBuyReplacementFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 18: overhauls waiting and done, spare-part purchases and applying for parts. */
@RunWith(RobolectricTestRunner.class)
public class OverhaulAndPartsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /**
     * Shared start of the purchase tests: signs in, opens Home's purchase tile and checks the
     * fragment on top.
     */
    private FragmentHolderActivity openPurchases() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.other_buy).performClick();
        FragmentHolderActivity purchases = follow(FragmentHolderActivity.class);
        assertTrue(top(purchases) instanceof RepairBuyReplacementFragment);
        return purchases;
    }

    @Test
    public void aWaitingOverhaulIsSubmittedAndJoinsTheDoneOnesInTheRecord() throws Exception {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        main.findViewById(R.id.other_over_hual).performClick();
        FragmentHolderActivity overhauls = follow(FragmentHolderActivity.class);
        Fragment waiting = top(overhauls);
        assertTrue(waiting instanceof OverHuleWaitingFragment);
        // the project's one waiting overhaul, and none of its waiting repairs
        waitUntil("the waiting overhaul", () -> items(waiting) == 1);
        String shown = shown(waiting);
        assertTrue(shown, shown.contains("金色家园小区1栋1单元1号楼1梯号梯") && shown.contains("曳引轮磨损需大修"));
        // This text belongs to one of the project's waiting repairs, which must not show among
        // waiting overhauls.
        assertFalse(shown, shown.contains("平层误差过大"));
        row(waiting, "曳引轮磨损需大修").findViewById(R.id.rl_container).performClick();
        FragmentHolderActivity form = follow(FragmentHolderActivity.class);
        assertTrue(top(form) instanceof WorkRepairDetailFragment);
        waitUntil("the overhaul", () -> shown(top(form)).contains("曳引轮磨损需大修"));
        // A photo is picked into the form's list before fillIn enters the result text; the form
        // closes only after a successful submit.
        pickPhoto(form, R.id.recycle);
        fillIn(form, "更换曳引轮");
        waitUntil("the form to close", form::isFinishing);
        // The submitted overhaul's stored stage is now done.
        assertEquals("done", server.store.find("repairs", "GzGuid", "dx-101-1").get("Stage").getAsString());
        // a pull on the waiting list (it has no refresh event of its own)
        ((OverHuleWaitingFragment) waiting).onRefresh();
        waitUntil("the emptied waiting list", () -> items(waiting) == 0);

        // tv_right switches to the record screen; idling lets it become the top fragment before it
        // is read.
        overhauls.findViewById(R.id.tv_right).performClick();
        idle();
        Fragment record = top(overhauls);
        assertTrue(record instanceof OverHuleRecordFragment);
        // Two done overhauls: the one just submitted and one that was already done.
        waitUntil("the done overhauls", () -> items(record) == 2);
        shown = shown(record);
        assertTrue(shown, shown.contains("金色家园小区2栋1单元2号楼1梯号梯") && shown.contains("控制柜大修") && shown.contains("2026-10-15 09:00"));
        row(record, "控制柜大修").findViewById(R.id.rl_container).performClick();
        idle();
        // The detail is looked up with onStack, which finds it by class among the activity's
        // fragments.
        Fragment detail = onStack(overhauls, RepairOverHaulDetailFragment.class);
        waitUntil("its result", () -> shown(detail).contains("更换控制柜主板"));
    }

    @Test
    public void purchasesByStateOpenTheirDetailWhichTakesNotes() {
        FragmentHolderActivity purchases = openPurchases();
        // Page 0 lists applied purchases and page 1 lists passed ones.
        Fragment applied = page(top(purchases), 0);
        Fragment passed = page(top(purchases), 1);
        // the project's applications: the other project's (L-201) and the refused one are not listed
        waitUntil("the applied purchases", () -> items(applied) == 1 && shown(applied).contains("轿厢照明灯"));
        waitUntil("the passed purchases", () -> items(passed) == 1 && shown(passed).contains("门机皮带"));
        assertTrue(shown(applied).contains("张建国"));

        row(applied, "轿厢照明灯").findViewById(R.id.ll_all).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertTrue(top(detail) instanceof PartDetailFragment);
        waitUntil("the purchase and its note", () -> shown(top(detail)).contains("LED-12W") && shown(top(detail)).contains("先报价"));
        String shown = shown(top(detail));
        // The amount is checked only as a "4" somewhere in the shown text, next to the brand and
        // time.
        assertTrue(shown, shown.contains("飞利浦") && shown.contains("4") && shown.contains("2026-12-11 15:20"));

        note(detail, "已询价 30 元一支");
        waitUntil("the new note", () -> shown(top(detail)).contains("已询价 30 元一支"));
        // Two notes for this purchase: the one already stored and the one just added.
        assertEquals(2, server.store.where("notes", "GuidID", "pjcg-102-1").size());
    }

    @Test
    public void applyingForPartsChecksTheNameKeepsTheAmountAboveOneAndListsTheNewPurchase() throws Exception {
        FragmentHolderActivity purchases = openPurchases();
        Fragment applied = page(top(purchases), 0);
        waitUntil("the applied purchases", () -> items(applied) == 1);
        purchases.findViewById(R.id.tv_right).performClick();
        // chooseLift picks the lift row containing this text; the stored purchase later shows it
        // as L-103.
        chooseLift(purchases, "2栋1单元");
        assertTrue(onStack(purchases, PurchaseApplyFragment.class) != null);

        // The model field gets the first offered choice, but the name is still empty, so submit is
        // refused with the screen's own toast.
        pickFirst(purchases, R.id.fragment_purchase_apply_et_model);
        purchases.findViewById(R.id.fragment_purchase_apply_btn).performClick();
        waitUntil("the screen's own check", () -> "请输入配件名称".equals(ShadowToast.getTextOfLatestToast()));
        // The stepper's children are minus at index 0, the count at 1 and plus at 2. Pressing
        // minus at 1 leaves 1, so the amount does not go below one. Plus twice gives 3 and minus
        // gives 2, the PartCount checked later.
        ViewGroup amount = purchases.findViewById(R.id.fragment_purchase_apply_av);
        amount.getChildAt(0).performClick();
        assertEquals("1", ((TextView) amount.getChildAt(1)).getText().toString());
        amount.getChildAt(2).performClick();
        amount.getChildAt(2).performClick();
        amount.getChildAt(0).performClick();
        ((TextView) purchases.findViewById(R.id.fragment_purchase_apply_et_name)).setText("抱闸线圈");
        ((TextView) purchases.findViewById(R.id.fragment_purchase_apply_et_brand)).setText("西子");
        ((TextView) purchases.findViewById(R.id.fragment_purchase_apply_et_type)).setText("ZC-110");
        ((TextView) purchases.findViewById(R.id.fragment_purchase_apply_et_content)).setText("抱闸发热");
        pickPhoto(purchases, R.id.fragment_purchase_apply_rv);
        purchases.findViewById(R.id.fragment_purchase_apply_btn).performClick();

        // Success pops the apply form off the stack and reloads the applied page, which then holds
        // the first purchase and the new one.
        waitUntil("the list with the new purchase", () -> onStack(purchases, PurchaseApplyFragment.class) == null && items(applied) == 2);
        assertTrue(shown(applied).contains("抱闸线圈"));
        JsonObject stored = server.store.find("purchases", "PartName", "抱闸线圈");
        assertEquals("2", stored.get("PartCount").getAsString());
        assertEquals("L-103", stored.get("LiftID").getAsString());
        assertEquals("日常耗材", stored.get("CgType").getAsString());
        // the photo went up and is kept with the purchase
        JsonObject picture = server.store.find("pics", "PicGuidID", stored.get("ImgGuids").getAsString());
        assertNotNull("the purchase's photo", picture);
        // PicUrl starts with the server's base URL; cutting that prefix off leaves the path under
        // which server.object finds the uploaded file.
        assertNotNull(server.object(picture.get("PicUrl").getAsString().substring(server.url().length())));
        row(applied, "抱闸线圈").findViewById(R.id.ll_all).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        // The detail of the new purchase shows the amount set with the stepper.
        waitUntil("its amount", () -> ((TextView) detail.findViewById(R.id.tv_part_num)).getText().toString().equals("2"));
    }
}
