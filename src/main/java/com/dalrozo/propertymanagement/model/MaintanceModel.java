/*
 * Stores a work item list result and the current lift as Gson JSON strings in a private
 * SharedPreferences file, and deletes the cached watermark folder. init sets both the preferences
 * and the Gson instance, so it must run before any other method.
 */
package com.dalrozo.propertymanagement.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.LiftItem;

import java.io.File;

public class MaintanceModel {

    private static volatile SharedPreferences sp;
    private static Gson gson;
    private static final String MaintanceKEY="MaintanceKEY";
    private static final String WORKINGLIFTKEY="WORKINGLIFTKEY";

    public static SharedPreferences init(@NonNull Context context) {
        sp = context.getSharedPreferences(MaintanceModel.class.getSimpleName(), Context.MODE_PRIVATE);
        gson= RetrofitHolder.getGsonInstance();
        return sp;
    }

    public static void saveData(GetWbItemListResult result){
        // commit writes synchronously, so the value is stored before this returns.
        sp.edit().putString(MaintanceKEY,gson.toJson(result)).commit();
    }
    public static GetWbItemListResult getWbresult(){
        String temp=sp.getString(MaintanceKEY,"");
        // An empty string means no data, and it is also what the clear methods write, so a cleared
        // entry reads back as null.
        return TextUtils.isEmpty(temp)?null:gson.fromJson(temp,GetWbItemListResult.class);
    }

    public static void saveWorkingLift(LiftItem item){
        sp.edit().putString(WORKINGLIFTKEY,gson.toJson(item)).commit();
    }
    public static LiftItem getWorkingLift(){
        String temp=sp.getString(WORKINGLIFTKEY,"");
        return TextUtils.isEmpty(temp)?null:gson.fromJson(temp,LiftItem.class);
    }
    public static void clearWoringLift(){
        sp.edit().putString(WORKINGLIFTKEY,"").commit();
    }
    public static void clearMaintanceData(){
        sp.edit().putString(MaintanceKEY,"").commit();
    }

    /**
     * Removes the watermark folder under the app's files directory, together with everything in
     * it.
     */
    public static void clearCacheFiles(Context context){
        File saved = new File(context.getFilesDir().getAbsolutePath() + "/watermark");
        deleteDirWihtFile(saved);
    }
    /**
     * Works depth first: files and subfolders go before the folder itself, because File.delete
     * fails on a non-empty directory. A null, missing or non-directory argument is ignored.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file); // 递规的方式删除文件夹
        }
        dir.delete();// 删除目录本身
    }

    /**
     * Decodes the whole stored JSON only to test whether it exists.
     */
    public static boolean hasData(){
        return getWbresult()!=null;
    }
    private MaintanceModel() {
    }



}
