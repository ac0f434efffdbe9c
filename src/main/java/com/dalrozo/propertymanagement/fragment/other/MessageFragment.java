/*
 * Shows the notification inbox. Each refresh asks OtherAPI.GetNotificationList for items after the
 * last stored message time, saves the reply through MessageModel, then rebuilds page 1 from that
 * store, so the list always shows stored rows rather than the raw reply. onLoadMore appends
 * further pages from the same store and stops once a page comes back short. Rows without an
 * address hold JSON content that is parsed and drawn through a nested ItemAdapter; rows with an
 * address show plain text. Tapping a row marks it read in memory and in the store, updates the
 * main screen's unread mark, and opens a detail screen chosen by the message type. The title bar
 * also opens TodayWorkFragment and the default project's group chat.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.activity.GroupChatActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.database.tablebeans.TableMessageBean;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.im.TodayWorkFragment;
import com.dalrozo.propertymanagement.fragment.maintencance.MaintenanceDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.PartDetailFragment;
import com.dalrozo.propertymanagement.fragment.repair.RepairOverHaulDetailFragment;
import com.dalrozo.propertymanagement.fragment.status.FaultWarningDetailFragment;
import com.dalrozo.propertymanagement.model.IMMsgModel;
import com.dalrozo.propertymanagement.model.MessageModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetNotificationListResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends RecycleFragmentWithTitle {

    /**
     * The 1-based page last read from MessageModel. onRefresh resets it and onLoadMore advances
     * it.
     */
    private volatile int pageNum = 1;
    /**
     * Holds the first pageNum pages of the local store, concatenated in load order.
     */
    private List<TableMessageBean> messages = new ArrayList<>();

    /**
     * Takes no arguments; the empty bundle only gives getArguments() a value.
     */
    public static MessageFragment newInstance() {
        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("消息");
        tvRight.setText("今日工作");
        tvRight.setVisibility(View.VISIBLE);
        // Opens TodayWorkFragment in a new host activity, independent of this list's state.
        tvRight.setOnClickListener(v -> FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), TodayWorkFragment.newInstance()));
        // the current project's group chat
        TextView tvChat = (TextView) findViewById(R.id.tv_right_second);
        tvChat.setText("群聊");
        tvChat.setVisibility(View.VISIBLE);
        // With no default project the tap does nothing. Otherwise the chat screen receives the
        // project's guid and name as the extras "yzGuid" and "yzName".
        tvChat.setOnClickListener(v -> {
            ProjectInfo project = UserModel.getInstance().getDefaultProjectInfo();
            if (project != null) {
                startActivity(new Intent(getHostActivity(), GroupChatActivity.class)
                        .putExtra("yzGuid", project.getYzGuid()).putExtra("yzName", project.getYzName()));
            }
        });
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Must be set before onRefresh, which calls notifyDataSetChanged on it straight away.
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Paging is reset and the list emptied before the request, so the screen is blank while it
        // runs and the next load-more reads page 2.
        pageNum = 1;
        messages.clear();
        adapter.notifyDataSetChanged();
        // A null from the store sends an empty string. Otherwise the Long is sent as decimal text,
        // so 1500 becomes "1500".
        Long lastTime = MessageModel.getLastMessageTime();
        addToList(OtherAPI.GetNotificationList(lastTime == null ? "" : lastTime + "").subscribeWith(new MyDisposableSubscriber<GetNotificationListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // The list was cleared before the request, so after a failure it stays empty and
                // only the error view is shown. The load-more setting is left unchanged.
                toast(baseResult.des);
                swipeToLoadLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetNotificationListResult getNotificationListResult) {
                // The reply is written to MessageModel first, and the list is then rebuilt from
                // the store's page pageNum (1 here), not from the reply itself.
                MessageModel.saveData(getNotificationListResult);
                messages.clear();
                messages.addAll(MessageModel.loadData(pageNum));
                adapter.notifyDataSetChanged();
                swipeToLoadLayout.setRefreshing(false);
                // Paging is re-enabled here because onLoadMore may have switched it off after a
                // short page before this refresh.
                swipeToLoadLayout.setLoadMoreEnabled(true);
                checkEmpty(messages, swipeTarget);
                // Recomputed after the list is refilled, since the mark is derived from messages.
                showUnreadMark();
            }
        }));
    }

    /**
     * The main screen's mark on this tab: an unread notification or an unread message in the
     * current project's group.
     */
    private void showUnreadMark() {
        // Acts only when the host is MainActivity; under any other host this method does nothing.
        if (getHostActivity() instanceof MainActivity) {
            boolean unread = false;
            for (TableMessageBean item : messages) {
                // One unread row turns the flag true. Only pages already loaded are checked, so
                // unread rows on later pages do not count.
                unread |= !item.getRead();
            }
            // In the expression below, && binds before ||. The mark is set if any loaded row is
            // unread, or if a yzGuid exists and IMMsgModel reports unread messages for it. A null
            // yzGuid skips that lookup.
            String yzGuid = UserModel.getInstance().getYzGuid();
            ((MainActivity) getHostActivity()).setMessageState(unread || yzGuid != null && IMMsgModel.getUnReadCount(yzGuid) > 0);
        }
    }

    @Override
    public void onMainThreadEvent(MyEvent event) {
        super.onMainThreadEvent(event);
        // Only these two tags recompute the mark; every other event is left to the base class.
        if (event.getTag() == EventTag.MsgComing || event.getTag() == EventTag.MsgStatusChanged) {
            showUnreadMark();
        }
    }

    @Override
    public void onLoadMore() {
        // Incremented before reading, so the first load-more after a refresh reads page 2.
        pageNum++;
        List<TableMessageBean> temp = MessageModel.loadData(pageNum);
        messages.addAll(temp);
        adapter.notifyDataSetChanged();
        swipeToLoadLayout.setLoadingMore(false);
        // Example: with PAGESIZE 20, a page of 7 rows switches load-more off. A full page of 20
        // leaves it on even when nothing follows; the next call then reads 0 rows and switches it
        // off.
        if (temp.size() < MessageModel.PAGESIZE) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
    }

    /**
     * Holds one message row. The structured and plain forms share this layout and toggle llContent
     * and tv_content.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llAll;
        private TextView tvSource;
        private TextView tvType;
        private RecyclerView llContent;
        private TextView tv_content;

        public VH(View itemView) {
            super(itemView);
            llAll = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            llContent = (RecyclerView) itemView.findViewById(R.id.ll_content);
            llContent.setLayoutManager(new LinearLayoutManager(getHostActivity()));
            // Stops the nested list from taking part in nested scrolling, so scroll gestures move
            // the outer list.
            llContent.setNestedScrollingEnabled(false);
        }
    }

    private MyAdapter adapter;

    private class MyAdapter extends RecyclerView.Adapter<VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_message, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Declared final so the listener can capture the row. Each bind creates a new listener
            // for it.
            final TableMessageBean item = messages.get(holder.getAdapterPosition());
            // Drops the child views the nested list kept from the row this holder showed before.
            holder.llContent.removeAllViews();
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only runs once per row. The in-memory flag is set first so
                    // notifyDataSetChanged redraws rows in read colors. Then the id is persisted
                    // through MessageModel.setRead, and the mark is recomputed from the updated
                    // list.
                    if (!item.getRead()) {
                        item.setRead(true);
                        notifyDataSetChanged();
                        MessageModel.setRead(item.getId());
                        showUnreadMark();
                    }
                    // Matches the type string exactly. Two different types both open
                    // RepairOverHaulDetailFragment, and the last branch passes the guid to
                    // MaintanceTipListFragment as its gzGuid. A type that matches no branch only
                    // marks the row read.
                    if (item.getMessageType().equals("保养")) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintenanceDetailFragment.newInstance(item.getGuid()));
                    } else if (item.getMessageType().equals("普通维修")) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), RepairOverHaulDetailFragment.newInstance(item.getGuid()));
                    } else if (item.getMessageType().equals("配件采购")) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PartDetailFragment.newInstance(item.getGuid()));
                    } else if (item.getMessageType().equals("大修")) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), RepairOverHaulDetailFragment.newInstance(item.getGuid()));
                    } else if (item.getMessageType().equals("故障预警")){
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), FaultWarningDetailFragment.newInstance(item.getGuid()));
                    }else if (item.getMessageType().equals("保养提醒")){
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), MaintanceTipListFragment.newInstance(item.getGuid()));
                    }

                }
            };

            // TextUtils.isEmpty is true for null and for "". An empty address selects the
            // structured form, whose content is JSON; any other address selects the plain-text
            // form.
            if (TextUtils.isEmpty(item.getAddress())) {
                holder.llContent.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.GONE);
                try {
                    // Gson returns null for null content, hence the null check. Malformed JSON or
                    // a bad color in bindTextInfo lands in the catch below and is only logged.
                    GetNotificationListResult.ContentBean contentBean = RetrofitHolder.getGsonInstance().fromJson(item.getContent(), GetNotificationListResult.ContentBean.class);
                    if (contentBean != null) {
                        if (contentBean.header != null) {
                            bindTextInfo(holder.tvSource, contentBean.header.title, item.getRead());
                            bindTextInfo(holder.tvType, contentBean.header.desp, item.getRead());
                        }
                        if (contentBean.content != null) {
                            // The row's read flag is passed in, so every nested entry turns grey
                            // once the row is read.
                            holder.llContent.setAdapter(new ItemAdapter(contentBean.content, item.getRead(), clickListener));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.llContent.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.VISIBLE);
                // Plain form: the address becomes the source line, the message type the type
                // label, and the raw content the body.
                holder.tvSource.setText(item.getAddress());
                holder.tvType.setText(item.getMessageType());
                holder.tv_content.setText(item.getContent());
                // Read rows use the light grey resource color and unread rows the dark grey one;
                // server colors are not used here.
                if (item.getRead()) {
                    holder.tv_content.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayLight));
                } else {
                    holder.tv_content.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayDark));
                }
            }
            holder.llAll.setOnClickListener(clickListener);


        }


        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private class ItemVh extends RecyclerView.ViewHolder {
        private LinearLayout llState1;
        private LinearLayout ll_all;
        private TextView tvState1Left;
        private TextView tvState1Right;
        private LinearLayout llState2;
        private TextView tvState2Left;
        private TextView tvState2Right;
        private TextView tvState3;

        public ItemVh(View itemView) {
            super(itemView);
            llState1 = (LinearLayout) itemView.findViewById(R.id.ll_state1);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tvState1Left = (TextView) itemView.findViewById(R.id.tv_state1_left);
            tvState1Right = (TextView) itemView.findViewById(R.id.tv_state1_right);
            llState2 = (LinearLayout) itemView.findViewById(R.id.ll_state2);
            tvState2Left = (TextView) itemView.findViewById(R.id.tv_state2_left);
            tvState2Right = (TextView) itemView.findViewById(R.id.tv_state2_right);
            tvState3 = (TextView) itemView.findViewById(R.id.tv_state3);
        }
    }

    /**
     * Same entry renderer as in the nested lists, but it carries the row's read flag so entry
     * colors follow read state.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemVh> {
        private List<GetNotificationListResult.InnerContent> content;
        private boolean isRead;

        private View.OnClickListener clickListener;

        private ItemAdapter(List<GetNotificationListResult.InnerContent> content, boolean isRead, View.OnClickListener clickListener) {
            this.content = content;
            this.isRead = isRead;
            this.clickListener = clickListener;
        }

        @Override
        public ItemVh onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemVh(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemVh holder, int position) {
            holder.ll_all.setOnClickListener(clickListener);
            GetNotificationListResult.InnerContent innerContent = content.get(holder.getAdapterPosition());
            // Order matters. Key plus value uses the first pair even if desp is also set; key plus
            // desp uses the second pair; key alone uses the single text.
            if (innerContent.key != null && innerContent.value != null) {
                holder.llState1.setVisibility(View.VISIBLE);
                holder.llState2.setVisibility(View.GONE);
                holder.tvState3.setVisibility(View.GONE);
                bindTextInfo(holder.tvState1Left, innerContent.key, isRead);
                bindTextInfo(holder.tvState1Right, innerContent.value, isRead);
            } else if (innerContent.key != null && innerContent.desp != null) {
                holder.llState1.setVisibility(View.GONE);
                holder.llState2.setVisibility(View.VISIBLE);
                holder.tvState3.setVisibility(View.GONE);
                bindTextInfo(holder.tvState2Left, innerContent.key, isRead);
                bindTextInfo(holder.tvState2Right, innerContent.desp, isRead);
            } else if (innerContent.key != null) {
                holder.llState1.setVisibility(View.GONE);
                holder.llState2.setVisibility(View.GONE);
                holder.tvState3.setVisibility(View.VISIBLE);
                bindTextInfo(holder.tvState3, innerContent.key, isRead);
            }
        }

        @Override
        public int getItemCount() {
            return content.size();
        }
    }

    /**
     * Read items use the grey resource color; unread items parse the server color string, falling
     * back to the dark grey resource color if it is not a valid color.
     */
    private void bindTextInfo(TextView target, GetNotificationListResult.TextBean textBean, boolean isRead) {
        target.setText(textBean.text);
        // setTextSize(float) works in sp, so a server size of 14 gives 14sp text.
        target.setTextSize(textBean.size);
        if (isRead) {
            target.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayLight));
        } else {
            try {
                // Color.parseColor accepts forms such as "#FF0000" or "#80FF0000". A string like
                // "abc" throws IllegalArgumentException and falls through to the dark grey
                // resource color.
                target.setTextColor(Color.parseColor(textBean.color));
            } catch (Exception e) {
                target.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayDark));
            }
        }
    }
}
