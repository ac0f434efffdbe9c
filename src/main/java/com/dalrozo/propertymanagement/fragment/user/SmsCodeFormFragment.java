/*
 * Phone, code and password form whose subclasses choose the SMS code type and what submit does.
 * Both buttons trim their input and check the phone first. The get-code button is disabled from
 * the tap until either the request fails or the 60-second countdown ends, so only one code request
 * runs at a time. The timer is cancelled in onDestroyView so it cannot touch a destroyed view.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;

/**
 * Phone, SMS code and password form shared by registration and password recovery. The code is
 * sent by SendAppSms; the button then counts down 60 seconds before it can send again.
 */
abstract class SmsCodeFormFragment extends BaseFragment {
    /**
     * Protected so subclasses can adjust the fields, as FindPasswordFragment does with the
     * password hint.
     */
    protected EditText etPhone;
    protected EditText etCode;
    protected EditText etPassword;
    private TextView tvGetCode;
    /**
     * Null until a code has been sent. It is kept only so onDestroyView can cancel it.
     */
    private CountDownTimer countDown;

    /**
     * The SendAppSms "Type" of this form.
     */
    protected abstract String getSmsType();

    /**
     * Called only after the checks pass: an 11-digit phone and non-empty code and password, all
     * trimmed.
     */
    protected abstract void submit(String phone, String code, String password);

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_register;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back navigation pops this fragment or closes the activity.
        setPopOrFinish();
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCode = (EditText) findViewById(R.id.et_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                if (checkPhone(phone)) {
                    sendCode(phone);
                }
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                // Fields are checked in order phone, code, password, and only the first problem
                // gets a toast.
                if (!checkPhone(phone)) {
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    toast("请输入验证码!");
                } else if (TextUtils.isEmpty(password)) {
                    toast("请输入密码!");
                } else {
                    submit(phone, code, password);
                }
            }
        });
    }

    /**
     * Example: "13812345678" passes; "1381234567" fails on length and "1381234567x" fails on
     * digits. Callers trim first, so surrounding spaces don't count.
     */
    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号!");
            return false;
        }
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            toast("请输入正确的手机号!");
            return false;
        }
        return true;
    }

    private void sendCode(String phone) {
        // Disabled before the request so a second tap cannot send a second code.
        tvGetCode.setEnabled(false);
        addToList(UserApi.SendAppSms(phone, getSmsType()).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // Re-enabled only on a server failure. After a success it stays off until the
                // countdown's onFinish.
                tvGetCode.setEnabled(true);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                toast("验证码已发送");
                // Ticks every 1000 ms for 60000 ms. Integer division truncates, so 59400 ms left
                // shows 59.
                countDown = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        tvGetCode.setText((millisUntilFinished / 1000) + "秒后重发");
                    }

                    @Override
                    public void onFinish() {
                        // The label is restored and a new code may be requested.
                        tvGetCode.setText("获取验证码");
                        tvGetCode.setEnabled(true);
                    }
                }.start();
            }
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // countDown is null if no code was sent. Otherwise cancelling stops ticks from writing to
        // tvGetCode after the view is gone.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
