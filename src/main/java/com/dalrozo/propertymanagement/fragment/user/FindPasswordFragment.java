/*
 * Password-recovery form that asks SendAppSms for type "2" codes and submits through
 * UserApi.forgetPassword. A progress bar covers the request and is closed on both outcomes before
 * anything else happens. On failure the server's des is shown and the form stays open.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;

/**
 * Sets a new password with an SMS code, then posts FindPasswordSuccess with the phone and the new
 * password so LoginActivity signs in with them, and closes.
 */
public class FindPasswordFragment extends SmsCodeFormFragment {
    /**
     * RegisterFragment uses "1"; this value picks the recovery code.
     */
    private static final String SMSTYPE_FINDPASSWORD = "2";

    /**
     * Event payload; username carries the phone number, which serves as the login name.
     */
    public static class ObejctInfo {
        public String username;
        public String password;
    }

    public static FindPasswordFragment newInstance() {
        Bundle args = new Bundle();
        FindPasswordFragment fragment = new FindPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("找回密码");
        // The shared layout's password field is relabelled here to ask for the new password.
        etPassword.setHint("请输入新密码");
    }

    @Override
    protected String getSmsType() {
        return SMSTYPE_FINDPASSWORD;
    }

    @Override
    protected void submit(final String phone, String code, final String password) {
        startProgressBar("提交中...");
        addToList(UserApi.forgetPassword(phone, password, code).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                closePrograssBar();
                toast("密码已重置");
                ObejctInfo obejctInfo = new ObejctInfo();
                obejctInfo.username = phone;
                obejctInfo.password = password;
                // Posted before finish(), so the listener receives the new credentials while this
                // screen is closing.
                postEvent(new MyEvent(EventTag.FindPasswordSuccess, obejctInfo));
                getHostActivity().finish();
            }
        }));
    }
}
