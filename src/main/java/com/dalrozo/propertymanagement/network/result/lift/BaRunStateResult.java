/*
 * Carries one running-state reading for a single record: text identity fields, four int position
 * and motion fields, error-code texts, a change flag, two time strings and a list of integers.
 * Most fields are private with plain get/set pairs whose names mirror the keys in the sample block
 * below. Disp, NoData and Rank are public and have no accessors. No method adds logic, so the
 * object only holds whatever values were last assigned.
 */
package com.dalrozo.propertymanagement.network.result.lift;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.List;

public class BaRunStateResult extends BaseResult {

	/**
	 * ID : 1
	 * YzName : string
	 * Address : string
	 * InternalNum : string
	 * Floor : 0
	 * FloorOffset : 0
	 * Open : 0
	 * UpOrDown : 0
	 * Code : string
	 * ErrorCodeType : string
	 * ErrorCodeMean : string
	 * DataChange : true
	 * Data : [0]
	 */

	private String ID;
	private String YzName;
	private String Address;
	private String InternalNum;
	/**
	 * Floor, FloorOffset, Open and UpOrDown are primitives, so an unset value reads as 0 and
	 * cannot be told apart from a real 0.
	 */
	private int Floor;
	private int FloorOffset;
	private int Open;
	private int UpOrDown;
	private String Code;
	private String ErrorCodeType;
	private String ErrorCodeMean;
	/**
	 * Defaults to false when never set.
	 */
	private boolean DataChange;
	/**
	 * PostDataTime and Time are absent from the sample block above but still have accessor pairs.
	 */
	private String PostDataTime;
	private String Time;
	/**
	 * Stays null until setData is called; the sample above shows it as an array of integers.
	 */
	private List<Integer> Data;

	/**
	 * Public with no getter or setter, unlike the private fields above.
	 */
	public String Disp;

	public boolean NoData;
	public String Rank;

	public String getID() {
		return ID;
	}

	/**
	 * The parameter shadows the field, so the this. prefix is what makes the assignment reach the
	 * field; without it the parameter would be assigned to itself.
	 */
	public void setID(String ID) {
		this.ID = ID;
	}

	public String getYzName() {
		return YzName;
	}

	public void setYzName(String YzName) {
		this.YzName = YzName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public String getInternalNum() {
		return InternalNum;
	}

	public void setInternalNum(String InternalNum) {
		this.InternalNum = InternalNum;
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

	public String getErrorCodeMean() {
		return ErrorCodeMean;
	}

	public void setErrorCodeMean(String ErrorCodeMean) {
		this.ErrorCodeMean = ErrorCodeMean;
	}

	public boolean isDataChange() {
		return DataChange;
	}

	public void setDataChange(boolean DataChange) {
		this.DataChange = DataChange;
	}

	public String getPostDataTime() {
		return PostDataTime;
	}

	public void setPostDataTime(String PostDataTime) {
		this.PostDataTime = PostDataTime;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String Time) {
		this.Time = Time;
	}

	public List<Integer> getData() {
		return Data;
	}

	public void setData(List<Integer> Data) {
		this.Data = Data;
	}
}
