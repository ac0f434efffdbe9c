/*
 * Shows the about screen with a fixed title, back navigation set up through the base class, a
 * version label and a build-code label. The version label gets a test suffix when the App
 * singleton's ip field is 2, so the same build shows which environment it points at. Tapping the
 * title opens ChangeFPSFragment on the same fragment stack.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;

public class AboutFragment extends BaseFragment {
    private LinearLayout content;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivLogo;
    private TextView tvVersion;
    private TextView versionTvSvn;
    private TextView tvVersionBt02;
    private TextView tvVersionBt01;
    private TextView tvVersionBt;

    /**
     * Attaches an empty Bundle, so the fragment takes no input.
     */
    public static AboutFragment newInstance() {

        Bundle args = new Bundle();

        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("关于我们");
        setPopOrFinish();

        content = (LinearLayout) findViewById(R.id.content);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        versionTvSvn = (TextView) findViewById(R.id.version_tv_svn);
        tvVersionBt02 = (TextView) findViewById(R.id.tv_version_bt02);
        tvVersionBt01 = (TextView) findViewById(R.id.tv_version_bt01);
        tvVersionBt = (TextView) findViewById(R.id.tv_version_bt);

        // ip == 2 marks the test environment
        tvVersion.setText("版本号: 3.2.3"+(App.getInstance().ip == 2? "-->>>test":""));
        versionTvSvn.setText("VersionCode:b8e07a42");

        // The title works as a hidden entry point: a tap calls start, which pushes the
        // video-setting screen on top of this one.
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(ChangeFPSFragment.newInstance());
            }
        });


    }

}
