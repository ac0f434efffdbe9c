/*
 * Registration form that asks SendAppSms for type "1" codes and submits through UserModel.register
 * rather than calling the API directly. A progress bar covers the request, and failures show the
 * server's des. On success the form is not closed; start() opens the completion step.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.user.RegisterResult;

/**
 * First registration step: phone, SMS code and password create the account (UserModel keeps its
 * id and credentials), then UserRegisterCompleteFragment binds the user to a leader; that step
 * posts RegisterSuccess, on which LoginActivity signs in.
 */
public class RegisterFragment extends SmsCodeFormFragment {
    /**
     * FindPasswordFragment uses "2"; this value picks the registration code.
     */
    private static final String SMSTYPE_REGISTER = "1";

    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("注册");
    }

    @Override
    protected String getSmsType() {
        return SMSTYPE_REGISTER;
    }

    @Override
    protected void submit(String phone, String code, String password) {
        startProgressBar("注册中...");
        addToList(UserModel.getInstance().register(phone, password, code).subscribeWith(new MyDisposableSubscriber<RegisterResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(RegisterResult registerResult) {
                // Closed on both outcomes, before the toast or the next step.
                closePrograssBar();
                toast("注册成功");
                start(UserRegisterCompleteFragment.newInstance());
            }
        }));
    }
}
