/*
 * Keeps the signed-in user's session in SPUtils preferences and connects it to the push and chat
 * services. The login, register and getUserInfo methods wrap UserApi Flowables with a map step
 * that writes the returned fields to preferences before passing the result on. The getters read
 * those same keys back, so they hold values only after a successful login or register. A
 * successful login also queues an alias message on the shared static handler, which sets or clears
 * the alias on the platform chosen by PushHelper, and logs into or registers a JMessage account.
 * The one instance from getInstance is also published as the UserModelItf instance.
 */
package com.dalrozo.propertymanagement.model;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.core.PushHelper;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.UserApi;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;
import com.dalrozo.propertymanagement.network.result.user.RegisterResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;
import com.dalrozo.propertymanagement.util.bos.IMBosUploadUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Function;

import java.util.Set;

public class UserModel extends UserModelItf {

    private static final String TAG = "UserModel";


    /**
     * Lazily created by getInstance; volatile so the double-checked locking there hands other
     * threads a fully built object.
     */
    private static volatile UserModel instance;



    /**
     * Message what value for the alias message handled by mJPushHandle; msg.obj carries the alias
     * string, and an empty string means remove the alias.
     */
    public static final int INIT_JPUSH = 1;

    /**
     * Static but assigned in the private constructor, so it is null until getInstance has run
     * once; setJpushTag, removeJpushTag and the retry in callback all post to it.
     */
    private static Handler mJPushHandle;

    /**
     * The map step runs for every emitted LoginResult and the caller receives it whatever the
     * status, so subscribers must check status themselves. UserId is written before setJpushTag
     * and initJMessage run, because both read it back through getUserId.
     */
    public Flowable<LoginResult> login(final String phoneNumber, final String Password) {
        return UserApi.login(phoneNumber, Password, "0")
                .map(new Function<LoginResult, LoginResult>() {
                    @Override
                    public LoginResult apply(@NonNull LoginResult loginResult) throws Exception {
                        // status 0 and 5 count as a successful login; anything else clears the session
                        if (loginResult.status == 0 || loginResult.status == 5) {
                            SPUtils.putString(SpConstant.username, phoneNumber);
                            SPUtils.putString(SpConstant.realname, loginResult.UserName);
                            SPUtils.putString(SpConstant.password, Password);
                            SPUtils.putString(SpConstant.UserId, loginResult.UserId);
                            SPUtils.putString(SpConstant.nickName, loginResult.nickName);
                            SPUtils.putString(SpConstant.UserPic, loginResult.UserPic);
                            SPUtils.putInt(SpConstant.RoleType, loginResult.RoleType);
                            SPUtils.putInt(SpConstant.IsBOs, loginResult.isBos);
                            SPUtils.putString(SpConstant.Bucket, loginResult.bucket);
                            SPUtils.putString(SpConstant.RoleName, loginResult.RoleName);
                            SPUtils.putString(SpConstant.Fkqq, loginResult.Fkqq);
                            SPUtils.putString(SpConstant.FkQQKey, loginResult.FkQQKey);
                            SPUtils.putString(SpConstant.Dzqm, loginResult.Dzqm);

                            // Also stores the whole result as JSON under UserInfo, which
                            // getLoginResult reads back.
                            UserModel.this.saveLoginResult(loginResult);

                            // Builds the alias from the UserId stored just above with dashes
                            // removed, so it must stay after that write.
                            UserModel.this.setJpushTag();

                            IMBosUploadUtil.getInstance();
                            App.getInstance().addMessage();
                            UserModel.this.initJMessage();
                            // A default project is saved only when the login names one; otherwise
                            // the ProjectInfo already in preferences stays.
                            if (!TextUtils.isEmpty(loginResult.YzGuid)) {
                                ProjectInfo projectInfo = new ProjectInfo();
                                projectInfo.setYzGuid(loginResult.YzGuid);
                                projectInfo.setLiftCount(loginResult.LiftCount);
                                projectInfo.setYzName(loginResult.YzName);
                                UserModel.this.saveDefaultProjectInfo(projectInfo);
                            }

                        } else {
                            // Any other status blanks the stored session through logout, so
                            // userExits turns false and autoLogin will not retry with the rejected
                            // password.
                            UserModel.this.logout();
                        }
                        return loginResult;
                    }
                });
    }

    /**
     * When JMessageClient already has a current user it just calls registerJMessage. Otherwise it
     * logs in with the stored UserId stripped of dashes, used as both name and password; for
     * example "a1-b2" becomes "a1b2". For the two response codes checked below it registers that
     * account instead, and registerJMessage runs only after a login or register that returns 0.
     */
    protected void initJMessage() {

        UserInfo myinfo = JMessageClient.getMyInfo();
        if (myinfo == null) {
            final String userName = getInstance().getUserId().replaceAll("-", "");
            final String password = getInstance().getUserId().replaceAll("-", "");
            MyLog.d(TAG,"网络初始化中 : " + userName);
            JMessageClient.login(userName, password, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String loginDesc) {
                    if (responseCode == 0) {
                        MyLog.d( "监控网络初始化成功");
                        App.getInstance().registerJMessage();
                        MyLog.i("JMessageClient.login, responseCode = " + responseCode + " ; LoginDesc = " + loginDesc);
                    } else if (responseCode == 871303 || responseCode == 801003) {
                        // login failed for these codes: register the account instead
                        MyLog.d( "监控网络初始化失败:" + responseCode + " - " + loginDesc);
                        MyLog.i("JMessageClient.login, responseCode = " + responseCode + " ; LoginDesc = " + loginDesc);
                        // Registration is tried once; on success registerJMessage is called
                        // directly with no second login, and a failure is only logged.
                        JMessageClient.register(userName, password, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String registerDesc) {
                                if (responseCode == 0) {
                                    App.getInstance().registerJMessage();

                                    MyLog.d("注册成功 " + userName);
                                    MyLog.i("JMessageClient.register , responseCode = " + responseCode + " ; registerDesc = " + registerDesc);
                                } else {
                                    MyLog.d("注册失败:" + responseCode + " - " + registerDesc);
                                    MyLog.i("JMessageClient.register , responseCode = " + responseCode + " ; registerDesc = " + registerDesc);

                                }
                            }
                        });

                    } else {
                        MyLog.d("监控网络初始化失败:" + responseCode + " - " + loginDesc);
                        MyLog.i("MainActivity", "JMessageClient.login, responseCode = " + responseCode + " ; LoginDesc = " + loginDesc);
                    }

                }
            });
        } else {
            App.getInstance().registerJMessage();
        }

    }

    public String getRealName() {
        return SPUtils.getString(SpConstant.realname);
    }


    /**
     * 获取用户相关信息
     */
    public Flowable<UserInfoResult> getUserInfo() {
        // Fetches details for the stored UserId and caches each response as JSON under
        // UserInfoReal, a separate key from the UserInfo key used for the login result.
        return UserApi.getUserInfo(getUserId())
                .map(new Function<UserInfoResult, UserInfoResult>() {
                    @Override
                    public UserInfoResult apply(@NonNull UserInfoResult airSystemPower) throws Exception {
                        SPUtils.putString(SpConstant.UserInfoReal, RetrofitHolder.getGsonInstance().toJson(airSystemPower));
                        return airSystemPower;
                    }
                });
    }

    /**
     * 保存登录结果
     */
    public void saveLoginResult(LoginResult loginResult) {
        SPUtils.putString(SpConstant.UserInfo, RetrofitHolder.getGsonInstance().toJson(loginResult));
    }

    /**
     * 获取登录结果
     */
    public LoginResult getLoginResult() {
        // Gives a new empty LoginResult instead of null when nothing has been saved.
        String temp = SPUtils.getString(SpConstant.UserInfo);
        return !TextUtils.isEmpty(temp) ? RetrofitHolder.getGsonInstance().fromJson(temp, LoginResult.class) : new LoginResult();
    }


    public static Handler getPushHandle() {
        return mJPushHandle;
    }

    /**
     * Private, so the object comes only from getInstance; each construction replaces the static
     * mJPushHandle.
     */
    private UserModel() {
        mJPushHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case INIT_JPUSH:
                        String alias = (String) msg.obj;
                        // Xiaomi devices use MiPush, Huawei does nothing in this branch, and every
                        // other platform goes through JPush, with callback reporting the outcome.
                        PushHelper.PUSH_PLATFORM platform = PushHelper.getSysPlatform();
                        switch (platform) {
                            case PLAT_XIAOMI: {
                                // An empty alias, as sent by removeJpushTag, takes the unset
                                // branch.
                                if (!TextUtils.isEmpty(alias)) {
                                    MiPushClient.setAlias(App.getInstance(), alias, null);
                                } else {
                                    MiPushClient.unsetAlias(App.getInstance(), alias, null);
                                }

                            }break;
                            case PLAT_HUAWEI:
                                break;
                            default: {
                                // Setting and clearing both go through this one call; an empty
                                // alias is passed as it is.
                                JPushInterface.setAliasAndTags(App.getInstance(), alias, null, callback);
                                break;
                            }
                        }

                      break;
                    default:
                        break;

                }
            };
        };
    }

    /**
     * Drops every pending message, including a delayed retry queued by callback.
     */
    public void removeCallBack() {
        mJPushHandle.removeCallbacksAndMessages(null);
    }

    private void setJpushTag() {
        String userId = this.getUserId().replace("-", "");
        MyLog.e(userId);
        // Uses the literal 1, which equals INIT_JPUSH.
        mJPushHandle.sendMessage(mJPushHandle.obtainMessage(1, userId));
    }

    /**
     * Receives JPush alias results from the default branch of the handler.
     */
    TagAliasCallback callback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:


                    logs = "Set tag and alias success";
                    MyLog.d(logs);
                    break;

                // Only this code is retried: a non-empty alias is posted again after 60000 ms (60
                // s), while an empty alias, meaning removal, is not retried.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";

                    MyLog.d(logs);

                    // 延迟 60 秒来调用 Handler 设置别名
                    if (alias!=null&&alias.length()>0) {
                        mJPushHandle.sendMessageDelayed
                                (mJPushHandle.obtainMessage(INIT_JPUSH, alias), 60000);
                    }
                    break;
                // Every other non-zero code is only logged.
                default:
                    logs = "Failed with errorCode = " + code;
                    MyLog.e(logs);

            }
        }

    };

    //注册
    public Flowable<RegisterResult> register(final String phoneNumber, final String password, String SmsCode) {
        // On status 0 it stores only UserId, username and password, so userExits becomes true and
        // autoLogin can sign in later; unlike login, it sets no push alias and no JMessage
        // account.
        return UserApi.reqister(phoneNumber, password, SmsCode)
                .map(new Function<RegisterResult, RegisterResult>() {

                    @Override
                    public RegisterResult apply(@NonNull RegisterResult autoLoginResult) throws Exception {
                        if (autoLoginResult.status == 0) {
                            SPUtils.putString(SpConstant.UserId, autoLoginResult.UserID);
                            SPUtils.putString(SpConstant.username, phoneNumber);
                            SPUtils.putString(SpConstant.password, password);
                        }
                        return autoLoginResult;
                    }

                });
    }




    @Nullable
    @Override
    public ProjectInfo getDefaultProjectInfo() {
        // The empty string written by logout counts as unset and yields a fresh ProjectInfo
        // instead of null.
        String temp = SPUtils.getString(SpConstant.ProjectInfo);
        return !TextUtils.isEmpty(temp) ? RetrofitHolder.getGsonInstance().fromJson(temp, ProjectInfo.class) : new ProjectInfo();
    }

    @Override
    public void saveDefaultProjectInfo(ProjectInfo ProjectItem) {
        SPUtils.putString(SpConstant.ProjectInfo, RetrofitHolder.getGsonInstance().toJson(ProjectItem));
    }


    /**
     * 自动登录
     */
    public Flowable<LoginResult> autoLogin() {
        // Replays login with the stored phone number and password, repeating all of login's side
        // effects; without both stored it emits an error and makes no server call.
        if (userExits()) {
            return login(getUserName(), SPUtils.getString(SpConstant.password));
        } else
            return Flowable.error(new Throwable("用户未登录过"));
    }

    /**
     * 登录过
     */
    public boolean userExits() {
        // True only when both username and password are non-empty; logout blanks the password but
        // keeps the username, so this is false afterwards.
        return !TextUtils.isEmpty(SPUtils.getString(SpConstant.username))
                && !TextUtils.isEmpty(SPUtils.getString(SpConstant.password));
    }



    /**
     * Only the keys below are reset; username, realname, UserPic, RoleName, Dzqm and the saved
     * LoginResult and user info JSON stay in preferences.
     */
    public void logout() {
        SPUtils.putString(SpConstant.password, "");
        SPUtils.putString(SpConstant.nickName, "");
        SPUtils.putString(SpConstant.UserId, "");
        SPUtils.putInt(SpConstant.RoleType, 0);
        SPUtils.putInt(SpConstant.IsBOs, 0);
        SPUtils.putString(SpConstant.Bucket, "");
        SPUtils.putString(SpConstant.ProjectInfo,"");
        SPUtils.putString(SpConstant.notifyInfo,"");
        // Queues an empty alias, which the handler turns into a MiPush unset or an empty JPush
        // alias depending on platform.
        removeJpushTag();
        MaintanceModel.clearWoringLift();
        MaintanceModel.clearMaintanceData();
        App.getInstance().noticeHasShow = false;
    }

    private void removeJpushTag() {
        mJPushHandle.sendMessage(mJPushHandle.obtainMessage(UserModel.INIT_JPUSH, ""));
    }

    public String getUserPic() {
        return SPUtils.getString(SpConstant.UserPic);
    }

    public String getUserName() {
        return SPUtils.getString(SpConstant.username);
    }

    public String getPassword() {
        return SPUtils.getString(SpConstant.password);
    }

    public String getNickName() {
        return SPUtils.getString(SpConstant.nickName);
    }

    /**
     * 用户的 USERGUID 唯一识别项
     *
     */
    @Override
    public  String getUserId() {
        return SPUtils.getString(SpConstant.UserId);
    }

    @Override
    public String getYzGuid() {
        // Parses the stored project JSON through getDefaultProjectInfo; when no project was saved
        // it returns the guid of an empty ProjectInfo.
        return getDefaultProjectInfo()!=null? getDefaultProjectInfo().getYzGuid():null;
    }


    public String getDzqm() {
        return SPUtils.getString(SpConstant.Dzqm);
    }

    public void setDzqm(String dzqm) {
        SPUtils.putString(SpConstant.Dzqm, dzqm);
    }


    public int getRoleType() {
        return SPUtils.getInt(SpConstant.RoleType);
    }

    public int getIsBos() {
        return SPUtils.getInt(SpConstant.IsBOs);
    }

    public String getBucket() {
        return SPUtils.getString(SpConstant.Bucket);
    }

    /**
     * The second null check inside the lock stops two threads from both building an instance.
     * Creating it also assigns UserModelItf's InterFaceInstance and the static handler.
     */
    public static UserModel getInstance() {
        if (instance == null) {
            synchronized (UserModel.class) {
                if (instance == null) {
                    instance = new UserModel();
                    InterFaceInstance = instance;
                }
            }
        }
        return instance;
    }

}
