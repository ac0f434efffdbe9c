/*
 * Holds one lift run-data reading as a network result. It has position, door and direction state,
 * a raw code string and int data, per-error-code counts, and descriptive text such as the address,
 * the internal number, the floor display and the meaning of the error. The fields are reached
 * through getters and setters. toString turns the reading into a short multi-line status text in
 * Chinese. That text is built only from the direction, the door state, Disp, Time and the two
 * error texts.
 */
package com.dalrozo.propertymanagement.network.result.other;

import android.text.TextUtils;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class LIftRunDataResult extends BaseResult {

    /**
     * Floor : 10
     * FloorOffset : 0
     * Open : 0
     * UpOrDown : -1
     * Time : 2018-02-10 18:59:56
     * Code : $0x28,0x01,0x11,0x11,0x0a,0x11,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0xed,0x02
     * ErrorCodeType : 曳引机电机过热(限进口电梯)
     * Data : [0,1,1,1,10,17,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0]
     * BaErrorCodeList : [{"ErrorCode":"0x11-0x00-0x00","HappenTimes":2},{"ErrorCode":"0x12-0x11-0x00","HappenTimes":2},{"ErrorCode":"0x50-0x11-0x00","HappenTimes":2},{"ErrorCode":"0x51-0x11-0x00","HappenTimes":2}]
     * HappenErrorDate : [{"ErrorCode":"0x11_0x00_0x00","M":1,"D":1,"Time":"18:00","Y":2018},{"ErrorCode":"0x50_0x11_0x00","M":1,"D":1,"Time":"18:00","Y":2018}]
     * PostDataTime : 2018-02-13 20:48:31
     * DataChange : true
     */
    private String ID;
    /**
     * Floor is an int, while Disp holds the floor as text; toString prints Disp and ignores Floor
     * and FloorOffset.
     */
    private int Floor;
    private int FloorOffset;
    /**
     * toString reads 0 as closed and treats any other value as open.
     */
    private int Open;
    /**
     * toString reads this only by its sign: 0 means stationary, above 0 means up and below 0 means
     * down, so the size of the value is never used.
     */
    private int UpOrDown;
    private String Time;
    private String Code;
    private String ErrorCodeType;
    /**
     * Raw numeric values for the reading; getData returns this same array, so a caller that
     * changes it changes this object.
     */
    private int[] Data;
    /**
     * Per-error-code totals; the element type is the nested class that shares this field's name.
     */
    private List<BaErrorCodeList> BaErrorCodeList;
    /**
     * Kept as one raw String; nothing here splits it into separate dates or codes.
     */
    private String HappenErrorDate;
    private String PostDataTime;
    private boolean DataChange;

    private String YzName;

    private String Address;//地址
    private String InternalNum;//内部编号
    private String Disp;//楼层显示
    /**
     * toString appends this after a label, but only when it is non-empty.
     */
    private String ErrorCodeMean;


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getFloor() {
        return Floor;
    }

    public void setFloor(int Floor) {
        this.Floor = Floor;
    }

    public int getFloorOffset() {
        return FloorOffset;
    }

    public void setFloorOffset(int FloorOffset) {
        this.FloorOffset = FloorOffset;
    }

    public int getOpen() {
        return Open;
    }

    public void setOpen(int Open) {
        this.Open = Open;
    }

    public int getUpOrDown() {
        return UpOrDown;
    }

    public void setUpOrDown(int UpOrDown) {
        this.UpOrDown = UpOrDown;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String Code) {
        this.Code = Code;
    }

    public String getErrorCodeType() {
        return ErrorCodeType;
    }

    public void setErrorCodeType(String ErrorCodeType) {
        this.ErrorCodeType = ErrorCodeType;
    }

    public int[] getData() {
        return Data;
    }

    public void setData(int[] Data) {
        this.Data = Data;
    }

    public List<BaErrorCodeList> getBaErrorCodeList() {
        return BaErrorCodeList;
    }

    public void setBaErrorCodeList(List<BaErrorCodeList> BaErrorCodeList) {
        this.BaErrorCodeList = BaErrorCodeList;
    }

    public String getHappenErrorDate() {
        return HappenErrorDate;
    }

    public void setHappenErrorDate(String HappenErrorDate) {
        this.HappenErrorDate = HappenErrorDate;
    }

    public String getPostDataTime() {
        return PostDataTime;
    }

    public void setPostDataTime(String PostDataTime) {
        this.PostDataTime = PostDataTime;
    }

    public boolean isDataChange() {
        return DataChange;
    }

    public void setDataChange(boolean DataChange) {
        this.DataChange = DataChange;
    }

    public String getErrorCodeMean() {
        return ErrorCodeMean;
    }

    /**
     * The parameter name starts in lowercase, so the bare name ErrorCodeMean refers to the field
     * without needing this.
     */
    public void setErrorCodeMean(String errorCodeMean) {
        ErrorCodeMean = errorCodeMean;
    }

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String yzName) {
        YzName = yzName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getInternalNum() {
        return InternalNum;
    }

    public void setInternalNum(String internalNum) {
        InternalNum = internalNum;
    }

    public String getDisp() {
        return Disp;
    }

    public void setDisp(String disp) {
        Disp = disp;
    }

    /**
     * One error code and the number of times it happened, in the shape of the BaErrorCodeList
     * sample above.
     */
    public static class BaErrorCodeList {
        /**
         * ErrorCode : 0x11-0x00-0x00
         * HappenTimes : 2
         */

        private String ErrorCode;
        private int HappenTimes;
        private String LastHapenTime;

        public String getErrorCode() {
            return ErrorCode;
        }

        public void setErrorCode(String ErrorCode) {
            this.ErrorCode = ErrorCode;
        }

        public int getHappenTimes() {
            return HappenTimes;
        }

        public void setHappenTimes(int HappenTimes) {
            this.HappenTimes = HappenTimes;
        }
    }

    /**
     * Builds the first line from the direction, the door state and Disp, then puts Time on the
     * second line, then adds ErrorCodeType and ErrorCodeMean only when they are non-empty. For
     * example, UpOrDown -1, Open 0 and Disp "10" give the down text, the closed text, then 10
     * followed by the floor suffix and a newline.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (UpOrDown == 0) {
            sb.append("静止  ");

        } else if (UpOrDown > 0) {
            sb.append("上行  ");
        } else {
            sb.append("下行  ");
        }
        if (Open == 0) {
            sb.append("关门  ");
        } else {
            sb.append("开门  ");

        }
        sb.append(Disp);
        sb.append("层" + "\n");
        // A null Time is skipped, but the newline after it is still added, so the error text
        // always begins on the third line.
        if (Time != null) {
            sb.append(Time);
        }
        sb.append("\n");
        // TextUtils.isEmpty treats null and "" alike, so either value drops both this text and its
        // newline.
        if (!TextUtils.isEmpty(ErrorCodeType)) {
            sb.append(ErrorCodeType);
            sb.append("\n");
        }
        // No newline follows this part, so the output ends right after the error meaning.
        if (!TextUtils.isEmpty(ErrorCodeMean)) {
            sb.append("故障描述：");
            sb.append(ErrorCodeMean);
        }
        return sb.toString();
    }
}
