package com.dalrozo.propertymanagement.model;

import java.io.Serializable;

/**
 * Gson target for a message's extra JSON; field names must match the JSON keys exactly, and absent
 * keys stay null, 0 or false.
 */
public class IMMsgDataBean implements Serializable {
    public String TEXTCONTENT;//文本格式
    public String AUDIO_URL;//语音的url地址
    public int AUDIO_L;//语音时长
    public int IMAGE_W;//图片宽度
    public int IMAGE_H;//图片高度
    public String IMAGE_URL;//图片地址

    public String TITLE;//工单标题
    public String DEADTIMEDIS;//工单截止时间格式
    public String DEADLINE;//截止时间
    public String YZNAME;//英泽网名称
    public boolean OVER;//工单是否完成
    public String TASK_LASTNAMES;//工单说有人姓名
}
