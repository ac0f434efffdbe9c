/*
 * Holds the splash screen until two things have both happened: a three-second timer has fired, and
 * the stored-user check or auto-login has answered. Each of these paths sets its flag and calls
 * jump, which goes on only once both flags are true. jump then opens MainActivity when a user is
 * stored and the server did not ask for a fresh login, and LoginActivity otherwise. Back presses
 * are swallowed meanwhile.
 */
package com.dalrozo.propertymanagement.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 应用启动页
 */
public class SplashActivity extends BaseActivity {

    private static final int WAITTIME = 3;
    /**
     * delay without a scheduler emits on RxJava's computation scheduler, so the timer callback can
     * run off the main thread. This is why these flags are volatile and jump is synchronized.
     */
    private volatile boolean isOntime = false;
    private volatile boolean isLoginRequestBack = false;
    private boolean netWorkFail = false;
    private boolean toLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setSwipeBackEnable(false);
        //延迟三秒转页
        Single.just(1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).delay(WAITTIME, TimeUnit.SECONDS).subscribeWith(new DisposableSingleObserver<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // An error also counts as the timer having fired, so a failed delay does not block
                // navigation.
                isOntime = true;
                jump();
            }

            @Override
            public void onError(Throwable throwable) {
                isOntime = true;
                jump();
            }
        });
        // Runs while the timer is pending. Whichever of the two finishes last is the one whose
        // jump call navigates.
        checkUserInfo();
    }

    //检查用户登录状态
    private void checkUserInfo() {
        // 判断用户是否已经登录过,如果是,直接进入主页面,否则进入登录界面
        final UserModel userModel = UserModel.getInstance();
        // With no stored user, the network call is skipped and the login step is marked done at
        // once.
        if (userModel.userExits()) {   //用户已经登录过
            userModel.autoLogin().subscribeWith(new MyDisposableSubscriber<LoginResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    //失败 回到登录界面
                    isLoginRequestBack = true;

                    SplashActivity.this.toast(baseResult.des);
                    // Status 5 sets toLogin, so jump opens the login screen even though a user is
                    // stored. Other server failures only show the message and can still lead to
                    // the main screen.
                    if (baseResult.status == 5) {
                        toLogin = true;
                    }
                    jump();
                }

                @Override
                public void onSuccess(LoginResult LoginResult) {
                    isLoginRequestBack = true;
                    jump();
                }

                @Override
                public void onNetWorkFail(Throwable t) {
                    // A network failure still counts as an answer, so navigation does not wait for
                    // the network.
                    netWorkFail = true;
                    isLoginRequestBack = true;
                    jump();
                }
            });
        } else {    //未登录过
            isLoginRequestBack = true;
            jump();
        }
    }

    /**
     * Left empty so that back presses during the wait do nothing.
     */
    @Override
    public void onBackPressedSupport() {
        //禁掉返回键
    }

    //判断是否可以跳转
    private synchronized void jump() {
        // Example: auto-login answers after 1 second, so that call does nothing, and the timer at
        // 3 seconds finds both flags set and navigates. If login takes 5 seconds, the timer's call
        // does nothing and the login callback navigates instead.
        if (isLoginRequestBack && isOntime) {
            //如果没有重新进入登录界面的标志位
            if (UserModel.getInstance().userExits() && !toLogin) {
                toMain();
            } else {
                toLogin();
            }

        }
    }

    //跳转主页
    private void toMain() {
        startActivity(new Intent(getHostActivity(), MainActivity.class));
        finish();
    }

    //跳转登陆
    private void toLogin() {
        startActivity(new Intent(getHostActivity(), LoginActivity.class));
        finish();
    }
}
