/*
 * Wraps three note-service requests: posting a message, paging through messages and sending an
 * approval state. Each returns a Flowable built per call from RequestInterface.NoteService,
 * running on the io scheduler and delivering on the Android main thread.
 */
package com.dalrozo.propertymanagement.network;

import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NoteApi {

    public static Flowable<BaseResult> LeaveMessage(String UserID, String GuidID, String Contents) {
        RequestInterface.NoteService noteService = RetrofitHolder.getGosnInstance().create(RequestInterface.NoteService.class);
        return noteService.LeaveMessage(UserID, GuidID, Contents).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Both paging values become decimal strings, so PageNum 2 and PageSize 15 are sent as "2" and
     * "15".
     */
    public static Flowable<GetLeaveMessageResult> GetLeaveMessage(String UserID, String GuidID, int PageNum, int PageSize) {
        RequestInterface.NoteService noteService = RetrofitHolder.getGosnInstance().create(RequestInterface.NoteService.class);
        return noteService.GetLeaveMessage(UserID, GuidID, PageNum + "", PageSize + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Calls the PurchaseApprove endpoint; state is forwarded verbatim with no check on its value.
     */
    public static Flowable<BaseResult> purchaseApprove(String UserID, String MessageId, String state) {
        RequestInterface.NoteService noteService = RetrofitHolder.getGosnInstance().create(RequestInterface.NoteService.class);
        return noteService.PurchaseApprove(UserID, MessageId, state).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
