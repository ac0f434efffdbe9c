/*
 * Robolectric tests of the messages tab, run against a stub server: notification rows that open
 * the detail screen of their type, the tab's unread dot, the notice check at sign-in that opens an
 * unread task, the leader's announcement and task forms, and today's work list. Its
 * package-private static helpers are shared with GroupChatTest: they open the tab and the group
 * chat, find views, buttons and rows, read fragment arguments, drop repeated screen starts and
 * sign in again. Chats it opens are held in a static list until closeChats destroys them in
 * tearDown. Screens started by a click are reached through TestSupport.follow and inspected
 * through top.
 */
package com.dalrozo.propertymanagement.messages;

import static com.dalrozo.propertymanagement.TestSupport.LEADER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.LEADER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PASSWORD;
import static com.dalrozo.propertymanagement.TestSupport.WORKER_PHONE;
import static com.dalrozo.propertymanagement.TestSupport.follow;
import static com.dalrozo.propertymanagement.TestSupport.idle;
import static com.dalrozo.propertymanagement.TestSupport.signIn;
import static com.dalrozo.propertymanagement.TestSupport.text;
import static com.dalrozo.propertymanagement.TestSupport.top;
import static com.dalrozo.propertymanagement.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.GroupChatActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.NoticeActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.im.FragmentAddMission;
import com.dalrozo.propertymanagement.fragment.im.NoticeFragment;
import com.dalrozo.propertymanagement.fragment.im.TodayWorkFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.fragment.other.MaintanceTipListFragment;
import com.dalrozo.propertymanagement.fragment.other.MessageFragment;
import com.dalrozo.propertymanagement.fragment.repair.PartDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.fragment.status.FaultWarningDetailFragment;
import com.dalrozo.propertymanagement.model.MessageModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * These ids must match the stub server's seeded users. The assertions compare them with the
     * sender and Jobers fields of stored messages and with a project's Members.
     */
    static final String WORKER_ID = "6f1c2a30-0001-4d1e-9a51-000000000001";
    static final String LEADER_ID = "6f1c2a30-0002-4d1e-9a51-000000000002";
    /**
     * Compared with the YzGuid of stored messages and used to look up the project's row and its
     * unread count.
     */
    static final String PROJECT = "a7e0c5d2-0001-4b8f-8c11-000000000101";

    /**
     * Started fresh in setUp; tests add rows to its store and read back what the app sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    /** The messages tab, once its list has the given number of rows. */
    static RecyclerView openMessagesTab(MainActivity main, int rows) {
        // Clicks the tab, then runs idle so the fragment is attached before it is looked up by the
        // tag "message".
        main.findViewById(R.id.tv_tab_message).performClick();
        idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("message");
        RecyclerView list = list(tab);
        // The adapter can still be null before the tab's first load, hence the null check. The
        // wait goes on until the count equals rows exactly, so extra rows keep it waiting too.
        waitUntil(rows + " notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Holds every chat controller openChat builds until closeChats runs; static so GroupChatTest's
     * tearDown can reach them as well.
     */
    private static final List<ActivityController<GroupChatActivity>> chats = new ArrayList<>();

    /** Opens the current project's group chat from the messages tab (shown). */
    static GroupChatActivity openChat(MainActivity main) {
        // Robolectric records the intent started by tv_right_second without creating the activity,
        // so the chat is built from that intent below.
        tabView(main, R.id.tv_right_second).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the chat through create, start, post-create, resume and visible.
        ActivityController<GroupChatActivity> chat = Robolectric.buildActivity(GroupChatActivity.class, next).setup();
        chats.add(chat);
        idle();
        return chat.get();
    }

    /** Leaves the chats opened (a chat left open would go on reading the group's new messages). */
    static void closeChats() {
        for (ActivityController<GroupChatActivity> chat : chats) {
            // Runs each chat through pause, stop and destroy in that order; the idle after the
            // loop lets the work posted during teardown run.
            chat.pause().stop().destroy();
        }
        // Cleared so a later call does not destroy the same controllers a second time.
        chats.clear();
        idle();
    }

    @After
    public void tearDown() {
        closeChats();
    }

    /** A view of the messages tab. */
    static View tabView(MainActivity main, int id) {
        // Throws NullPointerException if no fragment is tagged "message" yet; returns null if the
        // id is not in its view.
        return main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(id);
    }

    static RecyclerView list(Fragment fragment) {
        // The list is the recycle view nested under swipe_target in the fragment's view.
        return fragment.getView().findViewById(R.id.swipe_target).findViewById(R.id.recycle);
    }

    /** The row at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // A position has no holder until the RecyclerView has bound and laid it out, so the wait
        // covers rows that are still loading.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether one of the fragment's arguments is this value. */
    static boolean hasArgument(Fragment fragment, String value) {
        // Compares by equals against every argument value, so an argument that is not a String
        // never matches; a fragment with no arguments throws NullPointerException here.
        for (String key : fragment.getArguments().keySet()) {
            if (value.equals(fragment.getArguments().get(key))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the checks still under way answer, then drops their further starts of the same screen
     * (each BaseActivity a test has resumed answers the check: the tests pause none of them).
     */
    static void dropStarts(Class<?> screen) {
        // A fixed 1.5 s of wall-clock time, spent by polling through waitUntil rather than by
        // sleeping.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > until);
        Intent next;
        // Removes starts of the given screen only while they are at the head of the queue. The
        // first start of another screen ends the loop and stays queued for the test.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                && next.getComponent().getClassName().equals(screen.getName())) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Signs out and in again as another (or the same) user: a new notice check. */
    static MainActivity signInAgain(String phone, String password) {
        // The logout clears the current user before signIn builds a new main screen.
        UserModel.getInstance().logout();
        return signIn(phone, password);
    }

    /**
     * Each of the worker's six notifications opens the fragment for its type with the row's id
     * among its arguments, and a refresh adds a seventh row.
     */
    @Test
    public void notificationsOpenTheScreenOfTheirTypeAndNewOnesAreAddedOnRefresh() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        RecyclerView list = openMessagesTab(main, 6);
        assertEquals("急修提醒", ((TextView) row(list, 0).findViewById(R.id.tv_source)).getText().toString());
        assertEquals("2 台电梯保养即将到期", ((TextView) row(list, 2).findViewById(R.id.tv_type)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_dot).getVisibility());

        // screens and ids are parallel arrays by row position: row i must open screens[i] carrying
        // ids[i]. Rows 0 and 4 both open RepairOverHaulDetailFragment.
        Class<?>[] screens = {RepairOverHaulDetailFragment.class, MaintenanceDetailFragment.class, MaintanceTipListFragment.class,
                PartDetailFragment.class, RepairOverHaulDetailFragment.class, FaultWarningDetailFragment.class};
        String[] ids = {"gz-102-1", "wb-102-2", "wbw-1", "pjcg-101-1", "dx-103-1", "gzyj-102-1"};
        for (int i = 0; i < screens.length; i++) {
            row(list, i).findViewById(R.id.ll_all).performClick();
            Fragment screen = top(follow(FragmentHolderActivity.class));
            assertEquals(screens[i], screen.getClass());
            assertTrue(ids[i], hasArgument(screen, ids[i]));
        }
        // all six read; the worker's two group messages (synced at sign-in) are unread, so the mark stays
        waitUntil("the group's unread mark", () -> main.findViewById(R.id.iv_message_dot).getVisibility() == View.VISIBLE);

        // one more arrives; a refresh asks only for what is newer than the stored ones
        JsonObject extra = server.store.find("notifications", "ID", "n-1").deepCopy();
        extra.addProperty("ID", "n-9");
        extra.addProperty("GuidID", "gz-103-9");
        extra.addProperty("Time", System.currentTimeMillis() + 60000);
        server.store.table("notifications").add(extra);
        MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("message");
        tab.onRefresh();
        // Seven rows: the six stored ones plus the new one.
        waitUntil("7 notifications", () -> list.getAdapter().getItemCount() == 7);
        idle();
        // Row 6, the last one, must open a screen carrying gz-103-9.
        assertEquals("gz-103-9", hasArgumentOfRow(list, 6));
    }

    /**
     * Clicks the row and returns gz-103-9 when the opened screen carries it, otherwise "", so a
     * failing assertEquals shows both values.
     */
    private static String hasArgumentOfRow(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.ll_all).performClick();
        Fragment screen = top(follow(FragmentHolderActivity.class));
        return hasArgument(screen, "gz-103-9") ? "gz-103-9" : "";
    }

    /**
     * The leader has one unread notification. Opening it hides the dot at once, and after signing
     * in again the first row MessageModel.loadData(1) returns is read.
     */
    @Test
    public void openingTheLastUnreadNotificationTakesTheMarkOffTheTab() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        RecyclerView list = openMessagesTab(main, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_message_dot).getVisibility());
        row(list, 0).findViewById(R.id.ll_all).performClick();
        assertEquals(FaultWarningDetailFragment.class, top(follow(FragmentHolderActivity.class)).getClass());
        // Checked without a wait: the dot must already be gone when the click and follow return.
        assertEquals(View.GONE, main.findViewById(R.id.iv_message_dot).getVisibility());
        // the read mark is kept: the next start lists it as read
        MainActivity again = signInAgain(LEADER_PHONE, LEADER_PASSWORD);
        openMessagesTab(again, 1);
        assertTrue(MessageModel.loadData(1).get(0).getRead());
    }

    /**
     * An unread task (type 6) assigned to the worker opens the notice screen at sign-in. Viewing
     * its detail adds one ReadBy entry, and the next sign-in starts no screen.
     */
    @Test
    public void anUnreadTaskOpensAtSignInOnceAndNotAfterItWasRead() {
        // Built by hand: Jobers lists only the worker, and deadLine lies far in the future.
        JsonObject task = JsonParser.parseString("{\"Id\": \"m-3\", \"LocalId\": \"\", \"YzGuid\": \"" + PROJECT + "\", \"Type\": 6,"
                + " \"text\": \"1号楼2梯门机异响，请今天排查\", \"mediaUrl\": \"\", \"time\": 1765360000000, \"extra\": \"\","
                + " \"sender\": \"" + LEADER_ID + "\", \"deadLine\": \"2099-12-31 18:00\", \"title\": \"\", \"TypeName\": \"维修\","
                + " \"Jobers\": [\"" + WORKER_ID + "\"], \"PicUrl\": \"\"}").getAsJsonObject();
        server.store.table("messages").add(task);

        signIn(WORKER_PHONE, WORKER_PASSWORD);
        NoticeActivity notice = follow(NoticeActivity.class);
        // More than one resumed screen may answer the check with a NoticeActivity start; the extra
        // starts are dropped so the next follow does not pick one up.
        dropStarts(NoticeActivity.class);
        assertEquals("金色家园小区", text(notice, R.id.tv_notice_project));
        assertTrue(text(notice, R.id.tv_notice_title).startsWith("李海燕发出的维修任务还有"));
        assertEquals("1号楼2梯门机异响，请今天排查", text(notice, R.id.tv_notice_text));

        notice.findViewById(R.id.tv_see_detail).performClick();
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertEquals(NoticeFragment.class, top(detail).getClass());
        waitUntil("the task", () -> text(detail, R.id.tv_notice_text).equals("1号楼2梯门机异响，请今天排查"));
        assertEquals("维修", text(detail, R.id.tv_msg_type));
        assertEquals("1人", text(detail, R.id.tv_notice_percent_count));
        assertEquals("2099-12-31 18:00", text(detail, R.id.tv_end_time));
        // The assertion reads ReadBy from the task object that was added to the store above, so it
        // sees the entry the stub server adds.
        waitUntil("the read mark", () -> task.has("ReadBy") && task.getAsJsonArray("ReadBy").size() == 1);

        // read: the next sign-in's check opens nothing
        signInAgain(WORKER_PHONE, WORKER_PASSWORD);
        // Waits 1.5 s so that a late notice check would have started its screen before the null
        // check.
        long until = System.currentTimeMillis() + 1500;
        waitUntil("a while", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A button of the group chat by its text. */
    static Button button(Activity chat, String label) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches text containing label, ignoring
        // case. The first Button in the collected order wins, so a longer label that contains this
        // one also matches.
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        // An AssertionError, so a missing button fails the test and names the label.
        throw new AssertionError("no button " + label);
    }

    /**
     * The leader's announcement is refused without a title and stored as type 8 once it has one.
     * The task is refused without a worker and stored as type 5 for the chosen worker. The
     * worker's next sign-in opens the task.
     */
    @Test
    public void aLeadersAnnouncementAndTaskNeedTheirFieldsAndOnlyTheTaskReachesTheWorkersNoticeCheck() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        openMessagesTab(main, 1);
        GroupChatActivity chat = openChat(main);
        // Counted before any send: the announcement is expected at index before and the task at
        // before + 1.
        int before = server.store.table("messages").size();

        // an announcement without a title is refused; with one it is stored
        button(chat, "公告").performClick();
        FragmentHolderActivity noticeScreen = follow(FragmentHolderActivity.class);
        assertEquals(FragmentAddMission.class, top(noticeScreen).getClass());
        ((EditText) noticeScreen.findViewById(R.id.et_content)).setText("周六 9:00-11:00 小区停电，电梯暂停运行");
        noticeScreen.findViewById(R.id.bt_send).performClick();
        // The refusal shows only as the latest toast; the unchanged table size confirms nothing
        // was sent.
        waitUntil("the refusal", () -> "请输入标题".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.store.table("messages").size());
        ((EditText) noticeScreen.findViewById(R.id.et_title)).setText("停电通知");
        noticeScreen.findViewById(R.id.bt_send).performClick();
        // The form screen finishing is taken as the send being done.
        waitUntil("the announcement to be sent", noticeScreen::isFinishing);
        JsonObject announcement = server.store.table("messages").get(before).getAsJsonObject();
        assertEquals(8, announcement.get("Type").getAsInt());
        assertEquals("停电通知", announcement.get("title").getAsString());
        assertEquals(LEADER_ID, announcement.get("sender").getAsString());

        // a task with nobody to do it is refused; the chosen worker gets it
        button(chat, "任务").performClick();
        FragmentHolderActivity taskScreen = follow(FragmentHolderActivity.class);
        ((EditText) taskScreen.findViewById(R.id.et_content)).setText("检查全部电梯的门机");
        // The click on the type field throws IndexOutOfBoundsException while the task types are
        // not loaded. Each throw counts as not ready, and the click is retried until a dialog is
        // showing.
        waitUntil("the task types", () -> {
            try {
                taskScreen.findViewById(R.id.tv_type).performClick();
            } catch (IndexOutOfBoundsException notYet) {
                return false;
            }
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Confirms the dialog as shown, with no type picked; the field must then read 维保.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("维保", text(taskScreen, R.id.tv_type));
        // Content and type are set but no worker is chosen, so this send must be refused.
        taskScreen.findViewById(R.id.bt_send).performClick();
        waitUntil("the refusal", () -> "请选择任务执行人".equals(ShadowToast.getTextOfLatestToast()));

        taskScreen.findViewById(R.id.tv_count).performClick();
        // The count field starts the chooser for a result. The test hands the chooser's own result
        // intent back to the task screen, since Robolectric does not deliver it.
        Intent choose = shadowOf(taskScreen).getNextStartedActivityForResult().intent;
        FragmentHolderActivity chooser = follow(FragmentHolderActivity.class);
        RecyclerView people = list(top(chooser));
        // The group has two people; the first row is picked and tv_right confirms the choice.
        waitUntil("the group's people", () -> people.getAdapter().getItemCount() == 2);
        row(people, 0).performClick();
        chooser.findViewById(R.id.tv_right).performClick();
        shadowOf(taskScreen).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("1人", text(taskScreen, R.id.tv_count));
        taskScreen.findViewById(R.id.tv_end_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker day = findView(picker.getWindow().getDecorView(), DatePicker.class);
        // One year ahead, on day 1 of the current month, so the deadline is in the future.
        day.updateDate(day.getYear() + 1, day.getMonth(), 1);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        taskScreen.findViewById(R.id.bt_send).performClick();
        waitUntil("the task to be sent", taskScreen::isFinishing);
        // The task is the row right after the announcement. It must be type 5, and Jobers must
        // hold only the worker's id.
        JsonObject task = server.store.table("messages").get(before + 1).getAsJsonObject();
        assertEquals(5, task.get("Type").getAsInt());
        assertEquals("[\"" + WORKER_ID + "\"]", task.get("Jobers").toString());

        // the worker's notice check opens the task, not the older announcement (the group chat shows that)
        signInAgain(WORKER_PHONE, WORKER_PASSWORD);
        NoticeActivity notice = follow(NoticeActivity.class);
        // The same dropping as after the first sign-in, so only one NoticeActivity is left to
        // inspect.
        dropStarts(NoticeActivity.class);
        assertEquals("检查全部电梯的门机", text(notice, R.id.tv_notice_text));
        assertTrue(text(notice, R.id.tv_notice_title).startsWith("李海燕发出的维保任务还有"));
    }

    /**
     * A depth-first search in child order. It returns the view itself if it matches, otherwise the
     * first match in its subtree, or null when there is none. The callers rely on getting the
     * first EditText, ListView or DatePicker found.
     */
    static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Today's work lists three rows. Row 1 opens the repair detail with gz-102-1 and row 2 the
     * part detail with pjcg-101-1.
     */
    @Test
    public void todaysWorkListsOnlyTodayAndOpensEachDetail() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        openMessagesTab(main, 6);
        tabView(main, R.id.tv_right).performClick();
        FragmentHolderActivity today = follow(FragmentHolderActivity.class);
        Fragment screen = top(today);
        assertEquals(TodayWorkFragment.class, screen.getClass());
        RecyclerView list = list(screen);
        waitUntil("today's work", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("2 台电梯今日保养", ((TextView) row(list, 0).findViewById(R.id.tv_type_des)).getText().toString());
        assertEquals("修", ((TextView) row(list, 1).findViewById(R.id.tv_type)).getText().toString());

        row(list, 1).performClick();
        Fragment repair = top(follow(FragmentHolderActivity.class));
        assertEquals(RepairOverHaulDetailFragment.class, repair.getClass());
        assertTrue(hasArgument(repair, "gz-102-1"));
        row(list, 2).performClick();
        Fragment part = top(follow(FragmentHolderActivity.class));
        assertEquals(PartDetailFragment.class, part.getClass());
        assertTrue(hasArgument(part, "pjcg-101-1"));
        // The part screen must not carry gz-103-0, so hasArgument is also checked on a value it
        // should reject.
        assertFalse(hasArgument(part, "gz-103-0"));
    }
}
