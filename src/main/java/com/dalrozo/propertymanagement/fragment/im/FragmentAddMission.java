/*
 * Shows a form that creates either a group notice or a task, depending on the boolean passed to
 * newInstance, and posts it to the server through IMApi. onViewCreated reads the arguments, hides
 * the fields the chosen mode does not use, builds the deadline picker, wires the click handlers
 * and starts loading task types. The send button checks the required fields. If a photo is
 * selected, it first uploads that photo with IMBosUploadUtil, in two steps: prepare, then send. It
 * then calls sendNotice or sendMission with the returned URL, and a successful post finishes the
 * host activity. Photo and member choices come back through onActivityResult and are kept in
 * fields that the send path and the member RecyclerView read.
 */
package com.dalrozo.propertymanagement.fragment.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.request.im.NewAnnouncementRequest;
import com.dalrozo.propertymanagement.network.request.im.NewTaskRequest;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;
import com.dalrozo.propertymanagement.network.result.im.GetTaskTypeResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;
import com.dalrozo.propertymanagement.util.bos.IMBosUploadUtil;
import com.dalrozo.propertymanagement.util.common.DateUtil;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.PickerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

public class FragmentAddMission extends BaseFragment
{
    /**
     * Request codes that tell the photo picker result apart from the member chooser result in
     * onActivityResult.
     */
    private static final int REQUESTCODEFORPHOTO = 10001;
    private static final int REQUESTCODEFORMEMBER = 10002;
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onViewCreated, which
     * reads them back.
     */
    private static final String ISNOTICE = "ISNOTICE";
    private static final String YZGUID = "YZGUID";
    private ImageView ivLeft;
    private ImageView ivRight;
    private TextView tvTitle;
    private TextView tvRight;
    private TextView tvType;
    private EditText etTitle;
    private EditText etContent;
    private LinearLayout llMission;
    private RecyclerView recycle;
    private TextView tvCount;
    private TextView tvEndTime;
    private Button btSend;
    private ImageView ivAddPhoto;
    private MyAdapter adapter;
    /**
     * Paths returned by the photo picker. The picker is limited to one photo, and only the first
     * entry is ever uploaded or shown.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Task type the user picked in the type dialog. It stays null until a pick is made, and the
     * send handler checks it before sendMission dereferences it.
     */
    private GetTaskTypeResult.GetTaskBean current=null;
    /**
     * Task types loaded by getMissionType. The list is empty until the response arrives, and the
     * type dialog refuses to open while it is empty.
     */
    private List<GetTaskTypeResult.GetTaskBean> types = new ArrayList<>();
    /**
     * Chosen task assignees. The member chooser's result replaces the list, which backs both the
     * adapter and the count label.
     */
    private ArrayList<GetGroupPersonResult.PersonListBean> memeber = new ArrayList<>();
    private boolean isNotice;
    private String yzGuid;

    /**
     * Creates the fragment with its mode and group id stored as arguments. onViewCreated reads
     * getArguments() unconditionally, so the fragment should be created through this method.
     */
    public static FragmentAddMission newInstance(boolean isNotice, String yzGuid)
    {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ISNOTICE, isNotice);
        bundle.putString(YZGUID, yzGuid);
        FragmentAddMission fra = new FragmentAddMission();
        fra.setArguments(bundle);
        return fra;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.fragment_add_mission;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        isNotice = getArguments().getBoolean(ISNOTICE);
        yzGuid = getArguments().getString(YZGUID);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        tvType = (TextView) findViewById(R.id.tv_type);
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        ivAddPhoto = (ImageView) findViewById(R.id.iv_add_photo);

        llMission = (LinearLayout) findViewById(R.id.ll_mission);
        recycle = (RecyclerView) findViewById(R.id.recycle);
        tvCount = (TextView) findViewById(R.id.tv_count);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        btSend = (Button) findViewById(R.id.bt_send);

        setPopOrFinish();
        // Notice mode needs a title and body, so it hides the type selector and the task section
        // (members and deadline). Task mode hides the title field instead and uses only the
        // content field as the description.
        if (isNotice)
        {
            setTitleStr("通知公告");
            tvType.setVisibility(View.GONE);
            llMission.setVisibility(View.GONE);
        } else
        {
            setTitleStr("新建任务");
            etTitle.setVisibility(View.GONE);
            etContent.setHint("点击输入任务描述...");
        }
        // pickerView is built here, before the listeners are bound, because the end-time click
        // handler calls pickerView.show directly.
        initTimerPicker();
        bindCilckEvent();
        getMissionType();

        adapter = new MyAdapter();
        recycle.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayout.HORIZONTAL, false));
        recycle.setAdapter(adapter);
        // Every item except the first gets a left offset of -10 pixels, so neighbouring member
        // avatars overlap horizontally.
        recycle.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildPosition(view) != 0)
                    outRect.left = -10;
            }
        });
    }


    private void getMissionType()
    {
        // The subscription is registered through addToList. On success the whole type list is
        // replaced, so a repeated call does not duplicate entries.
        addToList(IMApi.GetTaskType()
                .subscribeWith(new MyDisposableSubscriber<GetTaskTypeResult>(getDialogController())
                {
                    @Override
                    public void onServerFail(BaseResult baseResult)
                    {
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetTaskTypeResult getTaskTypeResult)
                    {
                        types.clear();
                        types.addAll(getTaskTypeResult.Type);
                    }
                }));


    }

    private void bindCilckEvent()
    {
        tvType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showChooseMissionType();
            }
        });

        // The picker is capped at one photo. It is preloaded with the current selection so that
        // photo shows as already checked.
        ivAddPhoto.setOnClickListener(new View.OnClickListener()//图片
        {
            @Override
            public void onClick(View v)
            {
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setSelected(selectedPhotos)
                        .setPreviewEnabled(false)
                        .startCode(getHostActivity(), REQUESTCODEFORPHOTO);
            }
        });

        tvCount.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the member chooser for this group's id. The chosen list returns under
                // REQUESTCODEFORMEMBER.
                FragmentHolderActivity.startFragmentActivityForResult(getHostActivity(), FramgentChooseMember.newInstance(yzGuid), REQUESTCODEFORMEMBER);
            }
        });

        tvEndTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The label is passed to show, and onTimeSelect receives it back as its View
                // argument and writes the formatted time into it.
                pickerView.show(tvEndTime);
            }
        });

        btSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A notice needs a non-blank title and content, and the photo is optional. Each
                // failed check shows a toast and returns before any progress bar is started.
                if (isNotice)
                {
                    if (TextUtils.isEmpty(etTitle.getText().toString().trim()))
                    {
                        toast("请输入标题");
                        return;
                    }
                    if (TextUtils.isEmpty(etContent.getText().toString().trim()))
                    {
                        toast("请输入公告内容");
                        return;
                    }
                    startProgressBar("发送中....");
                    // With a photo, the upload needs two callbacks in sequence: prepare must
                    // succeed before send is called. Only a successful send passes its URL on to
                    // sendNotice. Either failure shows a toast and closes the progress bar started
                    // above.
                    if (selectedPhotos.size() > 0)
                    {
                        final String photo = selectedPhotos.get(0);
                        IMBosUploadUtil.getInstance().prepare(new IMBosUploadUtil.MyBosCallBack()
                        {
                            @Override
                            public void onGetkeyFail()
                            {
                                toast("百度云初始化失败");
                                closePrograssBar();
                                super.onGetkeyFail();
                            }

                            @Override
                            public void onGetkeySuccess()
                            {
                                super.onGetkeySuccess();
                                IMBosUploadUtil.getInstance().send(photo, new IMBosUploadUtil.MyBosCallBack()
                                {
                                    @Override
                                    public void onGetkeyFail()
                                    {
                                        toast("百度云发送失败！");
                                        closePrograssBar();
                                        super.onGetkeyFail();
                                    }

                                    @Override
                                    public void onSendSueccess(String url)
                                    {
                                        super.onSendSueccess(url);
                                        sendNotice(url);
                                    }
                                });
                            }
                        });

                    } else
                    {
                        // Without a photo, the notice is posted right away with an empty image
                        // URL.
                        sendNotice("");
                    }
                } else
                {
                    // Task fields are checked in a fixed order: type, content, at least one
                    // member, then deadline. Only the first missing item is reported.
                    if (current == null)
                    {
                        toast("请选择类型");
                    } else if (TextUtils.isEmpty(etContent.getText().toString().trim()))
                    {
                        toast("请输入任务内容");
                    } else if (memeber.size() == 0)
                    {
                        toast("请选择任务执行人");
                    } else if (choosedTime==0)
                    {
                        toast("请选择执行期限");
                    } else
                    {
                        startProgressBar("发送中...");
                        // Same two-step prepare-then-send upload as the notice path, ending in
                        // sendMission instead.
                        if (selectedPhotos.size() > 0)
                        {
                            final String photo = selectedPhotos.get(0);
                            IMBosUploadUtil.getInstance().prepare(new IMBosUploadUtil.MyBosCallBack()
                            {
                                @Override
                                public void onGetkeyFail()
                                {
                                    toast("百度云初始化失败");
                                    closePrograssBar();
                                    super.onGetkeyFail();
                                }

                                @Override
                                public void onGetkeySuccess()
                                {
                                    super.onGetkeySuccess();
                                    IMBosUploadUtil.getInstance().send(photo, new IMBosUploadUtil.MyBosCallBack()
                                    {
                                        @Override
                                        public void onGetkeyFail()
                                        {
                                            toast("百度云发送失败！");
                                            closePrograssBar();
                                            super.onGetkeyFail();
                                        }

                                        @Override
                                        public void onSendSueccess(String url)
                                        {
                                            super.onSendSueccess(url);
                                            sendMission(url);
                                        }
                                    });
                                }
                            });

                        } else
                        {
                            sendMission("");
                        }
                    }
                }
            }
        });
    }

    private void sendMission(String url)
    {
        // The deadline is sent as a decimal string of epoch seconds. For example, choosedTime
        // 1500000000 becomes "1500000000". current is non-null here because the send handler
        // checked it.
        NewTaskRequest request = NewTaskRequest.getRequest(current.TypeId, etContent.getText().toString().trim(), choosedTime+"", url, yzGuid, memeber);
        addToList(IMApi.NewTask(request)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController())
                {
                    @Override
                    public void onServerFail(BaseResult baseResult)
                    {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult)
                    {
                        closePrograssBar();
                        // On success the progress bar closes and the host activity finishes, which
                        // returns the user to the previous screen. A server failure keeps the form
                        // open, so the user can retry.
                        getHostActivity().finish();
                    }
                }));
    }

    private void sendNotice(String url)
    {
        // The title is sent untrimmed and the content trimmed. A null URL is turned into an empty
        // string before the request is built.
        final NewAnnouncementRequest request = NewAnnouncementRequest.getRequest(etTitle.getText().toString(), etContent.getText().toString().trim(), yzGuid, url == null ? "" : url);
        addToList(IMApi.NewAnnouncement(request)
                .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController())
                {
                    @Override
                    public void onServerFail(BaseResult baseResult)
                    {
                        toast(baseResult.des);
                        closePrograssBar();
                    }

                    @Override
                    public void onSuccess(BaseResult baseResult)
                    {
                        // Here the activity is finished before the progress bar is closed, the
                        // reverse of the order used in sendMission.
                        getHostActivity().finish();
                        closePrograssBar();
                    }
                }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo result: the returned list replaces the previous selection. The first photo is then
        // shown in the add-photo button as a preview.
        if (requestCode == REQUESTCODEFORPHOTO && resultCode == Activity.RESULT_OK)
        {
            List<String> photos = null;
            if (data != null)
            {
                // The picker returns its selection under this extra name. photos stays null when
                // no Intent comes back.
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            selectedPhotos.clear();
            selectedPhotos.addAll(photos);
            if (selectedPhotos.size() > 0)
            {
                ImageLoaderProxy.displayUrl(getHostActivity().getApplicationContext(), selectedPhotos.get(0), ivAddPhoto);
            }
            MyLog.d(selectedPhotos);
        }

        // Member result: the current list is cleared as soon as data is present. A null or empty
        // "DATA" list therefore leaves no members selected.
        if (requestCode == REQUESTCODEFORMEMBER && resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                memeber.clear();
                ArrayList<GetGroupPersonResult.PersonListBean> temp = (ArrayList<GetGroupPersonResult.PersonListBean>) data.getSerializableExtra("DATA");
                if (temp != null && temp.size() > 0)
                {
                    memeber.addAll(temp);
                }
                // Updates the count label and redraws the avatar row from the new list.
                changeMebers();
            }
        }
    }

    private void changeMebers()
    {
        // Shows the count with the "人" suffix, for example "3人" for three members. With no members
        // it shows the selection prompt.
        tvCount.setText(memeber.size()>0?(memeber.size()+"人"):"选择执行人");
        adapter.notifyDataSetChanged();
    }

    /**
     * Kept as fields so the OK and cancel listeners built in showChooseMissionType can reach the
     * dialog and read the picker.
     */
    Dialog stopLiftDialog;

    PickerView stopLiftPickView;

    /**
     * Builds a new bottom sheet each time it is called, filled with the names of the loaded task
     * types.
     */
    private void showChooseMissionType()
    {
        // Does nothing until types have loaded. This also keeps temp.get(0) below from running on
        // an empty list.
        if (types.isEmpty())
        {
            return;
        }
        stopLiftDialog = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
        Window window = stopLiftDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //去掉dialog默认的padding
        stopLiftDialog.setContentView(R.layout.dialog_trap_picker);
        // Sets the window's padding after setContentView so the dialog keeps a small side and
        // bottom margin.
        window.getDecorView().setPadding(28, 0, 28, 20);
        WindowManager windowManager = getHostActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = stopLiftDialog.getWindow().getAttributes();
        // Widens the dialog to the full display width, so the padding above becomes the only
        // inset.
        lp.width = display.getWidth(); //设置宽度
        stopLiftDialog.getWindow().setAttributes(lp);
        stopLiftDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopLiftDialog.dismiss();
            }
        });
        stopLiftPickView = (PickerView) stopLiftDialog.findViewById(R.id.pv_trap_sum);
        TextView tvTitle = (TextView) stopLiftDialog.findViewById(R.id.dialog_title);
        tvTitle.setText("选择任务类型");
        stopLiftDialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker index lines up with types because temp is filled from types in the
                // same order. For example, index 2 selects types.get(2).
                int index = stopLiftPickView.getPickerIndex();
                current = types.get(index);
                tvType.setText(current.TypeName);
                stopLiftDialog.dismiss();
            }
        });
        ArrayList<String> temp = new ArrayList<>();
        for (GetTaskTypeResult.GetTaskBean item :
                types)
        {
            temp.add(item.TypeName);
        }
        // The picker starts on the first type name.
        stopLiftPickView.setArray(temp.toArray(new String[temp.size()]), temp.get(0));
        stopLiftDialog.show();
    }

    /**
     * Deadline picker built once in initTimerPicker. endTime is its last formatted selection, and
     * choosedTime is the same moment in epoch seconds.
     */
    private TimePickerView pickerView;
    private String endTime;
    private long choosedTime=0;

    private void initTimerPicker()
    {
        Calendar selectedDate = Calendar.getInstance();
        // Preselects a previously chosen end time if there is one. At the first call from
        // onViewCreated endTime is still null, so the picker opens at the current time.
        if (!TextUtils.isEmpty(endTime))//结束时间不为空时
        {
            Date date = DateUtil.getDate4(endTime);
            selectedDate.setTime(date);
        }

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // The selectable range runs from now to the same month, day, hour and minute one year
        // later. For example, a picker opened at 14:30 allows times up to 14:30 next year.
        endDate.set(endDate.get(Calendar.YEAR) + 1, endDate.get(Calendar.MONTH),
                endDate.get(Calendar.DATE), endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));

        pickerView = new TimePickerView.Builder(getHostActivity(), new TimePickerView.OnTimeSelectListener()
        {
            @Override
            public void onTimeSelect(Date date, View v)
            {
                TextView et = (TextView) v;
                // Converts milliseconds to seconds for the request. For example, 1500000000000 ms
                // becomes 1500000000. This also sets choosedTime to a non-zero value, which the
                // send check relies on.
                choosedTime = date.getTime()/1000;
                // Formats the chosen date with DateUtil for display, and remembers it so a later
                // initTimerPicker call can preselect it.
                endTime = DateUtil.getStringFORMATORYMD(date);
                et.setText(endTime);
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setLabel("年", "月", "日", "时", "分", "")
                .setDividerColor(Color.DKGRAY)
                .setContentSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Holds one member cell: a round avatar and a text badge showing the end of the name.
     */
    private static class VH extends RecyclerView.ViewHolder
    {
        private CircleImageView ivHead;
        private TextView tvNameEnd;

        public VH(View itemView)
        {
            super(itemView);
            tvNameEnd = (TextView) itemView.findViewById(R.id.tv_name_end);
            ivHead = (CircleImageView) itemView.findViewById(R.id.iv_head);
        }
    }

    /**
     * Shows the memeber list as a horizontal row of avatars. changeMebers refreshes it after each
     * member result.
     */
    private class MyAdapter extends RecyclerView.Adapter<VH>
    {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_add_mission, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position)
        {
            // The position comes from the holder's adapter position, which indexes directly into
            // memeber.
            GetGroupPersonResult.PersonListBean item = memeber.get(holder.getAdapterPosition());
            // Badge colours cycle through four backgrounds by position. For example, position 5
            // gives 5 % 4 = 1, the dark blue background.
            int temp=holder.getAdapterPosition()%4;
            if (temp==0)
            {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_blue);
            }
            else if (temp==1)
            {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_dark_blue);
            }
            else if (temp==2)
            {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_yellow);
            }
            else if (temp==3)
            {
                holder.tvNameEnd.setBackgroundResource(R.drawable.bg_circle_red);
            }

            // A missing picture clears the avatar, so a recycled holder does not keep the previous
            // member's image.
            if (!TextUtils.isEmpty(item.UserPic))
                ImageLoaderProxy.display(getHostActivity().getApplicationContext(), item.UserPic, holder.ivHead);
            else
                holder.ivHead.setImageDrawable(null);
            // The badge shows only the last character of the member's name. For example, a
            // three-character name displays its third character; an empty or null name leaves it blank.
            holder.tvNameEnd.setText(TextUtils.isEmpty(item.UserName) ? "" : item.UserName.substring(item.UserName.length() - 1));
        }

        @Override
        public int getItemCount()
        {
            // Item count follows memeber, so an empty selection shows an empty row.
            return memeber.size();
        }
    }


}
