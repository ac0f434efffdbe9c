/*
 * Lists the current user's projects with a lift count for each, and opens UserMyProjectFragment
 * for the project tapped. The data comes from ProjectApi.GetYzLiftSummary, requested once when the
 * view is created and again on each pull-to-refresh; load-more is switched off and its handler is
 * empty. Each successful response replaces the contents of infos. The adapter reads infos for both
 * its item count and its rows, so every change to infos is followed by notifyDataSetChanged.
 */
package com.dalrozo.propertymanagement.fragment.other;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.user.UserMyProjectFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.ProjectApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.project.GetYzLiftSummaryResult;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class UserMyProjectListFragment extends RecycleFragmentWithTitle{
	

    private ProjectAdapter adapter;
    /**
     * Backing list shared with ProjectAdapter. It is cleared and refilled in place rather than
     * reassigned, so the adapter keeps reading the same list object.
     */
    List<ProjectInfo> infos=new ArrayList<>();

	public static UserMyProjectListFragment newInstance() {
		Bundle args = new Bundle();
		UserMyProjectListFragment fragment = new UserMyProjectListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setPopOrFinish();
		setTitleStr("项目信息");
		swipeToLoadLayout.setLoadMoreEnabled(false);
		// The first load reuses the refresh handler, so the initial fetch and later refreshes
		// follow the same path.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Queries with the user id and an empty second argument. Results are observed on the main
		// thread because both callbacks touch views, and the subscription is registered through
		// addToList.
		addToList(ProjectApi.GetYzLiftSummary(UserModel.getInstance().getUserId(), "")
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new MyDisposableSubscriber<GetYzLiftSummaryResult>(getDialogController()) {
					@Override
					public void onServerFail(BaseResult baseResult) {
						toast(baseResult.des);
						stopRefresh();
						// On failure the refresh indicator stops and the list shows its error
						// state instead of the old rows.
						swipeTarget.showError();
					}

					@Override
					public void onSuccess(GetYzLiftSummaryResult getYzLiftSummaryResult) {
						stopRefresh();
						infos.clear();
						infos.addAll(getYzLiftSummaryResult.getYzList());
						// The layout manager and adapter are created on the first successful load
						// only; later refreshes just notify the existing adapter.
						if (adapter == null) {
							adapter=new ProjectAdapter();
							swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
							swipeTarget.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// Runs after every successful load, so an empty response shows the empty
						// state even when earlier rows existed.
						checkEmpty(infos,swipeTarget);
					}
				}));
	}

	@Override
	public void onLoadMore() {

	}


    class ProjectAdapter extends RecyclerView.Adapter<ProjectVH> {
        @Override
        public ProjectVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProjectVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_projects,parent,false));
        }

        @Override
        public void onBindViewHolder(final ProjectVH holder, int position) {
			// A new listener is attached on every bind. It reads getAdapterPosition at click time,
			// so the guid passed on matches the row's current position.
			holder.project.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					start(UserMyProjectFragment.newInstance(infos.get(holder.getAdapterPosition()).getYzGuid()));
				}
			});
			// This list hides the row layout's check mark and shows the count instead. For
			// example, a lift count of 3 is shown as 3 followed by the lift suffix.
			holder.ivChecked.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText(infos.get(holder.getAdapterPosition()).getLiftCount()+"台电梯");
            holder.tvProjectName.setText(infos.get(holder.getAdapterPosition()).getYzName());
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }
    }

    class ProjectVH extends RecyclerView.ViewHolder {
         private LinearLayout project;
         private TextView tvProjectName;
         private ImageView ivChecked;
         private TextView tvCount;
        public ProjectVH(View view) {
            super(view);
            project=(LinearLayout) itemView.findViewById(R.id.project);
            tvProjectName=(TextView) itemView.findViewById(R.id.tv_project_name);
            ivChecked=(ImageView) itemView.findViewById(R.id.iv_checked);
            tvCount=(TextView) itemView.findViewById(R.id.tv_count);
        }
    }

}
