/*
 * Converts between raw protobuf envelopes and an in-memory packet that holds a header (type,
 * version, flags, msgId, text), a meta block and one typed command body. The byte-array
 * constructor parses an envelope and uses the header type to pick which body to pull from the
 * payload. toProto goes the other way and uses the same type to pick which builder setter receives
 * the payload. Both directions cover the same set of types. Any other type is printed to standard
 * output and leaves the body empty. toString and those messages read fixed text from the static
 * STRINGS table.
 */
package cn.jpush.im.android.network.request;

import cn.jpush.im.android.network.protocol.ProtoTypes;
import cn.jpush.im.android.network.protocol.envelope.ProtoEnvelope;
import cn.jpush.im.android.network.protocol.envelope.ProtoHeader;
import cn.jpush.im.android.network.protocol.envelope.ProtoMeta;
import cn.jpush.im.android.network.protocol.envelope.ProtoPayload;

import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.InvalidProtocolBufferException;

public final class Packet {
	
	/**
	 * Selects which command body is read or written; the handled values are 1–16, 18, 19, 23 and
	 * 31–43.
	 */
	int type;
	int version;
	/**
	 * toProto writes this value into every header, and the parsing constructor does not copy flags
	 * from the incoming header, so a parsed packet goes back out with flags 1.
	 */
	int flags = 1;
	String text;
	/**
	 * -1 means no sequence; toString adds the sequence and extra parts only when this is 0 or
	 * more.
	 */
	int sequence = -1;
	long msgId;
	/**
	 * Filled only by the byte-array constructor; in a packet made by the other constructor it
	 * stays null and toProto leaves meta unset.
	 */
	ProtoMeta meta;
	/**
	 * Held as Object; in toProto its runtime class must match the cast in the case for type, or a
	 * ClassCastException is thrown.
	 */
	Object payload;
	String extra;
	
	@Override
	public final String toString()
	{
		// Type, version, msgId and text always appear. For example, sequence -1 with extra set
		// shows neither part, sequence 0 with extra null shows only the sequence, and a null
		// payload adds nothing.
		return new StringBuilder(STRINGS[5]).append(
				this.type).append(STRINGS[1]).append(
				this.version).append(STRINGS[3]).append(
				this.msgId).append(STRINGS[6])
				.append(this.text).append(this.sequence >= 0 ? new StringBuilder(STRINGS[2]).append(this.sequence)
				.toString() : "")
				.append(this.sequence >= 0 && this.extra != null ? new StringBuilder(STRINGS[4]).append(this.extra)
				.toString() : "").append(this.payload == null ? "" : new StringBuilder(STRINGS[0]).append(this.payload.toString()).toString()).toString();
	}
	
	public Packet(byte[] data)
			throws InvalidProtocolBufferException
	{
		// parseFrom throws InvalidProtocolBufferException on malformed bytes, so no Packet is
		// produced from them; sequence and extra are never set on this path.
		ProtoEnvelope envelope = ProtoEnvelope.parseFrom(data);
		ProtoHeader header = envelope.getHeader();
		ProtoPayload body = envelope.getPayload();
		this.type = header.getType();
		this.version = header.getVersion();
		this.msgId = header.getMsgId();
		// The header text is a UTF-8 ByteString and is turned into a Java String here.
		if (header.getText() != null) {
			this.text = header.getText().toStringUtf8();
		}
		// Meta is copied whatever the type, so getMeta works even when the body is unknown.
		this.meta = body.getMeta();
		
		// Each case reads the body field that matches the type, so a type 18 packet yields
		// getCmd18Body().
		switch(this.type){
		case 1:
			this.payload = body.getCmd1Body();
			break;
		case 18:
			this.payload = body.getCmd18Body();
			break;
		case 2:
			this.payload = body.getCmd2Body();
			break;
		case 3:
			this.payload = body.getCmd3Body();
			break;
		case 4:
			this.payload = body.getCmd4Body();
			break;
		case 5:
			this.payload = body.getCmd5Body();
			break;
		case 6:
			this.payload = body.getCmd6Body();
			break;
		case 7:
			this.payload = body.getCmd7Body();
			break;
		case 8:
			this.payload = body.getCmd8Body();
			break;
		case 9:
			this.payload = body.getCmd9Body();
			break;
		case 10:
			this.payload = body.getCmd10Body();
			break;
		case 11:
			this.payload = body.getCmd11Body();
			break;
		case 12:
			this.payload = body.getCmd12Body();
			break;
		case 13:
			this.payload = body.getCmd13Body();
			break;
		case 14:
			this.payload = body.getCmd14Body();
			break;
		case 15:
			this.payload = body.getCmd15Body();
			break;
		case 16:
			this.payload = body.getCmd16Body();
			break;
		case 19:
			this.payload = body.getCmd19Body();
			break;
		case 23:
			this.payload = body.getCmd23Body();
			break;
		case 31:
			this.payload = body.getCmd31Body();
			break;
		case 32:
			this.payload = body.getCmd32Body();
			break;
		case 33:
			this.payload = body.getCmd33Body();
			break;
		case 34:
			this.payload = body.getCmd34Body();
			break;
		case 35:
			this.payload = body.getCmd35Body();
			break;
		case 36:
			this.payload = body.getCmd36Body();
			break;
		case 37:
			this.payload = body.getCmd37Body();
			break;
		case 38:
			this.payload = body.getCmd38Body();
			break;
		case 39:
			this.payload = body.getCmd39Body();
			break;
		case 40:
			this.payload = body.getCmd40Body();
			break;
		case 41:
			this.payload = body.getCmd41Body();
			break;
		case 42:
			this.payload = body.getCmd42Body();
			break;
		case 43:
			this.payload = body.getCmd43Body();
			break;
		default:
			// Types outside the list, such as 17 or 30, only print a message; construction still
			// succeeds with a null payload.
			String msg = new StringBuilder(STRINGS[9]).append(this.type).toString();
			System.out.println(new StringBuilder(STRINGS[7]).append(msg).toString());
			this.payload = null;
			break;
		}
	}
	
	/**
	 * Used for outgoing packets. The version is fixed at 1, flags keep their default of 1, and
	 * meta, sequence and extra stay unset.
	 */
	public Packet(int type, long msgId, String text, Object payload)
	{
		this.type = type;
		this.version = 1;
		this.msgId = msgId;
		this.text = text;
		this.payload = payload;
	}
	
	/**
	 * Returns this so the call can be chained.
	 */
	public final Packet setText(String text)
	{
		this.text = text;
		return this;
	}

	public final ProtoEnvelope toProto()
	{
		// Builds the header from the fields first; the text is added next only when it has
		// content.
		ProtoHeader.Builder headerBuilder = ProtoHeader.newBuilder().setType(this.type).setVersion(this.version)
				.setFlags(this.flags).setMsgId(this.msgId);
		// Blank text is left out, but non-blank text is stored untrimmed: "   " is omitted, while
		// " hi " goes out as " hi ".
		if ((this.text != null) && (!"".equalsIgnoreCase(this.text.trim()))) {
			headerBuilder.setText(ByteString.copyFromUtf8(this.text));
		}
		ProtoEnvelope.Builder envelopeBuilder = ProtoEnvelope.newBuilder().setHeader(
				headerBuilder.build());
		// The fields are read once into locals, and only those locals are used to build the
		// payload.
		int type = this.type;
		Object payload = this.payload;
		ProtoMeta proto = this.meta;
		
		ProtoPayload.Builder payloadBuilder = ProtoPayload.newBuilder();
		// A null meta is simply not set, so packets built by the second constructor carry no meta.
		if (proto != null) {
			payloadBuilder.setMeta(proto);
		}
		// With a null payload the envelope still gets a payload section holding only the meta, or
		// nothing at all.
		if (payload != null) {
			// Every case casts to the body class its setter expects; the mapping mirrors the
			// switch in the parsing constructor.
			switch (type) {
			case 1:
				payloadBuilder.setCmd1Body((cn.jpush.im.android.network.protocol.core.Cmd1Body) payload);
				break;
			case 18:
				payloadBuilder.setCmd18Body((ProtoTypes.Cmd18Body) payload);
				break;
			case 2:
				payloadBuilder.setCmd2Body((cn.jpush.im.android.network.protocol.core.Cmd2Body) payload);
				break;
			case 3:
				payloadBuilder.setCmd3Body((cn.jpush.im.android.network.protocol.common.Cmd3Body) payload);
				break;
			case 4:
				payloadBuilder.setCmd4Body((cn.jpush.im.android.network.protocol.common.Cmd4Body) payload);
				break;
			case 5:
				payloadBuilder.setCmd5Body((ProtoTypes.Cmd5Body) payload);
				break;
			case 6:
				payloadBuilder.setCmd6Body((ProtoTypes.Cmd6Body) payload);
				break;
			case 7:
				payloadBuilder.setCmd7Body((ProtoTypes.Cmd7Body) payload);
				break;
			case 8:
				payloadBuilder.setCmd8Body((cn.jpush.im.android.network.protocol.extra.Cmd8Body) payload);
				break;
			case 9:
				payloadBuilder.setCmd9Body((cn.jpush.im.android.network.protocol.extra.Cmd9Body) payload);
				break;
			case 10:
				payloadBuilder.setCmd10Body((cn.jpush.im.android.network.protocol.extra.Cmd10Body) payload);
				break;
			case 11:
				payloadBuilder.setCmd11Body((cn.jpush.im.android.network.protocol.extra.Cmd11Body) payload);
				break;
			case 12:
				payloadBuilder.setCmd12Body((cn.jpush.im.android.network.protocol.extra.Cmd12Body) payload);
				break;
			case 13:
				payloadBuilder.setCmd13Body((cn.jpush.im.android.network.protocol.common.Cmd13Body) payload);
				break;
			case 14:
				payloadBuilder.setCmd14Body((cn.jpush.im.android.network.protocol.common.Cmd14Body) payload);
				break;
			case 15:
				payloadBuilder.setCmd15Body((cn.jpush.im.android.network.protocol.common.Cmd15Body) payload);
				break;
			case 16:
				payloadBuilder.setCmd16Body((cn.jpush.im.android.network.protocol.common.Cmd16Body) payload);
				break;
			case 19:
				payloadBuilder.setCmd19Body((ProtoTypes.Cmd19Body) payload);
				break;
			case 23:
				payloadBuilder.setCmd23Body((cn.jpush.im.android.network.protocol.core.Cmd23Body) payload);
				break;
			case 31:
				payloadBuilder.setCmd31Body((cn.jpush.im.android.network.protocol.common.Cmd31Body) payload);
				break;
			case 32:
				payloadBuilder.setCmd32Body((cn.jpush.im.android.network.protocol.common.Cmd32Body) payload);
				break;
			case 33:
				payloadBuilder.setCmd33Body((cn.jpush.im.android.network.protocol.common.Cmd33Body) payload);
				break;
			case 34:
				payloadBuilder.setCmd34Body((cn.jpush.im.android.network.protocol.common.Cmd34Body) payload);
				break;
			case 35:
				payloadBuilder.setCmd35Body((cn.jpush.im.android.network.protocol.common.Cmd35Body) payload);
				break;
			case 36:
				payloadBuilder.setCmd36Body((cn.jpush.im.android.network.protocol.common.Cmd36Body) payload);
				break;
			case 37:
				payloadBuilder.setCmd37Body((cn.jpush.im.android.network.protocol.common.Cmd37Body) payload);
				break;
			case 38:
				payloadBuilder.setCmd38Body((cn.jpush.im.android.network.protocol.common.Cmd38Body) payload);
				break;
			case 39:
				payloadBuilder.setCmd39Body((cn.jpush.im.android.network.protocol.misc.Cmd39Body) payload);
				break;
			case 40:
				payloadBuilder.setCmd40Body((cn.jpush.im.android.network.protocol.misc.Cmd40Body) payload);
				break;
			case 41:
				payloadBuilder.setCmd41Body((cn.jpush.im.android.network.protocol.misc.Cmd41Body) payload);
				break;
			case 42:
				payloadBuilder.setCmd42Body((cn.jpush.im.android.network.protocol.extra.Cmd42Body) payload);
				break;
			case 43:
				payloadBuilder.setCmd43Body((cn.jpush.im.android.network.protocol.extra.Cmd43Body) payload);
				break;
			default:
				// An unhandled type with a payload prints a message and drops the body, but an
				// envelope is still returned.
				String msg = new StringBuilder(STRINGS[8]).append(type).toString();
				System.out.println(new StringBuilder(STRINGS[7]).append(msg).toString());
				break;
			}
		}
		// setPayload is always called, so every envelope has a payload section, even an empty one.
		return envelopeBuilder.setPayload(payloadBuilder.build()).build();
	}

	public final void setPayload(Object payload)
	{
		this.payload = payload;
	}

	public final int getType()
	{
		return this.type;
	}

	public final long getMsgId()
	{
		return this.msgId;
	}

	public final ProtoMeta getMeta()
	{
		return this.meta;
	}
	
	public final Object getPayload()
	{
		return this.payload;
	}

	public final String getText()
	{
		return this.text;
	}
	
	/**
	 * Ten-entry text table, indexed 0–9, used by toString and the unknown-type messages.
	 */
	private static final String[] STRINGS;
	static {
		// Each pass of the outer loop turns the current string into one finished entry, fills the
		// next slot, then moves on.
		String[] strings = new String[10];
		int slot = 0;
		String s = "";
		int index = -1;
		outer:
		while (true) {
			char[] stringsArray = s.toCharArray();
			int length = stringsArray.length;
			int pos = 0;
			// Strings longer than one character go to the bounds check first; each later pass
			// transforms one character and then checks again.
			boolean readyToCheck = length > 1;
			while (true) {
				if (!readyToCheck) {
					int keyIndex = pos;
					char[] target = stringsArray;
					// XOR-decode one character with a rolling five-value key
					while (true) {
						char ch = target[pos];
						int key;
						// The key depends on the position modulo 5, so the character at position 7
						// uses the case for 7 % 5 = 2.
						switch (keyIndex % 5) {
						case 0:
							key = 0x60;
							break;
						case 1:
							key = 0x5B;
							break;
						case 2:
							key = 0xD;
							break;
						case 3:
							key = 0x24;
							break;
						default:
							key = 0x1D;
							break;
						}
						target[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						// With a non-empty array the loop stops after one character and returns to
						// the bounds check, so characters are handled one at a time in order.
						if (length != 0) {
							break;
						}
						target = stringsArray;
						keyIndex = pos;
						pos = length;
					}
					readyToCheck = true;
					continue;
				}
				// Once pos reaches the length, every character has been handled; the string is
				// interned and stored.
				if (length <= pos) {
					String str = new String(stringsArray).intern();
					// The index sets the fill order: the starting index -1 fills slot 0, index 0
					// fills slot 1, and so on up to index 8, which fills slot 9.
					switch (index) {
					case 0:
						strings[slot] = str;
						slot = 2;
						s = "";
						index = 1;
						continue outer;
					case 1:
						strings[slot] = str;
						slot = 3;
						s = "";
						index = 2;
						continue outer;
					case 2:
						strings[slot] = str;
						slot = 4;
						s = "";
						index = 3;
						continue outer;
					case 3:
						strings[slot] = str;
						slot = 5;
						s = "";
						index = 4;
						continue outer;
					case 4:
						strings[slot] = str;
						slot = 6;
						s = "";
						index = 5;
						continue outer;
					case 5:
						strings[slot] = str;
						slot = 7;
						s = "";
						index = 6;
						continue outer;
					case 6:
						strings[slot] = str;
						slot = 8;
						s = "";
						index = 7;
						continue outer;
					case 7:
						strings[slot] = str;
						slot = 9;
						s = "";
						index = 8;
						continue outer;
					case 8:
						strings[slot] = str;
						// STRINGS is assigned only after all ten slots are filled, and then the
						// loop ends.
						STRINGS = strings;
						break outer;
					default:
						strings[slot] = str;
						slot = 1;
						s = "";
						index = 0;
						continue outer;
					}
				}
				readyToCheck = false;
			}
		}
	}
	
}
