/*
 * Shows the entries returned by OtherAPI.GetLiftWbWarnList for the id passed to newInstance,
 * fetched once when the view is created and again on each pull-to-refresh. Every response replaces
 * the shared messages list, and MyAdapter draws one card per entry: header texts on top and a
 * nested RecyclerView below. The nested list is drawn by ItemAdapter, which picks one of three row
 * layouts from the fields each entry carries. bindTextInfo copies text, size and color from the
 * server's TextBean. Tapping a card or any row inside it opens MaintenanceWarningFragment for that
 * card's GuidID.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.maintenance.MaintenanceWarningFragment;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetNotificationListResult;

import java.util.ArrayList;
import java.util.List;

public class MaintanceTipListFragment extends RecycleFragmentWithTitle {


    /**
     * Bundle key that newInstance writes the id under and onViewCreated reads it back from.
     */
    private static final String GZGUID = "GZGUID";
    /**
     * Backing list for MyAdapter. It is only ever cleared and refilled whole in onSuccess, so
     * adapter positions index straight into it.
     */
    private List<GetNotificationListResult.NotificationListItem> messages = new ArrayList<>();
    private String gzGuid;

    /**
     * The id travels in the arguments bundle rather than a field, so it is still there when the
     * fragment is recreated.
     */
    public static MaintanceTipListFragment newInstance(String gzGuid) {
        Bundle args = new Bundle();
        args.putString(GZGUID, gzGuid);
        MaintanceTipListFragment fragment = new MaintanceTipListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("保养提醒");
        // Precondition: the fragment must be built through newInstance, because getArguments()
        // returns null for a fragment given no arguments.
        gzGuid = getArguments().getString(GZGUID);
        // A single response carries the whole list, so only pull-to-refresh is offered and
        // onLoadMore is left empty.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The adapter has to exist before onRefresh runs, because the success callback calls
        // adapter.notifyDataSetChanged.
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Each refresh sends one request for gzGuid. The subscription is handed to addToList, and
        // the dialog controller is passed to the subscriber.
        addToList(OtherAPI.GetLiftWbWarnList(gzGuid).subscribeWith(new MyDisposableSubscriber<GetNotificationListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // On a server failure, the rows from the previous load stay in messages. Only the
                // spinner stops and the list's error view is shown.
                toast(baseResult.des);
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetNotificationListResult getNotificationListResult) {

                // Clearing before addAll gives replace semantics, so refreshing twice never shows
                // an entry twice.
                messages.clear();
                messages.addAll(getNotificationListResult.NotificationList);
                adapter.notifyDataSetChanged();
                stopRefresh();
                // checkEmpty is given the refilled list, so its decision matches what the adapter
                // now shows.
                checkEmpty(messages, swipeTarget);
            }
        }));
    }

    /**
     * Intentionally empty, since load-more is switched off in onViewCreated.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Draws one card's InnerContent entries inside that card's nested list. Every row gets the
     * card's click listener, so a tap anywhere in the card opens the same item.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemVh> {
        private List<GetNotificationListResult.InnerContent> content;
        /**
         * Nothing in this class assigns isRead, so bindTextInfo takes the server-color branch for
         * every row here.
         */
        private boolean isRead = false;

        private View.OnClickListener clickListener;

        private ItemAdapter(List<GetNotificationListResult.InnerContent> content, View.OnClickListener clickListener) {
            this.content = content;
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
            // The branch order decides the layout. An entry with key, value and desp shows only
            // key and value in the first pair. One with key and desp shows the second pair. One
            // with key alone shows the single text.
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
     * Holds the three alternative layouts of one entry row. Each bind makes exactly one of
     * llState1, llState2 and tvState3 visible.
     */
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
     * Holds one card. Its nested list gets a vertical LinearLayoutManager once here, and a new
     * ItemAdapter on each bind.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llAll;
        private TextView tvSource;
        private TextView tvType;
        private RecyclerView llContent;
        private TextView tvContent;

        public VH(View itemView) {
            super(itemView);
            llAll = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            llContent = (RecyclerView) itemView.findViewById(R.id.ll_content);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            llContent.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        }
    }

    /**
     * Assigned in onViewCreated before the first refresh, then used by the network callback.
     */
    private MyAdapter adapter;

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_message, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Declared final so the listener below can capture it. Each bind builds a new listener
            // tied to this card's GuidID.
            final GetNotificationListResult.NotificationListItem item = messages.get(holder.getAdapterPosition());

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(MaintenanceWarningFragment.newInstance(item.GuidID));

                }
            };

            // Cards in this screen show only the header texts and the nested entries, never the
            // plain content text.
            holder.tvContent.setVisibility(View.GONE);
            // These two lines dereference content and header, so a null there or a bad color is
            // only logged. The guarded block repeats the same binding.
            try {
                bindTextInfo(holder.tvSource, item.content.header.title, false);
                bindTextInfo(holder.tvType, item.content.header.desp, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                GetNotificationListResult.ContentBean contentBean = item.content;
                if (contentBean != null) {
                    if (contentBean.header != null) {
                        bindTextInfo(holder.tvSource, contentBean.header.title, false);
                        bindTextInfo(holder.tvType, contentBean.header.desp, false);
                    }
                    // The new adapter wraps the server's list directly and receives this card's
                    // listener, so rows and card open the same detail.
                    if (contentBean.content != null) {
                        holder.llContent.setAdapter(new MaintanceTipListFragment.ItemAdapter(contentBean.content, clickListener));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The card itself shares the listener, so taps outside the nested rows lead to the
            // same place.
            holder.llAll.setOnClickListener(clickListener);


        }


        @Override
        public int getItemCount() {
            return messages.size();
        }
    }


    /**
     * Copies text and size, then color. setTextSize(float) works in sp, so a size of 14 gives
     * 14sp. Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException
     * for anything else. Within MyAdapter, that exception is caught by the caller's try blocks.
     */
    private void bindTextInfo(TextView target, GetNotificationListResult.TextBean textBean, boolean isRead) {
        target.setText(textBean.text);
        target.setTextSize(textBean.size);
        if (isRead) {
            target.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayLight));
        } else {
            target.setTextColor(Color.parseColor(textBean.color));
        }
    }
}
