/*
 * Shows the lifts of one project for one member and lets the user tick which lifts that member
 * should hold, then saves the whole ticked set. The project and member come in through the
 * fragment arguments. onRefresh loads the lifts and pre-ticks those flagged IsMyLift. Row taps,
 * the select-all label and the header toggle all change the shared choosed flags or the query, and
 * setAllSum recounts them. On a successful save, sendRequst posts MemberLiftsChanged and pops
 * back.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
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
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.request.PostLiftsForWbyRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.ChooseYzLiftItemResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetYzLiftsByWbyIDResult;
import com.dalrozo.propertymanagement.network.result.membermanager.LiftItem;
import com.dalrozo.propertymanagement.network.result.membermanager.UserItem;
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class AllotLiftFragment extends BaseFragment implements OnRefreshListener {
    private static final String TAG = "allotLiftFragment";
    private static final String USERITEM = "USERITEM";
    private static final String YZITEM = "YZITEM";
    private TextView tvRight, tvChoose, tvEnsure,tv_choose_all;

    /**
     * true lists every lift of the project; false leaves out the lifts of other members. The
     * request passes !isShowAll, so flipping this flag also flips the query.
     */
    private boolean isShowAll = true;
    private UserItem item;
    private ChooseYzLiftItemResult.YzItem yzItem;
    /**
     * mList is what the adapter draws, and it is also the list that counts and the save read;
     * AllList keeps the items of the last response, and onRefresh clears both together.
     */
    private List<LiftItem> mList = new ArrayList<>();
    private List<LiftItem> AllList = new ArrayList<>();

    private SwipeToLoadLayout swipeToLoadLayout;
    private EmptyRecycleView recyclerView;
    private AllotLiftAdapter mAdapter;

    /**
     * Both objects go into the argument Bundle as Serializable, so onViewCreated can read them
     * back after the fragment is recreated.
     */
    public static AllotLiftFragment newInstance(ChooseYzLiftItemResult.YzItem yzItem, UserItem item) {

        Bundle args = new Bundle();

        AllotLiftFragment fragment = new AllotLiftFragment();
        args.putSerializable(USERITEM, item);
        args.putSerializable(YZITEM, yzItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_allot_lift;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments are read before anything else, because the title needs yzItem.YzName and
        // every request needs yzItem.YzGuid and item.UserID.
        item = (UserItem) getArguments().getSerializable(USERITEM);
        yzItem = (ChooseYzLiftItemResult.YzItem) getArguments().getSerializable(YZITEM);
        setTitleStr(yzItem.YzName);
        setPopOrFinish();
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("仅显示未分配");
        tvRight.setVisibility(View.VISIBLE);

        tvChoose = (TextView) findViewById(R.id.fragment_allot_lift_tv_choose);
        tv_choose_all= (TextView) findViewById(R.id.tv_choose_all);
        tvEnsure = (TextView) findViewById(R.id.fragment_allot_lift_tv_ensure);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        recyclerView = (EmptyRecycleView) findViewById(R.id.swipe_target);

        swipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; the whole lift list comes back in one response.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        mAdapter = new AllotLiftAdapter();
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getHostActivity(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);
        tvEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequst();
            }
        });
        tv_choose_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as the select-all state, so the strings compared here
                // must match the ones set inside the loops.
                if ("全部选中".equals(tv_choose_all.getText())) {
                    for (LiftItem bean : mList) {
                        bean.choosed = true;
                        mAdapter.notifyDataSetChanged();
                        tv_choose_all.setText("全部取消");
                    }
                    // Selecting or clearing all changes the count, so the "selected" label is
                    // recomputed right after.
                    setAllSum();
                } else if ("全部取消".equals(tv_choose_all.getText())){
                    for (LiftItem bean : mList) {
                        bean.choosed = false;
                        mAdapter.notifyDataSetChanged();
                        tv_choose_all.setText("全部选中");
                    }
                    setAllSum();
                }

            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag changes both the header label (through setTip) and the query
                // sent by onRefresh, so the list is reloaded at once.
                isShowAll = !isShowAll;
                setTip();
                onRefresh();
            }
        });

        // These run last because setTip reads tvChoose and mList, and onRefresh notifies mAdapter,
        // so both need the views and adapter set up above.
        setTip();
        onRefresh();
    }

    /**
     * Collects the LiftID of every ticked row in mList and sends them all in one request, with the
     * project guid and the member id. Rows that were pre-ticked from IsMyLift and are still ticked
     * are sent again, so the request carries the full chosen set, not only the changes.
     */
    private void sendRequst() {
        startProgressBar("正在发送请求...");
        List<String> temp = new ArrayList<>();
        for (LiftItem item : mList) {
            if (item.choosed) {
                temp.add(item.LiftID);
            }
        }
        PostLiftsForWbyRequest request = PostLiftsForWbyRequest.getPostLiftsForWbyRequest(yzItem.YzGuid, this.item.UserID, temp);
        addToList(MemberManagerApi.PostLiftsForWby(request).subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                closePrograssBar();
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(BaseResult baseResult) {
                toast("修改成功!");
                closePrograssBar();
                // Posting MemberLiftsChanged makes ChooseProjectFragment reload its per-project
                // counts before this fragment pops back to it.
                postEvent(EventTag.MemberLiftsChanged);
                pop();
            }
        }));
    }

    private void setTip() {
        tvRight.setText(isShowAll ? "仅显示未分配" : "显示所有");
        setAllSum();
    }

    @Override
    public void onRefresh() {
        // Both lists are emptied and the adapter is told at once, so stale rows are not drawn
        // while the new request is pending.
        mList.clear();
        AllList.clear();
        mAdapter.notifyDataSetChanged();
        addToList(
                MemberManagerApi.GetYzLiftsByWbyID(item.UserID, yzItem.YzGuid, !isShowAll)
                        .subscribeWith(new MyDisposableSubscriber<GetYzLiftsByWbyIDResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                toast(baseResult.des);
                                swipeToLoadLayout.setRefreshing(false);
                                recyclerView.showError();
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onSuccess(GetYzLiftsByWbyIDResult getYzLiftsByWbyIDResult) {

                                // A null LiftList is treated as no lifts, which leads to the empty
                                // view below.
                                if (getYzLiftsByWbyIDResult.LiftList != null) {
                                    AllList.addAll(getYzLiftsByWbyIDResult.LiftList);
                                }
                                // Each lift starts ticked only if it already belongs to this
                                // member, so opening the screen and saving right away sends back
                                // the member's current lifts.
                                for (LiftItem item : AllList) {
                                    item.choosed = item.IsMyLift;
                                }
                                mList.addAll(AllList);
                                swipeToLoadLayout.setRefreshing(false);
                                checkEmpty(AllList, recyclerView);
                                mAdapter.notifyDataSetChanged();
                                // setTip runs after the list is filled so the selected count
                                // matches the new pre-ticked rows.
                                setTip();
                            }
                        }));
    }

    /**
     * Counts the ticked rows in mList; for example, 3 ticked out of 5 gives "已选中 3 台".
     */
    private void setAllSum() {
        int sum = 0;
        for (LiftItem item : mList) {
            if (item.choosed) {
                sum++;
            }
        }
        tvChoose.setText("已选中 " + sum + " 台");
    }

    @Override
    protected void checkEmpty(List data, EmptyRecycleView swipeTarget) {
        // Only size is checked, so callers pass a non-null list; onSuccess passes AllList, which
        // is never null.
        if (data.size() == 0) {
            swipeTarget.showEmpty();
        } else {
            swipeTarget.showData();
        }
    }

    class AllotLiftHolder extends RecyclerView.ViewHolder {
        private ImageView cb;
        private LinearLayout ll;
        private TextView tvName, tvAllot;

        public AllotLiftHolder(View view) {
            super(view);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            cb = (ImageView) view.findViewById(R.id.adapter_allot_lift_cb);
            tvName = (TextView) view.findViewById(R.id.adapter_allot_lift_tv_pos);
            tvAllot = (TextView) view.findViewById(R.id.adapter_allot_lift_tv_type);
        }
    }

    class AllotLiftAdapter extends RecyclerView.Adapter<AllotLiftHolder> {
        @Override
        public AllotLiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AllotLiftHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_allot_lift, parent, false));
        }

        @Override
        public void onBindViewHolder(AllotLiftHolder holder, int position) {
            // The click listener captures this bean, so a tap flips the flag on the item itself;
            // the full notify then redraws every checkbox and setAllSum updates the count.
            final LiftItem bean = mList.get(position);
            holder.tvName.setText("" + bean.Address + bean.InternalNum + "号梯");

            // A lift with no WbUserName is shown as unassigned in pink; otherwise the holder's
            // name is shown in dark gray.
            if (TextUtils.isEmpty(bean.WbUserName)) {
                holder.tvAllot.setText("未分配");
                holder.tvAllot.setTextColor(getHostActivity().getResources().getColor(R.color.text_pink));
            } else {
                holder.tvAllot.setText("" + bean.WbUserName);
                holder.tvAllot.setTextColor(getHostActivity().getResources().getColor(R.color.commonTextGrayDark));
            }

            holder.cb.setImageDrawable(bean.choosed ? getHostActivity().getResources().getDrawable(R.drawable.ic_checked) : getHostActivity().getResources().getDrawable(R.drawable.ic_uncheck));
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.choosed = !bean.choosed;
                    mAdapter.notifyDataSetChanged();
                    setAllSum();
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
