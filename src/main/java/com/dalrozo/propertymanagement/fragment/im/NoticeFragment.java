/*
 * Shows the detail of one instant-messaging item, either an announcement or a task, chosen by the
 * boolean passed to newInstance along with the message id. onViewCreated reads both back from the
 * arguments and binds the views. It then starts two requests: the detail call for the chosen kind
 * and a read-receipt call. The detail callback fills the header and body. For a task it also
 * copies the assignee list into memeber, which the inner adapter renders as a horizontal strip of
 * avatars, each with a coloured one-character badge.
 */
package com.dalrozo.propertymanagement.fragment.im;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.AnnouncementDetailResult;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;
import com.dalrozo.propertymanagement.network.result.im.TaskDetailResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Uses several members inherited from BaseFragment: the layout hook, view lookup, title and back
 * handling, toasts, the dialog controller, and addToList, which receives every request
 * subscription made here.
 */
public class NoticeFragment extends BaseFragment {
    /**
     * Argument keys: newInstance writes them and onViewCreated reads them back.
     */
    private static final String ISNOTICE = "ISNOTICE";
    private static final String MSGID = "MSGID";
    /**
     * True selects the announcement layout and request; false selects the task layout and request.
     */
    private boolean isNotice;
    private String msgId;
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private CircleImageView ivHead;
    private TextView tvSender;
    private TextView tvTime;
    private TextView tvMsgType;
    private TextView tvNoticeTitle;
    private TextView tvNoticeText;
    private ImageView ivNotice;
    private LinearLayout llNoticeExt;
    private TextView tvNoticePercentCount;
    private RecyclerView recycle;
    private TextView tvEndTime;
    private MyAdapter adapter;
    /**
     * Task assignees shown by MyAdapter. Only the task success callback refills this list, so for
     * an announcement it stays empty and the strip shows nothing.
     */
    private ArrayList<GetGroupPersonResult.PersonListBean> memeber = new ArrayList<>();

    /**
     * Packs the kind and message id into the arguments Bundle, so onViewCreated reads them from
     * the arguments rather than from constructor parameters.
     */
    public static NoticeFragment newInstance(boolean isNotice, String msgId) {
        Bundle args = new Bundle();
        args.putBoolean(ISNOTICE, isNotice);
        args.putString(MSGID, msgId);
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_notice;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is non-null only when arguments were set, as newInstance does; without
        // them these reads would throw.
        isNotice = getArguments().getBoolean(ISNOTICE);
        msgId = getArguments().getString(MSGID);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
        tvSender = (TextView) findViewById(R.id.tv_sender);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvMsgType = (TextView) findViewById(R.id.tv_msg_type);
        tvNoticeTitle = (TextView) findViewById(R.id.tv_notice_title);
        tvNoticeText = (TextView) findViewById(R.id.tv_notice_text);
        ivNotice = (ImageView) findViewById(R.id.iv_notice);
        llNoticeExt = (LinearLayout) findViewById(R.id.ll_notice_ext);
        tvNoticePercentCount = (TextView) findViewById(R.id.tv_notice_percent_count);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        // The adapter is attached before any data arrives. It reads memeber directly, so later
        // callbacks only need to change that list and notify.
        adapter = new MyAdapter();
        // Horizontal, non-reversed layout, so the assignees sit in one scrolling row.
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.HORIZONTAL, false));
        recycle.setAdapter(adapter);
        setPopOrFinish();
        setTitleStr(isNotice ? "公告详情" : "任务详情");
        // Announcements show their own title line and hide the task-only assignee block and type
        // label; tasks do the reverse.
        if (isNotice) {//公告
            tvNoticeTitle.setVisibility(View.VISIBLE);
            llNoticeExt.setVisibility(View.GONE);
            tvMsgType.setVisibility(View.GONE);
            addToList(IMApi.AnnouncementDetail(msgId).
                    subscribeWith(new MyDisposableSubscriber<AnnouncementDetailResult>(getDialogController()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(AnnouncementDetailResult detailResult) {
                            tvNoticeTitle.setText(detailResult.Title);
                            tvNoticeText.setText(detailResult.Content);
                            // Images load only when a URL is present; otherwise ivNotice and
                            // ivHead keep whatever the layout gives them.
                            if (!TextUtils.isEmpty(detailResult.PicUrl)) {
                                ImageLoaderProxy.display(getHostActivity().getApplicationContext(), detailResult.PicUrl, ivNotice);
                            }
                            tvSender.setText(detailResult.CreateUserName);
                            tvTime.setText(detailResult.CreateTime);
                            if (!TextUtils.isEmpty(detailResult.CreateUserPic)) {
                                ImageLoaderProxy.display(getHostActivity().getApplicationContext(), detailResult.CreateUserPic, ivHead);
                            }
                        }
                    }));
        } else {//任务
            tvNoticeTitle.setVisibility(View.GONE);
            llNoticeExt.setVisibility(View.VISIBLE);
            tvMsgType.setVisibility(View.VISIBLE);
            addToList(IMApi.TaskDetail(msgId).
                    subscribeWith(new MyDisposableSubscriber<TaskDetailResult>(getDialogController()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(TaskDetailResult detailResult) {
                            tvMsgType.setText(detailResult.Type);
                            tvNoticeText.setText(detailResult.Content);
                            if (!TextUtils.isEmpty(detailResult.PicUrl)) {
                                ImageLoaderProxy.display(getHostActivity().getApplicationContext(),detailResult.PicUrl, ivNotice);
                            }
                            tvEndTime.setText(detailResult.Deadline);
                            // Clear then addAll replaces the previous assignees in the same list
                            // object the adapter reads. The count label is the list size plus a
                            // suffix, e.g. three Jobers give "3人".
                            memeber.clear();
                            memeber.addAll(detailResult.Jobers);
                            adapter.notifyDataSetChanged();
                            tvNoticePercentCount.setText(memeber.size() + "人");
                            tvSender.setText(detailResult.CreateUserName);
                            tvTime.setText(detailResult.CreateTime);
                            if (!TextUtils.isEmpty(detailResult.CreateUserPic)) {
                                ImageLoaderProxy.display(getHostActivity().getApplicationContext(),detailResult.CreateUserPic, ivHead);
                            }
                        }
                    }));
        }
        // mark the message as read; the result is ignored
        addToList(IMApi.SendHasRead(msgId).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {

            }

            @Override
            public void onSuccess(BaseResult baseResult) {

            }
        }));
    }


    /**
     * Holds the avatar, full name and one-character badge of one assignee cell.
     */
    private static class VH extends RecyclerView.ViewHolder {
        private TextView tvNameEnd;
        private CircleImageView ivHead;
        private TextView tvName;

        public VH(View itemView) {
            super(itemView);
            tvNameEnd = (TextView) itemView.findViewById(R.id.tv_name_end);
            ivHead = (CircleImageView) itemView.findViewById(R.id.iv_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Renders memeber. getItemCount reads its size on each call, so a notifyDataSetChanged after
     * changing the list is enough.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_notice_person, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The holder's adapter position, not the position argument, picks both the item and
            // the badge colour.
            GetGroupPersonResult.PersonListBean item = memeber.get(holder.getAdapterPosition());
            // Badge colours repeat every four items: 0 blue, 1 dark blue, 2 yellow, 3 red.
            // Position 5 gives 5 % 4 = 1, so dark blue again.
            int temp = holder.getAdapterPosition() % 4;
            if (temp == 0) {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_blue);
            } else if (temp == 1) {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_dark_blue);
            } else if (temp == 2) {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_yellow);
            } else if (temp == 3) {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_red);
            }

            // The else branch clears the avatar, so a recycled holder does not keep the picture of
            // a previous person.
            if (!TextUtils.isEmpty(item.UserPic)) {
                ImageLoaderProxy.display(getHostActivity().getApplicationContext(),item.UserPic, holder.ivHead);
            } else {
                holder.ivHead.setImageDrawable(null);
            }
            holder.tvName.setText(item.UserName);
            // Takes the final character of the name, e.g. a name of length 3 gives substring(2).
            // An empty or null UserName leaves the badge blank.
            holder.tvNameEnd.setText(TextUtils.isEmpty(item.UserName) ? "" : item.UserName.substring(item.UserName.length() - 1));
        }

        @Override
        public int getItemCount() {
            return memeber.size();
        }
    }
}
