/*
 * Shows a paged list of lifts' annual inspection records for the current user, lets the user tick
 * lifts and pick a date, and submits that date for all ticked lifts in one request. ycList is the
 * shared state: onRefresh replaces it with page 1, onLoadMore appends the next page, YearAdapter
 * draws it, and the tick handlers, the select-all toggle and changeSum read and flip each item's
 * choosed flag. The filter menu in the title bar changes YcType and reloads, and a successful
 * submit also reloads. The add button opens a lift chooser whose result starts
 * AnnualCheckRegisterFragment.
 */
package com.dalrozo.propertymanagement.fragment.maintenance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.common.base.Joiner;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.other.AnnualCheckRegisterFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetLiftYcForMonthResult;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaintenanceYearFragment extends RecycleFragmentWithTitle {
    private TextView fragmentAnnualCheckRegisterTvDate;
    private TextView tvChooseAll,tvChooseNum,tvSubmit;//全选
    /**
     * Tells which way the select-all button acts next: false means the next tap ticks every loaded
     * item, true means the next tap clears them.
     */
    private boolean chooseAll=false;
    private TimePickerView pickerView;
    private TextView fragmentAnnualCheckRegisterTvTimeFinal;
    private PopupWindow mHelpPop;
    /**
     * Filter value sent with every list request; it starts at "0", the same value the fourth menu
     * option sets back.
     */
    private String YcType="0";
    public static MaintenanceYearFragment newInstance() {
        
        Bundle args = new Bundle();
        MaintenanceYearFragment fragment = new MaintenanceYearFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_year_check;
    }
    private YearAdapter adapter;
    /**
     * Backing list shared by the adapter, the select-all toggle, changeSum and sumbit; each item's
     * choosed flag is the selection.
     */
    List<GetLiftYcForMonthResult.YcListItem>ycList=new ArrayList<>();
    /**
     * Last page loaded successfully. onRefresh resets it to 1, and onLoadMore asks for pageNum+1
     * and increments it only on success. So after a refresh it asks for 2 and moves to 2, then
     * asks for 3; a failed request for 3 leaves it at 2, and the next try asks for 3 again.
     */
    private int pageNum=1;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        setPopOrFinish();
        setTitleStr("电梯年检");
        fragmentAnnualCheckRegisterTvTimeFinal = (TextView) findViewById(R.id.fragment_annual_check_register_tv_time_final);
        fragmentAnnualCheckRegisterTvDate = (TextView) findViewById(R.id.fragment_annual_check_register_tv_date);
        tvChooseAll = (TextView) findViewById(R.id.tv_choose_all);
        tvChooseNum = (TextView) findViewById(R.id.tv_choose_num);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        // Must run before the date view's click listener can call pickerView.show; the picker
        // reads the date view's text only here, so its initial selection is fixed at this point.
        initTimerPicker();
        fragmentAnnualCheckRegisterTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerView.show(fragmentAnnualCheckRegisterTvDate);
            }
        });
        tvChooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either branch sets the flag on every item loaded so far, redraws all rows,
                // updates the count label, and swaps the button text for the opposite action.
                if(!chooseAll){
                    for (GetLiftYcForMonthResult.YcListItem item : ycList) {
                        item.choosed=true;
                    }
                    chooseAll=true;
                    adapter.notifyDataSetChanged();
                    changeSum();
                    tvChooseAll.setText("取消");
                }else{
                    for (GetLiftYcForMonthResult.YcListItem item : ycList) {
                        item.choosed=false;
                    }
                    chooseAll=false;
                    adapter.notifyDataSetChanged();
                    changeSum();
                    tvChooseAll.setText("全选");
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbit();
            }
        });
        // tvRight comes from the title base class and is reused here as the filter button that
        // opens the popup menu.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("筛选");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        
                showMenu(v);
            }
        });
        // The title bar's add button picks a lift that has no inspection date yet, to register it.
        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), YearCheckChooseLiftFragment.newInstance(), YearCheckChooseLiftFragment.CHOOSELIFT);
            }
        });
        adapter=new YearAdapter();
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        swipeTarget.setAdapter(adapter);
        // Loads page 1 as soon as the list is wired, using the default YcType.
        onRefresh();
    }
    
    
    private void sumbit() {
        // changeSum both refreshes the label and returns the count, so the lift check runs before
        // the date check. With zero ticked lifts the user sees only the lift message, even if the
        // date is also empty.
        int all = changeSum();
        if(all==0){
            toast("请选择至少一台电梯");
            return;
        }
        if(TextUtils.isEmpty(fragmentAnnualCheckRegisterTvDate.getText().toString())){
            toast("请选择日期");
            return;
        }
        List<GetLiftYcForMonthResult.YcListItem> choose=new ArrayList<>();
        for (GetLiftYcForMonthResult.YcListItem item : ycList) {
           if(item.choosed){
               choose.add(item);
           }
        }
        // Guava's Joiner joins the toString() value of each ticked item with commas, and that
        // single string is sent as the liftId argument.
        String liftId = Joiner.on(",").join(choose);
        startProgressBar("提交中...");
        // Results are observed on the main thread because both callbacks touch the UI. On success
        // the list is reloaded from page 1, which replaces ycList with freshly loaded items.
        addToList(LiftStatusApi.setLiftYcData(UserModel.getInstance().getUserId(),liftId,fragmentAnnualCheckRegisterTvDate.getText().toString().trim()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                new  MyDisposableSubscriber<BaseResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        closePrograssBar();
                    }
                    
                    @Override
                    public void onSuccess(BaseResult result) {
                        closePrograssBar();
                        toast(result.des);
                        onRefresh();
                        
                    }
                }));
    }
    
    private void initTimerPicker() {
        Calendar selectedDate = Calendar.getInstance();
        // At this point the date view normally holds its layout text. If that text is non-empty,
        // it is parsed with DateUtil and becomes the picker's preselected date; otherwise the
        // picker starts on now.
        String startString =fragmentAnnualCheckRegisterTvDate.getText().toString().trim();
        if(!TextUtils.isEmpty(startString)){
            Date date = DateUtil.getDate(startString);
            selectedDate.setTime(date);
        }
        Calendar instance = Calendar.getInstance();
        Calendar startDate=Calendar.getInstance();
        // The start bound is today. The three-argument set keeps the current time of day from
        // getInstance.
        startDate.set(instance.get(Calendar.YEAR),instance.get(Calendar.MONTH),instance.get(Calendar.DATE));
        Calendar endDate=Calendar.getInstance();
        // The end bound is the day before today's date one year on. When today is the first of the
        // month, the day value 0 rolls back to the last day of the previous month, because
        // Calendar is lenient by default.
        endDate.set(instance.get(Calendar.YEAR)+1,instance.get(Calendar.MONTH),instance.get(Calendar.DATE)-1);
        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener() {
           
            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调
                TextView et = (TextView)v;
                // v is the view passed to show, here the date TextView. Only the first ten
                // characters of DateUtil's formatted string are written into it.
                et.setText(DateUtil.getString(date).substring(0, 10));
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY).setLabel("年", "月", "日", "", "", "")
                .setDividerColor(Color.DKGRAY).setContentSize(20).setDate(selectedDate).setRangDate(startDate,endDate)
                .build();
        
    }
    
    private void showMenu(View v) {
        // 一个自定义的布局，作为显示的内容
        if (mHelpPop != null) {
            mHelpPop.showAsDropDown(tvTitle);
        }else{
            View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.help,
                    null);
            LinearLayout outter = (LinearLayout) view.findViewById(R.id.outter);
            TextView tv1 = (TextView) view.findViewById(R.id.tv1);
            TextView tv2 = (TextView) view.findViewById(R.id.tv2);
            TextView tv3 = (TextView) view.findViewById(R.id.tv3);
            TextView tv4 = (TextView) view.findViewById(R.id.tv4);
            // The popup fills the screen, so tapping the outer container anywhere outside the
            // options closes it.
            outter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHelpPop.isShowing()) {
                        mHelpPop.dismiss();
                    }
                }
            });
            // Each option closes the popup, sets YcType to its own value and reloads from page 1.
            // The list therefore always matches the last chosen filter.
            tv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    YcType="1";
                    onRefresh();
                }
            });
            
            tv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    YcType="2";
                    onRefresh();
                }
            });
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    YcType="3";
                    onRefresh();
                }
            });
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelpPop.dismiss();
                    YcType="0";
                    onRefresh();
                }
            });
    
            // 设置好参数之后再show
            mHelpPop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A translucent background drawable is set so the full-screen popup dims the list
            // behind it.
            ColorDrawable dw = new ColorDrawable(0xbbaaaaaa);
            mHelpPop.setBackgroundDrawable(dw);
            // Touches outside are not passed to the popup; closing it is handled by the container
            // listener or the back key.
            mHelpPop.setOutsideTouchable(false);
            mHelpPop.showAsDropDown(tvTitle);
        }
       
    }
    
    
    @Override
    public void onRefresh() {
        // A refresh always asks for page 1 with the current YcType, whatever pages were loaded
        // before.
        pageNum=1;
        addToList(MaintenanceApi.GetLiftYcForMonth(UserModel.getInstance().getUserId(), UserModel.getInstance().getYzGuid(),1,YcType).subscribeWith(new MyDisposableSubscriber<GetLiftYcForMonthResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                swipeToLoadLayout.setRefreshing(false);
                if (!TextUtils.isEmpty(baseResult.des)){
                        toast(baseResult.des);
                }
                // On failure the error view is shown and load-more is turned off until a later
                // successful load turns it back on.
                swipeTarget.showError();
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            
            @Override
            public void onSuccess(GetLiftYcForMonthResult getLiftYcForMonthResult) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadMoreEnabled(getLiftYcForMonthResult.HasMore);
                // The old items are dropped before the new ones are added. If the result has no
                // YcList, the list ends up empty and checkEmpty shows the empty state.
                ycList.clear();
                if(getLiftYcForMonthResult!=null&&getLiftYcForMonthResult.YcList!=null){
                    ycList.addAll(getLiftYcForMonthResult.YcList);
                
                }
                // The count is recomputed because the replaced items carry their own choosed
                // flags.
                changeSum();
                adapter.notifyDataSetChanged();
                checkEmpty(ycList,swipeTarget);
            }
        }));
    }
    
    @Override
    public void onLoadMore() {
        // Asks the server for the page after the last one loaded, with the same YcType as the
        // current list.
        addToList(MaintenanceApi.GetLiftYcForMonth(UserModel.getInstance().getUserId(), UserModel.getInstance().getYzGuid(),pageNum+1,YcType).subscribeWith(new MyDisposableSubscriber<GetLiftYcForMonthResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                swipeToLoadLayout.setLoadingMore(false);
                if (!TextUtils.isEmpty(baseResult.des)){
                    toast(baseResult.des);
                }
                swipeTarget.showError();
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            
            @Override
            public void onSuccess(GetLiftYcForMonthResult getLiftYcForMonthResult) {
				swipeToLoadLayout.setLoadingMore(false);
				// pageNum moves forward only here, after success, so it always names the last page
				// actually appended.
				pageNum++;
                if(getLiftYcForMonthResult!=null&&getLiftYcForMonthResult.YcList!=null){
                    ycList.addAll(getLiftYcForMonthResult.YcList);
                
                }
                // The server's HasMore decides whether a further load-more is allowed.
                swipeToLoadLayout.setLoadMoreEnabled(getLiftYcForMonthResult.HasMore);
                adapter.notifyDataSetChanged();
                checkEmpty(ycList,swipeTarget);
            }
        }));
    }
    
    @Override
    public boolean onBackPressedSupport() {
        // Back first closes the filter popup if it is open. Otherwise it pops back to the previous
        // fragment, or finishes the host activity when there is none.
        if (mHelpPop!=null&&mHelpPop.isShowing()){
            mHelpPop.dismiss();
        }else {
            if (getPreFragment() != null) {
                pop();
            } else {
                getHostActivity().finish();
            }
        }
        // Returning true marks the back press as consumed in every branch.
        return true;
    }
    
    class YearAdapter extends RecyclerView.Adapter<YearVH> {
        
        @Override
        public YearVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new  YearVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_year_maintenance, parent, false));
        }
    
        @Override
        public void onBindViewHolder(final YearVH holder, int position) {
            // The item is looked up by the holder's adapter position. The click listeners below
            // capture this same item, so a tap acts on the row that was bound.
            final GetLiftYcForMonthResult.YcListItem info = ycList.get(holder.getAdapterPosition());
            holder.tvLiftAddress.setText(info.LiftAddress+"号梯");
            holder.tvLiftAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the lift name opens that lift's record screen with the same "号梯"
                    // title shown in the row.
                    gotoOneLiftOneRecord(info.LiftID,info.LiftAddress+"号梯");
                }
            });
            holder.tvTime.setText("年检时间:" + info.CheckDate);
            holder.tvRegisterCode.setText("注册代码:"+info.RegisterCode);
            holder.icCheck.setImageResource(info.choosed?R.drawable.project_checked:R.drawable.rboff);
            holder.tvUnit.setText("检验单位:"+info.CheckUnitName);
            // YcStatus "0", "1" and "2" each choose their own label, text color, outline drawable
            // and tip icon.
            if("0".equals(info.YcStatus)) {
                holder.tvState.setText("已年检");
                holder.tvState.setBackgroundResource(R.drawable.shape_round_white_back_green_line);
                holder.tvState.setTextColor(Color.parseColor("#72E6C8"));
                holder.ivTip.setImageResource(R.drawable.tip_planing);
            }
            else if("1".equals(info.YcStatus)) {
                holder.tvState.setTextColor(Color.parseColor("#FFBD13"));
                holder.tvState.setBackgroundResource(R.drawable.shape_round_white_back_yellow_line);
                holder.tvState.setText("将年检");
                holder.ivTip.setImageResource(R.drawable.tip_yellow);
            }
            else if("2".equals(info.YcStatus)){
                holder.tvState.setTextColor(Color.parseColor("#ff7b88"));
                holder.tvState.setBackgroundResource(R.drawable.shape_round_white_back_pink_line);
                holder.tvState.setText("超期");
                holder.ivTip.setImageResource(R.drawable.tip_over);
            }
            holder.icCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this item only. Then all rows are redrawn and the count label is
                    // updated; the chooseAll flag is left as it was.
                    info.choosed = !info.choosed;
                    notifyDataSetChanged();
                  changeSum();
                }
            });
        }
        
        @Override
        public int getItemCount() {
            return ycList.size();
        }
    }
    class YearVH extends RecyclerView.ViewHolder{


        private LinearLayout llContainer;
        private ImageView ivTip;
        private TextView tvLiftAddress;
        private TextView tvState;
        private TextView tvTime;
        private TextView tvUnit;
        private TextView tvRegisterCode;
        private ImageView icCheck;

        public YearVH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            ivTip = (ImageView) itemView.findViewById(R.id.iv_tip);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvUnit = (TextView) itemView.findViewById(R.id.tv_unit);
            tvRegisterCode = (TextView) itemView.findViewById(R.id.tv_register_code);
            icCheck = (ImageView) itemView.findViewById(R.id.ic_check);

        }
    }
    
    /**
     * Counts ticked items in ycList, writes the count into tvChooseNum, and returns it for
     * sumbit's check.
     */
    private int changeSum() {
        int sum=0;
        for (GetLiftYcForMonthResult.YcListItem item : ycList) {
            if(item.choosed){
                sum++;
            }
        }
        tvChooseNum.setText("已选择电梯数:"+sum);
        return sum;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The same value, 10101, is expected as both the request code and the result code. Only
        // then is the LIFTINFO extra read, and the chosen lift's inspection is registered.
        if(requestCode==10101&&resultCode==10101){
            GetLiftYcForMonthResult.YcListItem liftItem = (GetLiftYcForMonthResult.YcListItem) data.getSerializableExtra("LIFTINFO");
            MyLog.d(liftItem.LiftID);
            // The row title for the registration screen is built from the lift's Address and
            // InternalNum followed by "号梯". The lift's ID is passed along with it.
            start(AnnualCheckRegisterFragment.newInstance(liftItem.Address + liftItem.InternalNum + "号梯", liftItem.LiftID));
        }
    }
}
