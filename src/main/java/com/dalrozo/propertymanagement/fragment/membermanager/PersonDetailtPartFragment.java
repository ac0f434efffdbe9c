/*
 * Shows the lifts of one item as a fixed, non-refreshing list. newInstance stores the item in the
 * arguments, and onViewCreated reads it back and wires a RecyclerView to the inner adapter. The
 * adapter reads its row count and every row straight from that item's LiftList.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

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
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyWbLiftsResult;
import com.dalrozo.propertymanagement.network.result.membermanager.LiftItem;

public class PersonDetailtPartFragment extends RecycleFragment {

    private PersonDetailAdapter adapter;
    /**
     * Bundle key under which newInstance stores the item and onViewCreated reads it back; both
     * must use the same key.
     */
    private static final String PROJECTINFO = "ProjectInfo";
    /**
     * Set in onViewCreated before the adapter is attached; the adapter reads LiftList from it for
     * its count and for every row.
     */
    private GetWbyWbLiftsResult.YzItem info;

    /**
     * Passes the item as a Serializable argument, so it travels with the fragment's arguments
     * rather than living only in a field.
     */
    public static PersonDetailtPartFragment newInstance(GetWbyWbLiftsResult.YzItem info) {
        Bundle args = new Bundle();
        args.putSerializable(PROJECTINFO, info);
        PersonDetailtPartFragment fragment = new PersonDetailtPartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        // Must run before the adapter is created, since getItemCount and onBindViewHolder both
        // dereference info.
        info = (GetWbyWbLiftsResult.YzItem) getArguments().getSerializable(PROJECTINFO);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new PersonDetailAdapter();
        swipeTarget.setAdapter(adapter);
        // Both swipe gestures are turned off, which is why onRefresh and onLoadMore have empty
        // bodies.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        checkEmpty(info.LiftList, swipeTarget);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    class PersonDetailAdapter extends RecyclerView.Adapter<PersonDetailHolder> {
        @Override
        public PersonDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonDetailHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_person_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(PersonDetailHolder holder, int position) {
            LiftItem bean = info.LiftList.get(holder.getAdapterPosition());
            // The row title is the address, then the internal number, then a fixed lift suffix;
            // for example, Address "Tower A " with InternalNum 3 gives "Tower A 3" followed by the
            // suffix. Phone and allot views are made INVISIBLE, so they keep their layout space.
            holder.tvName.setText(bean.Address + bean.InternalNum + "号梯");
            holder.tvPhone.setVisibility(View.INVISIBLE);
            holder.tvAllot.setVisibility(View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // A null LiftList counts as zero rows, so no row is bound in that case.
            return info.LiftList == null ? 0 : info.LiftList.size();
        }
    }

    /**
     * Holder over the shared adapter_person_manage row layout; this screen fills only the name
     * text.
     */
    class PersonDetailHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll;
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvAllot;
        private TextView tv_lift_count;

        public PersonDetailHolder(View view) {
            super(view);
            ll = (LinearLayout) view.findViewById(R.id.adapter_person_manage_ll);
            tvName = (TextView) view.findViewById(R.id.adapter_person_manage_tv_name);
            tvPhone = (TextView) view.findViewById(R.id.adapter_person_manage_tv_phone);
            tvAllot = (TextView) view.findViewById(R.id.adapter_person_manage_tv_allot);
            tv_lift_count = (TextView) view.findViewById(R.id.tv_lift_count);
            // The count view from the shared row layout is hidden for every lift row but still
            // takes up its space.
            tv_lift_count.setVisibility(View.INVISIBLE);
        }
    }
}
