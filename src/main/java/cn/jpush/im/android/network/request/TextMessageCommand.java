/*
 * A command of type 3 that holds a message id, a text and the related Message, and builds a
 * protobuf packet from them. toPacket puts the message id into a TextMessageRequest, adds a UTF-8
 * text body only when text is non-null, and wraps the request in a Packet of type 3. send
 * transmits nothing: it reports failure for the Message with code 871201 and xorText. sendNotify
 * reports failure with code 871300 and its argument, and onResponse hands packets to
 * handleResponse with the same Message.
 */
package cn.jpush.im.android.network.request;

import cn.jpush.im.android.api.model.Message;

import com.google.gson.jpush.annotations.Expose;
import com.google.protobuf.jpush.ByteString;

public final class TextMessageCommand extends BaseCommand {
    
    private static final String xorText;
    @Expose
    long messageId;
    @Expose
    String text;
    private Message message;
    
    static {
        // XOR-decode the obfuscated string with a five-byte rolling key
        String source = "";
        char buff[] = source.toCharArray();
        for (int i = 0, len = buff.length; i < len; i++)
            buff[i] ^= i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 66 : 101 : 111 : 14 : 100;

        xorText = new String(buff).intern();
    }
    
    public TextMessageCommand(long targetId, String text, long sequence, long requestId, Message message) {
        this.commandType = 3;
        this.sequence = sequence;
        this.requestId = requestId;
        // The targetId argument is stored as messageId, which toPacket passes to setMessageId.
        messageId = targetId;
        this.text = text;
        this.message = message;
    }
    
    @Override
    final Packet toPacket(long sequence, String reserved) {
        cn.jpush.im.android.network.protocol.proto.TextMessageRequest.Builder builder = cn.jpush.im.android.network.protocol.proto.TextMessageRequest.newBuilder().setMessageId(messageId);
        if (text != null) builder.setTextBody(cn.jpush.im.android.network.protocol.proto.TextBody.newBuilder().setContent(ByteString.copyFromUtf8(text)).build());
        return new Packet(3, sequence, reserved, builder.build());
    }
    
    @Override
    public final void send() {
        notifyFailure(message, 871201, xorText);
    }
    
    @Override
    public final void onResponse(Packet packet) {
        handleResponse(packet, message);
    }
    
    @Override
    public final void sendNotify(String reserved) {
        notifyFailure(message, 871300, reserved);
    }

}
