/*
 * Collects a phone number and password and signs in through UserModel. It then either opens
 * MainActivity or, when started with a REQUESTTAG event tag, returns LOGINSUCCESS to its caller.
 * onCreate pre-fills the fields from saved preferences, the launch extra and the stored password,
 * and clicks the login button itself when both fields are filled. Registration and password
 * recovery run in other screens and report back through onMainTheadEvent, which fills the fields
 * and logs in again. A server status of 5 diverts to checkLeaderState, which picks a follow-up
 * screen from the leader lookup.
 */
package com.dalrozo.propertymanagement.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.fragment.membermanager.WaittingForVerifyFragment;
import com.dalrozo.propertymanagement.fragment.user.FindPasswordFragment;
import com.dalrozo.propertymanagement.fragment.user.RegisterFragment;
import com.dalrozo.propertymanagement.fragment.user.UserRegisterCompleteFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetMyLeaderResult;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;

public class LoginActivity extends BaseActivity {

    private EditText etUserid;
    private EditText etPassword;
    private TextView btLongin;
    private LinearLayout loginClearAccountLl;
    private LinearLayout loginClearPasswordLl;
    /**
     * Request tag from the launch intent. Null means an ordinary launch that continues to
     * MainActivity after login; non-null means the caller expects a result instead.
     */
    private EventTag eventTag;

    /**
     * Intent extra holding a phone number, used to fill the account field only when no username is
     * saved in preferences.
     */
    public static final String DEFAULTPHONENUM = "DEFAULTPHONENUM";

    public static final String REQUESTTAG = "REQUESTTAG";

    /**
     * Result code handed back through setResult when login succeeds for a caller that supplied a
     * request tag.
     */
    public static final int LOGINSUCCESS = 100;
    public static final int LOGINFAIL = 101;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1110;

    public static final int REQUEST_WIFI_STATE = 1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        if (intent != null) {
            eventTag = (EventTag) intent.getSerializableExtra(REQUESTTAG);
        }

        etUserid = (EditText) findViewById(R.id.et_userid);
        loginClearAccountLl = (LinearLayout) findViewById(R.id.login_clear_account_ll);
        etPassword = (EditText) findViewById(R.id.et_password);
        loginClearPasswordLl = (LinearLayout) findViewById(R.id.login_clear_password_ll);
        TextView btRegister = (TextView) findViewById(R.id.bt_register);
        btRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), RegisterFragment.newInstance());
            }
        });
        btLongin = (TextView) findViewById(R.id.bt_longin);

        TextView tvZhaopassword = (TextView) findViewById(R.id.tv_zhaopassword);

        // A saved username takes priority over the DEFAULTPHONENUM extra. If both are empty, the
        // field stays blank and its clear button keeps its layout visibility.
        String username = SPUtils.getString(SpConstant.username);
        final String telPhoneNum = getIntent().getStringExtra(DEFAULTPHONENUM);
        if (!TextUtils.isEmpty(username)) {
            etUserid.setText(username);
            loginClearAccountLl.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(telPhoneNum)) {
            etUserid.setText(telPhoneNum);
            loginClearAccountLl.setVisibility(View.VISIBLE);
        }
        // Places the cursor after any pre-filled text; on an empty field this is position 0.
        etUserid.setSelection(etUserid.getText().toString().length());
        String temp = UserModel.getInstance().getPassword();
        if (!TextUtils.isEmpty(temp)) {
            etPassword.setText(temp);
            etPassword.setSelection(etPassword.getText().toString().length());
        }

        // Each clear button tracks whether its field holds any text. INVISIBLE, unlike GONE, keeps
        // the button's space in the layout.
        etUserid.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    loginClearAccountLl.setVisibility(View.INVISIBLE);
                } else {
                    loginClearAccountLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    loginClearPasswordLl.setVisibility(View.INVISIBLE);
                } else {
                    loginClearPasswordLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // longin is reached both by user taps and by the programmatic performClick calls below and
        // in onMainTheadEvent.
        btLongin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                longin();
            }
        });

        tvZhaopassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), FindPasswordFragment.newInstance());

            }
        });

        loginClearAccountLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.etUserid.getText().clear();
            }
        });

        loginClearPasswordLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.etPassword.getText().clear();
            }
        });

        // Auto-login: when both fields are pre-filled, for example a saved username plus a stored
        // password, the login request starts without user input.
        if (!TextUtils.isEmpty(etUserid.getText().toString()) && !TextUtils.isEmpty(etPassword.getText().toString())) {
            btLongin.performClick();
        }

        requestMyPermissions();

    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestMyPermissions() {
        requestPermission(new PermissionCallBack() {
            @Override
            public void onSuccess() {

            }
        }, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Runs on the main thread, so it can write to the fields directly. Both handled tags refill
     * the credentials and trigger a fresh login through the button.
     */
    @Override
    public void onMainTheadEvent(MyEvent event) {
        switch (event.getTag()) {
            case RegisterSuccess:
                //注册成功 开始登陆
                etUserid.setText(UserModel.getInstance().getUserName());
                etPassword.setText(UserModel.getInstance().getPassword());
                btLongin.performClick();
                break;
            case FindPasswordSuccess:
                //找回密码成功
                FindPasswordFragment.ObejctInfo objectInfo = (FindPasswordFragment.ObejctInfo) event.getObject();
                etUserid.setText(objectInfo.username);
                etPassword.setText(objectInfo.password);
                btLongin.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Validates the trimmed inputs, shows a toast and stops at the first empty one, then shows a
     * progress dialog and subscribes to the login call.
     */
    private void longin() {
        final String username = etUserid.getText().toString().trim();
        final String password = etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            toast("电话号码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            toast("密码不能为空");
            return;
        }

        startProgressBar("登录中...");
        UserModel.getInstance().login(username, password).subscribe(new MyDisposableSubscriber<LoginResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                // Status 5 is not shown to the user and triggers the leader lookup instead; every
                // other failure toasts the server's description.
                if (baseResult.status == 5) {
                    checkLeaderState();
                } else {
                    toast(baseResult.des);
                }
            }

            @Override
            public void onSuccess(final LoginResult regsiterResult) {
                closePrograssBar();
                // finish runs in both branches, so the login screen never stays under MainActivity
                // or under the requesting caller.
                if (LoginActivity.this.eventTag == null) {
                    startActivity(new Intent(getHostActivity(), MainActivity.class));
                } else {
                    setResult(LOGINSUCCESS);
                }
                finish();
            }

        });
    }

    /**
     * Looks up the leader of the user id UserModel holds, after a login that failed with status 5.
     */
    private void checkLeaderState() {
        addToList(MemberManagerApi.GetMyLeader(UserModel.getInstance().getUserId()).subscribeWith(new MyDisposableSubscriber<GetMyLeaderResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetMyLeaderResult getMyLeaderResult) {
                // A non-empty leader phone number opens the waiting-for-verification screen with
                // that number; an empty or null one opens the registration-complete screen.
                if (!TextUtils.isEmpty(getMyLeaderResult.LeaderTel)) {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), WaittingForVerifyFragment.newInstance(getMyLeaderResult.LeaderTel));
                } else {
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), UserRegisterCompleteFragment.newInstance());
                }
            }
        }));
    }

    @Override
    public void onBackPressedSupport() {
        // Only the SchemeAcitvity tag makes back return RESULT_CANCELED to the caller. Other tags
        // and ordinary launches fall through to the default back handling.
        if (eventTag != null && eventTag.equals(EventTag.SchemeAcitvity)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressedSupport();
        }
    }
}
