/*
 * Exposes the messaging endpoints as static methods. Each builds an ImService from
 * RetrofitHolder.getGosnInstance(), calls one endpoint, and returns a Flowable whose subscription
 * work runs on the IO scheduler and whose results are observed on the Android main thread. The
 * read methods take the user id from the UserModel singleton, while the three posting methods take
 * it from their request body. Three methods share the GetMessage endpoint with different fixed
 * arguments. The posting methods serialize a nested object to a JSON string with
 * RetrofitHolder.getGsonInstance() before sending.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.request.im.NewAnnouncementRequest;
import com.dalrozo.propertymanagement.network.request.im.NewTaskRequest;
import com.dalrozo.propertymanagement.network.request.im.SendMessageRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.AnnouncementDetailResult;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;
import com.dalrozo.propertymanagement.network.result.im.GetMessageResult;
import com.dalrozo.propertymanagement.network.result.im.GetNoticeListResult;
import com.dalrozo.propertymanagement.network.result.im.GetTaskTypeResult;
import com.dalrozo.propertymanagement.network.result.im.TaskDetailResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IMApi {

    /**
     * TimeStamp is sent as a long with no conversion.
     */
    public static Flowable<GetNoticeListResult> GetNoticeList(long TimeStamp) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetNoticeList(UserModel.getInstance().getUserId(), TimeStamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<GetTaskTypeResult> GetTaskType() {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetTaskType(UserModel.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<BaseResult> SendHasRead(String dataId) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.SendHasRead(UserModel.getInstance().getUserId(),dataId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shares the GetMessage endpoint with GetRecentTask and GetMessagesBackWord. Here only
     * startTime varies per call, and the other four arguments are fixed at "1", "0", "1", "100".
     */
    public static Flowable<GetMessageResult> GetRecentMessages(long startTime) {
            RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetMessage(UserModel.getInstance().getUserId(),startTime,"1","0","1","100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes no argument. It sends a start time of 0L and the fixed values "1", "2", "1", "1",
     * which differ from GetRecentMessages in the fourth and last positions.
     */
    public static Flowable<GetMessageResult> GetRecentTask () {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetMessage(UserModel.getInstance().getUserId(),0L,"1","2","1","1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Differs from GetRecentMessages only in the third argument, "0" instead of "1". time is
     * forwarded as given.
     */
    public static  Flowable<GetMessageResult> GetMessagesBackWord (long time) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetMessage(UserModel.getInstance().getUserId(),time,"0","0","1","100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Flowable<TaskDetailResult> TaskDetail (String TaskID){
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.TaskDetail(UserModel.getInstance().getUserId(),TaskID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The parameter named TaskID is what is sent to the AnnouncementDetail endpoint.
     */
    public static Flowable<AnnouncementDetailResult> AnnouncementDetail (String TaskID){
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.AnnouncementDetail(UserModel.getInstance().getUserId(),TaskID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * YzGuid is forwarded unchanged, alongside the user id from UserModel.
     */
    public static Flowable<GetGroupPersonResult> GetGroupPerson(String YzGuid){
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.GetGroupPerson(UserModel.getInstance().getUserId(),YzGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * body must be non-null because its fields are read directly. UserID and YzGuid go as separate
     * arguments, while Task is turned into one JSON string, so the endpoint receives the task as
     * text.
     */
    public static Flowable<BaseResult> NewTask(NewTaskRequest body) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.NewTask(body.UserID, body.YzGuid, RetrofitHolder.getGsonInstance().toJson(body.Task))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same shape as NewTask, with Announcement serialized to JSON in place of Task.
     */
    public static Flowable<BaseResult> NewAnnouncement(NewAnnouncementRequest body) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.NewAnnouncement(body.UserID, body.YzGuid, RetrofitHolder.getGsonInstance().toJson(body.Announcement))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same shape as NewTask; Content is the field turned into the JSON string.
     */
    public static Flowable<BaseResult> SendMessage(SendMessageRequest body) {
        RequestInterface.ImService service = RetrofitHolder.getGosnInstance().create(RequestInterface.ImService.class);
        return service.SendMessage(body.UserID, body.YzGuid, RetrofitHolder.getGsonInstance().toJson(body.Content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
