/*
 * Shows a paged list of patrol inspection records for lifts, with a popup that filters them by
 * status. onViewCreated sets up the title bar, filter button and list, then calls onRefresh for
 * the first page. onRefresh and onLoadMore both call PatrolApi.GetXjList with the user id, YzGuid,
 * the current liftStatus, a page number and PAGESIZE. Their results go into xjItems, which
 * MyAdapter reads directly. Picking a filter stores a new liftStatus and reloads from page one.
 * Tapping a row opens its detail screen, and tapping the phone number opens the dialer.
 */
package com.dalrozo.propertymanagement.fragment.patrol;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.PatrolApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetXjListResult;

import java.util.ArrayList;
import java.util.List;

public class PatrolRecordFragment extends RecycleFragmentWithTitle {

    /**
     * Built on the first tap of the filter button, then reused on later taps.
     */
    private PopupWindow mHelpPop;
    private MyAdapter adapter;


    /**
     * The last page that loaded successfully: onRefresh resets it to 1, and onLoadMore raises it
     * only after its request succeeds.
     */
    private volatile int pageNum = 1;
    /**
     * Shared with MyAdapter: onRefresh replaces its contents, onLoadMore appends to them, and
     * every change is followed by notifyDataSetChanged.
     */
    List<GetXjListResult.XjListBean> xjItems = new ArrayList<>();

    // filter value sent to the server; "3" shows all
    private String liftStatus = "3";


    /**
     * Sets an empty argument bundle, because the screen needs no parameters.
     */
    public static PatrolRecordFragment newInstance() {
        Bundle args = new Bundle();
        PatrolRecordFragment fragment = new PatrolRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("巡检记录");
        setPopOrFinish();

        // The inherited right-hand title button opens the filter menu, and its text then shows the
        // chosen filter's label.
        tvRight.setText("筛选");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);

        // First load, using the default filter "3".
        onRefresh();

    }

    private void showMenu(View v) {
        // Later taps reuse the existing popup with its listeners already in place.
        if (mHelpPop != null) {
            mHelpPop.showAsDropDown(tvTitle);
        } else {
            View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.menu_patrol, null);
            LinearLayout outter = (LinearLayout) view.findViewById(R.id.outter);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);

            // The popup fills the screen, and this outer layout covers the area around the menu
            // items, so tapping there closes the menu.
            outter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpPop.isShowing()) {
                        mHelpPop.dismiss();
                    }
                }
            });

            // Each option dismisses the popup, stores its status code, relabels the button and
            // reloads from page one: normal is "0", abnormal "1", not inspected "2", all "3".
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    liftStatus = "0";
                    tvRight.setText("正常");
                    onRefresh();
                }
            });

            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    liftStatus = "1";
                    tvRight.setText("异常");
                    onRefresh();
                }
            });

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    liftStatus = "2";
                    tvRight.setText("未巡检");
                    onRefresh();
                }
            });

            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    liftStatus = "3";
                    tvRight.setText("全部");
                    onRefresh();
                }
            });

            // Filling the whole screen, with a translucent ARGB background, dims the content below
            // the menu.
            mHelpPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ColorDrawable dw = new ColorDrawable(0xBBAAAAAA);
            mHelpPop.setBackgroundDrawable(dw);
            // Touches outside the window do not close it, so closing relies on the outer layout's
            // listener and on the menu choices.
            mHelpPop.setOutsideTouchable(false);
            mHelpPop.showAsDropDown(tvTitle);
        }

    }


    @Override
    public void onRefresh() {
        // Reset before the request so that page "1" is the one sent.
        pageNum = 1;
        addToList(PatrolApi.GetXjList(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(),
                liftStatus, pageNum + "", "" + PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetXjListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                // On failure the list keeps its old rows but shows the error state.
                pageNum = 1;
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetXjListResult getXjListResult) {
                pageNum = 1;
                stopRefresh();
                // Clearing only on success keeps the old rows visible while the request is
                // running.
                xjItems.clear();
                // HasMore decides whether pulling up can trigger onLoadMore at all.
                swipeToLoadLayout.setLoadMoreEnabled(getXjListResult.HasMore);
                if (getXjListResult != null && getXjListResult.LiftList != null) {
                    xjItems.addAll(getXjListResult.LiftList);
                }
                adapter.notifyDataSetChanged();
                checkEmpty(xjItems, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last loaded one without changing pageNum yet. With pageNum 1
        // it sends "2"; if that fails, pageNum stays 1 and the next pull asks for "2" again.
        addToList(PatrolApi.GetXjList(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(),
                liftStatus, (pageNum + 1) + "", "" + PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetXjListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetXjListResult getXjListResult) {
                // Raised only here, so pageNum always matches the pages actually appended.
                pageNum += 1;
                stopRefresh();
                swipeToLoadLayout.setLoadMoreEnabled(getXjListResult.HasMore);
                if (getXjListResult != null && getXjListResult.LiftList != null) {
                    xjItems.addAll(getXjListResult.LiftList);
                }
                adapter.notifyDataSetChanged();
            }
        }));
    }


    /**
     * Holds the row's views, looked up once per inflated row.
     */
    private class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rlTel;
        private RelativeLayout rlContainer;
        private TextView tvAddress;
        private TextView tvPerson;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvTel;
        private ImageView ivFlag;

        public VH(View itemView) {
            super(itemView);
            rlTel = (RelativeLayout) itemView.findViewById(R.id.rl_tel);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.rl_container);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
            tvPerson = (TextView) itemView.findViewById(R.id.tv_xj_person);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTel = (TextView) itemView.findViewById(R.id.tv_tel);

            ivFlag = (ImageView) itemView.findViewById(R.id.iv_flag);

            // Hidden until a row is bound, and onBindViewHolder always makes it visible again.
            tvStatus.setVisibility(View.INVISIBLE);
        }
    }


    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_patrol_record_item, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Uses the adapter position, so the row always matches xjItems at bind time.
            final GetXjListResult.XjListBean item = xjItems.get(holder.getAdapterPosition());
            // Both branches are needed because recycled rows keep the visibility set for their
            // previous item.
            if (TextUtils.isEmpty(item.Tel))
                holder.rlTel.setVisibility(View.GONE);
            else
                holder.rlTel.setVisibility(View.VISIBLE);
            // For example, Address "Block A " and InternalNum "3" give "Block A 3号梯". The same
            // string is passed to the detail screen.
            final String address = item.Address + item.InternalNum + "号梯";
            holder.tvAddress.setText(address);
            // An empty person or time shows the placeholder "无" instead of a blank.
            holder.tvPerson.setText(TextUtils.isEmpty(item.XjPerson) ? "无" : item.XjPerson);
            holder.tvTime.setText(TextUtils.isEmpty(item.XjTime) ? "无" : item.XjTime);
            holder.tvTel.setText(item.Tel);
            holder.tvStatus.setText(item.XjRemark);
            holder.tvStatus.setVisibility(View.VISIBLE);
            // Normal "1" gives a green flag and border, and "2" gives yellow. Any other value,
            // including null, falls through to red.
            if ("1".equals(item.Normal)) {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_green);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_green_line));
            } else if ("2".equals(item.Normal)) {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_yellow);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorFFBD13));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_yellow_line));
            } else {
                holder.ivFlag.setImageResource(R.drawable.ic_flag_red);
                holder.tvStatus.setTextColor(getResources().getColor(R.color.colorFF7B88));
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.shape_round_white_back_red_line));
            }

            // Listeners are set again on every bind so they hold this row's item and not a
            // recycled row's item.
            holder.tvTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(item.Tel);
                }
            });
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail fragment in a new activity, passing the lift's LiftID and
                    // the composed address.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PatrolRecordDetailFragment.newInstance(item.LiftID, address));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size of the shared list, so the count changes as soon as refresh or load
            // more changes xjItems.
            return xjItems.size();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    public void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }
}
