/*
 * Exposes the user account calls as static methods that return RxJava Flowables. Each method takes
 * the Retrofit instance returned by RetrofitHolder.getGosnInstance() and builds a UserService
 * proxy. It then forwards its arguments, sets the request to run on the IO scheduler and delivers
 * emissions on the Android main thread. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.network.RequestInterface.UserService;
import com.dalrozo.propertymanagement.network.request.DeviceInfo;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.user.GetRegWbLeaderListResult;
import com.dalrozo.propertymanagement.network.result.user.LoginResult;
import com.dalrozo.propertymanagement.network.result.user.RegisterResult;
import com.dalrozo.propertymanagement.network.result.user.UserInfoResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;

/**
 * Every method repeats the same three steps. A change to the threading or to how the service is
 * obtained must be made in each method separately.
 */
public class UserApi {

    /**
     * The method name is spelled reqister. Arguments reach UserService.register in the order phone
     * number, password, SMS code.
     */
    public static Flowable<RegisterResult> reqister(String phoneNum, String password,String Smscode) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        return service.register(phoneNum, password, Smscode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The argument order changes on the way through: userType moves first, then the phone number
     * and password. After them come the fixed platform string android and a JSON string built from
     * a new DeviceInfo.
     */
    public static Flowable<LoginResult> login(String phoneNum, String password, String userType) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // DeviceInfo is serialized with the Gson instance from RetrofitHolder.getGsonInstance().
        // That is a different getter from the one that supplied the Retrofit instance.
        return service.login(userType,phoneNum, password, "android",
                RetrofitHolder.getGsonInstance().toJson(new DeviceInfo()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<UserInfoResult> getUserInfo(String userId) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        return service.getUserInfo(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The new password comes before OldPwd, and both pass through unchanged.
     */
    public static Flowable<BaseResult> ChangePwd(String userId,String password, String OldPwd) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        return service.ChangePwd(userId,password, OldPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Identifies the account by phone number and SMS code rather than by user id. The new password
     * is passed exactly as given.
     */
    public static Flowable<BaseResult> forgetPassword(String phoneNumber, String newPassword,String Smscode) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        return service.forgetPassword(phoneNumber, newPassword, Smscode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    设置我的领导
     */
    public static Flowable<BaseResult> SetMyLeader(String UserId, String UserName,String LeaderName, String Telephone,String LeaderID) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // All five values pass through in the order received, with no null or empty check here.
        return service.SetMyLeader(UserId, UserName,LeaderName,Telephone,LeaderID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    获取我的领导
     */
    public static Flowable<GetRegWbLeaderListResult> GetRegWbLeaderList(String Telephone) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // Sends only the Telephone value to the service.
        return service.GetRegWbLeaderList(Telephone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送验证码
     */
    public static Flowable<BaseResult> SendAppSms(String Telephone, String type) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // type is forwarded as it is; nothing here checks its value.
        return service.SendAppSms(Telephone, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /*
    修改个人信息
     */
    public static Flowable<BaseResult> updatePersonalInfo(String UserID, String UserName,
                                                          String NickName, String UserPic,
                                                          String IdNumber, String Dzqm) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // Appends the fixed role string Plat_WbDw_Manager as the seventh argument, after Dzqm.
        return service.updatePersonalInfo(UserID, UserName, NickName, UserPic, IdNumber, Dzqm,"Plat_WbDw_Manager")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /*
    修改个人信息
     */
    public static Flowable<BaseResult> updateUserInfo(String UserID, String UserName,
                                                          String NickName, String UserPic,
                                                          String IdNumber, String UnitID,String Dzqm) {
        Retrofit retrofit = RetrofitHolder.getGosnInstance();
        UserService service = retrofit.create(UserService.class);
        // Differs from updatePersonalInfo in two ways. It adds UnitID, and its fixed role string
        // Plat_WyDw_Manager comes before Dzqm rather than after it, so the two service methods
        // take arguments in different orders.
        return service.updateUserInfo(UserID, UserName, NickName, UserPic, IdNumber,UnitID, "Plat_WyDw_Manager",Dzqm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
