/*
 * Uploads local image files and registers each one with the app's own server, which returns a
 * picture id per image. Callers first call prepare, which fetches temporary session keys and
 * builds the shared BOS client that the two instance send methods need. Each send compresses every
 * file, puts it in the bucket under a random name, then posts the object's public address to the
 * server's AddPic endpoint. The static sendToOurServer skips the bucket and posts the compressed
 * bytes straight to that endpoint as a multipart form. All three run their loop on an io thread
 * and report on the main thread through a callback.
 */
package com.dalrozo.propertymanagement.util.bos;

import android.app.Activity;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.IDialogController;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.other.GetBosKeyResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.WbItem;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Bucket name and URL prefix are static, so the most recently constructed instance sets them for
 * every instance. The client and keys belong to one instance and exist only after that instance's
 * prepare succeeds.
 */
public class BosUploadUtil {
    /**
     * Read once when the class loads. If the bos.endpoint system property is absent, the fixed
     * regional host is used for both the client and the prefix.
     */
    private static final String endPoint = System.getProperty("bos.endpoint", "https://gz.bcebos.com");
    private static String bucketName;
    /**
     * Public URL base that is joined to an object key to form the FileUrl sent to the server. The
     * constructor fills it in.
     */
    private static String prefix;

    private IDialogController dialogController;
    private BaseActivity baseActivity;
    /**
     * Holds the session credentials copied from the last successful key response. It stays null
     * until prepare succeeds.
     */
    private GetBosKeyResult bosKeyResult;

    /**
     * Shared by prepare and by the two sends that update a GetWbItemListResult. onGetkeyFail also
     * reports any upload or server error from those sends, not only a key failure.
     */
    public interface BosCallBack {
        void onGetkeyFail();

        void onSendSuccess(GetWbItemListResult ss);
    }

    /**
     * Used by the send overload that takes plain paths. onSendSuccess receives the picture ids in
     * the same order as the input paths.
     */
    public interface BosCallBack1 {
        void onGetkeyFail();

        void onSendSuccess(List<String> picGuidIds);
    }

    /**
     * Null until prepare succeeds. If a send runs before then, putObject throws a
     * NullPointerException, which arrives in that send's error consumer as a failure callback.
     */
    private BosClient client;

    public BosUploadUtil(IDialogController dialogController, BaseActivity baseActivity) {
        this.dialogController = dialogController;
        this.baseActivity = baseActivity;
        // The bucket comes from the user model at construction time, so prepare and send use
        // whichever user was current then.
        bucketName = UserModel.getInstance().getBucket();
        // with bos.endpoint set (the stand-in), the objects are read back from there
        prefix = System.getProperty("bos.endpoint") == null ? "http://" + bucketName + ".gz.bcebos.com/" : endPoint + "/v1/" + bucketName + "/";
    }

    /**
     * Asks the server for temporary BOS credentials for the bucket and builds the client from
     * them. On success the callback's onSendSuccess is called with null, because it only signals
     * readiness. The real send must wait until this callback fires.
     */
    public void prepare(final BosCallBack callBack) {
        OtherAPI.getBosKey(bucketName)
                .subscribeWith(new MyDisposableSubscriber<GetDynamicKeyResult>(dialogController) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        callBack.onGetkeyFail();
                    }

                    @Override
                    public void onSuccess(GetDynamicKeyResult getBosKeyResult) {
                        // The key response is a string map, so each credential is copied out by
                        // its key name. A key that is absent leaves the matching field null.
                        GetBosKeyResult temp = new GetBosKeyResult();
                        temp.accessKeyId = getBosKeyResult.para.get("accessKeyId");
                        temp.createTime = getBosKeyResult.para.get("createTime");
                        temp.expiration = getBosKeyResult.para.get("expiration");
                        temp.secretAccessKey = getBosKeyResult.para.get("secretAccessKey");
                        temp.sessionToken = getBosKeyResult.para.get("sessionToken");

                        // Credentials are saved before the client is built, so bosKeyResult and
                        // client always come from the same response.
                        bosKeyResult = temp;
                        // 创建BosClientConfiguration
                        BosClientConfiguration config = new BosClientConfiguration();
                        config.setCredentials
                                (
                                        new DefaultBceSessionCredentials
                                                (
                                                        bosKeyResult.accessKeyId,
                                                        bosKeyResult.secretAccessKey,
                                                        bosKeyResult.sessionToken
                                                )
                                );
                        // 设置bos服务的域名
                        config.setEndpoint(endPoint);
                        // The session token is passed as well as the key pair because the
                        // credentials are temporary.
                        client = new BosClient(config);
                        // Calling back with null signals only that the client is ready. No item
                        // list is returned here.
                        callBack.onSendSuccess(null);
                    }

                });

    }

    /**
     * Uploads each path in order and returns one picture id per path. The first failing file stops
     * the loop, and the ids gathered so far are discarded.
     */
    public void send(final List<String> urls, final BosCallBack1 callBack) {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> observableEmitter) throws Exception {
                // Emits the whole list as a single item, so map runs the loop once on the io
                // thread chosen by subscribeOn.
                observableEmitter.onNext(urls);
            }
        })
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull List<String> strings) throws Exception {
                        List<String> result = new ArrayList<String>();
                        for (String str : strings) {

                            File file = new File(str);
                            // Compresses into a temporary file. The original photo is uploaded
                            // only in that compressed form and is never changed.
                            File tempFile = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(file);
                            // The key is a random UUID under the user's id, so repeated uploads of
                            // one file never overwrite each other. For example, user 42 gets a key
                            // like android/42/<uuid>.jpg.
                            String fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                            // This is a blocking call, which is allowed only because map runs on
                            // the io scheduler.
                            PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, tempFile);
                            MyLog.d(putObjectFromFileResponse.getETag());
                            // The temporary file is deleted only after putObject returns. If the
                            // upload throws, the file stays on disk.
                            tempFile.delete();

                            String url = prefix + fileName;
                            RequestBody formBody = new FormBody.Builder()
                                    .add("Type", "13")
                                    .add("FileUrl", url)
                                    .build();

                            // The local name shadows the BOS client field, so from here on client
                            // means the shared OkHttp client.
                            OkHttpClient client = RetrofitHolder.getClient();

                            Request request = new Request.Builder()
                                    .url(App.getInstance().getHost() + "/apiv2/AddPic.ashx")
                                    .post(formBody)
                                    .build();
                            Call call = client.newCall(request);
                            Response response = call.execute();
                            // A non-200 response and a nonzero status both throw, so the stream
                            // ends in the error consumer and onGetkeyFail is called.
                            if (response.code() != 200) {
                                throw new Exception("网络错误!");
                            }
                            AddImgResult tt = RetrofitHolder.getGsonInstance().fromJson(response.body().string(), AddImgResult.class);
                            if (tt.status != 0) {
                                throw new Exception("服务器报错 500!");
                            }
                            // Ids are added in loop order, so result.get(i) belongs to
                            // urls.get(i).
                            result.add(tt.getPicGuidID());
                        }
                        return result;   //返回result
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> pics) throws Exception {
                        callBack.onSendSuccess(pics);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is dropped. The caller learns only that the upload failed,
                        // not which file or why.
                        callBack.onGetkeyFail();
                    }
                });
    }


    /**
     * Works like the list overload but on each non-null WbItem. It replaces the item's picIds with
     * ids for its waterMarkPics, in order, and sends the item's LiftPart as KeyPointName.
     */
    public void send(final GetWbItemListResult result, final BosCallBack callBack) {
        Observable.create(new ObservableOnSubscribe<GetWbItemListResult>() {
            @Override
            public void subscribe(ObservableEmitter<GetWbItemListResult> observableEmitter) throws Exception {
                observableEmitter.onNext(result);
            }
        })
                .map(new Function<GetWbItemListResult, GetWbItemListResult>() {
                    @Override
                    public GetWbItemListResult apply(@NonNull GetWbItemListResult getDeviceListResult) throws Exception {
                        for (WbItem item : getDeviceListResult.WbItemList) {
                            // Null entries in WbItemList are skipped and keep no picture ids.
                            if (item != null) {
                                // Clearing first means a retry after a partial failure rebuilds
                                // the ids from scratch instead of appending duplicates. The items
                                // are changed in place, so on failure the caller's object may hold
                                // only part of its ids.
                                item.picIds.clear();
                                for (String str : item.waterMarkPics) {
                                    File file = new File(str);
                                    File tempFile = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(file);
                                    String fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                                    PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, tempFile);
                                    MyLog.d(putObjectFromFileResponse.getETag());
                                    tempFile.delete();

                                    String url = prefix + fileName;
                                    // Same form as the list overload plus KeyPointName, which lets
                                    // the server tie each picture to its lift part.
                                    RequestBody formBody = new FormBody.Builder()
                                            .add("Type", "13")
                                            .add("KeyPointName", item.LiftPart)
                                            .add("FileUrl", url)
                                            .build();

                                    OkHttpClient client = RetrofitHolder.getClient();

                                    Request request = new Request.Builder()
                                            .url(App.getInstance().getHost() + "/apiv2/AddPic.ashx")
                                            .post(formBody)
                                            .build();
                                    Call call = client.newCall(request);
                                    Response response = call.execute();
                                    if (response.code() != 200) {
                                        throw new Exception("网络错误!");
                                    } else {
                                        AddImgResult tt = RetrofitHolder.getGsonInstance().fromJson(response.body().string(), AddImgResult.class);
                                        if (tt.status != 0) {
                                            throw new Exception("服务器报错 500!");
                                        }
                                        item.picIds.add(tt.getPicGuidID());
                                    }

                                }
                            }
                        }
                        // Returns the same object it received, now holding the new picIds, so the
                        // caller's reference sees the changes.
                        return getDeviceListResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetWbItemListResult>() {
                    @Override
                    public void accept(GetWbItemListResult pics) throws Exception {
                        callBack.onSendSuccess(pics);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        callBack.onGetkeyFail();
                    }
                });
    }

    /**
     * 功能描述: 用OkHttp方式
     *
     * @param result
     * @param callBack
     */
    public static void sendToOurServer(final GetWbItemListResult result, final BosCallBack callBack, final Activity activity) {
        // Needs neither prepare nor the BOS client, so it can be called without an instance. Each
        // compressed file goes to the server as multipart form data.
        Observable.create(new ObservableOnSubscribe<GetWbItemListResult>() {
            @Override
            public void subscribe(ObservableEmitter<GetWbItemListResult> observableEmitter) throws Exception {
                observableEmitter.onNext(result);
            }
        })
                .map(new Function<GetWbItemListResult, GetWbItemListResult>() {
                    @Override
                    public GetWbItemListResult apply(@NonNull GetWbItemListResult getWbItemListResult) throws Exception {
                        for (WbItem item : getWbItemListResult.WbItemList) {
                            if (item != null) {
                                item.picIds.clear();
                                for (String str : item.waterMarkPics) {
                                    File file = new File(str);
                                    // The passed activity supplies the context for compression,
                                    // since a static method has no baseActivity.
                                    File tempFile = CompressHelper.getDefault(activity.getApplicationContext()).compressToFile(file);

                                    MultipartBody.Builder builder = new MultipartBody.Builder();
                                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), tempFile);
                                    // Type here is 1, while the bucket-based sends use 13. The
                                    // server receives the file bytes under Photo rather than a
                                    // FileUrl.
                                    builder.addFormDataPart("Type", "1");
                                    builder.addFormDataPart("KeyPointName", item.LiftPart);
                                    builder.addFormDataPart("Photo", tempFile.getName(), requestBody);
                                    // The FORM type makes the body multipart/form-data, which is
                                    // what the Photo file part needs.
                                    builder.setType(MultipartBody.FORM);

                                    MultipartBody multipartBody = builder.build();

                                    OkHttpClient client = RetrofitHolder.getClient();

                                    Request request = new Request.Builder()
                                            .url(App.getInstance().getHost() + "/apiv2/AddPic.ashx")
                                            .post(multipartBody)
                                            .build();
                                    Call call = client.newCall(request);
                                    Response response = call.execute();
                                    if (response.code() != 200) {
                                        throw new Exception("网络错误!");
                                    }
                                    AddImgResult tt = RetrofitHolder.getGsonInstance().fromJson(response.body().string(), AddImgResult.class);
                                    if (tt.status != 0) {
                                        throw new Exception("服务器报错 500!");
                                    }
                                    item.picIds.add(tt.getPicGuidID());

                                    // Unlike the other sends, the temporary file is deleted only
                                    // after the server accepts it. Any exception before this point
                                    // leaves the file on disk.
                                    tempFile.delete();
                                }
                            }
                        }
                        // Returns the same object with each item's picIds filled in, in the order
                        // of its waterMarkPics.
                        return getWbItemListResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetWbItemListResult>() {
                    @Override
                    public void accept(GetWbItemListResult pics) throws Exception {
                        callBack.onSendSuccess(pics);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every failure, whether in compression, the network, a non-200 code or a
                        // nonzero status, reaches the caller as this one callback.
                        callBack.onGetkeyFail();
                    }
                });
    }


}
