/*
 * Two-tab screen of maintenance statistics for one project, member and month. onViewCreated reads
 * the arguments, sets the month label, builds the month picker from that label, then creates two
 * PartMaintanceStateOfProjectFragment pages that differ only in their boolean flag and attaches
 * them to the ViewPager and TabLayout. The date field is shared with the pages: picking a month
 * stores it, then pushes it into each page through setDate before calling that page's refresh. A
 * MaintanceStateOfProjectFragmentSetTitle event carrying a String replaces the title set in
 * onViewCreated.
 */
package com.dalrozo.propertymanagement.fragment.work;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.MyFragmentPageAdapter;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.work.parttable.PartMaintanceStateOfProjectFragment;
import com.dalrozo.propertymanagement.util.common.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MaintanceStateOfProjectFragment extends BaseFragment {
    private static final String PROJECTID = "PROJECTID";
    private static final String MEMBERID = "MEMBERID";
    private static final String DATE = "DATE";
    private ImageView ivLeft;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvTime;
    private ImageView ivRight;
    private TimePickerView pickerView;
    private TabLayout tabTitle;
    private ViewPager vpPager;
    /**
     * Pages in tab order. Index i pairs with titles at index i, and the picker callback casts
     * every entry to PartMaintanceStateOfProjectFragment.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private String projectId;
    private String memberId;
    private String date;

    /**
     * Keys match the getString calls in onViewCreated. The date is expected in the same month form
     * that the picker later stores.
     */
    public static MaintanceStateOfProjectFragment newInstance(String projectId, String memberId, String date) {
        Bundle args = new Bundle();
        args.putString(PROJECTID, projectId);
        args.putString(MEMBERID, memberId);
        args.putString(DATE, date);
        MaintanceStateOfProjectFragment fragment = new MaintanceStateOfProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        projectId = getArguments().getString(PROJECTID);
        memberId = getArguments().getString(MEMBERID);
        date = getArguments().getString(DATE);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tabTitle = (TabLayout) findViewById(R.id.tab_title);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);

        // Must run before initTimerPicker, which parses this label text to preselect the picker's
        // month.
        tvTime.setText(DateUtil.getYMString(DateUtil.getDateyyyyMM(date)));

        ivRight.setImageResource(R.drawable.calcander);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickerView is created by initTimerPicker during onViewCreated, so it exists
                // before a click can arrive. tvTime is the view handed back to onTimeSelect for
                // the new label.
                pickerView.show(tvTime);
            }
        });

        initTimerPicker();

        setPopOrFinish();
        setTitleStr("维保统计");
        titles.add("异常维保");
        titles.add("全部维保");

        // The first page, under the first title, gets false for the boolean argument, and the
        // second gets true. Both share the same project, member and starting month.
        fragments.add(PartMaintanceStateOfProjectFragment.newInstance(projectId, memberId, false, date));
        fragments.add(PartMaintanceStateOfProjectFragment.newInstance(projectId, memberId, true, date));

        tabTitle.setTabMode(TabLayout.MODE_FIXED);

        // Uses the child fragment manager, so the pages are owned by this fragment rather than the
        // host activity.
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getChildFragmentManager(), fragments, titles);
        vpPager.setAdapter(adapter);
        // With only two pages, a limit of 3 keeps both pages created while the other tab is
        // showing.
        vpPager.setOffscreenPageLimit(3);
        tabTitle.setupWithViewPager(vpPager);
        vpPager.setCurrentItem(0);

    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MaintanceStateOfProjectFragmentSetTitle:
                String title = (String) noEvent.getObject();
                setTitleStr(title);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_maintance_state_of_project;
    }


    /**
     * Builds the year-month picker. The preselected month comes from tvTime's text when present,
     * and otherwise from the current time.
     */
    private void initTimerPicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        String startString = tvTime.getText().toString().trim();
        if (!TextUtils.isEmpty(startString)) {
            Date date = DateUtil.getDate3(startString);
            selectedDate.setTime(date);
        }
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        Calendar nowD = Calendar.getInstance();
        // Range runs from the same day one year ago to today. For example, on day 15 of month 6 of
        // year Y, months 6 of Y-1 through 6 of Y are allowed.
        startDate.set(nowD.get(Calendar.YEAR) - 1, nowD.get(Calendar.MONTH), nowD.get(Calendar.DATE));
        endDate.set(nowD.get(Calendar.YEAR) , nowD.get(Calendar.MONTH), nowD.get(Calendar.DATE));

//时间选择器
        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                TextView et = (TextView) v;
                et.setText(DateUtil.getYMString(date));
                // Stored in the getStringYM form the attendance screen passes in, as the children
                // send it.
                MaintanceStateOfProjectFragment.this.date = DateUtil.getStringYM(date);
                // The cast holds because onViewCreated adds only
                // PartMaintanceStateOfProjectFragment pages. setDate must come before refresh so
                // each page reloads for the new month.
                for (BaseFragment item : fragments) {
                    PartMaintanceStateOfProjectFragment temp = (PartMaintanceStateOfProjectFragment) item;
                    temp.setDate(MaintanceStateOfProjectFragment.this.date);
                    temp.refresh();
                }
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .setLabel("年", "月", "", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .build();


    }
}
