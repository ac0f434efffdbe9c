/*
 * Shows the user's projects as a list fetched from the server, marks the current default project,
 * and lets the user pick another one. The default project id is taken from the fragment arguments,
 * else from the user model, else from the server response. onRefresh fills the shared infos list,
 * which the inner adapter reads. A tap on a project that is not already selected saves it as the
 * default and posts it on the EventBus under the tag passed at creation. It then finishes the host
 * activity.
 */
package com.dalrozo.propertymanagement.fragment.project;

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

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.ProjectApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.project.GetYzLiftSummaryResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeProjectFragment extends BaseFragment implements OnRefreshListener {
    /**
     * Argument key for the EventTag that is later attached to the selection event.
     */
    private static final String HOMECHANGEPROJECT = "HomeChangeProject";
    /**
     * Argument key for the optional project id that should appear as selected.
     */
    private static final String DEFAULTPROJECTGUID = "defaultProjectGuid";
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    /**
     * Shared between the network callback, which replaces its contents, and ProjectAdapter, which
     * reads rows from it by adapter position.
     */
    List<ProjectInfo> infos = new ArrayList<>();
    private ProjectAdapter adapter;
    private TextView tv_all_count;
    private String defaultProjectGuid;

    /**
     * Use this variant when the caller knows which project to mark. A null or empty id here falls
     * back to the user model's id in onViewCreated.
     */
    public static ChangeProjectFragment newInstance(EventTag eventTag,String defaultProjectGuid) {
        Bundle args = new Bundle();
        args.putSerializable(HOMECHANGEPROJECT, eventTag);
        args.putString(DEFAULTPROJECTGUID, defaultProjectGuid);
        ChangeProjectFragment fragment = new ChangeProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a default id the checkmark follows the user model's stored project id, or else the
     * id returned by the server.
     */
    public static ChangeProjectFragment newInstance(EventTag eventTag) {
        Bundle args = new Bundle();
        args.putSerializable(HOMECHANGEPROJECT, eventTag);
        ChangeProjectFragment fragment = new ChangeProjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_project;
    }
/**
 * Read from the arguments in onViewCreated; every event posted on selection carries this tag, so
 * the caller decides who receives it.
 */
private EventTag tag;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("切换项目");
        setPopOrFinish();
        // getArguments() is only non-null when the fragment was built through one of the
        // newInstance factories.
        tag= (EventTag) getArguments().getSerializable(HOMECHANGEPROJECT);
        defaultProjectGuid = getArguments().getString(DEFAULTPROJECTGUID);
        if (TextUtils.isEmpty(defaultProjectGuid)){
            defaultProjectGuid = UserModelItf.getInstance().getYzGuid();
        }
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        tv_all_count = (TextView) findViewById(R.id.tv_all_count);
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeToLoadLayout.setOnRefreshListener(this);
        // The server returns every project in one response, so only pull-to-refresh is offered.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The spinner is switched on through post() rather than directly, so the call is queued on
        // the layout's message queue instead of running during view setup.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
        addToList(ProjectApi.GetYzLiftSummary(UserModelItf.getInstance().getUserId(), "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new MyDisposableSubscriber<GetYzLiftSummaryResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                      // Each outcome (server failure, network failure, success) stops the spinner
                      // itself, since nothing else turns it off.
                      swipeToLoadLayout.setRefreshing(false);
                        toast(baseResult.des);
                    }

                    @Override
                    public void onNetWorkFail(Throwable e) {
                        super.onNetWorkFail(e);
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(GetYzLiftSummaryResult getYzLiftSummaryResult) {
                   swipeToLoadLayout.setRefreshing(false);
                        // Last fallback: when neither the arguments nor the user model gave an id,
                        // the server's own default project is marked.
                        if (TextUtils.isEmpty(defaultProjectGuid)){
                            defaultProjectGuid=getYzLiftSummaryResult.getYzGuid();
                        }
                   for (ProjectInfo item:getYzLiftSummaryResult.getYzList()){
                   // Every item whose id equals the default gets selected = true; the flags are
                   // set on the response objects before they are copied into infos.
                   if (item.getYzGuid().equals(defaultProjectGuid)){
                       item.selected=true;
                   }
                   }
                        infos.clear();
                        infos.addAll(getYzLiftSummaryResult.getYzList());
                        // The adapter is created only on the first successful load. setAdapter
                        // binds the rows then, so notifyDataSetChanged is needed only on later
                        // refreshes.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new ProjectAdapter();
                            recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
                            recyclerView.setAdapter(adapter);
                        }
                        // Shows the server's total lift count in brackets, e.g. AllYzLiftCount 12
                        // gives "(12)".
                        tv_all_count.setText("(" + getYzLiftSummaryResult.AllYzLiftCount + ")");
                    }
                }));
    }

    class ProjectVH extends RecyclerView.ViewHolder {
        private LinearLayout project;
        private TextView tvProjectName;
        private ImageView iv_checked;

        public ProjectVH(View itemView) {
            super(itemView);
            project = (LinearLayout) itemView.findViewById(R.id.project);
            tvProjectName = (TextView) itemView.findViewById(R.id.tv_project_name);
            iv_checked = (ImageView) itemView.findViewById(R.id.iv_checked);
        }
    }

    class ProjectAdapter extends RecyclerView.Adapter<ProjectVH> {

        @Override
        public ProjectVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProjectVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_projects, parent, false));
        }

        @Override
        public void onBindViewHolder(final ProjectVH holder, int position) {
            holder.project.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the project that is already selected does nothing. Otherwise the
                    // item is flagged, saved as the default, and sent in the event, and the
                    // activity is closed, so the list is not redrawn.
                    if (!infos.get(holder.getAdapterPosition()).selected) {
                        infos.get(holder.getAdapterPosition()).selected = true;
                        UserModelItf.getInstance().saveDefaultProjectInfo(infos.get(holder.getAdapterPosition()));
                        MyEvent event=new MyEvent(tag);
                        event.setObject(infos.get(holder.getAdapterPosition()));
                    EventBus.getDefault().post(event);
                        getActivity().finish();
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the checkmark's space, so names line up whether or
            // not a row is selected.
            holder.iv_checked.setVisibility(infos.get(holder.getAdapterPosition()).selected?View.VISIBLE:View.INVISIBLE);
            // Name followed by the lift count and a unit suffix, e.g. name "A" with count 5 gives
            // "A  (5台)".
            holder.tvProjectName.setText(infos.get(holder.getAdapterPosition()).getYzName() + "  (" + infos.get(holder.getAdapterPosition()).getLiftCount() + "台)");
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }
    }

}
