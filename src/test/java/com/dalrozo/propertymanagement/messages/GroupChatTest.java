/*
 * Robolectric tests of the project's group chat screen, run against a stub server that setUp
 * starts fresh for each test. Each test signs in as the worker or the leader and opens the chat
 * from the messages tab. It reads the chat's list rows back as "sender：text" strings. A send is
 * checked three ways: the rows after the next sync, the stub server's "messages" table, and the
 * local send table with its status, where the assertions expect 1 after a delivered send and 2
 * after a refused one. The helpers for signing in, waiting and finding views come from TestSupport
 * and MessagesTest.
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
import static com.dalrozo.propertymanagement.messages.MessagesTest.PROJECT;
import static com.dalrozo.propertymanagement.messages.MessagesTest.WORKER_ID;
import static com.dalrozo.propertymanagement.messages.MessagesTest.button;
import static com.dalrozo.propertymanagement.messages.MessagesTest.closeChats;
import static com.dalrozo.propertymanagement.messages.MessagesTest.findView;
import static com.dalrozo.propertymanagement.messages.MessagesTest.openMessagesTab;
import static com.dalrozo.propertymanagement.messages.MessagesTest.row;
import static com.dalrozo.propertymanagement.messages.MessagesTest.signInAgain;
import static com.dalrozo.propertymanagement.messages.MessagesTest.tabView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.TestSupport;
import com.dalrozo.propertymanagement.activity.GroupChatActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.database.GreenDaoUtils;
import com.dalrozo.propertymanagement.database.tablebeans.TableToSend;
import com.dalrozo.propertymanagement.fragment.im.NoticeFragment;
import com.dalrozo.propertymanagement.model.IMMsgModel;
import com.dalrozo.propertymanagement.stubserver.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.imageio.ImageIO;

import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    /**
     * Replaced in setUp before each test; tests seed rows into its store or read back what the app
     * sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.start();
    }

    @After
    public void tearDown() {
        // Destroys every chat opened through MessagesTest.openChat, so none of them goes on
        // syncing into the next test.
        closeChats();
    }

    /**
     * notifications is the exact row count the tab must reach before the chat is opened (6 for the
     * worker, 1 for the leader here), not a limit.
     */
    private static GroupChatActivity openChat(MainActivity main, int notifications) {
        openMessagesTab(main, notifications);
        return MessagesTest.openChat(main);
    }

    /**
     * Takes the first ListView found depth-first in the window and turns each adapter item into a
     * String with String.valueOf, in adapter order.
     */
    private static List<String> lines(Activity chat) {
        ListView list = findView(chat.getWindow().getDecorView(), ListView.class);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return lines;
    }

    /**
     * Sets the first EditText found in the window, which is the field the send button reads.
     */
    private static void type(Activity chat, String text) {
        findView(chat.getWindow().getDecorView(), EditText.class).setText(text);
    }

    /**
     * Reads every row of the local send table; the tests look only at the first row's status.
     */
    private static List<TableToSend> sends() {
        return GreenDaoUtils.getSingleTon().getmDaoSession().getTableToSendDao().loadAll();
    }

    /**
     * The worker sends a text that appears as a third row only after the sync returns it; the
     * leader then signs in again and sees it, and has room to reply beside the task and
     * announcement buttons.
     */
    @Test
    public void aTextSentByTheWorkerShowsInTheGroupAndForTheLeaderAfterTheNextSync() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        GroupChatActivity chat = openChat(main, 6);
        // The group starts with the two seeded rows: one plain text, then a task row with its tag
        // and deadline.
        waitUntil("the group's messages", () -> lines(chat).size() == 2);
        assertEquals("李海燕：1号楼2梯今天下午停梯检修", lines(chat).get(0));
        assertEquals("李海燕：[任务] 本周完成全部电梯的季度保养 截止 2026-12-20 18:00", lines(chat).get(1));

        // an empty text is not sent
        int before = server.store.table("messages").size();
        // Whitespace only; idle lets any posted work run, so the empty send table that follows is
        // final.
        type(chat, "   ");
        button(chat, "发送").performClick();
        idle();
        assertEquals(0, sends().size());

        type(chat, "2号楼1梯明早九点保养");
        button(chat, "发送").performClick();
        waitUntil("the text back from the sync", () -> lines(chat).size() == 3);
        assertEquals("张建国：2号楼1梯明早九点保养", lines(chat).get(2));
        // before was counted ahead of any send, so the worker's text is the first row appended
        // after it.
        JsonObject sent = server.store.table("messages").get(before).getAsJsonObject();
        assertEquals(WORKER_ID, sent.get("sender").getAsString());
        assertEquals(PROJECT, sent.get("YzGuid").getAsString());
        // The only queued row must be at status 1.
        assertEquals(1, sends().get(0).getStatus());

        // Logging out and in as the leader gives a new main screen whose tab lists a single
        // notification.
        MainActivity leader = signInAgain(LEADER_PHONE, LEADER_PASSWORD);
        GroupChatActivity leaderChat = openChat(leader, 1);
        waitUntil("the worker's text", () -> lines(leaderChat).contains("张建国：2号楼1梯明早九点保养"));
        // beside the leader's task and announcement entries the field keeps room for the text
        assertTrue(button(leaderChat, "任务").isShown() && button(leaderChat, "公告").isShown());
        EditText field = findView(leaderChat.getWindow().getDecorView(), EditText.class);
        // The reply's width, measured with the field's own paint, must be less than the field's
        // width minus its total left and right padding.
        assertTrue(field.getPaint().measureText("收到，明早到场") < field.getWidth() - field.getTotalPaddingLeft() - field.getTotalPaddingRight());
        type(leaderChat, "收到，明早到场");
        button(leaderChat, "发送").performClick();
        waitUntil("the leader's text", () -> lines(leaderChat).contains("李海燕：收到，明早到场"));
    }

    /**
     * A type 8 message seeded on the server shows as a tagged third row, and tapping it opens the
     * notice detail with its title and text.
     */
    @Test
    public void aTappedAnnouncementOpensItsDetail() {
        // Copied from the seeded row m-1 so the fields that are not overwritten match a group
        // message the app already accepts.
        JsonObject announcement = server.store.find("messages", "Id", "m-1").deepCopy();
        announcement.addProperty("Id", "m-3");
        announcement.addProperty("Type", 8);
        announcement.addProperty("title", "停电通知");
        announcement.addProperty("text", "周六小区停电，电梯暂停运行");
        // Given the current time; the test expects this row at index 2, after the two seeded ones.
        announcement.addProperty("time", System.currentTimeMillis());
        server.store.table("messages").add(announcement);
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        GroupChatActivity chat = openChat(main, 1);
        waitUntil("the group's messages", () -> lines(chat).size() == 3);
        assertEquals("李海燕：[公告] 停电通知 周六小区停电，电梯暂停运行", lines(chat).get(2));

        // Robolectric's shadow clicks position 2, the announcement row.
        shadowOf(findView(chat.getWindow().getDecorView(), ListView.class)).performItemClick(2);
        FragmentHolderActivity detail = follow(FragmentHolderActivity.class);
        assertEquals(NoticeFragment.class, top(detail).getClass());
        // Waited for because the detail screen fills its title some time after it opens.
        waitUntil("the announcement", () -> text(detail, R.id.tv_notice_title).equals("停电通知"));
        assertEquals("周六小区停电，电梯暂停运行", text(detail, R.id.tv_notice_text));
    }

    /**
     * A refused send stays in the local table at status 2 and adds no chat row. After the worker
     * is back in the group, a second click turns that same row to status 1, and the count stays 1.
     */
    @Test
    public void aSendTheServerRefusesIsMarkedFailedAndCanBeSentAgain() {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        GroupChatActivity chat = openChat(main, 6);
        waitUntil("the group's messages", () -> lines(chat).size() == 2);
        // the worker was taken out of the group meanwhile
        JsonArray members = server.store.find("projects", "YzGuid", PROJECT).getAsJsonArray("Members");
        // With the worker's id gone from the project's Members, the next send from the worker must
        // end at status 2.
        members.remove(new JsonPrimitive(WORKER_ID));
        type(chat, "电梯已恢复运行");
        button(chat, "发送").performClick();
        waitUntil("the failure", () -> sends().size() == 1 && sends().get(0).getStatus() == 2);
        // Still the two seeded rows: a failed text is not listed.
        assertEquals(2, lines(chat).size());

        members.add(WORKER_ID);
        // Clicked again without typing; the assertions below expect the queued row to go through
        // rather than a new row to be added.
        button(chat, "发送").performClick();
        waitUntil("the second try", () -> sends().get(0).getStatus() == 1);
        assertEquals(1, sends().size());
        waitUntil("the text back from the sync", () -> lines(chat).contains("张建国：电梯已恢复运行"));
    }

    /**
     * A picked image is uploaded to the stub server's object store and comes back in a third row
     * holding its URL.
     */
    @Test
    public void aPickedImageGoesUpToBosAndShowsAsAPictureMessage() throws Exception {
        MainActivity main = signIn(WORKER_PHONE, WORKER_PASSWORD);
        GroupChatActivity chat = openChat(main, 6);
        waitUntil("the group's messages", () -> lines(chat).size() == 2);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "door.png");
        // A blank 40 by 30 RGB PNG written to the app's cache dir serves as the picked file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);

        button(chat, "图片").performClick();
        // The picture button must start an ACTION_GET_CONTENT activity for a result; the test
        // answers it with the file's URI.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the picture back from the sync", () -> lines(chat).size() == 3);
        // The URL must begin with the server's base URL, then a path holding the worker's id and
        // an im folder; the file name after that is not checked.
        String prefix = "张建国：[图片] " + server.url() + "/v1/dalrozo-app/android/" + WORKER_ID + "/im/";
        assertTrue(lines(chat).get(2), lines(chat).get(2).startsWith(prefix));
        // Removes the tag and the base URL, which leaves the object path the stub server must
        // hold.
        assertNotNull(server.object(lines(chat).get(2).substring(("张建国：[图片] " + server.url()).length())));
        assertEquals(1, sends().get(0).getStatus());
    }

    /**
     * The leader's tab dot follows the project's unread count: it shows after an incoming group
     * message, and it goes once a chat that read the message is closed.
     */
    @Test
    public void anIncomingImMessageSyncsAndTheTabMarkFollowsTheUnreadCount() {
        MainActivity main = signIn(LEADER_PHONE, LEADER_PASSWORD);
        RecyclerView notifications = openMessagesTab(main, 1);
        // Opening the leader's only notification marks it read, so the dot can come back only
        // through the group message below.
        row(notifications, 0).findViewById(R.id.ll_all).performClick();
        follow(FragmentHolderActivity.class);
        waitUntil("no mark", () -> main.findViewById(R.id.iv_message_dot).getVisibility() == View.GONE);

        // the worker writes to the group; JMessage announces it
        JsonObject message = server.store.find("messages", "Id", "m-1").deepCopy();
        message.addProperty("Id", "m-7");
        message.addProperty("text", "3号楼电梯按钮失灵");
        message.addProperty("sender", WORKER_ID);
        message.addProperty("time", System.currentTimeMillis());
        server.store.table("messages").add(message);
        // Posting an empty MessageEvent on the default bus is what makes the app sync and find m-7
        // on the stub server.
        EventBus.getDefault().post(new MessageEvent());
        waitUntil("the mark", () -> main.findViewById(R.id.iv_message_dot).getVisibility() == View.VISIBLE);
        // Exactly one unread message for the project: the worker's new one.
        assertEquals(1, IMMsgModel.getUnReadCount(PROJECT));

        // reading it in the chat takes the mark off when the chat is left
        GroupChatActivity chat = MessagesTest.openChat(main);
        waitUntil("the message", () -> lines(chat).contains("张建国：3号楼电梯按钮失灵"));
        waitUntil("read", () -> IMMsgModel.getUnReadCount(PROJECT) == 0);
        // Destroys the chat, which the wait below expects to hide the dot.
        closeChats();
        waitUntil("no mark", () -> main.findViewById(R.id.iv_message_dot).getVisibility() == View.GONE);
    }
}
