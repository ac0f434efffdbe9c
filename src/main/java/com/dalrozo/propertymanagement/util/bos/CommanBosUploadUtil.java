/*
 * Uploads batches of local images and hands the result to a callback on the Android main thread.
 * The result is either public object URLs or picture ids issued by the app server. Each BOS method
 * first fetches temporary session credentials through OtherAPI.getBosKey. On an io thread it then
 * builds a fresh BosClient from them, compresses each file and puts it under a random key.
 * sendWhatEverHappend also registers each uploaded URL with the AddPic endpoint; on any error it
 * falls back to sendToOurServer, which posts the compressed images to that endpoint directly as
 * multipart forms. The bucket name and URL prefix are static and rewritten by every constructor
 * call, so every instance uses the values set by the latest one.
 */
package com.dalrozo.propertymanagement.util.bos;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.IDialogController;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.other.AddImgResult;
import com.dalrozo.propertymanagement.network.result.other.GetBosKeyResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;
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

public class CommanBosUploadUtil {

    /**
     * Credentials from the latest key fetch; overwritten on every upload call and read right away
     * to build client.
     */
    private GetBosKeyResult bosKeyResult;
    /**
     * Rebuilt by every upload call before its upload step reads it.
     */
    private BosClient client;

    private IDialogController dialogController;

    /**
     * Read once when the class loads: the bos.endpoint system property if it is set, otherwise the
     * default gz.bcebos.com host.
     */
    private static final String endPoint = System.getProperty("bos.endpoint", "https://gz.bcebos.com");
    private static String bucketName;
    /**
     * Base prepended to each object key to form the URL that is returned or registered.
     */
    private static String prefix;

    private BaseActivity baseActivity;

    public CommanBosUploadUtil(IDialogController dialogController,BaseActivity baseActivity) {
        this.dialogController = dialogController;
        this.baseActivity=baseActivity;
        bucketName= UserModel.getInstance().getBucket();
        // with bos.endpoint set (the stand-in), the objects are read back from there
        prefix = System.getProperty("bos.endpoint") == null ? "http://" + bucketName + ".gz.bcebos.com/" : endPoint + "/v1/" + bucketName + "/";
    }



    /**
     *发了之后还要通知我们后台
     * @param urls 全部是本地路径
     */
    public void sendWhatEverHappend(final BosCallBack callBack,final List<String> urls,final String type,final boolean deleteSource){
        // Key fetch, then upload and registration, with both map steps on io threads. The callback
        // receives AddPic picture ids in input order, not object URLs. Any error in the chain,
        // including a failed key fetch, leads to the fallback.
        OtherAPI.getBosKey(bucketName)
                .observeOn(Schedulers.io())
                .map(new Function<GetDynamicKeyResult, List<String>>() {
                    // Copies the credential fields out of the response's para map. Only
                    // accessKeyId, secretAccessKey and sessionToken are used to build the client.
                    @Override
                    public List<String> apply(GetDynamicKeyResult getBosKeyResult) throws Exception {
                        GetBosKeyResult temp = new GetBosKeyResult();
                        temp.accessKeyId = getBosKeyResult.para.get("accessKeyId");
                        temp.createTime = getBosKeyResult.para.get("createTime");
                        temp.expiration = getBosKeyResult.para.get("expiration");
                        temp.secretAccessKey = getBosKeyResult.para.get("secretAccessKey");
                        temp.sessionToken = getBosKeyResult.para.get("sessionToken");
                        CommanBosUploadUtil.this.bosKeyResult = temp;

                        BosClientConfiguration config = new BosClientConfiguration();
                        config.setCredentials(new DefaultBceSessionCredentials(bosKeyResult.accessKeyId, bosKeyResult.secretAccessKey, bosKeyResult.sessionToken));
                        config.setEndpoint(endPoint);
                        client = new BosClient(config);
                        // Passes the caller's path list through unchanged, so the next step works
                        // on the original local paths.
                        return urls;
                    }
                })
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull List<String> strings) throws Exception {
                        List<String> urlResults = new ArrayList<>();
                        // Files are handled one after another; the first exception stops the loop,
                        // and the items after it are not uploaded.
                        for (String str : strings) {

                            File originfile = new File(str);
                            // Compression writes a temporary copy; the original file is left in
                            // place here.
                            File file = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(originfile);
                            // For user 42 the key is android/42/ followed by a random UUID and
                            // .jpg. Uploading the same file twice therefore gives two distinct
                            // objects.
                            String fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                            PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, file);
                            MyLog.d(putObjectFromFileResponse.getETag());
                            // The compressed copy is removed only after a successful put; an
                            // exception from putObject skips this line.
                            file.delete();
                            // The originals are removed only after every image in the batch has
                            // been registered, so the fallback can still find them.

                            String url =  prefix+fileName;

                            //上传到我们自己的服务器上

                            RequestBody formBody = new FormBody.Builder()
                                    .add("Type", "13")
                                    .add("FileUrl",url)
                                    .build();
                            // Registers the uploaded URL as a form with Type 13 and FileUrl. The
                            // type argument is not sent on this path and only reaches the
                            // fallback.
                            OkHttpClient okHttpClient = RetrofitHolder.getClient();
                            Request request = new Request
                                    .Builder()
                                    .url(App.getInstance().getHost() + "/apiv2/AddPic.ashx")
                                    .post(formBody)
                                    .build();
                            Call call = okHttpClient
                                    .newCall(request);
                            // A blocking call, which is acceptable because this map runs on an io
                            // thread.
                            okhttp3.Response response = call.execute();

                            // Any status other than 200 throws, which aborts the batch and
                            // triggers the fallback.
                            if (response.code() != 200) {
                                throw new Exception("网络错误!");
                            }

                            // Status 0 in the parsed body means the image was registered; any
                            // other value throws and triggers the fallback.
                            AddImgResult tt = RetrofitHolder.getGsonInstance().fromJson(response.body().string(), AddImgResult.class);

                            if (tt.status != 0) {
                                throw new Exception("服务器报错 500!");
                            }

                            urlResults.add(tt.getPicGuidID());
                        }
                        // Reached only when every file was uploaded and registered; no original is
                        // deleted after a partial failure.
                        if(deleteSource){
                            for (String str : strings) {
                                new File(str).delete();
                            }
                        }
                        return urlResults;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                               @Override
                               public void accept(List<String> url) throws Exception {
                                   callBack.onSendSuccess(url);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // The fallback receives the full original list. Images already
                                   // put and registered before the error are sent again through
                                   // sendToOurServer, which then applies deleteSource itself.
                                   throwable.printStackTrace();
                                   //这里降级 直接发到服务器上。
                                   sendToOurServer(callBack,urls,type,deleteSource);
                               }
                           }
                );

    }

    /**
     *只上传到bos
     * @param urls 全部是本地路径
     */
    public void sendToBosOnly(final BosCallBack callBack,final List<String> urls, final boolean deleteSource){
        // Uploads to BOS without registering and returns the object URLs in input order. A failure
        // at any stage, key fetch or upload, is reported as onGetkeyFail with no fallback.
        OtherAPI.getBosKey(bucketName)
                .observeOn(Schedulers.io())
                .map(new Function<GetDynamicKeyResult, List<String>>() {
                    @Override
                    public List<String> apply(GetDynamicKeyResult getBosKeyResult) throws Exception {
                        GetBosKeyResult temp = new GetBosKeyResult();
                        temp.accessKeyId = getBosKeyResult.para.get("accessKeyId");
                        temp.createTime = getBosKeyResult.para.get("createTime");
                        temp.expiration = getBosKeyResult.para.get("expiration");
                        temp.secretAccessKey = getBosKeyResult.para.get("secretAccessKey");
                        temp.sessionToken = getBosKeyResult.para.get("sessionToken");
                        CommanBosUploadUtil.this.bosKeyResult = temp;

                        BosClientConfiguration config = new BosClientConfiguration();
                        config.setCredentials(new DefaultBceSessionCredentials(bosKeyResult.accessKeyId, bosKeyResult.secretAccessKey, bosKeyResult.sessionToken));
                        config.setEndpoint(endPoint);
                        client = new BosClient(config);
                        return urls;
                    }
                })
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull List<String> strings) throws Exception {
                        List<String> urlResults = new ArrayList<>();
                        for (String str : strings) {

                            File originfile = new File(str);
                            File file = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(originfile);
                            String fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                            PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, file);
                            MyLog.d(putObjectFromFileResponse.getETag());
                            file.delete();
                            // Originals are deleted per item right after their upload. If a later
                            // item fails, the earlier originals are already gone while the
                            // callback only sees the failure.
                            if(deleteSource){
                                originfile.delete();
                            }

                            String url =  prefix+fileName;

                            // For example, the prefix plus android/42/<uuid>.jpg gives the public
                            // address of that object.
                            urlResults.add(url);
                        }
                        return urlResults;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                               @Override
                               public void accept(List<String> url) throws Exception {
                                   callBack.onSendSuccess(url);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   callBack.onGetkeyFail();
                               }
                           }
                );

    }


    /**
     *只上传到bos
     * @param urls 全部是本地路径
     * @param compress 是否是要压缩的
     */
    public void sendToBosOnly(final BosCallBack callBack, final List<String> urls, final boolean deleteSource, final boolean compress){
        // Same flow as the three-argument overload, but compress chooses whether a compressed
        // temporary copy or the original file is uploaded.
        OtherAPI.getBosKey(bucketName)
                .observeOn(Schedulers.io())
                .map(new Function<GetDynamicKeyResult, List<String>>() {
                    @Override
                    public List<String> apply(GetDynamicKeyResult getBosKeyResult) throws Exception {
                        GetBosKeyResult temp = new GetBosKeyResult();
                        temp.accessKeyId = getBosKeyResult.para.get("accessKeyId");
                        temp.createTime = getBosKeyResult.para.get("createTime");
                        temp.expiration = getBosKeyResult.para.get("expiration");
                        temp.secretAccessKey = getBosKeyResult.para.get("secretAccessKey");
                        temp.sessionToken = getBosKeyResult.para.get("sessionToken");
                        CommanBosUploadUtil.this.bosKeyResult = temp;

                        BosClientConfiguration config = new BosClientConfiguration();
                        config.setCredentials(new DefaultBceSessionCredentials(bosKeyResult.accessKeyId, bosKeyResult.secretAccessKey, bosKeyResult.sessionToken));
                        config.setEndpoint(endPoint);
                        client = new BosClient(config);
                        return urls;
                    }
                })
                .map(new Function<List<String>, List<String>>() {
                    @Override
                    public List<String> apply(@NonNull List<String> strings) throws Exception {
                        List<String> urlResults = new ArrayList<>();
                        for (String str : strings) {

                            File originfile = new File(str);
                            String fileName;
                            if(compress){
                                File file = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(originfile);
                                fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                                PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, file);
                                MyLog.d(putObjectFromFileResponse.getETag());
                                file.delete();
                            }else{
                                fileName = "android/" + UserModel.getInstance().getUserId() + "/" + UUID.randomUUID().toString() + ".jpg";
                                PutObjectResponse putObjectFromFileResponse = client.putObject(bucketName, fileName, originfile);
                                MyLog.d(putObjectFromFileResponse.getETag());
                            }
                            // Deletion is per item, so earlier originals are already removed if a
                            // later item fails.
                            if(deleteSource){
                                originfile.delete();
                            }

                            String url =  prefix+fileName;

                            urlResults.add(url);
                        }
                        return urlResults;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                               @Override
                               public void accept(List<String> url) throws Exception {
                                   callBack.onSendSuccess(url);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   callBack.onGetkeyFail();
                               }
                           }
                );

    }

    /**
     *发给我们服务器
     */
    public void sendToOurServer(final BosCallBack callBack, final List<String> urls,final String type,final boolean deleteSource) {
        // Emits the path list once. Each path is compressed, posted to AddPic as a multipart form
        // with the caller's type and a Photo part, and the returned picture ids are collected in
        // input order.
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                e.onNext(urls);
            }
        }).map(new Function<List<String>, List<String>>() {
            @Override
            public List<String> apply(@NonNull List<String> strings) throws Exception {
                List<String> results =new ArrayList<>();
                for(String url:strings){
                    // The compressed temporary copy is what gets sent; the original is kept until
                    // registration succeeds.
                    File file = CompressHelper.getDefault(baseActivity.getApplicationContext()).compressToFile(new File(url));
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    // Every file is labelled image/jpeg whatever its real format.
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                    builder.addFormDataPart("Type",type);
                    builder.addFormDataPart("Photo", file.getName(), fileBody);
                    builder.setType(MultipartBody.FORM);
                    MultipartBody multipartBody = builder.build();
                    OkHttpClient okHttpClient = RetrofitHolder.getClient();
                    Request request = new Request
                            .Builder()
                            .url(App.getInstance().getHost() + "/apiv2/AddPic.ashx")
                            .post(multipartBody)
                            .build();
                    Call call = okHttpClient
                            .newCall(request);
                    // The temporary copy is deleted right after the response, before the status
                    // checks, so it is removed whether or not the server accepted it. An exception
                    // from execute skips that deletion.
                    Response response = call.execute();
                    //删掉临时文件
                    file.delete();
                    // A non-200 status stops the loop; ids gathered so far are dropped and the
                    // error consumer runs.
                    if (response.code() != 200) {
                        throw new Exception("网络错误!");
                    }
                    AddImgResult addImgResult = RetrofitHolder.getGsonInstance().fromJson(response.body().string(), AddImgResult.class);
                    if (addImgResult.status != 0) {
                        throw new Exception("服务器报错 500!");
                    }

                    // The id is added before the original is deleted, so the results list matches
                    // the images the server accepted.
                    results.add(addImgResult.getPicGuidID());

                    //如果刚才的发到服务器上没有报错。尝试删除掉原始图片
                    if(deleteSource){
                        // Per-item deletion: originals of images registered before a later failure
                        // are already removed.
                        File originfile =new File(url);
                        if(originfile.exists()){
                            originfile.delete();
                        }
                    }
                }
                return results;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                               @Override
                               public void accept(List<String> result) throws Exception {
                                   callBack.onSendSuccess(result);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Every error ends here as onGetkeyFail, without a retry and
                                   // without printing the stack trace.
                                   callBack.onGetkeyFail();
                               }
                           }
                );

    }


    /**
     * onSendSuccess receives URLs or picture ids depending on the sending method. onGetkeyFail is
     * called for any failure, not only a failed key fetch.
     */
    public interface BosCallBack {
        void onSendSuccess(List<String> url);
        void onGetkeyFail();
    }

}
