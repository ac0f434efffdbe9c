/*
 * Shows the system settings screen, binding the title-bar and option views by id and setting the
 * title and back behaviour. Tapping tvXiaomi builds an explicit MAIN/LAUNCHER intent for a fixed
 * package and activity of another app and starts it with request code PUSH_MOD.
 * startActivityForResult throws ActivityNotFoundException when no installed app has that
 * component.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;

public class SysSetFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TextView tvXiaomi;
    private TextView tvHuawei;
    private TextView tvSanxing;

    public SysSetFragment() {

    }

    public static SysSetFragment newInstance() {
        Bundle args = new Bundle();
        SysSetFragment fragment = new SysSetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_sys_set;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvXiaomi = (TextView) findViewById(R.id.tv_xiaomi);
        tvHuawei = (TextView) findViewById(R.id.tv_huawei);
        tvSanxing = (TextView) findViewById(R.id.tv_sanxing);
        // Lets the title-bar back action pop this fragment or finish the host activity.
        setPopOrFinish();
        setTitleStr("系统设置");
        tvXiaomi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit ComponentName targets one activity directly, so the action and
                // category only fill out the intent and play no part in choosing the target.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                // 设置ComponentName参数1:packagename参数2:Activity类名
                ComponentName cn = new ComponentName("com.miui.powerkeeper",
                        "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
                intent.setComponent(cn);
                // PUSH_MOD marks the result of this launch, so it can be told apart from other
                // requests made by the same host.
                startActivityForResult(intent, PUSH_MOD);
            }
        });

    }

    /**
     * Request code for the launch above. A static final field can be declared after the method
     * that uses it.
     */
    private static final int PUSH_MOD = 1001;
}
