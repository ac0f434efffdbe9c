/*
 * Tells the user that verification was sent to the phone number given at creation, and lets them
 * go on to the registration-complete screen. newInstance stores the number in the arguments, and
 * onViewCreated reads it back to build the tips text.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.fragment.user.UserRegisterCompleteFragment;

public class WaittingForVerifyFragment extends BaseFragment {


    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LinearLayout content;
    /**
     * Bundle key shared by newInstance and onViewCreated.
     */
    private static final String PHONENUM = "PHONENUM";
    private TextView tvTips;
    private TextView tvChange;
    private String phoneNumber;

    public static WaittingForVerifyFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(PHONENUM, phoneNumber);
        WaittingForVerifyFragment fragment = new WaittingForVerifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_waitting_for_verify;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument leaves phoneNumber null, and the string concatenation below then
        // shows the text "null" inside the parentheses.
        phoneNumber = getArguments().getString(PHONENUM);
        content = (LinearLayout) findViewById(R.id.content);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvChange = (TextView) findViewById(R.id.tv_change);

        setPopOrFinish();
        setTitleStr("验证");
        // The number sits in parentheses inside a fixed message; for example, "123" appears as
        // "(123)".
        tvTips.setText("已向手机号("+phoneNumber+")发起验证");
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pushes the registration-complete screen; this fragment is not popped here.
                start(UserRegisterCompleteFragment.newInstance());
            }
        });
    }
}
