/*
 * Shows the S-level lift warnings as a three-column grid. onViewCreated sets up the grid and
 * adapter, then calls onRefresh, which loads the warning list for the current user and project
 * through LiftStatusApi. Each response replaces the shared data list, which MyAdapter reads for
 * both item count and binding. Tapping a cell pushes ErrorSWarnOfLiftFragment for that lift's ID.
 * Load-more is switched off, so the whole list comes from the single refresh request.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitleAndChangeProject;
import com.dalrozo.propertymanagement.fragment.repair.inner.ErrorSWarnOfLiftFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ErrorSWarnFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 故障S级预警
 */
public class ErrorSWarnFragment extends RecycleFragmentWithTitleAndChangeProject {

    /**
     * Created in onViewCreated before the first onRefresh call, so the response callbacks always
     * have an adapter to notify.
     */
    private MyAdapter adapter;
    /**
     * Single backing list for MyAdapter; refresh clears and refills it in place rather than
     * replacing the reference, so the adapter keeps reading the same object.
     */
    private List<GetLiftWarnListResult.LiftItem> data = new ArrayList<>();


    public ErrorSWarnFragment() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment with an empty argument Bundle; no parameters are needed because the user
     * and project IDs are read from UserModelItf when the request is made.
     */
    public static ErrorSWarnFragment newInstance() {
        Bundle args = new Bundle();
        ErrorSWarnFragment fragment = new ErrorSWarnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("S级预警");
        // Three cells per row, with SpaceItemDecoration adding a spacing of 12 between them.
        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(),3));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // Load-more is disabled here, which is why onLoadMore has no body; all rows arrive in the
        // refresh response.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        onRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Requests the warning list for the current user ID and project YzGuid with the flag true,
        // and registers the subscription through addToList.
        addToList(LiftStatusApi.getLiftWarnList(UserModelItf.getInstance().getUserId()
                ,UserModelItf.getInstance().getYzGuid(),true).subscribeWith(new MyDisposableSubscriber<GetLiftWarnListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // On a server failure the result's message is toasted, refresh is stopped and the
                // list switches to its error view; rows already loaded are left in data.
                toast(baseResult.des);
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetLiftWarnListResult getLiftWarnListResult) {
                stopRefresh();
                // Clearing before adding makes each refresh a full replacement: a refresh
                // returning three items shows three rows, not the earlier rows plus three.
                data.clear();
                data.addAll(getLiftWarnListResult.list);
                adapter.notifyDataSetChanged();
                checkEmpty(data,swipeTarget);
            }
        }));
    }

    /**
     * Holds the views of one grid cell; the red lift image and the tips colour are set once here
     * because every cell shares them, so binding only has to update text.
     */
    class VH extends RecyclerView.ViewHolder{
        private RelativeLayout rlContainer;
        private ImageView liftImg;
        private TextView tvTips;
        private LinearLayout llUsetime;
        private TextView tvUsetime;
        private TextView tvOverMark;
        private TextView tvLiftAddress;
        private TextView tvTime;
        private View tvHold;


        public VH(View view) {
            super(view);
            rlContainer = view.findViewById(R.id.rl_container);
            liftImg = itemView.findViewById(R.id.lift_img);
            liftImg.setImageResource(R.drawable.lift_red);
            tvTips = itemView.findViewById(R.id.tv_tips);
            llUsetime = itemView.findViewById(R.id.ll_usetime);
            tvUsetime = itemView.findViewById(R.id.tv_usetime);
            tvOverMark = itemView.findViewById(R.id.tv_over_mark);
            tvLiftAddress = itemView.findViewById(R.id.tv_lift_address);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvHold = itemView.findViewById(R.id.tv_hold);
            rlContainer = view.findViewById(R.id.rl_container);
            tvLiftAddress = view.findViewById(R.id.tv_lift_address);
            tvTime = view.findViewById(R.id.tv_time);
            tvTips.setTextColor(Color.parseColor("#FF7B88"));


        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_day_over, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Builds the tips text from the warning count plus the 次预警 suffix, so warnTimes 4
            // gives 4次预警; the address line joins address, internal number and 号梯 with no
            // separator.
            GetLiftWarnListResult.LiftItem item = data.get(holder.getAdapterPosition());
            holder.tvTips.setText(item.warnTimes+"次预警");
            holder.tvLiftAddress.setText(item.address+ item.internalNum+"号梯");
            // The listener is set again on every bind, so a recycled cell opens the lift it now
            // shows and not the one it showed before.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(ErrorSWarnOfLiftFragment.newInstance(item.liftID));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
