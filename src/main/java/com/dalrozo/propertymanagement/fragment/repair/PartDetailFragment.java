/*
 * Shows the detail of one record, identified by the ID passed to newInstance, together with a
 * paged list of messages left on it. onViewCreated reads that ID, looks up the views, wires the
 * note area and the pull-to-refresh layout, then calls onRefresh at once. onRefresh sends two
 * separate requests. One returns the detail, which bindData writes into the text views and a
 * horizontal photo strip. The other returns message page 1, which bindNoteData puts into
 * messageItems for AdapterNote, and onLoadMore appends later pages. A sent note triggers a full
 * refresh, and every request is registered through addToList.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.AdapterNote;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.NoteApi;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgDetialResult;
import com.dalrozo.propertymanagement.pop.CommentsDialogFragment;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class PartDetailFragment extends BaseFragment implements  OnRefreshListener, OnLoadMoreListener {
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private LinearLayout llL3;
    private TextView tvLiftAddress;
    private TextView tvPartName;
    private TextView tvPartBrand;
    private TextView tvPartSize;
    private TextView tvPartNum;
    private TextView tvPartDes;
    private RecyclerView recyclePhoto;
    private TextView tvPartPerson;
    private TextView tvPartTime;
    private RecyclerView recycleNote;
    SwipeToLoadLayout swipeToLoadLayout;
    List<GetPjcgDetialResult.PicItem> picList = new ArrayList<>();
    PhotoAdapter adapter;
    GetPjcgDetialResult result;
    AdapterNote adapterNote;
    private LinearLayout llNote;
    private static final String PJCGID = "PJCGID";
    private String PjcgID;
    /**
     * Build the fragment through this factory, because onViewCreated reads the ID back from the
     * arguments bundle under the PJCGID key and has no other source for it.
     */
    public static PartDetailFragment newInstance(String PjcgID) {
        Bundle args = new Bundle();
        args.putString(PJCGID, PjcgID);
        PartDetailFragment fragment = new PartDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_repair_part_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onRefresh below, since both requests and sendNote send PjcgID as the
        // record ID.
        PjcgID = getArguments().getString(PJCGID);
        setPopOrFinish();
        setTitleStr("采购详情");
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        llL3 = (LinearLayout) findViewById(R.id.ll_l3);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvPartName = (TextView) findViewById(R.id.tv_part_name);
        tvPartBrand = (TextView) findViewById(R.id.tv_part_brand);
        tvPartSize = (TextView) findViewById(R.id.tv_part_size);
        tvPartNum = (TextView) findViewById(R.id.tv_part_num);
        tvPartDes = (TextView) findViewById(R.id.tv_part_des);
        recyclePhoto = (RecyclerView) findViewById(R.id.recycle_photo);
        tvPartPerson = (TextView) findViewById(R.id.tv_part_person);
        tvPartTime = (TextView) findViewById(R.id.tv_part_time);
        recycleNote = (RecyclerView) findViewById(R.id.recycle_note);
        llNote = (LinearLayout) findViewById(R.id.ll_note);
        llNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog callback forwards only non-empty text, so confirming a blank input
                // sends no request.
                final CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(new CommentsDialogFragment.InputCallBack() {
                    @Override
                    public void onSendAciton(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            sendNote(result);
                        }
                    }
                }, llNote,getHostActivity());
                inputPopWindow.pop();
                // Toggles the soft keyboard right after the dialog pops, so typing can start
                // without tapping the input.
                InputMethodManager m = (InputMethodManager) getHostActivity().getSystemService(getHostActivity().INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });
        swipeToLoadLayout=(SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);//刷新
        swipeToLoadLayout.setOnLoadMoreListener(this);//加载更多
        swipeToLoadLayout.setLoadMoreEnabled(true);
        // Posting defers the refresh indicator until the current UI pass finishes; the requests
        // themselves start straight away through the direct onRefresh call.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
        onRefresh();
        recyclePhoto.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Keeps the response in result and builds the address line by joining YzName and Address.
     * InternalNum and its suffix are added only when InternalNum is non-empty: "3" appends "3"
     * plus the suffix, while empty or null appends nothing. Other fields are shown as received.
     */
    private void bindData(GetPjcgDetialResult detailResult){
        result=detailResult;
        String liftName=result.YzName + result.Address + (TextUtils.isEmpty(result.InternalNum)?"":result.InternalNum+"号梯");
        tvLiftAddress.setText(liftName);
        tvPartName.setText(result.PartName);
        tvPartBrand.setText(result.PartCS);
        tvPartSize.setText(result.PartModel);
        tvPartNum.setText(result.PartCount);
        tvPartDes.setText(result.PjRemark);
        tvPartPerson.setText(result.FqUserName);
        tvPartTime.setText(result.CreateTime);
        // A null PicList leaves the photo section's visibility and the previous photos as they
        // were. An empty list hides the section, and the strip is still reset to zero items.
        if(result.PicList!=null){
            findViewById(R.id.ll_photo).setVisibility(result.PicList.size()>0?View.VISIBLE:View.GONE);
           setPics(result.PicList);
        }
    }
    /**
     * Refills the shared picList in place rather than replacing it, because PhotoAdapter reads
     * that same instance. The adapter is created and attached on the first call only; later calls
     * just notify it of the change.
     */
    private void setPics( List<GetPjcgDetialResult.PicItem> temp) {
        picList.clear();
        picList.addAll(temp);
        if (adapter == null) {
            Log.e("PartDetailFragment","null");
            adapter = new PhotoAdapter();
            recyclePhoto.setAdapter(adapter);
        } else {
            Log.e("PartDetailFragment","not null");
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Both requests run independently, and each clears the refresh indicator on its own result, so
     * the indicator can stop while the other request is still pending.
     */
    @Override
    public void onRefresh() {
        addToList(RepairApi.GetPjcgDetial(UserModel.getInstance().getUserId(),PjcgID)
                .subscribeWith(new MyDisposableSubscriber<GetPjcgDetialResult>(getDialogController()) {

            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                swipeToLoadLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(GetPjcgDetialResult detailResult) {
                bindData(detailResult);
                swipeToLoadLayout.setRefreshing(false);
            }
        }));
        // Always asks for page 1, so a refresh replaces the message list instead of extending it.
        addToList(NoteApi.GetLeaveMessage(UserModel.getInstance().getUserId(),PjcgID,1,PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        swipeToLoadLayout.setRefreshing(false);
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                        // Resets the page counter so the next load-more asks for page 2.
                        pageNum=1;
                        bindNoteData(getLeaveMessageResult);
                        swipeToLoadLayout.setRefreshing(false);
                        // Load-more stays enabled only while the server reports HasMore.
                        swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
                    }
                }));

    }
    /**
     * Number of the last message page loaded. Only a successful refresh sets it back to 1, and
     * only a successful load-more raises it.
     */
    private volatile int pageNum=1;
    /**
     * The same list instance is handed to AdapterNote, so it is cleared and refilled, never
     * reassigned.
     */
    private List<GetLeaveMessageResult.MessageItem> messageItems=new ArrayList<>();
    /**
     * On the first call this creates AdapterNote over messageItems with a vertical layout, and
     * disables nested scrolling so the note list takes no part in nested scroll events. Later
     * calls only notify the existing adapter.
     */
    private void bindNoteData(GetLeaveMessageResult result) {
        messageItems.clear();
        messageItems.addAll(result.MessageList);
        if (adapterNote == null) {
            adapterNote =  new AdapterNote(getHostActivity(),messageItems);
            recycleNote.setLayoutManager(new LinearLayoutManager(getHostActivity()));
            recycleNote.setAdapter(adapterNote);
            recycleNote.setNestedScrollingEnabled(false);
        } else {
            adapterNote.notifyDataSetChanged();
        }
    }
        /**
         * 留言评论
         */
        private void sendNote(String content) {
            startProgressBar("正在发送...");
            addToList(NoteApi.LeaveMessage(UserModel.getInstance().getUserId(), PjcgID, content).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {


                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    closePrograssBar();
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    closePrograssBar();
                    toast("发送成功!");
                    // The indicator is switched on and the refresh started inside the same posted
                    // runnable, so the spinner is shown before the reload begins.
                    swipeToLoadLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeToLoadLayout.setRefreshing(true);
                            onRefresh();
                        }
                    });

                }
            }));
        }

    /**
     * Holds the single ImageView of one adapter_iv photo cell.
     */
    class PhotoVH extends RecyclerView.ViewHolder {
        ImageView iv;

        public PhotoVH(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Renders picList directly, one image per item, in the horizontal photo strip.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH> {


        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_iv, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoVH holder,final int position) {
            // Every bind rebuilds the full URL list in picList order, so the pager receives all
            // photos. Tapping the third cell, for example, opens the pager at index 2 of that
            // list.
            final GetPjcgDetialResult.PicItem wbPic = picList.get(position);
            final ArrayList pics=new ArrayList<String>();
            for (GetPjcgDetialResult.PicItem item:picList){
               pics.add(item.PicURL);
            }
            ImageLoaderProxy.display(getHostActivity(), wbPic.PicURL, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time as the pager's start index.
                    PhotoPagerActivity.startMySelf(getHostActivity(),position, pics,false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return picList != null ? picList.size() : 0;
        }
    }

    /**
     * Requests the page after pageNum but advances pageNum only on success. After a refresh it
     * asks for page 2, and a failure leaves pageNum unchanged, so the next attempt asks for page 2
     * again.
     */
    @Override
    public void onLoadMore() {
        addToList(NoteApi.GetLeaveMessage(UserModel.getInstance().getUserId(),PjcgID,pageNum + 1,PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetLeaveMessageResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        closePrograssBar();
                        swipeToLoadLayout.setLoadingMore(false);
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetLeaveMessageResult getLeaveMessageResult) {
                        pageNum++;
                        // Appends rather than replaces, so earlier pages stay in the list. The
                        // adapter is notified only if bindNoteData has already created it.
                        messageItems.addAll(getLeaveMessageResult.MessageList);
                        swipeToLoadLayout.setLoadingMore(false);
                        swipeToLoadLayout.setLoadMoreEnabled(getLeaveMessageResult.HasMore);
                        if (adapterNote != null) {
                            adapterNote.notifyDataSetChanged();
                        }
                    }
                }));
    }
}
