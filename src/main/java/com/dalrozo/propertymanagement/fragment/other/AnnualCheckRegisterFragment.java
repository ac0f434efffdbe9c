/*
 * Shows one lift's annual-inspection details and lets the user submit a new inspection date. The
 * caller passes the lift name and id in the arguments. onViewCreated binds the views, builds the
 * date picker, wires the submit button and then calls fetchData, whose success handler stores the
 * response in result and hands it to bindData. bindData fills the info rows, the property contact,
 * the maintenance-person list it shares with MyAdapter through WbPerson, and the newest change-log
 * entry. Submitting sends the date picked in the picker and pops back when the server accepts it.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftYcDetailResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.view.common.LeftRightView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AnnualCheckRegisterFragment extends BaseFragment {
    /**
     * Argument keys: newInstance writes both and onViewCreated reads them back, so each string
     * must be the same in both places.
     */
    private static final String LIFTNAME = "LIFTNAME";
    private static final String LIFTID = "liftId";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;
    private LeftRightView part1Line1;
    private LeftRightView part1Line2;
    private LeftRightView part1Line3;
    private LeftRightView part1Line4;
    private LeftRightView part2Line1;
    private LeftRightView part2Line2;
    private LeftRightView part2Line3;
    private LinearLayout llContainer;
    private TextView tvName;
    private TextView tvPhoneNum;
    private RecyclerView recycleMember;
    private TextView fragmentAnnualCheckRegisterTvDate;
    private String liftName;
    /**
     * Holds the last detail response and stays null until fetchData succeeds. The contact-row
     * click listener reads WyTel from it at tap time.
     */
    private GetLiftYcDetailResult result;
    private String liftId;
    /**
     * Backing list for MyAdapter. bindData replaces its contents in place, so the adapter keeps
     * the same list reference.
     */
    private List<GetLiftYcDetailResult.WbPersonItem> WbPerson = new ArrayList<>();
    private MyAdapter adapter;
    private LinearLayout llRecentChangeLog;
    private TextView tvChange1;
    private TextView tvChange2;
    private TextView fragmentAnnualCheckRegisterTvTimeFinal;
    private TextView fragmentAnnualCheckRegisterBtn;
    /**
     * Built once by initTimerPicker and shown anchored to the date label. The select callback
     * receives that label as its view.
     */
    private TimePickerView pickerView;

    public static AnnualCheckRegisterFragment newInstance(String liftName, String liftId) {

        AnnualCheckRegisterFragment fragment = new AnnualCheckRegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LIFTNAME, liftName);
        bundle.putString(LIFTID, liftId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_annual_check_register;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("年检登记");
        setPopOrFinish();
        // The arguments Bundle is read without a null check, so the fragment must be created
        // through newInstance.
        Bundle arguments = getArguments();
        liftName = arguments.getString(LIFTNAME);
        liftId = arguments.getString(LIFTID);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        part1Line1 = (LeftRightView) findViewById(R.id.part1_line1);
        part1Line2 = (LeftRightView) findViewById(R.id.part1_line2);
        part1Line3 = (LeftRightView) findViewById(R.id.part1_line3);
        part1Line4 = (LeftRightView) findViewById(R.id.part1_line4);
        part2Line1 = (LeftRightView) findViewById(R.id.part2_line1);
        part2Line2 = (LeftRightView) findViewById(R.id.part2_line2);
        part2Line3 = (LeftRightView) findViewById(R.id.part2_line3);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        recycleMember = (RecyclerView) findViewById(R.id.recycle_member);
        fragmentAnnualCheckRegisterTvTimeFinal = (TextView) findViewById(R.id.fragment_annual_check_register_tv_time_final);
        fragmentAnnualCheckRegisterTvDate = (TextView) findViewById(R.id.fragment_annual_check_register_tv_date);
        llRecentChangeLog = (LinearLayout) findViewById(R.id.ll_recent_change_log);
        tvChange1 = (TextView) findViewById(R.id.tv_change1);
        tvChange2 = (TextView) findViewById(R.id.tv_change2);
        fragmentAnnualCheckRegisterBtn = (TextView) findViewById(R.id.fragment_annual_check_register_btn);

        // The picker reads the date label's text only here, when it is built. Later selections do
        // not change the date it starts on.
        initTimerPicker();
        fragmentAnnualCheckRegisterTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.show(fragmentAnnualCheckRegisterTvDate);
            }
        });

        fragmentAnnualCheckRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means no date was chosen yet, and it stops the request before any
                // network call.
                if(TextUtils.isEmpty(fragmentAnnualCheckRegisterTvDate.getText().toString())){
                    toast("请选择日期");
                }else{
                    // Sends the trimmed label text as the new date. observeOn moves the callbacks
                    // to the main thread, so the toast and pop run on the UI thread.
                    addToList(LiftStatusApi.setLiftYcData(UserModel.getInstance().getUserId(),liftId,fragmentAnnualCheckRegisterTvDate.getText().toString().trim())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                        @Override
                        public void onServerFail(BaseResult baseResult) {
                            toast(baseResult.des);
                        }

                        @Override
                        public void onSuccess(BaseResult result) {
                            toast(result.des);
                            // Leaves the screen only after the server reports success. On a server
                            // failure the user stays here with the date still filled in.
                            pop();
                        }
                    }));
                }
            }
        });

        // bindData calls adapter.notifyDataSetChanged, so the adapter assigned below must exist
        // before the response is delivered.
        fetchData();
        recycleMember.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        recycleMember.setAdapter(adapter);
    }

    /**
     * Loads the lift's detail for the current user. No observeOn is applied here, so the callbacks
     * run on whatever thread LiftStatusApi delivers them.
     */
    private void fetchData() {
        addToList(
                LiftStatusApi.GetLiftYcDetail(UserModel.getInstance().getUserId(),liftId)
                .subscribeWith(new MyDisposableSubscriber<GetLiftYcDetailResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetLiftYcDetailResult getLiftYcDetailResult) {
                        // Stored so the contact-row click can still read the phone number after
                        // bindData has returned.
                        result = getLiftYcDetailResult;
                        bindData();
                    }


                }));

    }

    private void bindData() {
        // The location row shows the name passed in by the caller, not a field of the response.
        // The other six rows come from result.
        part1Line1.setData("电梯位置", liftName);
        part1Line2.setData("责任物业", result.WyUnitName);
        part1Line3.setData("注册代码", result.RegisterCode);
        part1Line4.setData("登记机关", result.RegisterOrg);

        part2Line1.setData("制造单位", result.CSName);
        part2Line2.setData("维保单位", result.WbUnitName);
        part2Line3.setData("检验单位", result.CheckUnitName);

        tvName.setText(result.WyPerson);//物业联系人
        tvPhoneNum.setText(result.WyTel);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed. The listener reads result at tap time, so it
        // always dials the newest response's number.
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + result.WyTel));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phoneIntent);
            }
        });

        // Clearing before adding keeps WbPerson the same list MyAdapter reads, and a repeat fetch
        // replaces the entries instead of appending to them. notifyDataSetChanged then redraws
        // every row.
        WbPerson.clear();
        WbPerson.addAll(result.WbPerson);
        adapter.notifyDataSetChanged();

        //YcList是年检修改日志
        if (result.YcList != null && result.YcList.size() > 0) {
            llRecentChangeLog.setVisibility(View.VISIBLE);
            GetLiftYcDetailResult.YcListItem item = result.YcList.get(0);
            tvChange1.setText(item.UpdateTime+"   "+item.UpdateUserName);
            tvChange2.setText("修改最近年检日\""+item.BeforeUpdate+"\"为\""+item.AfterUpdate+"\"");
        } else {
            llRecentChangeLog.setVisibility(View.GONE);
        }

    }

    //选择时间
    private void initTimerPicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();
        // If the label already holds text, DateUtil parses it and it becomes the picker's starting
        // selection. Otherwise selectedDate stays at the current moment.
        String startString = fragmentAnnualCheckRegisterTvDate.getText().toString().trim();
        if (!TextUtils.isEmpty(startString)) {
            Date date = DateUtil.getDate(startString);
            selectedDate.setTime(date);
        }
        Calendar instance = Calendar.getInstance();
        final Calendar startDate = Calendar.getInstance();
        // The range runs from today to one year ahead minus one day, and Calendar.set keeps the
        // current time of day. For the 15th of a month, the end is the 14th of that month next
        // year. For the 1st, day 0 rolls back to the last day of the previous month, because
        // Calendar is lenient by default.
        startDate.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
        final Calendar endDate = Calendar.getInstance();
        endDate.set(instance.get(Calendar.YEAR) + 1, instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH) - 1);
        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // v is the view passed to pickerView.show, which is the date label, so the cast
                // holds for this picker's one caller.
                TextView et = (TextView) v;
                // Keeps only the first ten characters of DateUtil.getString's result. This is the
                // exact text the submit button later trims and sends to setLiftYcData.
                et.setText(DateUtil.getString(date).substring(0, 10));
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setLabel("年", "月", "日", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();
    }

    /**
     * Rows come straight from WbPerson, so the list is empty until the first response and then
     * shows whatever bindData last copied in.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_maintance_member, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // getAdapterPosition makes the row read the item at its current place. item is final
            // because the click listener captures it.
            final GetLiftYcDetailResult.WbPersonItem item = WbPerson.get(holder.getAdapterPosition());
            holder.tvName.setText(item.WbName);
            holder.tvPhoneNum.setText(item.Tel);
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same dialer intent as the property contact, filled with this
                    // maintenance person's number.
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + item.Tel));
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return WbPerson.size();
        }
    }

    /**
     * Holds the three row views, looked up once when the row is inflated, so binding does not
     * repeat findViewById.
     */
    private class VH extends RecyclerView.ViewHolder {

        private LinearLayout llContainer;
        private TextView tvName;
        private TextView tvPhoneNum;
        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPhoneNum = (TextView) itemView.findViewById(R.id.tv_phone_num);
        }
    }
}
