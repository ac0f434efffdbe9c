/*
 * Lists the S-level warnings of one lift and lets the user act on them. onRefresh fetches the full
 * list for the current user and lift ID, replaces data and redraws. Each row shows the warning
 * details and a status badge taken from doneRemark. When isMain is true, the row's action bar is
 * visible. The note action sends status 0 with the typed text, and the to-repair action sends
 * status 1 with a fixed remark. After either succeeds, onRefresh reloads the list.
 */
package com.dalrozo.propertymanagement.fragment.repair.inner;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListSjyjResult;
import com.dalrozo.propertymanagement.pop.CommentsDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ErrorSWarnOfLiftFragment extends RecycleFragmentWithTitle {
    /**
     * Backing list for the adapter. Each successful refresh replaces it wholesale.
     */
    private List<GetLiftWarnListSjyjResult.ListBean> data = new ArrayList<>();
    private MyAdapter adapter;
    private String liftId;

    /**
     * Stores the lift ID under the key "liftID", which onViewCreated reads back.
     */
    public static ErrorSWarnOfLiftFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString("liftID", liftId);
        ErrorSWarnOfLiftFragment fragment = new ErrorSWarnOfLiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liftId = getArguments().getString("liftID");

        setPopOrFinish();
        setTitleStr("S级预警");

        // The server returns the whole list in one request, so only pull-to-refresh is enabled.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        // Starts the first load as soon as the list is wired up.
        onRefresh();
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_s_warn, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // item is final so the click handlers below act on this row's gzGuid.
            final GetLiftWarnListSjyjResult.ListBean item = data.get(holder.getAdapterPosition());
            holder.tvAddress.setText(item.address + item.internalNum + "号梯");
            holder.tvSource.setText(item.gzResource);
            holder.tvType.setText(item.gzType);
            holder.tvCode.setText(item.gzCode);
            holder.tvTime.setText(item.gzTime);
            // Duration and count are shown with unit text. For example, keepMinutes 5 shows as
            // "5min", and happenTimes 3 shows as 3 followed by the thirty-day count label.
            holder.tvContinue.setText(item.keepMinutes + "min");
            holder.tvRecentErrorTime.setText(item.happenTimes + "次  (30天内)");
            holder.tvDes.setText(item.gzRemark);

            holder.rlReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's send callback posts a note only when the text is non-empty.
                    // Empty input sends nothing.
                    CommentsDialogFragment inputPopWindow = new CommentsDialogFragment(new CommentsDialogFragment.InputCallBack() {
                        @Override
                        public void onSendAciton(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                sendNote(result, item.gzGuid);
                            }
                        }
                    }, swipeTarget, getHostActivity());

                    inputPopWindow.pop();

                    // Toggles the soft keyboard, which opens it when it is hidden, so the user can
                    // type in the comment dialog.
                    InputMethodManager inputMethodManager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                }
            });
            holder.rlNoAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.rlToRepair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status code 1 with the fixed remark "noRemark". On success the list reloads
                    // so the row's badge reflects the new state.
                    addToList(RepairApi.SetBzStatus(UserModelItf.getInstance().getUserId(), item.gzGuid, 1, "noRemark")
                            .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                                @Override
                                public void onServerFail(BaseResult baseResult) {
                                    toast(baseResult.des);
                                }

                                @Override
                                public void onSuccess(BaseResult baseResult) {
                                    toast("处理成功");
                                    onRefresh();
                                }
                            }));
                }
            });

            // The state badge is set only when doneRemark is not empty. Any text other than the
            // four known values shows the generic handled icon. With no remark, the badge is
            // cleared.
            if (!TextUtils.isEmpty(item.doneRemark)) {
                if ("误报".equals(item.doneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_wubao));
                } else if ("转维修单".equals(item.doneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_to_repaired));
                } else if ("已恢复".equals(item.doneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_resumed));
                } else if ("未处理".equals(item.doneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.undeal));
                }else{
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.dealed));
                }
            } else {
                // Holders are recycled, so the badge must be cleared here. Otherwise a row with no
                // remark would keep the previous row's icon.
                holder.ivState.setBackgroundDrawable(null);
            }


        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Caches the row views once per holder so binding does not look them up again.
     */
    private class VH extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private TextView tvType;
        private TextView tvSource;
        private LinearLayout llCode;
        private TextView tvCode;
        private TextView tvTime;
        private TextView tvContinue;
        private TextView tvRecentErrorTime;
        private TextView tvDes;
        private LinearLayout llAction;
        private RelativeLayout rlReward;
        private RelativeLayout rlNoAct;
        private RelativeLayout rlToRepair;
        private ImageView ivState;

        public VH(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tvCode = (TextView) itemView.findViewById(R.id.tv_code);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvContinue = (TextView) itemView.findViewById(R.id.tv_continue);
            tvRecentErrorTime = (TextView) itemView.findViewById(R.id.tv_recent_error_time);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            llAction = (LinearLayout) itemView.findViewById(R.id.ll_action);
            rlReward = (RelativeLayout) itemView.findViewById(R.id.rl_reward);
            rlNoAct = (RelativeLayout) itemView.findViewById(R.id.rl_no_act);
            rlToRepair = (RelativeLayout) itemView.findViewById(R.id.rl_to_repair);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state);

            // isMain is read only when the holder is created. It shows the action bar and hides
            // the no-action button, or hides the whole action bar.
            if (isMain) {
                llAction.setVisibility(View.VISIBLE);
                rlNoAct.setVisibility(View.GONE);
            } else {
                llAction.setVisibility(View.GONE);
            }


        }


    }

    /**
     * Left empty because load-more is disabled in onViewCreated.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Fetches the lift's full warning list. On failure it stops the spinner and shows the list's
     * error state. On success it stops the spinner, swaps in the new rows and lets checkEmpty
     * handle an empty result.
     */
    @Override
    public void onRefresh() {
        addToList(LiftStatusApi.GetLiftWarnList_Sjyj(UserModelItf.getInstance().getUserId(), liftId)
                .subscribeWith(new MyDisposableSubscriber<GetLiftWarnListSjyjResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetLiftWarnListSjyjResult getLiftWarnListSjyjResult) {
                stopRefresh();

                // Clearing before addAll makes a refresh replace the rows instead of appending
                // them.
                data.clear();
                data.addAll(getLiftWarnListSjyjResult.list);
                adapter.notifyDataSetChanged();
                checkEmpty(data, swipeTarget);
            }
        }));
    }


    /**
     * Sends the typed note as status code 0 for the warning with the given gzGuid. On success the
     * list reloads to show the updated state.
     */
    private void sendNote(String result, String gzGuid) {
        addToList(RepairApi.SetBzStatus(UserModelItf.getInstance().getUserId(), gzGuid, 0, result)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult) {
                        toast("处理成功");
                        onRefresh();
                    }
                }));
    }
}
