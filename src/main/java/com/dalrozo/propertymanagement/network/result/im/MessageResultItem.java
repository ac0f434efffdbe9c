package com.dalrozo.propertymanagement.network.result.im;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A message item that uses single-letter JSON keys; the key table is in the comment at the end of
 * the fields. Renaming a field leaves its JSON key unchanged, but changing a SerializedName value
 * changes the key.
 */
public class MessageResultItem implements Serializable {

    /**
     * 分组名
     */
    @SerializedName("D")
    public String YzName;
    /**
     * 分组GUID
     */
    @SerializedName("B")
    public String YzGuid;

    /**
     * 消息ID
     */
    @SerializedName("I")
    public String Id;

    /**
     * 微聊的id
     */
    @SerializedName("M")
    public String LocalId;

    /**
     * 1 文字 2.图片 3.语音 4.视频 5.主题 6.维修 7.验收 8.通知
     */
    @SerializedName("T")
    public int Type;
    /**
     * 内容
     */
    @SerializedName("C")
    public String text;

    /**
     * 资源id
     */
    @SerializedName("U")
    public String mediaUrl;

    /**
     * 时间戳
     */
    @SerializedName("S")
    public long time;

    /**
     * 额外信息
     */
    @SerializedName("E")
    public String extra;

    /**
     * 发送人的id
     */
    @SerializedName("F")
    public String sender;
    /**
     * Name of the sender.
     */
    @SerializedName("X")
    public String senderName;
    /**
     * Avatar URL of the sender.
     */
    @SerializedName("K")
    public String senderHeadUrl;
    /**
     * 距离截止时间
     */
    @SerializedName("L")
    public String deadTimeDis;
    /**
     * 是否完成
     */
    @SerializedName("Y")
    public int over;
    /**
     * 截止日期
     */
    @SerializedName("N")
    public String deadLine;
    /**
     * title 主题消息标题
     */
    @SerializedName("H")
    public String title;

    /*
H 主题标题部分
I 消息ID
S 时间戳
L 距离截止时间
Y 是否完成
F 发送人
X 发送人名字
K 发送人头像
C 内容
U MediaUrl
N 截止日期
D 分组名
B yzguid
T 消息类型
M 微聊Id
E 额外内容
     */
    public static final int TYPE_TEXT = 1;
    /**
     * These constants match the values of Type listed in the comment above Type.
     */
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_MAIN = 5;
    public static final int TYPE_REPAIR = 6;
    public static final int TYPE_INSPECT = 7;
    public static final int TYPE_NOTICE = 8;

    /**
     * Used for logging; every field is included.
     */
    @Override
    public String toString() {
        return "MessageResultItem{" +
                "Type=" + Type +
                ", YzName='" + YzName + '\'' +
                ", YzGuid='" + YzGuid + '\'' +
                ", Id=" + Id +
                ", LocalId='" + LocalId + '\'' +
                ", text='" + text + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", time=" + time +
                ", extra='" + extra + '\'' +
                ", sender='" + sender + '\'' +
                ", senderName='" + senderName + '\'' +
                ", senderHeadUrl='" + senderHeadUrl + '\'' +
                ", deadTimeDis='" + deadTimeDis + '\'' +
                ", over=" + over +
                ", deadLine='" + deadLine + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
