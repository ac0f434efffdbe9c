/*
 * Turns JSON message bodies, given directly or wrapped in MessagePacket protos, into ChatMessage
 * objects and files them into conversations. parseMessage deserializes a body, checks its required
 * fields, fills defaults for target type and app keys, resolves the content type, and sets target
 * fields and status according to direction. buildMessage runs one body through parseMessage, gets
 * or creates the conversation with getConversation and inserts the message there.
 * loadConversationMessages does the same for a batch of packets, counts unread ones and hands the
 * time-sorted list to the conversation's roaming handler. Failures come back as null, and several
 * paths also post a MessageEvent on the default EventBus.
 */
package cn.jpush.im.android.message;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.CurrentUser;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation2.ConversationCache;
import cn.jpush.im.android.protocol.im.MessageProto.MessagePacket;
import cn.jpush.im.android.eventbus.EventBus;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MessageHelper {

    /**
     * Log and error text fragments read by index, filled once by the static initializer.
     */
    private static final String[] STRINGS;

    // 解码字符串常量
    static {
        // Twenty-one slots filled in order from index 0 to 20 by the loop below, which works like
        // the one in CallbackRegistry: a per-character XOR with a key cycled by position modulo 5.
        String[] values = new String[21];
        int index = 0;
        String encoded = "";
        // Starting at -1 routes the first finished string through the default branch into index 0;
        // step k afterwards stores into index k + 1.
        int step = -1;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int state;
            if (length <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char c = buffer[pos];
                        int key;
                        // Position modulo 5 picks one of five key values, so the keys repeat every
                        // five characters.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 116;
                                break;
                            case 1:
                                key = 40;
                                break;
                            case 2:
                                key = 6;
                                break;
                            case 3:
                                key = 28;
                                break;
                            default:
                                key = 37;
                                break;
                        }
                        // Applying the XOR once per character restores it, since XOR with the same
                        // key is its own inverse.
                        buffer[pos] = (char) (key ^ c);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    state = 1;
                    continue;
                }
                if (length <= pos) {
                    // Interned so that equal fragments share one String instance.
                    String value = new String(chars).intern();
                    switch (step) {
                        case 0:
                            values[index] = value;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            values[index] = value;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            values[index] = value;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            values[index] = value;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            values[index] = value;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            values[index] = value;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            values[index] = value;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue outer;
                        case 7:
                            values[index] = value;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue outer;
                        case 8:
                            values[index] = value;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue outer;
                        case 9:
                            values[index] = value;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue outer;
                        case 10:
                            values[index] = value;
                            index = 12;
                            encoded = "";
                            step = 11;
                            continue outer;
                        case 11:
                            values[index] = value;
                            index = 13;
                            encoded = "";
                            step = 12;
                            continue outer;
                        case 12:
                            values[index] = value;
                            index = 14;
                            encoded = "";
                            step = 13;
                            continue outer;
                        case 13:
                            values[index] = value;
                            index = 15;
                            encoded = "";
                            step = 14;
                            continue outer;
                        case 14:
                            values[index] = value;
                            index = 16;
                            encoded = "";
                            step = 15;
                            continue outer;
                        case 15:
                            values[index] = value;
                            index = 17;
                            encoded = "";
                            step = 16;
                            continue outer;
                        case 16:
                            values[index] = value;
                            index = 18;
                            encoded = "";
                            step = 17;
                            continue outer;
                        case 17:
                            values[index] = value;
                            index = 19;
                            encoded = "";
                            step = 18;
                            continue outer;
                        case 18:
                            values[index] = value;
                            index = 20;
                            encoded = "";
                            step = 19;
                            continue outer;
                        // Last of the twenty-one strings: only here is STRINGS assigned and the
                        // outer loop left.
                        case 19:
                            values[index] = value;
                            STRINGS = values;
                            break outer;
                        // Reached only for the first string, since step starts at -1.
                        default:
                            values[index] = value;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }

    /**
     * 根据JSON格式的消息体构建消息对象
     * 
     * @param content
     *            JSON格式的消息体
     * @param direct
     *            消息接受发送方向
     * @return 构建成功的消息对象，构建失败返回null
     */
    public static Message buildMessage(String content, MessageDirect direct, long createTime, long messgaeId) {
        // Returns null in three ways: empty content, with event 871315 posted; a parse or
        // conversation failure, with no extra event here, though parseMessage may post its own; or
        // any exception along the way, with event 871315 posted.
        ChatMessage msg = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                Logger.debug(STRINGS[1], STRINGS[2] + content);
                // isToast is true, so a body that fails validation posts its own event from
                // parseMessage before null comes back.
                ChatMessage chatMsg = parseMessage(content, direct, createTime, messgaeId, true);
                if (chatMsg == null) {
            		msg = null;
            	} else {
            		ConversationImpl conv = getConversation(chatMsg);
                    if (conv == null) {
                        Logger.warn(STRINGS[1], STRINGS[0]);
                        msg = null;
                    } else {
                        // Custom content is inserted with 0 and every other type with 1; the flag
                        // goes straight to insertMessage.
                        int isIncrease = chatMsg.getContentType() != ContentType.custom ? 1 : 0;
                        // The message returned by insertMessage, not chatMsg, is what buildMessage
                        // hands back.
                        msg = conv.insertMessage(chatMsg, isIncrease);
                        // 更新msg中的用户信息
                        msg.setTargetInfo(conv.getTargetInfo());
                    }
            	}
                
                Logger.debug(STRINGS[1], STRINGS[5] + msg);
                return msg;
            } catch (Exception e) {
                Logger.debug(STRINGS[1], STRINGS[4] + e.getMessage(), e);
                // Both this branch and the empty-content branch post code 871315 with the same
                // text fragment.
                MessageEvent em = new MessageEvent(871315, STRINGS[3], null);
                EventBus.getDefault().post(em);
            }
        } else {
            Logger.error(STRINGS[1], STRINGS[6]);
            MessageEvent em = new MessageEvent(871315, STRINGS[3], null);
            EventBus.getDefault().post(em);
        }
        return null;
    }

    /**
     * 解析proto消息体
     * 
     * @param packet
     *            从服务器接收的proto消息体
     * @param direct
     *            消息接受发送方向
     * @return 解析成功的消息对象，解析失败返回null
     */
    private static ChatMessage parseProtoMessage(MessagePacket packet, MessageDirect direct) {
        // Decodes the packet body as UTF-8 and takes the creation time and server message ID from
        // the packet, not from the JSON; isToast is always true on this path.
        return parseMessage(packet.getContent().getBody().toStringUtf8(), direct, packet.getCreateTime(), packet.getMessageId(), true);
    }

    /**
     * 根据JSON格式的消息体构建消息对象 支持普通消息体
     * 
     * @param content
     *            JSON格式的消息体
     * @param direct
     *            消息接受发送方向
     * @return 构建成功的消息对象，构建失败返回null
     */
    public static ChatMessage parseMessage(String content, MessageDirect direct, long createTime, long messageId, boolean isToast) {
        // No event is posted when deserialization yields null, unlike the validation failures
        // below.
        ChatMessage msg = JsonUtil.fromJson(content, ChatMessage.class);
        if (msg == null) {
            Logger.warn(STRINGS[1], STRINGS[8]);
            return null;
        }
        // 必要字段验证
        // required fields
        int ver = msg.getVersion();
        String target_id = msg.getTargetID();
        String fromId = msg.getFromID();
        String contType = msg.getContentTypeName();
        JsonElement content1 = msg.getContentJson();

        // Rejects a version of 0 or below, an empty target or sender ID, or a missing content type
        // name or content JSON; event code 871314 is posted only when isToast is set.
        if (ver <= 0 || SqlColumns.isEmpty((CharSequence) target_id) || SqlColumns.isEmpty((CharSequence) fromId) || contType == null || content1 == null) {
            String err = STRINGS[9];
            Logger.error(STRINGS[1], STRINGS[10] + err + STRINGS[7] + ver + STRINGS[12] + target_id + STRINGS[11] + fromId + STRINGS[15] + contType + STRINGS[17] + content1);
            if (isToast) {
                MessageEvent em = new MessageEvent(871314, err, null);
                EventBus.getDefault().post(em);
            }
            return null;
        } else if (1 != msg.getVersion()) {
            // A positive version other than 1 fails on its own with code 871313; version 2, for
            // example, passes the check above and stops here.
            String err = STRINGS[13];
            Logger.error(STRINGS[1], STRINGS[10] + err + STRINGS[7] + msg.getVersion());
            if (isToast) {
                MessageEvent em = new MessageEvent(871313, err, null);
                EventBus.getDefault().post(em);
            }
            return null;
        }

        ConversationType targetType = msg.getTargetType();
        String targetAppKey = msg.getTargetAppKey();
        String fromAppKey = msg.getFromAppKey();
        
        // A missing target type defaults to single, and the local variable is updated too so the
        // checks below see the default.
        if(targetType == null){
        	Logger.info(STRINGS[1], STRINGS[18]);
        	msg.setTargetType(ConversationType.single);
        	targetType = ConversationType.single;
        }
        // Only single chats get a default target app key, taken from JCoreInterface; for other
        // types an empty key is left as it is.
        if(targetType == ConversationType.single && SqlColumns.isEmpty((CharSequence) targetAppKey)){
        	msg.setTargetAppKey(JCoreInterface.getAppKey());
        }
        // Any message without a sender app key gets the local app key, whatever its target type.
        if(SqlColumns.isEmpty((CharSequence) fromAppKey)){
        	Logger.info(STRINGS[1], STRINGS[16]);
        	msg.setFromAppKey(JCoreInterface.getAppKey());
        }

        // The time and server ID passed in overwrite whatever the JSON carried.
        msg.setCreateTime(createTime);
        msg.setServerMessageId(messageId);

        ContentType type;
        try {
            // contType is known to be non-null from the check above, so valueOf can only fail here
            // with IllegalArgumentException for a name ContentType does not define, which falls
            // back to unknown.
            type = ContentType.valueOf(contType);
        } catch (IllegalArgumentException e) {
            Logger.warn(STRINGS[1], STRINGS[14]);
            type = ContentType.unknown;
            // 无法识别的类型保留原始JSON
            msg.originalJson = content;
        }
        msg.setContentType(type);
        // The raw name is stored even when the type fell back to unknown, so the name and the enum
        // can disagree.
        msg.setContentTypeName(contType);
        // Content is built from the content JSON using the resolved type, so unknown types go
        // through the same call.
        msg.setContent(MessageContent.fromJson(content1, type));

        // for status
        msg.setDirect(direct);
        // Sent messages are marked send_success outright, whatever their content.
        if (direct == MessageDirect.send) {
            msg.setStatus(MessageStatus.send_success);
        } else {
            // For a received single chat the target becomes the sender: a message from user u1 to
            // the current user ends up with targetID u1 and is filed under that peer's
            // conversation. The target app key defaulted earlier is replaced by the
            // already-defaulted sender app key.
            if (targetType == ConversationType.single) {
                msg.setTargetAppKey(msg.getFromAppKey());
                msg.setTargetID(msg.getFromID());
                msg.setTargetName(msg.getFromName());
            }
            // Received media content starts as receive_fail and every other content as
            // receive_success.
            if (msg.getContent() instanceof MediaContent) {
                msg.setStatus(MessageStatus.receive_fail);
            } else {
                msg.setStatus(MessageStatus.receive_success);
            }
        }
        return msg;
    }

    /**
     * Null in gives null out; otherwise returns the message's own key after verbose logging of the
     * message and the key.
     */
    public static String getMessageKey(ChatMessage msg) {
        if (msg != null) {
            Logger.verbose(STRINGS[1], STRINGS[20] + msg.toString());
            String messageKey = msg.getMessageKey();
            Logger.verbose(STRINGS[1], STRINGS[19] + messageKey);
            return messageKey;
        }
        return null;
    }

    /**
     * Parses each packet, keeps the successful ones with target info attached, and returns what
     * handleRoamingMessages makes of the sorted list; null when nothing parses or no conversation
     * is found. The id and both ID collections pass through unchanged.
     */
    public static List<ChatMessage> loadConversationMessages(long id, List<MessagePacket> packets, Collection<Long> unReadmsgId, Collection<Long> reactionList) {

        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        ChatMessage chatMsg;
        long myUid = CurrentUser.getUid();
        int unreadCount = 0;
        ChatMessage lastMsg = null;
        ConversationImpl coreData = null;
        for (MessagePacket packet : packets) {
            // Direction is decided by comparing the packet's sender UID with the current user's
            // UID.
            if (packet.getFromUid() == myUid) {
                chatMsg = parseProtoMessage(packet, MessageDirect.send);
            } else {
                chatMsg = parseProtoMessage(packet, MessageDirect.receive);
                // Counted as unread only when it was received and parsed, is not custom, and its
                // server ID is in unReadmsgId; three received text messages with two of their IDs
                // listed give unreadCount 2.
                if (chatMsg != null && ContentType.custom != chatMsg.getContentType() && unReadmsgId.contains(chatMsg.getServerMessageId())) {
                    unreadCount++;
                }
            }
            // Parse failures are skipped; with isToast set, each one has already posted its own
            // event.
            if (chatMsg == null) {
                continue;
            }
            messages.add(chatMsg);
            // The conversation comes from the first message that yields one and is reused for
            // every later message. If the lookup fails, the next message tries again, so messages
            // before a successful lookup keep no target info.
            if (coreData == null) {
                coreData = getConversation(chatMsg);
            }
            if (coreData != null) {
                chatMsg.setTargetInfo(coreData.getTargetInfo());
            }

            // The strict comparison keeps the first, in packet order, of several messages sharing
            // the newest time.
            if (lastMsg == null || chatMsg.getCreateTime() > lastMsg.getCreateTime()) {
                lastMsg = chatMsg;
            }
        }

        if (messages.isEmpty()) {
            return null;
        } else {
            // Messages parsed but with no conversation found are discarded, and the method returns
            // null.
            if (coreData == null) {
                Logger.warn(STRINGS[1], STRINGS[0]);
                return null;
            }
            // Ascending by creation time; Collections.sort is stable, so equal times keep packet
            // order.
            Collections.sort(messages, new MessageTimeComparator());
            return coreData.handleRoamingMessages(id, messages, unReadmsgId, reactionList, lastMsg, unreadCount);
        }
    }

    /**
     * Gets or creates the conversation for the message's target type, ID, app key and name,
     * passing the message's creation time, then sets that conversation's target name by chat type.
     * Returns null when the cache gives null.
     */
    private static ConversationImpl getConversation(ChatMessage msg) {
        ConversationImpl model = null;
        String targetId = msg.getTargetID();
        String targetName = msg.getTargetName();
        String targetAppKey = msg.getTargetAppKey();
        ConversationType type = msg.getTargetType();
        ConversationImpl coreData = ConversationCache.getInstance().getOrCreateConversationWithTitle(type, targetId, targetAppKey, targetName, msg.getCreateTime());
        if (coreData != null) {
            model = coreData;
            /*
             * 单聊使用发送方的名字，其他会话使用目标名字
             */
            if (type == ConversationType.single) {
                coreData.setTargetName(msg.getFromName());
            } else {
                coreData.setTargetName(targetName);
            }
        }else{
        	model = null;
        }
        return model;

    }

    /**
     * Orders messages by ascending creation time. Comparing with < and > instead of subtracting
     * avoids long overflow when narrowing to int; times 100 and 200, for example, give -1. Both
     * arguments must be Message instances or the casts throw ClassCastException.
     */
    private static final class MessageTimeComparator implements Comparator {

        @Override
        public final int compare(Object o1, Object o2) {
            Message localPerson1 = (Message) o1;
            Message localPerson2 = (Message) o2;

            return localPerson1.getCreateTime() > localPerson2.getCreateTime() ? 1 : localPerson1.getCreateTime() < localPerson2.getCreateTime() ? -1 : 0;
        }
    }
}
