/*
 * Shows a list of requested runtime permissions, each with its granted state, a short name and a
 * reason, and sends the user to the system settings page to grant them. The permission list, tip
 * text and two flags come from the arguments built by either factory and are read once in
 * onViewCreated. Each time the fragment resumes, or the settings request returns, checkAllPer
 * re-checks every permission. If all are granted and forResult is set, the host activity finishes
 * with RESULT_OK; otherwise the adapter rebinds so the icons and labels match the current state.
 * The backAble flag decides whether the left icon, the back key and swipe-back can close the
 * screen.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.util.common.JumpUtil;

import java.util.ArrayList;

public class PerMissionFragment extends BaseFragment {
    private static final String PERMISSONS = "PERMISSONS";
    private static final String TIPS = "TIPS";
    private static final String BACKABLE = "BACKABLE";
    private static final String FORRESULT = "forResult";
    /**
     * Request code handed to JumpUtil when opening settings and matched again in onActivityResult.
     */
    private static final int REQUESTSET=991;
    private ArrayList<String> pers = new ArrayList<>();
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvTopTip;
    private RecyclerView recycle;
    private TextView tvGo;
    private boolean backAble = false;
    /**
     * The true default is overwritten in onViewCreated by getBoolean, which yields false when the
     * three-argument factory built the fragment, because that factory stores no FORRESULT entry.
     */
    private boolean forResult = true;
    private String tip;

    private MyAdapter adapter;

    /**
     * A fragment built by this factory reads forResult as false, so it never finishes itself when
     * every permission is granted.
     */
    public static PerMissionFragment newInstance(ArrayList<String> permissons, boolean backAble, String tip) {
        Bundle args = new Bundle();
        args.putSerializable(PERMISSONS, permissons);
        args.putBoolean(BACKABLE, backAble);
        args.putString(TIPS, tip);
        PerMissionFragment fragment = new PerMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static PerMissionFragment newInstance(ArrayList<String> permissons, boolean backAble, String tip,boolean forResult) {
        Bundle args = new Bundle();
        args.putSerializable(PERMISSONS, permissons);
        args.putBoolean(BACKABLE, backAble);
        args.putBoolean(FORRESULT, forResult);
        args.putString(TIPS, tip);
        PerMissionFragment fragment = new PerMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_permission;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created through one of
        // the factories.
        pers = (ArrayList<String>) getArguments().getSerializable(PERMISSONS);
        backAble = getArguments().getBoolean(BACKABLE);
        forResult = getArguments().getBoolean(FORRESULT);
        // Swipe-back follows the same backAble flag as the left icon and the back key.
        setSwipeBackEnable(backAble);
        tip = getArguments().getString(TIPS);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTopTip = (TextView) findViewById(R.id.tv_top_tip);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        tvGo = (TextView) findViewById(R.id.tv_go);
        tvTopTip.setText(tip);
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        recycle.setAdapter(adapter);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When backAble is false the click does nothing, leaving the settings button as
                // the only way forward.
                if (backAble) {
                    getHostActivity().finish();
                }
            }
        });
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens settings with REQUESTSET so that the return can be recognised in
                // onActivityResult.
                new JumpUtil(getHostActivity(),REQUESTSET).jumpToSet();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. The same check also runs in onResume, so the screen
        // updates whichever callback arrives.
        if(requestCode==REQUESTSET){
            if(checkAllPer()&&forResult){
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }else{
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs on first display. If the list is empty or every permission is already
        // granted, and forResult is true, the host finishes with RESULT_OK right away.
        if(checkAllPer()&&forResult){
            getHostActivity().setResult(Activity.RESULT_OK);
            getHostActivity().finish();
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        if (backAble) {
            getHostActivity().finish();
        }
        // Returning true consumes the key in every case, so when backAble is false the back key
        // has no effect.
        return true;
    }


    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_permisson, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Status is read from the system at bind time, so notifyDataSetChanged alone is enough
            // to refresh the icons and text.
            String item = pers.get(holder.getAdapterPosition());
            boolean state = ContextCompat.checkSelfPermission(getHostActivity().getApplicationContext(), item) == PackageManager.PERMISSION_GRANTED;
            holder.ivState.setImageResource(state ? R.drawable.per_ok : R.drawable.per_unok);
            holder.tvDes.setText(getDesByType(item, state));
            holder.tvDesExt.setText(getDesExtByType(item));
        }

        @Override
        public int getItemCount() {
            return pers.size();
        }
    }

    private static class VH extends RecyclerView.ViewHolder {
        private ImageView ivState;
        private TextView tvDes;
        private TextView tvDesExt;

        public VH(View itemView) {
            super(itemView);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            tvDesExt = (TextView) itemView.findViewById(R.id.tv_des_ext);
        }
    }

    /**
     * Builds the row title from a short name for one of five known permissions plus a granted or
     * not-granted suffix. Any other permission gets an empty name, so only the suffix shows. For
     * example, CAMERA with ok true gives the camera name, then two spaces, then the granted text.
     */
    private String getDesByType(String per, boolean ok) {
        String res = "";
        switch (per) {
            case Manifest.permission.CAMERA:
                res = "相机";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                res = "电话";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                res = "额外存储功能";
                break;
            case Manifest.permission.RECORD_AUDIO:
                res = "麦克风";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                res = "定位信息";
                break;
        }
        return res + (ok ? "  已开启" : "  未开启");
    }

    /**
     * Gives the second-line reason text for the same five permissions; any other permission yields
     * an empty string.
     */
    private String getDesExtByType(String per) {
        String res = "";
        switch (per) {
            case Manifest.permission.CAMERA:
                res = "困人救援，现场监控，拍照必须功能";
                break;
            case Manifest.permission.RECORD_AUDIO:
                res = "困人救援，多方对讲必须功能";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                res = "工作需要使用当前地理位置信息";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                res="存储用户信息,缓存图片";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                res="获取手机基本信息";
                break;
        }
        return res;
    }

    /**
     * Stops at the first permission that is not granted. An empty list returns true.
     */
    private boolean checkAllPer() {
        boolean isAllOk = true;
        for (String p : pers) {
            if (ContextCompat.checkSelfPermission(getHostActivity().getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                isAllOk = false;
                break;
            }
        }
        return isAllOk;
    }
}
