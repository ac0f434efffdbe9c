/*
 * Shows the lifts returned by ForumApi.GetLiftNoYcDateList for the current user's project as a
 * three-column grid, and hands the tapped lift back to the activity that launched it.
 * onViewCreated builds the grid and starts the first load through onRefresh, and a ChangeProject
 * event runs that load again. Each successful load replaces the data list that MyAdapter reads. A
 * tap puts the chosen item into a result intent and finishes the host activity.
 */
package com.dalrozo.propertymanagement.fragment.maintenance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.viewholder.SimpleLiftHolder;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitleAndChangeProject;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class YearCheckChooseLiftFragment extends RecycleFragmentWithTitleAndChangeProject {

    /**
     * Result code the host activity reports when a lift is picked; it always comes with the
     * LIFTINFO extra.
     */
    public static final int       CHOOSELIFT = 10101;
    public static final String     LIFTINFO = "LIFTINFO";
    private       MyAdapter               adapter;
    private       volatile      int       pageNum = 1;
    /**
     * Backing list for MyAdapter; only onRefresh's success callback refills it, and it clears the
     * list first so a reload never duplicates rows.
     */
    private List<GetLiftYcForMonthResult.YcListItem> data = new ArrayList<>();

    public static YearCheckChooseLiftFragment newInstance() {
        Bundle args = new Bundle();
        YearCheckChooseLiftFragment fragment = new YearCheckChooseLiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("选择电梯");
        setPopOrFinish();
        showProjectInfo();
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag passed here is the same one onMainThreadEvent reacts to.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChangeProjectFragment.newInstance(EventTag.ChangeProject));
            }
        });
        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // Loads immediately. Load-more is turned off afterwards because onLoadMore does nothing
        // and the request has no paging.
        onRefresh();
        swipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case ChangeProject:
                pageNum = 1;
                showProjectInfo();
                onRefresh();
                break;
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        // The project id is read from the UserModelItf singleton on every call instead of being
        // cached, so a reload after a project change queries the new project.
        addToList(ForumApi.GetLiftNoYcDateList(UserModelItf.getInstance().getYzGuid())
                .subscribeWith(new MyDisposableSubscriber<GetLiftYcForMonthResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // On a server failure the previous rows stay on screen; only the refresh
                        // spinner is stopped.
                        toast(baseResult.des);
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(GetLiftYcForMonthResult liftListResult) {
                        data.clear();
                        data.addAll(liftListResult.YcList);
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setRefreshing(false);
                        // checkEmpty is given the refreshed list, so an empty reply is judged on
                        // the new rows, not the old ones.
                        checkEmpty(data,swipeTarget);
                    }
                }));
    }

    private class MyAdapter extends RecyclerView.Adapter<SimpleLiftHolder> {

        @Override
        public SimpleLiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleLiftHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_lift_simple, parent, false));
        }

        @Override
        public void onBindViewHolder(SimpleLiftHolder holder, int position) {
            // The item is looked up by getAdapterPosition and captured as final, so the click
            // listener returns exactly the row that was bound.
            final GetLiftYcForMonthResult.YcListItem item = data.get(holder.getAdapterPosition());
            holder.tvLiftAddress.setText(item.Address + item.InternalNum + "号梯");
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // putExtra only accepts the item as a Serializable or Parcelable; the receiver
                    // reads it back under the LIFTINFO key.
                    intent.putExtra(LIFTINFO, item);
                    getHostActivity().setResult(CHOOSELIFT, intent);
                    // Finishing the host activity delivers the intent together with the CHOOSELIFT
                    // result code.
                    getHostActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
