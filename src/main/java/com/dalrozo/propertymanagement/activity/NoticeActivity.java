/*
 * Shows one task notice that the launching intent passes as a serialized MessageResultItem under
 * the key DATA. onCreate binds the text views, then fills the title, project, body and deadline
 * line from the item. It finishes at once when there is no intent, no item, or the sender is the
 * current user. Tapping the detail link opens NoticeFragment for the item's Id in a new activity
 * and closes this screen.
 */
package com.dalrozo.propertymanagement.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.im.NoticeFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.result.im.MessageResultItem;
import com.dalrozo.propertymanagement.util.logger.MyLog;

public class NoticeActivity extends AppCompatActivity {

    private TextView tvNoticeType;
    private TextView tvNoticeProject;
    private TextView tvNoticeTitle;
    private TextView tvNoticeText;
    private TextView tvOver;
    private TextView tvSeeDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        tvNoticeType = (TextView) findViewById(R.id.tv_notice_type);
        tvNoticeProject = (TextView) findViewById(R.id.tv_notice_project);
        tvNoticeTitle = (TextView) findViewById(R.id.tv_notice_title);
        tvNoticeText = (TextView) findViewById(R.id.tv_notice_text);
        tvOver = (TextView) findViewById(R.id.tv_over);
        tvSeeDetail = (TextView) findViewById(R.id.tv_see_detail);
        if (getIntent() == null) {
            finish();
        } else {
            // The extra must have been stored as a Serializable MessageResultItem; when the extra
            // is absent, getSerializableExtra yields null, which is handled just below.
            final MessageResultItem item = (MessageResultItem) getIntent().getSerializableExtra("DATA");
            if (item == null) {
                finish();
            } else {
                //保险起见自己发的通知自己不能看
                if(item.sender.equals(UserModel.getInstance().getUserId())){
                    //是自己发的通知直接finish
                    finish();
                    // The return stops the rest of onCreate; finish alone only schedules closing
                    // and would still let the binding code below run.
                    return;
                }
                MyLog.d(item);
                String type = "";
                // Picks the task kind word used in the title. Types 5, 6 and 7 each have their own
                // label; any other Type leaves type empty, so the title has no kind.
                switch (item.Type) {
                    case 5:
                        type = "维保";
                        tvNoticeProject.setText("维保");
                        break;
                    case 6:
                        type = "维修";
                        tvNoticeProject.setText("维修");
                        break;
                    case 7:
                        type = "巡查";
                        tvNoticeProject.setText("巡查");
                        break;
                }
                tvNoticeProject.setText(item.YzName);
                tvNoticeText.setText(item.text);
                // over equal to 0 means the task is still open, and the title gives the minutes
                // left from deadTimeDis. For example, deadTimeDis 30 puts 30 before the minute
                // suffix, and the deadline is shown in gray. Any other value gives the expired
                // wording and shows the deadline in the second color.
                if (item.over == 0) {
                    tvNoticeTitle.setText(item.senderName + "发出的" + type + "任务还有" + item.deadTimeDis + "分钟截止");
                    tvOver.setText("截止日期:" + item.deadLine);
                    tvOver.setTextColor(Color.parseColor("#888888"));
                } else {
                    tvNoticeTitle.setText(item.senderName + "发出的" + type + "任务已截止");
                    tvOver.setText("已逾期:" + item.deadLine);
                    tvOver.setTextColor(Color.parseColor("#FF7B88"));
                }
                tvSeeDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The Id becomes a string by concatenation. Finishing after the launch
                        // keeps this notice off the back stack.
                        FragmentHolderActivity.startFragmentInNewActivity(NoticeActivity.this, NoticeFragment.newInstance(false, item.Id + ""));
                        finish();
                    }
                });
            }
        }

    }
}
