/*
 * Static helpers for assorted server calls: image and signature uploads, app version lookup,
 * feedback, notification lists, key fetches, lift run data and server time. Most methods build a
 * fresh OtherService proxy from RetrofitHolder.getGosnInstance(), forward their arguments and
 * return a Flowable that subscribes on the IO scheduler and delivers results on the Android main
 * thread. The upload methods first assemble a multipart form body. getDynamicKey and getBosKey
 * instead use getJavaInstance and send one JSON string built from a BaseJsonRequest. getBARunData
 * alone returns nothing and answers through a Handler. No state is kept between calls.
 */
package com.dalrozo.propertymanagement.network;

import android.os.Handler;

import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.request.BaseJsonRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.other.ApkVersionResult;
import com.dalrozo.propertymanagement.network.result.other.GetAllWyUnitInfoResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
import com.dalrozo.propertymanagement.network.result.other.GetNotificationListResult;
import com.dalrozo.propertymanagement.network.result.other.GetServerTimeResult;
import com.dalrozo.propertymanagement.network.result.other.GetWbxyInfoResult;
import com.dalrozo.propertymanagement.network.result.other.SendInformResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 其它Api请求
 */
public class OtherAPI {
    /**
     * 文件上传
     */
    public static Flowable<AddImgResult> uploadImg(File img, String type) {
        // A new service proxy is created on every call; nothing here caches it.
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The part is labelled image/jpeg whatever the file really holds, and OkHttp reads the
        // file only when it writes the body, so the file must still exist when the Flowable is
        // subscribed.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), img);
        builder.addFormDataPart("Type", type);
        // The server receives the image under the form field "Photo", with the local file name as
        // its filename.
        builder.addFormDataPart("Photo", img.getName(), fileBody);
        // FORM gives multipart/form-data; without it the OkHttp builder defaults to
        // multipart/mixed.
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();

        // subscribeOn moves the network call to an IO thread, and observeOn hands the result and
        // any error back to the UI thread.
        return service.addImg(multipartBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<AddImgResult> uploadImgWithBos(String url) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // The image is not sent here, only its URL together with a fixed type argument "13".
        return service.addImgByBos("13", url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 更新信息及电子签名
     */
    public static Flowable<BaseResult> uploadSignatureImage(String UserID, String UserName, String NickName, String UserPic, String IdNumber, File signature) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), signature);
        builder.addFormDataPart("UserID", UserID);
        builder.addFormDataPart("UserName", UserName);
        builder.addFormDataPart("NickName", NickName);
        builder.addFormDataPart("UserPic", UserPic);
        builder.addFormDataPart("IdNumber", IdNumber);
        // The signature file goes in the "Dzqm" field, after the five text fields, with the same
        // JPEG labelling as uploadImg.
        builder.addFormDataPart("Dzqm", signature.getName(), fileBody);
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();

        return service.updatePersonalInfoAndSig(multipartBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 异常电子围栏上传照片
     *
     * @param KeyPointName 电子围栏名称
     */
    public static Flowable<AddImgResult> uploadImg(File img, String type, String KeyPointName) {
        // Same endpoint and body as the two-argument uploadImg, with an extra KeyPointName text
        // field placed before the photo part.
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), img);
        builder.addFormDataPart("Type", type);
        builder.addFormDataPart("KeyPointName", KeyPointName);
        builder.addFormDataPart("Photo", img.getName(), fileBody);
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();

        return service.addImg(multipartBody)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // 获取服务器的app版本信息
    public static Flowable<ApkVersionResult> getAppVersionInfo(boolean isMain) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // isMain picks which of the two app identifiers is sent: true sends "Plat_WbDw_Manager",
        // false sends "Plat_WyDw_Manager".
        return service.getAppVersionInfo(isMain ? "Plat_WbDw_Manager" : "Plat_WyDw_Manager")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 意见反馈
     */
    public static Flowable<BaseResult> AddOpinion(String UserId, String Content, String PicList, String Link) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // The title is a fixed string, so every submission carries the same title and only the
        // content, picture list and link vary.
        return service.AddOpinion(UserId, "意见反馈标题", Content, PicList, Link)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取全部物业单位信息
     */
    public static Flowable<GetAllWyUnitInfoResult> GetAllWyUnitInfo(String userId) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        return service.GetAllWyUnitInfo(userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取弹窗数据
     *
     * @param TimeStamp 时间戳
     */
    public static Flowable<GetNotificationListResult> GetNotificationList(String TimeStamp) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // The user id is read from the UserModelItf singleton when this method runs, not when the
        // Flowable is subscribed.
        return service.GetNotificationList(UserModelItf.getInstance().getUserId(), TimeStamp)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 返回 WbxyInfo
     */
    public static Flowable<GetWbxyInfoResult> GetWbxyInfo(String UserId, String YzGuid) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        return service.GetWbxyInfo(UserId, YzGuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // 获取电梯的实时运行状态
    public static void getBARunData(int requestId, Handler handler, Map<String, String> reqMap) {
        // Unlike the other methods this returns nothing: the GET goes through HttpService to the
        // App host plus a fixed path, and reqMap, requestId and handler are passed on so the
        // response reaches the caller through the Handler.
        HttpService.RequestByGet(requestId, App.getInstance().getHost() + "/apiv2/Part2/GetLiftRunData.ashx", reqMap, handler);
    }

    // 发送消息通知
    public static Flowable<SendInformResult> sendInform(String UserID, String YzGuid, String Contents, String LiftStatusColor, String BegTime, String EndTime, String Pwd) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // All seven arguments, Pwd included, are forwarded unchanged and in this order.
        return service.sendInform(UserID, YzGuid, Contents, LiftStatusColor, BegTime, EndTime, Pwd)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //从maas获取动态key
    public static Flowable<GetDynamicKeyResult> getDynamicKey(String mac) {
        // The Java Retrofit instance is used here instead of getGosnInstance, so this call goes
        // through a different client setup.
        RequestInterface.OtherService service = RetrofitHolder.getJavaInstance().create(RequestInterface.OtherService.class);
        BaseJsonRequest request = new BaseJsonRequest();
        // The body carries the device mac plus a fixed validateKey; addPara returns the request,
        // which allows the chaining.
        request.addPara("mac", mac).addPara("validateKey", "DYNAMIC_KEY_VALIDATE_KEY_PLACEHOLDER");
        // The whole request is serialized by getGsonInstance and sent as one string argument
        // rather than as separate fields.
        String str = RetrofitHolder.getGsonInstance().toJson(request);
        return service.getDynamicKey(str)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // 停梯通知
    public static Flowable<GetNotificationListResult> GetLiftWbWarnList(String GuidId) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // As in GetNotificationList, the user id comes from the UserModelItf singleton; GuidId is
        // the only caller input.
        return service.GetLiftWbWarnList(UserModelItf.getInstance().getUserId(), GuidId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // 故障查看
    public static Flowable<BaseResult> ViewBzDetail(String UserId, String GzGuid) {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        return service.ViewBzDetail(UserId, GzGuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //  从maas获取百度云的密钥key
    public static Flowable<GetDynamicKeyResult> getBosKey(String bucket) {
        // Built the same way as getDynamicKey, with a different fixed validateKey and the bucket
        // name in place of the mac.
        RequestInterface.OtherService service = RetrofitHolder.getJavaInstance().create(RequestInterface.OtherService.class);
        BaseJsonRequest request = new BaseJsonRequest();

        request.addPara("validateKey", "BOS_KEY_VALIDATE_KEY_PLACEHOLDER");
        request.addPara("bucket",bucket);
        String str = RetrofitHolder.getGsonInstance().toJson(request);
        return service.getBosKey(str)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //  获取服务器时间
    public static Flowable<GetServerTimeResult> getServerTime() {
        RequestInterface.OtherService service = RetrofitHolder.getGosnInstance().create(RequestInterface.OtherService.class);
        // Takes no arguments; callers get the server's time on the main thread through the same
        // scheduling as the other calls.
        return service.getServerTime().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
