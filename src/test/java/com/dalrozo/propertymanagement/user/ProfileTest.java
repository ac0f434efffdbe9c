/*
 * Drives the screens behind the main screen's "me" tab for a signed-in worker against a stub
 * server: editing the profile with a new photo, drawing and saving a signature, the system
 * settings, the about screen and the feedback form. setUp starts a new server for each test and
 * sets the bos.endpoint property to its address, so object uploads land in that server, where
 * bosObject and server.object read them back. Helpers open an entry, type into fields, pick a
 * photo through the picker library's activity, wait for toasts and draw strokes. The tests then
 * check what the server stored and what the reopened screens show.
 */
package com.dalrozo.propertymanagement.user;

import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.other.AboutFragment;
import com.dalrozo.propertymanagement.fragment.other.ChangeFPSFragment;
import com.dalrozo.propertymanagement.fragment.other.RewordFragment;
import com.dalrozo.propertymanagement.fragment.user.SignatureFragment;
import com.dalrozo.propertymanagement.fragment.user.SysSetFragment;
import com.dalrozo.propertymanagement.fragment.user.UserEditUserInfoFragment;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ProfileTest {
    /**
     * The worker account in the stub's data; worker() looks it up by this id, and bosObject
     * expects it as the folder in upload addresses.
     */
    private static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
        // Set after each new server starts, since the server's address changes with it; without
        // this, uploads would not reach the stub that bosObject reads.
        System.setProperty("bos.endpoint", server.url());
    }

    private JsonObject worker() {
        // Read again on each call, so assertions see the row as it is after a save, not as it was
        // at sign-in.
        return server.store.find("users", "UserId", WORKER_ID);
    }

    /** From the main screen's "me" tab, the entry with this id. */
    private static FragmentHolderActivity open(MainActivity main, int entry) {
        // The tab is clicked first so the "me" page and its entries are shown; the entry's click
        // then starts the holder activity that follow hands back.
        main.findViewById(R.id.tv_tab_me).performClick();
        main.findViewById(entry).performClick();
        return follow(FragmentHolderActivity.class);
    }

    /**
     * Sets the text straight on the view, with no key events, so only what the screen reads at
     * submit time matters.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Puts a photo into the device's pictures folder and picks it in the picker the view opens. */
    private static void pickPhoto(FragmentHolderActivity screen, int view) throws Exception {
        // The picker lists the device's pictures, so a 40×30 red PNG is written to the public
        // Pictures folder first; the grid click below picks that photo.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(view).performClick();
        // Robolectric does not launch the started activity by itself, so its intent is used to
        // build the picker here and the result is handed back by hand.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Child indexes of the picker's layout: the third child is the photo grid, and the first
        // is the bar whose second child confirms the choice.
        GridView grid = (GridView) root.getChildAt(2);
        grid.performItemClick(null, 0, 0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        // Exactly one photo is in the picker's result before it goes back to the screen.
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS).size());
        // Gives the screen the picker's result as if the picker had finished; idle lets the screen
        // process it before the caller goes on.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** The bytes the app put to BOS under this address, which has the user's folder of the bucket. */
    private byte[] bosObject(String url) {
        // The address must start with the stub's URL and then the bucket path and the worker id;
        // e.g. "<url>/v1/dalrozo-app/android/<id>/x.png" leaves
        // "/v1/dalrozo-app/android/<id>/x.png" as the key to look up.
        assertTrue(url, url.startsWith(server.url() + "/v1/dalrozo-app/android/" + WORKER_ID + "/"));
        return server.object(url.substring(server.url().length()));
    }

    private static void waitForToast(String toast) {
        waitUntil("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void stroke(View pad, float fromX, float toX, float y) {
        // A straight horizontal stroke: down at fromX, ten moves each a tenth further, up at toX,
        // one millisecond apart; from 10 to 100 the moves fall at 19, 28, … 100.
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 11, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void profileSavesTheNameAndTheNewPhotoAndShowsThemWhenReopened() throws Exception {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        FragmentHolderActivity profile = open(main, R.id.tv_me_info);
        assertTrue(top(profile) instanceof UserEditUserInfoFragment);
        // The fields fill only after the profile arrives from the server, hence the wait before
        // reading them.
        waitUntil("the profile", () -> "张建国".equals(text(profile, R.id.et_name)));
        assertEquals("老张", text(profile, R.id.et_nickname));
        assertEquals("420100198001010011", text(profile, R.id.et_card_num));

        // an empty name is refused by the screen
        type(profile, R.id.et_name, " ");
        profile.findViewById(R.id.tv_send).performClick();
        waitForToast("用户名不能为空!");

        type(profile, R.id.et_name, "张建军");
        type(profile, R.id.et_nickname, "建军");
        type(profile, R.id.et_card_num, "420100198001010028");
        pickPhoto(profile, R.id.iv_personal_head);
        profile.findViewById(R.id.tv_send).performClick();
        // The screen finishes only after the save succeeded, so the store is checked after this
        // wait.
        waitUntil("the profile to be saved", profile::isFinishing);
        waitForToast("个人信息修改成功");
        assertEquals("张建军", worker().get("UserName").getAsString());
        assertEquals("建军", worker().get("NickName").getAsString());
        assertEquals("420100198001010028", worker().get("IdNumber").getAsString());
        // the photo went up to the server (multipart AddPic) and is the user's picture now
        String pic = worker().get("UserPic").getAsString();
        // Unlike the signature, which goes to BOS, the profile photo ends up under the server's
        // /upload/ path.
        assertTrue(pic, pic.startsWith(server.url() + "/upload/"));
        assertNotNull(server.object(pic.substring(server.url().length())));

        // The main screen picks up the new name without being reopened.
        waitUntil("the main screen's name", () -> "张建军".equals(text(main, R.id.tv_name)));
        FragmentHolderActivity reopened = open(main, R.id.tv_me_info);
        waitUntil("the saved profile", () -> "张建军".equals(text(reopened, R.id.et_name)));
        assertEquals("建军", text(reopened, R.id.et_nickname));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawing is checked pixel by pixel
    public void signatureIsDrawnClearedSavedAndUploadedAsTheUsersSignature() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        FragmentHolderActivity profile = open(main, R.id.tv_me_info);
        // "增加" ("add") is the entry's text while the user has no signature; "修改" ("modify") once
        // one is saved.
        waitUntil("the profile", () -> "增加".equals(text(profile, R.id.tv_personal_signature)));
        profile.findViewById(R.id.tv_personal_signature).performClick();
        idle();
        assertTrue(top(profile) instanceof SignatureFragment);
        View pad = profile.findViewById(R.id.fragment_signature_hbv);
        // The strokes are placed by the pad's size, which is zero until layout has run.
        waitUntil("the pad's layout", () -> pad.getWidth() > 0);
        int w = pad.getWidth(), h = pad.getHeight();
        // First stroke over the left third, then clean wipes it, then a second stroke over the
        // right third; with w 600 the strokes span 10–200 and 400–590, and the checks below read x
        // 100 (white) and x 500 (black).
        stroke(pad, 10, w / 3f, h / 2f);
        profile.findViewById(R.id.fragment_signature_tv_clean).performClick();
        stroke(pad, w * 2 / 3f, w - 10, h / 2f);
        profile.findViewById(R.id.fragment_signature_tv_save).performClick();
        idle();
        // Save returns to the profile screen and shows the signature there, but nothing is sent
        // yet.
        assertTrue(top(profile) instanceof UserEditUserInfoFragment);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_personal_signature).getVisibility());

        // The signature goes up with the profile save; its BOS address is stored in Dzqm.
        profile.findViewById(R.id.tv_send).performClick();
        waitUntil("the profile to be saved", profile::isFinishing);
        String dzqm = worker().get("Dzqm").getAsString();
        // the uploaded image is the drawing: the second stroke only
        byte[] png = bosObject(dzqm);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved image has the pad's width, so pad coordinates can be used to check its pixels.
        assertEquals(w, image.getWidth());
        assertEquals(Color.BLACK, image.getPixel(w * 5 / 6, h / 2));
        assertEquals(Color.WHITE, image.getPixel(w / 6, h / 2));

        FragmentHolderActivity reopened = open(main, R.id.tv_me_info);
        waitUntil("the saved signature", () -> "修改".equals(text(reopened, R.id.tv_personal_signature)));
    }

    @Test
    public void settingsOpenThePhonesBackgroundRunSetting() {
        FragmentHolderActivity settings = open(signIn(WORKER_PHONE, WORKER_PASSWORD), R.id.tv_me_set);
        assertTrue(top(settings) instanceof SysSetFragment);
        assertEquals("系统设置", text(settings, R.id.tv_title));
        // The entry starts, for a result, an activity of another package, named by the class
        // checked below.
        settings.findViewById(R.id.tv_xiaomi).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity", started.intent.getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndItsTitleOpensTheFrameRateSetting() {
        FragmentHolderActivity about = open(signIn(WORKER_PHONE, WORKER_PASSWORD), R.id.tv_me_about);
        assertTrue(top(about) instanceof AboutFragment);
        // The version text gets a suffix only when App's ip is 2.
        assertEquals("版本号: 3.2.3" + (App.getInstance().ip == 2 ? "-->>>test" : ""), text(about, R.id.tv_version));
        // The title is clickable on this screen and opens ChangeFPSFragment over it.
        about.findViewById(R.id.tv_title).performClick();
        idle();
        assertTrue(top(about) instanceof ChangeFPSFragment);
    }

    @Test
    public void feedbackIsSentWithItsPictureAndKept() throws Exception {
        FragmentHolderActivity feedback = open(signIn(WORKER_PHONE, WORKER_PASSWORD), R.id.tv_me_reword);
        assertTrue(top(feedback) instanceof RewordFragment);
        assertEquals("10000", text(feedback, R.id.tv_qq));
        // no text: nothing is sent
        feedback.findViewById(R.id.tv_go).performClick();
        waitForToast("写点什么吧...");

        type(feedback, R.id.et_content, "三号梯的照片上传太慢");
        type(feedback, R.id.et_link, "13800000001");
        pickPhoto(feedback, R.id.iv_photo);
        feedback.findViewById(R.id.tv_go).performClick();
        waitUntil("the feedback to be sent", feedback::isFinishing);
        waitForToast("发送成功!");
        // One feedback row was added, so get(0) is the one just sent.
        assertEquals(1, server.store.table("opinions").size());
        JsonObject opinion = server.store.table("opinions").get(0).getAsJsonObject();
        assertEquals(WORKER_ID, opinion.get("UserId").getAsString());
        assertEquals("三号梯的照片上传太慢", opinion.get("Content").getAsString());
        assertEquals("13800000001", opinion.get("Link").getAsString());
        // the picture went to BOS and its address was registered with the server
        String link = opinion.getAsJsonArray("PicUrls").get(0).getAsString();
        assertNotNull(bosObject(link));
    }
}
