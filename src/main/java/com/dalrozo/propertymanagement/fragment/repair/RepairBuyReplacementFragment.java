/*
 * Purchase overview screen with two tabs of RepairBuyWaitingFragment, built with false for the
 * first tab and true for the second, plus a header action that starts a new application. The
 * action opens ChooseLiftFragment for a result. When it returns with code 10101, the chosen lift
 * is converted to the item type PurchaseApplyFragment expects, and that fragment is pushed with
 * the default project's ids.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.MyFragmentPageAdapter;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.ChooseLiftFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.util.ArrayList;

public class RepairBuyReplacementFragment extends BaseFragment {

    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private TabLayout tabTitle;
    private ViewPager vpPager;
    /**
     * Parallel lists: title i labels fragment i in the pager adapter, so both must be added in the
     * same order.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    public static RepairBuyReplacementFragment newInstance() {
        Bundle args = new Bundle();
        RepairBuyReplacementFragment fragment = new RepairBuyReplacementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_with_tab;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
        setPopOrFinish();
        setTitleStr("配件采购");
        tvRight.setText("采购申请");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 10101 is both the request code here and the result code expected in
                // onActivityResult.
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), ChooseLiftFragment.newInstance(), 10101);
            }
        });
        titles.add("待审批");
        titles.add("已审批");
        fragments.add(RepairBuyWaitingFragment.newInstance(false));
        fragments.add(RepairBuyWaitingFragment.newInstance(true));
        tabTitle.setTabMode(TabLayout.MODE_FIXED);
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // A limit of 3 exceeds the two pages, so both tab fragments stay alive while switching.
        vpPager.setOffscreenPageLimit(3);
        tabTitle.setupWithViewPager(vpPager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both request and result code 10101; data is then read without a null check.
        if (requestCode == 10101 && resultCode == 10101){
            LiftListResult.LiftListBean item = (LiftListResult.LiftListBean) data.getSerializableExtra("LIFTINFO");
            MyLog.d(item.getLiftID());
            // Serializing the LiftListBean to JSON and parsing it as LiftListItem copies fields
            // with matching JSON names; fields without a counterpart keep their defaults.
            GetLiftListResult.LiftListItem temp = RetrofitHolder.getGsonInstance().fromJson(
                    RetrofitHolder.getGsonInstance().toJson(item),
                    GetLiftListResult.LiftListItem.class);
            // Passes null for GzGuid, EventTag.FinishApplyPurchase as the tag posted after a
            // successful submit, and true for isFinish.
            start(PurchaseApplyFragment.newInstance(UserModel.getInstance().getDefaultProjectInfo().getYzGuid(),
                    UserModel.getInstance().getDefaultProjectInfo().getYzName(),
                    null,temp, EventTag.FinishApplyPurchase,true));
        }
    }
}
