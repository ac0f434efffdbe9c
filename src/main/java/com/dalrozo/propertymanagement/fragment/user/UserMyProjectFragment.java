/*
 * Shows one project's details. It takes yzGuid from the arguments, or the default project's guid
 * from UserModel when that value is empty. It calls OtherAPI.GetWbxyInfo with the user id and that
 * guid, then fills the name, company and two counts, and lists the two groups of contact names. On
 * a server failure only the message is toasted and the fields stay as the layout set them.
 */
package com.dalrozo.propertymanagement.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetWbxyInfoResult;

/**
 * 项目详情
 */

public class UserMyProjectFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes and onViewCreated reads.
     */
    private static final String YZGUID = "yzGuid";
    /**
     * Guid of the project to show. It may be null or empty, in which case the default project is
     * used.
     */
    private String yzGuid;
    private TextView tvName;
    private TextView tvConpany;
    private TextView tvTotalNum;
    private TextView tvMyNum;
    private TextView tvProperty;
    private TextView tvMantenance;

    public UserMyProjectFragment() {
        // Required empty public constructor
    }

    public static UserMyProjectFragment newInstance(String yzGuid) {
        Bundle args = new Bundle();
        args.putString(YZGUID, yzGuid);
        UserMyProjectFragment fragment = new UserMyProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_myproject;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("项目详情");
        setPopOrFinish();
        // Read after the title is set but before the request, because the request needs it to
        // choose the guid.
        yzGuid = getArguments().getString(YZGUID);
        tvName = (TextView) findViewById(R.id.fragment_user_myproject_tv_name);
        tvConpany = (TextView) findViewById(R.id.fragment_user_myproject_tv_company);
        tvTotalNum = (TextView) findViewById(R.id.fragment_user_myproject_tv_total_num);
        tvMyNum = (TextView) findViewById(R.id.fragment_user_myproject_tv_my_num);
        tvProperty = (TextView) findViewById(R.id.fragment_user_myproject_tv_property);
        tvMantenance = (TextView) findViewById(R.id.fragment_user_myproject_tv_maintenance);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default project's
        // guid from UserModel.
        addToList(OtherAPI.GetWbxyInfo(UserModel.getInstance().getUserId(),
                TextUtils.isEmpty(yzGuid) ? UserModel.getInstance().getDefaultProjectInfo().getYzGuid() : yzGuid).subscribeWith(new MyDisposableSubscriber<GetWbxyInfoResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetWbxyInfoResult result) {
                tvName.setText(result.getYzName());
                tvConpany.setText(result.getWyUnitName());
                // Each count is shown with the "台" unit appended, so a count of 3 reads "3台".
                tvTotalNum.setText(result.getLiftCount() + "台");
                tvMyNum.setText(result.getMyLiftCount() + "台");
                StringBuilder builder = new StringBuilder();
                for (GetWbxyInfoResult.WyLinkManBean wyLinkManBean : result.getWyLinkMan()) {
                    builder.append(wyLinkManBean.getUserName() + "　");
                }
                tvProperty.setText(builder.toString());
                // A fresh builder keeps the second list from starting with the first list's names.
                builder = new StringBuilder();
                for (GetWbxyInfoResult.WbLinkManBean wbLinkManBean : result.getWbLinkMan()) {
                    builder.append(wbLinkManBean.getUserName() + "　");
                }
                tvMantenance.setText(builder.toString());
            }
        }));
    }
}
