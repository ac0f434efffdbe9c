/*
 * Lazily created singleton that uploads one image at a time to BOS under an im folder and reuses
 * one BosClient across sends. prepare fetches session credentials only when no client exists. send
 * uses the client without checking it, so onGetkeySuccess must have fired before send is called. A
 * failed send clears the client, so the next prepare fetches fresh credentials.
 */
package com.dalrozo.propertymanagement.util.bos;

import com.baidubce.auth.DefaultBceSessionCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.dalrozo.propertymanagement.App;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetBosKeyResult;
import com.dalrozo.propertymanagement.network.result.other.GetDynamicKeyResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class IMBosUploadUtil {

    private static IMBosUploadUtil instance;
    /**
     * Synchronized so that concurrent first calls construct only one instance. The bucket is
     * captured at that moment.
     */
    public static synchronized IMBosUploadUtil getInstance() {
        if (instance == null)
            instance = new IMBosUploadUtil();
        return instance;
    }

    private GetBosKeyResult bosKeyResult;

    private IMBosUploadUtil() {
        // Runs once for the singleton, so a later change of the user's bucket never reaches
        // bucketName or prefix. The prefix follows the same two forms as in the batch uploader.
        bucketName= UserModel.getInstance().getBucket();
        // with bos.endpoint set (the stand-in), the objects are read back from there
        prefix = System.getProperty("bos.endpoint") == null ? "http://" + bucketName + ".gz.bcebos.com/" : endPoint + "/v1/" + bucketName + "/";
    }

    /**
     * Static fields are initialized when the class loads, before getInstance can run the
     * constructor, so the constructor already sees endPoint despite the textual order.
     */
    private static final String endPoint = System.getProperty("bos.endpoint", "https://gz.bcebos.com");
    private static String bucketName;
    private static String prefix;
    /**
     * Null until prepare succeeds, and set back to null whenever a send fails.
     */
    private BosClient client;


    /**
     * 供外部调用的发送函数
     */
    public void send(final String url,final BosCallBack callBack) {
        // Compresses and uploads the single path on an io thread, then returns the prefixed URL on
        // the main thread.
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        e.onNext(url);
                    }
                })
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        File original = new File(s);
                        File file = App.getInstance().compress(s);
                        // For user 42, timestamp 123 and file a.jpg, the key is
                        // android/42/im/123a.jpg, with no separator between the time and the name.
                        String fileName = "android/" + UserModel.getInstance().getUserId() + "/im/" + System.currentTimeMillis() + file.getName();
                        client.putObject(bucketName, fileName, file);
                        return prefix + fileName;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String s) throws Exception {
                                   callBack.onSendSueccess(s);
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   throwable.printStackTrace();
                                   // Dropping the client makes the next prepare fetch new
                                   // credentials instead of reusing possibly expired ones.
                                   client = null;
                                    callBack.onGetkeyFail();
                               }
                           }
                );
    }

    /**
     * Credentials are fetched once and the client is then reused. A failed send drops the client,
     * so the next prepare fetches fresh credentials.
     */
    public void prepare(final BosCallBack callBack) {

        // A client already in place is reused without checking the stored expiration.
        if(client==null){
            OtherAPI.getBosKey(bucketName).subscribeWith(new MyDisposableSubscriber<GetDynamicKeyResult>(null) {
                @Override
                public void onServerFail(BaseResult result) {
                    // A server-side failure leaves client null, so the caller may call prepare
                    // again.
                    callBack.onGetkeyFail();
                }

                @Override
                public void onSuccess(GetDynamicKeyResult getBosKeyResult) {
                    GetBosKeyResult temp = new GetBosKeyResult();
                    temp.accessKeyId = getBosKeyResult.para.get("accessKeyId");
                    temp.createTime = getBosKeyResult.para.get("createTime");
                    temp.expiration = getBosKeyResult.para.get("expiration");
                    temp.secretAccessKey = getBosKeyResult.para.get("secretAccessKey");
                    temp.sessionToken = getBosKeyResult.para.get("sessionToken");
                    IMBosUploadUtil.this.bosKeyResult = temp;

                    BosClientConfiguration config = new BosClientConfiguration();
                    config.setCredentials(new DefaultBceSessionCredentials(bosKeyResult.accessKeyId, bosKeyResult.secretAccessKey, bosKeyResult.sessionToken));
                    config.setEndpoint(endPoint);
                    client = new BosClient(config);
                    callBack.onGetkeySuccess();
                }
            });
        }else{
            callBack.onGetkeySuccess();
        }


    }

    public interface BosCallBack {
        void onGetkeySuccess();

        void onSendSueccess(String url);

        void onGetkeyFail();
    }

    /**
     * No-op adapter; callers can subclass it and override only the callbacks they need.
     */
    public static class MyBosCallBack implements BosCallBack{

        @Override
        public void onGetkeySuccess() {

        }

        @Override
        public void onSendSueccess(String url) {

        }

        @Override
        public void onGetkeyFail() {

        }
    }
}
