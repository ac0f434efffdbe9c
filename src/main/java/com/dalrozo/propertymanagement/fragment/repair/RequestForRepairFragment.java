/*
 * Builds a repair order for one lift and sends it to the server. It reads the lift, serialized as
 * JSON, and a name prefix from the arguments, and fills the header labels. It loads the fault
 * types into items as soon as the view exists. The user ticks types in a bottom dialog, and
 * pressing OK turns the ticked items into the ";"-joined type string. submit checks that string
 * and the description before sending the order. items is shared by the fetch, the dialog adapter
 * and showTips. type is shared by showTips and submit.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Joiner;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.RetrofitHolder;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftListResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftGzTypeResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.view.PickerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RequestForRepairFragment extends BaseFragment {
    /**
     * Argument key for the name prefix placed before the lift address.
     */
    private static final String YZNAME = "YzName";
    private EditText tvContent;
    private TextView tvLiftAddress;
    private TextView tvRegisterCode;
    private TextView tvMonitorId;
    private TextView tvReportTime;
    private TextView tvOpen;
    private ImageView tvOpen1;
    private TextView tvSubmit;
    private PickerView mPickerView;
    Dialog mDialogwindow;

    /**
     * The fault-type choices. fetchData fills this list, the dialog rows flip each item's flag,
     * and showTips reads the flags.
     */
    private List<ItemBean> items = new ArrayList<>();
    private String YzName;

    /**
     * item is a LiftListItem serialized to JSON. onViewCreated parses it back with the shared Gson
     * instance.
     */
    public static RequestForRepairFragment newInstance(String item, String yzName) {
        Bundle args = new Bundle();
        args.putString(LIFTLISTITEM, item);
        args.putString(YZNAME, yzName);
        RequestForRepairFragment fragment = new RequestForRepairFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_request_for_repair;
    }

    private static final String LIFTLISTITEM = "LiftListItem";
    GetLiftListResult.LiftListItem item;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("维修单");
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        YzName = getArguments().getString(YZNAME);
        item = RetrofitHolder.getGsonInstance().fromJson(getArguments().getString(LIFTLISTITEM), GetLiftListResult.LiftListItem.class);
        tvLiftAddress = (TextView) findViewById(R.id.tv_lift_address);
        tvRegisterCode = (TextView) findViewById(R.id.tv_register_code);
        tvMonitorId = (TextView) findViewById(R.id.tv_monitor_id);
        tvReportTime = (TextView) findViewById(R.id.tv_report_time);
        tvOpen = (TextView) findViewById(R.id.tv_open);
        tvOpen1 = (ImageView) findViewById(R.id.tv_open1);
        tvContent = (EditText) findViewById(R.id.tv_content);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);


        tvLiftAddress.setText("电梯位置: " + YzName + item.getAddress() + item.getInternalNum() + "号梯");
        tvRegisterCode.setText("注册代码: " + item.getRegisterCode());
        // An empty or null alarm device ID shows a fixed placeholder instead of the ID.
        tvMonitorId.setText("报警机ID: " + (TextUtils.isEmpty(item.getWatchDevice()) ? "未安装" : item.getWatchDevice()));
        // The header shows the time the view was created. submit formats its own fresh time when
        // the order is sent.
        tvReportTime.setText("报障时间: " + DateUtil.getSimpleStringFormLong(new Date().getTime()));

        tvOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label forwards its click to the icon, so both open the fault-type dialog.
                tvOpen1.performClick();
            }
        });
        tvOpen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDialog();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Fault types load right away so the dialog has choices. If the dialog opens before this
        // request succeeds, it shows an empty list.
        fetchData();
    }

    /**
     * The chosen fault types joined by ";". It is empty when none are chosen and is set only by
     * showTips.
     */
    String type = "";

    /**
     * Checks run in order: a fault type first, then the trimmed description. The request is sent
     * only when both are present.
     */
    private void submit() {
        if (TextUtils.isEmpty(type)) {
            toast("请选择故障类型");
        } else if (TextUtils.isEmpty(tvContent.getText().toString().trim())) {
            toast("请输入故障描述");
        } else {
            startProgressBar("正在提交...");
            // Sends the user ID, the lift ID, the joined type string, the trimmed description and
            // the current time, in the same format as the header.
            addToList(RepairApi.AddLiftKrWx(UserModel.getInstance().getUserId(), item.getLiftID(),
                    type
                    , tvContent.getText().toString().trim()
                    , DateUtil.getSimpleStringFormLong(new Date().getTime()))
                    .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    closePrograssBar();
                    toast(baseResult.des);
                }

                @Override
                public void onSuccess(BaseResult baseResult) {
                    // On success the progress bar is closed and the fragment is popped off the
                    // stack.
                    closePrograssBar();
                    toast("提交成功");
                    pop();
                }
            }));

        }
    }

    /**
     * Replaces the choices with one unticked ItemBean per returned type. No notify is needed
     * because popDialog builds a new adapter each time it opens.
     */
    private void fetchData() {
        addToList(RepairApi.GetLiftGzType().subscribeWith(new MyDisposableSubscriber<GetLiftGzTypeResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetLiftGzTypeResult getLiftGzTypeResult) {
                // Clearing first keeps a repeated fetch from adding duplicate entries.
                items.clear();
                for (String item : getLiftGzTypeResult.GzType) {
                    items.add(new ItemBean(item, false));
                }
            }
        }));
    }

    /**
     * Back finishes the whole host activity instead of popping this fragment. Returning true marks
     * the event as handled.
     */
    @Override
    public boolean onBackPressedSupport() {
        getActivity().finish();
        return true;
    }

    /**
     * The Dialog object is created once and reused. Its content view and adapter are rebuilt on
     * every open, but the flags on items persist, so earlier ticks still show.
     */
    private void popDialog() {
        if (mDialogwindow == null) {
            mDialogwindow = new Dialog(getHostActivity(), R.style.dialog);
        }

        mDialogwindow.getWindow().setGravity(Gravity.BOTTOM);
        mDialogwindow.setContentView(R.layout.dialog_choose_traped_type);

        RecyclerView recycle = (RecyclerView) mDialogwindow.findViewById(R.id.recycle);
        TextView tvOk = (TextView) mDialogwindow.findViewById(R.id.tv_ok);

        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recycle.setAdapter(new MyAdapter());

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showTips runs before dismiss so type and the label match the ticks at the moment
                // OK is pressed.
                showTips();
                mDialogwindow.dismiss();
            }
        });
        mDialogwindow.show();
    }

    /**
     * One selectable fault type. toString returns des, so Joiner writes the descriptions into the
     * type string.
     */
    private static class ItemBean {
        public String des;
        public boolean choosed;

        @Override
        public String toString() {
            return des;
        }

        public ItemBean(String des, boolean choosed) {
            this.des = des;
            this.choosed = choosed;
        }
    }


    /**
     * Collects the ticked items in list order. For example, with A and C ticked out of A, B, C,
     * type becomes "A;C". With none ticked, type is reset to empty and the label goes back to the
     * prompt.
     */
    private void showTips() {
        ArrayList<ItemBean> choosed = new ArrayList<>();

        for (ItemBean item : items) {
            if (item.choosed) {
                choosed.add(item);
            }
        }

        if (choosed.size()==0) {
            type = "";
            tvOpen.setText("请选择");
        } else {
            type = Joiner.on(";").skipNulls().join(choosed);
            tvOpen.setText(type);
        }
    }

    public static final String GRAY_COLOR = "<font color=#999999>";
    public static final String BLUE_COLOR = "<font color=#00acee>";
    public static final String FOOTER_STRING_ = "</font>";

    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvName;
        private ImageView ivChecked;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivChecked = (ImageView) itemView.findViewById(R.id.iv_checked);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_choose_leader, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Reads the shared list at the holder's adapter position, so each row binds the same
            // ItemBean that its click handler flips.
            final ItemBean itemBean = items.get(holder.getAdapterPosition());
            holder.ivChecked.setImageResource(itemBean.choosed ? R.drawable.ic_checked : R.drawable.ic_uncheck);
            holder.tvName.setText(itemBean.des);

            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the shared ItemBean and rebinds every row so the check
                    // icon updates. type does not change until OK is pressed.
                    itemBean.choosed = !itemBean.choosed;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
