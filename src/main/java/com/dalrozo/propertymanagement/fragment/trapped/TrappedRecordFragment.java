/*
 * Shows a paged list of rescue records for the current user in a RecyclerView, loaded through
 * LiftStatusApi.getKrList. onViewCreated wires the list and adapter and then calls onRefresh.
 * onRefresh loads page 1 and replaces the shared data list, and onLoadMore appends the next page.
 * MyAdapter reads the same data list and binds each record into a VH. pageNum is the shared cursor
 * between the two loading paths.
 */
package com.dalrozo.propertymanagement.fragment.trapped;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetKrListResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;

public class TrappedRecordFragment extends RecycleFragmentWithTitle {
    /**
     * Owned by the fragment and read directly by MyAdapter, so every change must be followed by
     * adapter.notifyDataSetChanged().
     */
    private List<GetKrListResult.KrListItem> data=new ArrayList<>();
    private MyAdapter adapter;
    /**
     * The arguments Bundle is attached empty and nothing in this class reads it back.
     */
    public static TrappedRecordFragment newInstance() {
        Bundle args = new Bundle();
        TrappedRecordFragment fragment = new TrappedRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("救援记录");
        setPopOrFinish();
        // The adapter field is assigned before onRefresh runs, so the request callbacks always
        // find it non-null.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Requests page pageNum + 1 but only advances pageNum on success. Example: after a refresh
        // pageNum is 1, this asks for "2" and success sets pageNum to 2; a failure leaves it at 1,
        // so the next scroll asks for "2" again. The subscriber returned by subscribeWith is
        // handed to addToList.
        addToList(LiftStatusApi.getKrList(UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(), "1", String.valueOf(pageNum + 1), "" + PAGESIZE)
                .subscribeWith(
                        new MyDisposableSubscriber<GetKrListResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                // A failed load-more only toasts and stops the spinner; unlike
                                // onRefresh it does not switch the list to its error view, so the
                                // rows already shown stay visible.
                                toast(baseResult.des);
                                stopRefresh();
                            }

                            @Override
                            public void onSuccess(GetKrListResult getKrListResult) {
                                stopRefresh();
                                pageNum++;
                                data.addAll(getKrListResult.getKrList());
                                adapter.notifyDataSetChanged();
                            }
                        }));
    }

    @Override
    public void onRefresh() {
        // pageNum is reset before the request is built, so the request always asks for page "1",
        // even if an earlier load-more had advanced the cursor.
        pageNum = 1;
        addToList(LiftStatusApi.getKrList(UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(), "1", "" + pageNum, "" + PAGESIZE)
                .subscribeWith(
                        new MyDisposableSubscriber<GetKrListResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                toast(baseResult.des);
                                stopRefresh();
                                swipeTarget.showError();
                            }

                            @Override
                            public void onSuccess(GetKrListResult getKrListResult) {
                                stopRefresh();
                                // Clearing before adding makes a refresh replace the list rather
                                // than append to it. checkEmpty then runs on the new contents.
                                data.clear();
                                data.addAll(getKrListResult.getKrList());
                                adapter.notifyDataSetChanged();
                                checkEmpty(data, swipeTarget);
                            }
                        }));
    }

    private class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_trapped_done,parent,false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Reads the row through holder.getAdapterPosition() rather than the position argument,
            // and the click listener below captures this same item.
            final GetKrListResult.KrListItem emergencyListItem = data.get(holder.getAdapterPosition());
            // The address line joins the project's yzName, the record address, the internal number
            // and a fixed suffix with no separators between them.
            holder.tvAddress.setText(UserModel.getInstance().getDefaultProjectInfo().getYzName()+emergencyListItem.getAddress() + "" + emergencyListItem.getInternalNum() + "号梯");
            holder.tvTime.setText(emergencyListItem.getGzTime());
            holder.tvFloor.setText(emergencyListItem.getBklc());
            holder.tvCount.setText(emergencyListItem.getBkrs());
            String temp = "";
            // With no pictures, temp stays "" and that empty path is passed to ImageLoaderProxy.
            if (emergencyListItem.PicList.size()>0){
                temp = emergencyListItem.PicList.get(0);
            }
            ImageLoaderProxy.display(getHostActivity().getApplicationContext(),temp,holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the pager at index 0 with the record's full picture list.
                    PhotoPagerActivity.startMySelf(getHostActivity(),0,emergencyListItem.PicList,false);
                }
            });
            holder.tvDes.setText(emergencyListItem.GzRemark);
            // Comparing with the literal on the left means a null finish remark falls through to
            // the else branch. Only an exact match gets the ic_noaction drawable, and every other
            // remark gets dealed.
            if ("误报".equals(emergencyListItem.getFinishRemark())){
                holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_noaction));
            }else {
                holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.dealed));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values on
     * the cached references.
     */
    private class VH extends RecyclerView.ViewHolder{
        private TextView tvAddress;
        private TextView tvTime;
        private LinearLayout llCode;
        private TextView tvFloor;
        private TextView tvCount;
        private ImageView ivPhoto;
        private TextView tvDes;
        private ImageView ivState;
        public VH(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tvFloor = (TextView) itemView.findViewById(R.id.tv_floor);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state);
        }
    }

    /**
     * Starts at 0 and is set to 1 by each refresh. After that it holds the last page loaded
     * successfully.
     */
    private volatile int pageNum;
}
