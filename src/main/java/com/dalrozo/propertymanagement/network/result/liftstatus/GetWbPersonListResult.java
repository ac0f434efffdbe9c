/*
 * Holds contact lists for three groups (Wbjl, Wbzz, Wby) under BaseResult, plus YzName and
 * WbyCount, which is kept as text. The accessor names differ from the fields: getJlList reads
 * WbjlList, getZzList reads WbzzList and getyList reads WbyList, and each returns the stored list
 * itself. The static builder getWbPersonResultStub fills all three lists by count with generated
 * contacts.
 */
package com.dalrozo.propertymanagement.network.result.liftstatus;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 获取维保人员列表
 */
public class GetWbPersonListResult extends BaseResult {
    private String YzName;
    private String WbyCount;

    private List<ContactsList> WbjlList;
    private List<ContactsList> WbzzList;
    private List<ContactsList> WbyList;

    public String getYzName() {
        return YzName;
    }

    public void setYzName(String yzName) {
        YzName = yzName;
    }

    public String getWbyCount() {
        return WbyCount;
    }

    /**
     * Stores the given text as is; nothing ties it to the size of WbyList.
     */
    public void setWbyCount(String wbPersonCount) {
        WbyCount = wbPersonCount;
    }

    public List<ContactsList> getJlList() {
        return WbjlList;
    }

    public void setJlList(List<ContactsList> WbjlList) {
        this.WbjlList = WbjlList;
    }

    public List<ContactsList> getZzList() {
        return WbzzList;
    }

    public void setZzList(List<ContactsList> WbzzList) {
        this.WbzzList = WbzzList;
    }

    public List<ContactsList> getyList() {
        return WbyList;
    }

    public void setyList(List<ContactsList> WbyList) {
        this.WbyList = WbyList;
    }

    /**
     * One contact row; contactType defaults to 0 and the builder below never sets it.
     */
    public static class ContactsList {


        private String UserID;
        private String UserName;
        private String Telephone;

        //不需要后台返回，客户端自定行处理的数据类型。
        private int contactType;

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String userID) {
            UserID = userID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getTelephone() {
            return Telephone;
        }

        public void setTelephone(String telephone) {
            Telephone = telephone;
        }

        public int getContactType() {
            return contactType;
        }

        public void setContactType(int contactType) {
            this.contactType = contactType;
        }
    }

    /**
     * Each count sets the length of one list, and a count of zero or below gives an empty list
     * rather than null.
     */
    public static GetWbPersonListResult getWbPersonResultStub(int jlmax, int zzmax, int ylmax){
        GetWbPersonListResult stubResult = new GetWbPersonListResult();
        stubResult.status = 0;
        stubResult.des = "OK";

        stubResult.setYzName("HaHa");
        // WbyCount is fixed at "15" whatever ylmax is, so it can disagree with the length of
        // WbyList.
        stubResult.setWbyCount("15");

        List<ContactsList> WbjlList = new ArrayList<ContactsList>();
        List<ContactsList> WbzzList = new ArrayList<ContactsList>();
        List<ContactsList> WbyList = new ArrayList<ContactsList>();

        // IDs restart at 0 in every list, so the same UserID appears in more than one group; for i
        // of 3 the row gets ID "3", name "Name 3" and the fixed telephone prefix followed by 3.
        for(int i = 0; i < jlmax; i++){
            ContactsList cl = new ContactsList();
            cl.setUserID(i + "");
            cl.setUserName("Name " + i);
            cl.setTelephone("159123456" + i);
            WbjlList.add(cl);
        }

        for(int i = 0; i < zzmax; i++){
            ContactsList cl = new ContactsList();
            cl.setUserID(i + "");
            cl.setUserName("Name " + i);
            cl.setTelephone("159123456" + i);
            WbzzList.add(cl);
        }

        for(int i = 0; i < ylmax; i++){
            ContactsList cl = new ContactsList();
            cl.setUserID(i + "");
            cl.setUserName("Name " + i);
            cl.setTelephone("159123456" + i);
            WbyList.add(cl);
        }

        // The lists are stored only after they are filled, and each call makes new lists.
        stubResult.setJlList(WbjlList);
        stubResult.setZzList(WbzzList);
        stubResult.setyList(WbyList);

        return stubResult;
    }
}
