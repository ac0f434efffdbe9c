/*
 * Lists new registration requests from GetNewRegList and lets the user agree to or ignore each
 * one, or assign a project to one that was agreed. onViewCreated sets up the list and calls
 * onRefresh, which also runs on pull-to-refresh and on MemberLiftsChanged events. Each successful
 * load replaces mList, which NewApplyAdapter reads directly. A row's controls depend on its
 * RegPass value. Pressing agree or ignore goes through apply, which calls SetRegPass and, on
 * success, changes that user's RegPass in mList so the row redraws in its new state without a
 * reload.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyNoLiftResult;
import com.dalrozo.propertymanagement.network.result.membermanager.UserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * describ:
 * 人员管理-新的申请
 */
public class NewApplyFragment extends RecycleFragmentWithTitle {
    private final static String TAG = "NewApplyFragment";
    private NewApplyAdapter mAdapter;
    /**
     * Backing list for NewApplyAdapter; onRefresh and apply both update it in place.
     */
    private List<UserItem> mList = new ArrayList<>();

    /**
     * Has no parameters, but an empty Bundle is still attached, so getArguments returns a Bundle
     * instead of null.
     */
    public static NewApplyFragment newInstance() {
        NewApplyFragment fragment = new NewApplyFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("新的申请");
        setPopOrFinish();
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        mAdapter = new NewApplyAdapter();
        swipeTarget.setLayoutManager(manager);
        swipeTarget.addItemDecoration(new DividerItemDecoration(getHostActivity(), DividerItemDecoration.VERTICAL));
        swipeTarget.setAdapter(mAdapter);
        // Only load-more is turned off; pull-to-refresh stays on and calls onRefresh.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        // The first load goes through the same path as a manual refresh.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MemberLiftsChanged:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Both outcomes call stopRefresh, so the refresh indicator ends whether the request
        // succeeds or fails.
        addToList(MemberManagerApi.GetNewRegList().subscribeWith(new MyDisposableSubscriber<GetWbyNoLiftResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                // On failure mList is left unchanged; the rows are redrawn and then the error view
                // is shown.
                mAdapter.notifyDataSetChanged();
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetWbyNoLiftResult getWbyNoLiftResult) {
                // Cleared first, so a null userList leaves an empty list, which checkEmpty then
                // reports.
                mList.clear();
                if (getWbyNoLiftResult.userList != null) {
                    mList.addAll(getWbyNoLiftResult.userList);
                }
                mAdapter.notifyDataSetChanged();
                stopRefresh();
                checkEmpty(mList, swipeTarget);
            }
        }));
    }

    /**
     * Holds the views of one adapter_new_apply row: name, phone, the agree and ignore buttons, the
     * allot button and the ignored label.
     */
    class NewApplyHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvAgree;
        private TextView tvIgnore;
        private TextView tvAllot;
        private TextView tvHasIgnore;

        public NewApplyHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.adapter_new_apply_tv_name);
            tvPhone = (TextView) view.findViewById(R.id.adapter_new_apply_tv_phone);
            tvAgree = (TextView) view.findViewById(R.id.adapter_new_apply_tv_agree);
            tvIgnore = (TextView) view.findViewById(R.id.adapter_new_apply_tv_ignore);
            tvAllot = (TextView) view.findViewById(R.id.adapter_new_apply_tv_allot);
            tvHasIgnore = (TextView) view.findViewById(R.id.adapter_new_apply_tv_has_ignore);
        }
    }

    class NewApplyAdapter extends RecyclerView.Adapter<NewApplyHolder> {
        @Override
        public NewApplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewApplyHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_new_apply, parent, false));
        }

        @Override
        public void onBindViewHolder(NewApplyHolder holder, int position) {
            final UserItem bean = mList.get(position);

            holder.tvName.setText(bean.UserName);
            holder.tvPhone.setText("(" + bean.LoginID + ")");
            // RegPass decides which controls are visible: "0" shows agree and ignore, "1" shows
            // the allot button, and "2" shows the ignored label. Each case sets all four views
            // because a recycled holder keeps the visibility of its previous row.
            switch (bean.RegPass) {
                case "0":
                    holder.tvAgree.setVisibility(View.VISIBLE);
                    holder.tvIgnore.setVisibility(View.VISIBLE);
                    holder.tvAllot.setVisibility(View.GONE);
                    holder.tvHasIgnore.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.tvAgree.setVisibility(View.GONE);
                    holder.tvIgnore.setVisibility(View.GONE);
                    holder.tvAllot.setVisibility(View.VISIBLE);
                    holder.tvHasIgnore.setVisibility(View.GONE);
                    break;
                case "2":
                    holder.tvAgree.setVisibility(View.GONE);
                    holder.tvIgnore.setVisibility(View.GONE);
                    holder.tvAllot.setVisibility(View.GONE);
                    holder.tvHasIgnore.setVisibility(View.VISIBLE);
                    break;
            }
            // Listeners are set on every bind, even on hidden views, so each one captures the bean
            // of the row that is bound now rather than an earlier one.
            holder.tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agree sends pass type "1"; the ignore button below sends "2".
                    apply(bean.UserID, "1");
                }
            });

            holder.tvIgnore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(bean.UserID, "2");
                }
            });
            holder.tvAllot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ChooseProjectFragment for this user in a new host activity.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChooseProjectFragment.newInstance(bean));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }


    /**
     * Sends the decision for one user and, on success, updates the local item instead of fetching
     * the list again. For example, agreeing on a row with RegPass "0" sends "1"; the matching item
     * then gets RegPass "1", and the rebind swaps the agree and ignore buttons for the allot
     * button. Any PassType other than "1" is stored as "2".
     */
    private void apply(final String RegUserID, final String PassType) {
        addToList(MemberManagerApi.SetRegPass(RegUserID, PassType).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // On failure only the message is shown; mList and the row stay as they were.
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                // Stops at the first item whose UserID matches; if none matches, only the redraw
                // happens.
                for (UserItem item : mList) {
                    if (item.UserID.equals(RegUserID)){
                        item.RegPass=PassType.equals("1")?"1":"2";
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }));
    }

}
