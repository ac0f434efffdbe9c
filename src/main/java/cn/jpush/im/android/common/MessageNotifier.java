/*
 * Turns incoming IM message packets into ChatMessage objects and, where the flags ask for it,
 * marks them read, posts events and shows Android status-bar notifications. Packets arrive through
 * dispatchPacketAsync or in batches through buildMessages. Image and voice messages first pass
 * through prefetchMedia, and their download callback queues them; other messages are queued at
 * once. enqueue either buffers a message in the shared queue while the notifier is stopped or
 * hands it straight to processMessage while running. start drains the buffer on a new thread and
 * stop clears it. processMessage fetches missing user or group data, then builds one notification
 * per conversation, keyed by the hash of target id plus app key.
 */
package cn.jpush.im.android.common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.AppContext;
import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.async.AsyncResult;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.proto.im.MessageProto;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupData;
import cn.jpush.im.android.conversation.UserEntity;
import cn.jpush.im.android.conversation2.ConversationCache;
import cn.jpush.im.android.conversation2.GroupCache;
import cn.jpush.im.android.conversation2.UserInfoCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.message.CommonUtils;
import cn.jpush.im.android.message.JsonUtil;
import cn.jpush.im.android.message.Logger;
import cn.jpush.im.android.message.MediaLoader;
import cn.jpush.im.android.message.MessageHelper;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {
    /**
     * Shared lookup table filled once by the static initializer below; indices are used for log
     * tags and texts, the notification service name, the intent action and extra keys, and
     * notification wording.
     */
    private static final String[] STRINGS;

    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls create only
     * one instance.
     */
    private static MessageNotifier instance;
    private final NotificationManager notificationManager;


    private ApplicationInfo appInfo;
    /**
     * Buffers QueuedMessage entries while running is false; start drains it in arrival order and
     * stop discards it.
     */
    private MessageQueue queue;
    /**
     * Gate that enqueue reads to choose between buffering and immediate processing; set by start,
     * cleared by stop.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Time of the last notification that was allowed to ring or vibrate; starting at 0 means the
     * first notification is never throttled by the 5-second window in processMessage.
     */
    private long lastNotifyTime = 0L;

    // 解码字符串表
    static {
        // Each pass builds one entry: every character is XORed with a key chosen by its position
        // modulo 5, the result is interned into the next slot, and the filled 36-slot table is
        // published to STRINGS when state reaches 34.
        String[] table = new String[36];
        int index = 0;
        String encoded = "";
        int state = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            if (length <= 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 93;
                                break;
                            case 1:
                                key = 7;
                                break;
                            case 2:
                                key = 42;
                                break;
                            case 3:
                                key = 92;
                                break;
                            default:
                                key = 109;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    table[index] = new String(chars).intern();
                    if (state == 34) {
                        STRINGS = table;
                        break decode;
                    }
                    // Advances to the next slot: after the first entry state goes from -1 to 0 and
                    // index becomes 1, so slots fill in order 0 through 35.
                    index = state + 2;
                    encoded = "";
                    state++;
                    continue decode;
                }
                skipDecode = 0;
            }
        }
    }

    /**
     * Holds a message together with its notify and markRead flags so the buffered call can later
     * be replayed unchanged by the drain thread.
     */
    private final class QueuedMessage {
        public ChatMessage message;
        boolean notify;
        boolean markRead;

        public QueuedMessage(ChatMessage message, boolean notify, boolean markRead) {
            this.message = message;
            this.notify = notify;
            this.markRead = markRead;
        }
    }

    /**
     * Runs once through getInstance; it needs AppContext.context to be set already, since it looks
     * up the notification service and the app's ApplicationInfo, whose icon is reused for every
     * notification.
     */
    private MessageNotifier() {
        queue = new MessageQueue();
        notificationManager = (NotificationManager) AppContext.context
                .getSystemService(STRINGS[27]);
        appInfo = AppContext.context.getApplicationInfo();
    }

    /**
     * Does nothing but log a warning when the SDK has not been initialized, returning null in that
     * case; otherwise it builds the message, starts any media prefetch, and queues non-media
     * messages itself.
     */
    private ChatMessage dispatchPacket(final MessageProto.MessagePacket packet, boolean notify, boolean markRead) {
        ChatMessage message = null;
        if (!CommonUtils.checkInit(STRINGS[30])) {// SDK未初始化时不处理
            Logger.warn(STRINGS[2], STRINGS[32]);
        } else {
            MessageProto.MessageBody body = packet.getBody();
            Logger.debug(STRINGS[2], STRINGS[35] + body.getContent().toStringUtf8());
            if (packet != null) {
                // A packet whose sender uid equals the current user's uid is treated as sent,
                // anything else as received; only received messages can later produce a
                // notification.
                MessageDirect direct = packet.getFromUid() == CurrentUser.getUid() ? MessageDirect.send : MessageDirect.receive;
                message = (ChatMessage) MessageHelper.createMessage(packet.getBody().getContent().toStringUtf8(),
                        direct, packet.getMsgId(), packet.getCtime());
            } else {
                Logger.error(STRINGS[31], STRINGS[33]);
                MessageEvent event = new MessageEvent(871315,
                        STRINGS[34], null);
                EventBus.getDefault().post(event);
            }

            // Passes false for the offline flag because this path handles single live packets,
            // unlike the batch path in buildMessages.
            prefetchMedia(message, notify, markRead, false);
            // image and voice messages are queued by their download callback
            if (message.getContentType() != ContentType.image && message.getContentType() != ContentType.voice) {
                enqueue(message, notify, markRead);
            }
        }
        return message;
    }

    /**
     * Only image and voice content start a download; for them a MediaCallback carries the flags so
     * the message is queued after the download finishes. Other content types return without side
     * effects.
     */
    private void prefetchMedia(final ChatMessage message, final boolean notify, final boolean markRead,
                               boolean isOfflineMessage) {
        MediaLoader loader = new MediaLoader();
        ContentType contentType = message.getContentType();
        switch (contentType) {
            case image:
                MediaCallback imageCallback = new MediaCallback(message, notify, markRead);
                loader.loadImage(message, imageCallback, isOfflineMessage);
                break;
            case voice:
                MediaCallback voiceCallback = new MediaCallback(message, notify, markRead);
                loader.loadVoice(message, voiceCallback, isOfflineMessage);
                break;
            default:
                break;
        }
    }

    /**
     * The choice depends on running at the moment of the call: while stopped the message waits for
     * start, while running it is processed on the caller's thread, not the drain thread.
     */
    private void enqueue(final ChatMessage message, final boolean notify, final boolean markRead) {
        if (!running.get()) {
            Logger.debug(STRINGS[2], STRINGS[0] + queue.size);
            queue.add(new QueuedMessage(message, notify, markRead));
        } else {
            Logger.debug(STRINGS[2], STRINGS[1]);
            processMessage(message, notify, markRead);
        }

    }

    /**
     * Download completion hook for image and voice messages; it carries the flags from the
     * original call and feeds the message back into enqueue.
     */
    private final class MediaCallback extends DownloadCompletionCallback {
        private static final String[] STRINGS;

        private ChatMessage message;
        private boolean notify = true;
        private boolean markRead = true;

        static {
            // Same per-character XOR scheme as the outer table but with its own five keys,
            // producing two entries: index 0 first, then index 1, after which the table is
            // published.
            String[] table = new String[2];
            String encoded = "";
            int state = -1;
            int index = 0;
            decode:
            while (true) {
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int pos;
                int skipDecode;
                if (length <= 1) {
                    pos = 0;
                    skipDecode = 0;
                } else {
                    pos = 0;
                    skipDecode = 1;
                }
                while (true) {
                    if (skipDecode == 0) {
                        int keyIndex = pos;
                        char[] buffer = chars;
                        while (true) {
                            char ch = buffer[pos];
                            int key;
                            switch (keyIndex % 5) {
                                case 0:
                                    key = 96;
                                    break;
                                case 1:
                                    key = 59;
                                    break;
                                case 2:
                                    key = 73;
                                    break;
                                case 3:
                                    key = 20;
                                    break;
                                default:
                                    key = 4;
                                    break;
                            }
                            buffer[pos] = (char) (key ^ ch);
                            pos = keyIndex + 1;
                            if (length != 0) {
                                break;
                            }
                            buffer = chars;
                            keyIndex = pos;
                            pos = length;
                        }
                        skipDecode = 1;
                        continue;
                    }
                    if (length <= pos) {
                        table[index] = new String(chars).intern();
                        if (state == 0) {
                            STRINGS = table;
                            break decode;
                        }
                        encoded = "";
                        index = 1;
                        state = 0;
                        continue decode;
                    }
                    skipDecode = 0;
                }
            }
        }

        /**
         * Copies the flags from the caller, so for a batch fetch notify is true only for the last
         * message of a normal fetch.
         */
        public MediaCallback(ChatMessage msg, boolean n, boolean r) {
            super(false);
            message = msg;
            notify = n;
            markRead = r;
        }

        /**
         * The download status and file are not examined; the message is queued whenever its
         * conversation still exists, so a failed download still reaches processMessage.
         */
        @Override
        public void onComplete(int status, String desc, File file) {
            String targetId = message.getTargetID();
            ConversationType conversationType = message.getTargetType();
            ConversationImpl conversation = ConversationCache.getInstance().obtainConversation(conversationType,
                    targetId, message.getTargetAppKey());
            if (conversation == null) {
                Logger.info(STRINGS[1], STRINGS[0]);
                return;
            }

            // Queued only when notify was requested; markRead is passed through unchanged, so
            // batch messages stay unread here.
            if (notify) {
                enqueue(message, true, markRead);
            }
        }
    }


    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    /**
     * Returns null when the SDK is not initialized. Otherwise it creates the messages and decides
     * per message whether to prefetch media, queue it, or leave it alone, using the position in
     * the batch and whether serverMsgIds was non-empty.
     */
    public Collection<ChatMessage> buildMessages(final long conversationId, final List<MessageProto.MessagePacket> packets,
                                                 final Collection<Long> serverMsgIds, final Collection<Long> unReadedIds) {
        Collection<ChatMessage> messages = null;
        if (!CommonUtils.checkInit(STRINGS[4])) {
            Logger.warn(STRINGS[2], STRINGS[3]);
        } else {
            messages = MessageHelper.createMessages(conversationId, packets, serverMsgIds, unReadedIds);
            //进行downloadmedia的优化,
            if (messages != null) {
                Object[] msgs = messages.toArray();
                // A non-empty serverMsgIds marks a normal fetch; only then may the final message
                // of the batch be queued with notify set.
                boolean isNormalGetting = serverMsgIds.isEmpty() ? false : true;
                int size = msgs.length;
                boolean isFirstTwentyMsg = false;
                boolean isLastMsg = false;
                for (int i = 0; i < size; i++) {
                    ChatMessage message = (ChatMessage) msgs[i];
                    // True when the batch has 20 or fewer messages or index i lies in its final 20
                    // positions. With size 25 this holds for i from 5 to 24 and is false for i
                    // from 0 to 4.
                    isFirstTwentyMsg = size > 20 && size - 20 > i ? false : true;
                    // Then narrowed to media content, so only media messages near the end of the
                    // batch get a prefetch.
                    isFirstTwentyMsg = isFirstTwentyMsg && (message.getContent() instanceof MediaContent) ? true : false;
                    isLastMsg = size - 1 == i ? true : false;// 判断是否是最后一条消息

                    // Media prefetch passes the offline flag and never marks read; its callback
                    // queues the message only when this is the last message of a normal fetch.
                    // Non-prefetched messages are queued directly under the same last-message
                    // condition.
                    if (isFirstTwentyMsg) {
                        prefetchMedia(message, isNormalGetting && isLastMsg, false, true);
                    } else {
                        if (isNormalGetting && isLastMsg) {
                            enqueue(message, true, false);
                        }
                    }
                }
            }
        }
        return messages;
    }


    /**
     * Moves all packet work off the caller's thread; live packets are always treated as both
     * notifiable and to be marked read.
     */
    public void dispatchPacketAsync(final MessageProto.MessagePacket packet) {
        AsyncResult.execute(new AsyncResult.AsyncOperation() {
            @Override
            public void run() {
                dispatchPacket(packet, true, true);
            }
        });
    }

    /**
     * The id is the hash of target id plus app key, matching the id processMessage uses when
     * posting, so this removes that conversation's notification. A null id or key is ignored.
     */
    public void cancelNotification(String targetId, String appkey) {
        if (targetId != null && appkey != null) {
            String id = targetId + appkey;
            notificationManager.cancel(id.hashCode());
        }
    }

    /**
     * After this, new messages are buffered again until the next start, and messages buffered
     * before the call are dropped.
     */
    public final void stop() {
        notificationManager.cancelAll();
        running.set(false);
        queue.clear();
    }

    /**
     * Setting running first means messages arriving during the drain skip the queue and are
     * processed directly on their caller's thread, so they may overtake still-buffered ones.
     */
    public void start() {
        running.set(true);
        if (running.get()) {
            Logger.debug(STRINGS[2], STRINGS[25] + queue.size);
            new Thread(new Runnable() {
                private static final String[] STRINGS;

                static {
                    // Two-entry table for the drain thread's log tag and text, built with the same
                    // XOR loop as the outer table but different keys.
                    String[] table = new String[2];
                    String encoded = "";
                    int state = -1;
                    int index = 0;
                    decode:
                    while (true) {
                        char[] chars = encoded.toCharArray();
                        int length = chars.length;
                        int pos;
                        int skipDecode;
                        if (length <= 1) {
                            pos = 0;
                            skipDecode = 0;
                        } else {
                            pos = 0;
                            skipDecode = 1;
                        }
                        while (true) {
                            if (skipDecode == 0) {
                                int keyIndex = pos;
                                char[] buffer = chars;
                                while (true) {
                                    char ch = buffer[pos];
                                    int key;
                                    switch (keyIndex % 5) {
                                        case 0:
                                            key = 20;
                                            break;
                                        case 1:
                                            key = 20;
                                            break;
                                        case 2:
                                            key = 39;
                                            break;
                                        case 3:
                                            key = 104;
                                            break;
                                        default:
                                            key = 61;
                                            break;
                                    }
                                    buffer[pos] = (char) (key ^ ch);
                                    pos = keyIndex + 1;
                                    if (length != 0) {
                                        break;
                                    }
                                    buffer = chars;
                                    keyIndex = pos;
                                    pos = length;
                                }
                                skipDecode = 1;
                                continue;
                            }
                            if (length <= pos) {
                                table[index] = new String(chars).intern();
                                if (state == 0) {
                                    STRINGS = table;
                                    break decode;
                                }
                                encoded = "";
                                index = 1;
                                state = 0;
                                continue decode;
                            }
                            skipDecode = 0;
                        }
                    }
                }

                @Override
                public void run() {
                    // Ends as soon as the queue reports no next item; messages added later while
                    // running bypass the queue, so this thread does not need to wait for them.
                    while (true) {
                        if (!queue.hasNext()) {
                            break;
                        }
                        Logger.debug(STRINGS[0], STRINGS[1] + queue.size);
                        QueuedMessage msg = (QueuedMessage) queue.poll();
                        processMessage(msg.message, msg.notify, msg.markRead);
                    }
                }
            }).start();
        }
    }

    /**
     * Drops the message with a debug log when no conversation can be obtained. Otherwise it first
     * starts background fetches for missing user or group data, then optionally marks read and
     * notifies.
     */
    private void processMessage(final ChatMessage message, final boolean notify, final boolean markRead) {
        String targetId = message.getTargetID();
        ConversationType conversationType = message.getTargetType();
        ConversationImpl conversation = ConversationCache.getInstance().obtainConversation(conversationType, targetId,
                message.getTargetAppKey());
        if (conversation != null) {
            ConversationType type = conversation.getType();
            switch (type) {
                case single: {
                    UserInfoCache.getInstance();
                    // A single chat needs the peer's UserInfo, which the notification later reads
                    // through getTargetInfo; a cache miss starts a GetUserInfoTask, which returns
                    // before that data is in the cache.
                    if (UserInfoCache.getUserInfo(conversation.getTargetId(), conversation.getTargetAppKey()) == null) {
                        new GetUserInfoTask(conversation.getTargetId(), conversation.getTargetAppKey(), null, false, false).execute();
                    }
                    break;
                }
                case group: {
                    long groupId;
                    try {
                        // Group target ids must be numeric; a non-numeric id logs an error and
                        // returns before the read marking and the notification below.
                        groupId = Long.parseLong(conversation.getTargetId());
                    } catch (NumberFormatException e) {
                        Logger.error(STRINGS[2], STRINGS[28]);
                        return;
                    }
                    // An uncached group triggers a full info fetch; a cached group with no member
                    // uids triggers only a member fetch.
                    GroupData groupData = GroupCache.getGroup(groupId);
                    if (groupData == null) {
                        new GetGroupInfoTask(groupId, null, false).execute();
                    } else {
                        List<Long> memberUids = groupData.getMemberUids();
                        if (memberUids == null || memberUids.isEmpty()) {
                            new GetGroupMembersTask(groupId, null, false, true).execute();
                        }
                    }
                    break;
                }
            }

            // The read range is bounded by this message's server id and creation time; the public
            // message event is posted only on this path.
            if (markRead) {
                conversation.pullMessagesRange(message.getServerMessageId(), message.getCreateTime());
                postEvent(message);
            }

            // Messages the current user sent never produce a notification, even when notify is
            // set.
            if (notify && (message.getDirect() == MessageDirect.receive)) {

                // A do-not-disturb value of 1, either global or on the conversation, suppresses
                // the notification.
                final int noDisturb = CurrentUser.getNoDisturbGlobal();

                String targetKey = null;
                int cvntnoDisturb = 0;
                ConversationType cvntType = message.getTargetType();
                // Single chats compare on target id plus app key, groups on target id alone,
                // against AppContext.currentTargetKey, so no notification is shown for the
                // conversation whose key is stored there.
                if (ConversationType.single == cvntType) {
                    targetKey = message.getTargetID() + message.getTargetAppKey();
                    UserInfo userinfo = (UserInfo) message.getTargetInfo();
                    cvntnoDisturb = userinfo.getNoDisturb();
                } else {
                    targetKey = message.getTargetID();
                    GroupInfo groupinfo = (GroupInfo) message.getTargetInfo();
                    cvntnoDisturb = groupinfo.getNoDisturb();
                }
                if (1 != noDisturb && 1 != cvntnoDisturb
                        && !targetKey.equals(AppContext.currentTargetKey)) {
                    int notifyMode = CurrentUser.getNotificationFlag();
                    // Notification flag 0 turns notifications off, and custom content never
                    // notifies.
                    if (notifyMode != 0 && message != null && message.getContentType() != ContentType.custom) {
                        long systemTime = System.currentTimeMillis();
                        Notification notification;
                        // Two notifications within 5 seconds: the second is forced to mode 4,
                        // silent, and lastNotifyTime is not moved. Example: a notification at 0 s
                        // rings, one at 3 s is silent, one at 6 s rings again because 6 s is
                        // measured from 0 s.
                        if (Math.abs(systemTime - lastNotifyTime) < 5 * 1000) { // 短时间内连续通知，不响铃也不震动
                            notifyMode = 4;
                        } else {
                            lastNotifyTime = systemTime;
                        }
                        // Mode 1 sets sound and vibration, 2 vibration only, 3 sound only; mode 4
                        // and any other value set neither.
                        switch (notifyMode) {
                            case 1:
                                notification = buildNotification(message, true, true);
                                break;
                            case 2:
                                notification = buildNotification(message, false, true);
                                break;
                            case 3:
                                notification = buildNotification(message, true, false);
                                break;
                            case 4:
                                notification = buildNotification(message, false, false);
                                break;
                            default:
                                notification = buildNotification(message, false, false);
                                break;
                        }
                        if (notification != null) {
                            // Same key as cancelNotification, so a newer notification for the
                            // conversation replaces the previous one.
                            String tag = message.getTargetID() + message.getTargetAppKey();
                            notificationManager.notify(tag.hashCode(), notification);
                        }
                    }
                }
            }

        } else {// if conversation is null
            Logger.debug(STRINGS[2], STRINGS[29]);
        }
    }

    /**
     * Builds from the conversation's latest message and unread count, not from the message passed
     * in, except for the @-prefix and the intent request code. Returns null when the conversation
     * cannot be obtained; sound and vibration are added only to the default flags.
     */
    @TargetApi(16)
    private Notification buildNotification(final ChatMessage message, boolean sendSound, boolean sendvibrator) {
        Notification notification = null;

        ConversationType conversationType = message.getTargetType();
        String targetId = message.getTargetID();
        ConversationImpl conversation = ConversationCache.getInstance().obtainConversation(conversationType, targetId,
                message.getTargetAppKey());
        if (conversation == null) {
            Logger.info(STRINGS[2], STRINGS[7]);
        } else {

            int unReadMsgNum = conversation.getUnReadMsgCnt();
            ChatMessage latestMsg = (ChatMessage) conversation.getLatestMessage();

            UserEntity userEntity = (UserEntity) latestMsg.getFromUser();
            String fromName = latestMsg.getFromName();
            // Name precedence: a non-empty fromName with fromType 1 is kept as is; otherwise a
            // non-empty note name wins; otherwise an empty fromName falls back to the display
            // name, or to the sender id when there is no user entity.
            if (!TextUtils.isEmpty(fromName) && latestMsg.getFromType() == 1) {
            } else if (userEntity != null && !TextUtils.isEmpty(userEntity.getNotename()))
                fromName = userEntity.getNotename();
            else {
                if (TextUtils.isEmpty(fromName)) {
                    fromName = (userEntity != null) ? userEntity.getDisplayName(false) : latestMsg.getFromID();
                }
            }

            // The unread counter is appended only from 2 unread messages up, formatted with a
            // fixed locale; a count of 1 or less adds nothing.
            String msgIndexText = unReadMsgNum > 1 ? String.format(Locale.CHINA, STRINGS[14], unReadMsgNum) : "";

            String title = "";
            String content = "";
            String tickerText = "";

            // Group titles use the group name, then the conversation title, then a fixed fallback
            // text; single chats use the resolved sender name. Each gets the counter suffix.
            if (ConversationType.group == conversation.getType()) {
                GroupData groupData = (GroupData) conversation.getTargetInfo();
                if (!TextUtils.isEmpty(groupData.getGroupName())) {
                    title = groupData.getGroupName() + msgIndexText;
                } else if (!TextUtils.isEmpty(conversation.getTitle())) {
                    title = conversation.getTitle() + msgIndexText;
                } else {
                    title = STRINGS[15] + msgIndexText;
                }
            } else {
                title = fromName + msgIndexText;
            }

            // Without custom notification text, content and ticker share a prefix: the @-mention
            // marker when the message mentions the current user, then the sender name. They then
            // differ per content type, except text, where both get the message text.
            if (latestMsg.getNotificationText() == null) {

                content = message.isAtMe() ? STRINGS[23] : ""; //在消息前面加上@提醒。
                content += fromName + "";
                tickerText = content;

                ContentType type = latestMsg.getContentType();
                switch (type) {
                    case image:
                        content += STRINGS[18];
                        tickerText += STRINGS[17];
                        break;
                    case file:
                        content += STRINGS[11];
                        tickerText += STRINGS[20];
                        break;
                    case location:
                        content += STRINGS[10];
                        tickerText += STRINGS[5];
                        break;
                    case voice:
                        content += STRINGS[9];
                        tickerText += STRINGS[16];
                        break;
                    case video:
                        content += STRINGS[8];
                        tickerText += STRINGS[24];
                        break;
                    case text:
                        content += ((TextContent) latestMsg.getContent()).getText();
                        tickerText += ((TextContent) latestMsg.getContent()).getText();
                        break;
                    default:
                        content += STRINGS[12];
                        tickerText += STRINGS[22];
                        break;
                }
            } else {
                // Custom notification text is JSON with ticker and content fields, which replace
                // the generated texts; the @-prefix and sender name are not added in this case.
                NotifyText notifyText = JsonUtil.fromJson(latestMsg.getNotificationText(), new TypeToken<NotifyText>() {
                });
                tickerText = notifyText.ticker;
                content = notifyText.content;
            }

            // The tap action is a broadcast limited to the app's package through its category,
            // carrying the target id, app key and conversation type as extras.
            Intent intent = new Intent(STRINGS[21]);
            intent.addCategory(AppContext.context.getPackageName());
            intent.putExtra(STRINGS[13], latestMsg.getTargetID());
            intent.putExtra(STRINGS[19], latestMsg.getTargetAppKey());
            intent.putExtra(STRINGS[6], conversation.getType().toString());
            String conversationKey = message.getTargetID() + message.getTargetAppKey();
            // Using the conversation key hash as request code with FLAG_UPDATE_CURRENT keeps one
            // pending intent per conversation and refreshes its extras on each notification.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context, conversationKey.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            int sdkVersion = Build.VERSION.SDK_INT;
            // Below API 11 the legacy constructor and setLatestEventInfo are used; from 11 the
            // Builder is used, with getNotification before API 16 and build from 16 on.
            if (sdkVersion < 11) {
                notification = new Notification();
                notification.setLatestEventInfo(AppContext.context, title, content, pendingIntent);
                notification.icon = appInfo.icon;
                notification.when = System.currentTimeMillis();
                notification.tickerText = tickerText;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                Notification.Builder builder = new Notification.Builder(AppContext.context)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(tickerText)
                        .setSmallIcon(appInfo.icon)
                        .setLargeIcon(BitmapFactory.decodeResource(
                                AppContext.context.getResources(), appInfo.icon))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
                if (sdkVersion < 16) {
                    notification = builder.getNotification();
                } else {
                    notification = builder.build();
                }
            }
            //set sound and vibrate defaults.
            if (sendSound) {
                // Defaults are OR-ed in, so mode 1 gets both sound and vibration on one
                // notification.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            if (sendvibrator) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }
        return notification;
    }

    /**
     * Posts a MessageEvent with code 0 for the message on the default EventBus; processMessage
     * calls it only when markRead is set.
     */
    public static void postEvent(Message m) {
        MessageEvent event = new MessageEvent(0, STRINGS[26], m);
        EventBus.getDefault().post(event);
    }

    /**
     * Target type for the JSON in a message's notification text; its ticker and content fields
     * replace the generated texts.
     */
    public final class NotifyText {
        public String ticker;// 状栏文字显示
        public String content;// 通知栏内容
    }
}
