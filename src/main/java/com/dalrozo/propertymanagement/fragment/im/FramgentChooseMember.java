/*
 * Loads the members of the group named by yzGuid in one request and shows each with name, role and
 * a tick icon. Tapping a row flips that person's choose flag, so the selection lives in the shared
 * persons list and not in the views. Confirm collects the flagged entries in list order. Each
 * refresh clears the list and fills it with the objects from the new reply.
 */
package com.dalrozo.propertymanagement.fragment.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.network.IMApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.im.GetGroupPersonResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the members of a project group; the user ticks the executors of a task and confirms. The
 * ticked members go back to the caller as an ArrayList under the "DATA" extra with RESULT_OK.
 */
public class FramgentChooseMember extends RecycleFragmentWithTitle {
    /**
     * Argument key that newInstance writes and onViewCreated reads back.
     */
    private static final String YZGUID = "YZGUID";
    private String yzGuid;
    /**
     * Shared by the adapter, the refresh callback and the confirm button; the adapter indexes into
     * it directly.
     */
    private List<GetGroupPersonResult.PersonListBean> persons = new ArrayList<>();
    private MemberAdapter adapter;

    public static FramgentChooseMember newInstance(String yzGuid) {
        Bundle args = new Bundle();
        args.putString(YZGUID, yzGuid);
        FramgentChooseMember fragment = new FramgentChooseMember();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the fragment to have been built by newInstance; without arguments,
        // getArguments() is null and this line throws.
        yzGuid = getArguments().getString(YZGUID);
        setTitleStr("选择执行人");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确定");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing ticked, an empty list is still returned with RESULT_OK. The
                // ArrayList type matters because putExtra takes it as Serializable, which a plain
                // List is not.
                ArrayList<GetGroupPersonResult.PersonListBean> chosen = new ArrayList<>();
                for (GetGroupPersonResult.PersonListBean item : persons) {
                    if (item.choose) {
                        chosen.add(item);
                    }
                }
                Intent data = new Intent();
                data.putExtra("DATA", chosen);
                getHostActivity().setResult(Activity.RESULT_OK, data);
                getHostActivity().finish();
            }
        });
        // The layout manager and adapter are set before the first load, so the reply has a list to
        // render into.
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MemberAdapter();
        swipeTarget.setAdapter(adapter);
        // The whole group comes in one request.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        // This base class does not start the first load itself, so it is started here.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Passing getDialogController() to MyDisposableSubscriber ties the request to the
        // fragment's dialog handling.
        addToList(IMApi.GetGroupPerson(yzGuid).subscribeWith(new MyDisposableSubscriber<GetGroupPersonResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // On a server failure the current rows are kept and the list switches to its error
                // view.
                stopRefresh();
                toast(baseResult.des);
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetGroupPersonResult result) {
                stopRefresh();
                // A null PersonList leaves the list empty; checkEmpty then runs after the notify,
                // once the adapter reflects the new contents.
                persons.clear();
                if (result.PersonList != null) {
                    persons.addAll(result.PersonList);
                }
                adapter.notifyDataSetChanged();
                checkEmpty(persons, swipeTarget);
            }
        }));
    }

    /**
     * Left empty because load-more is switched off in onViewCreated.
     */
    @Override
    public void onLoadMore() {
    }

    private class MemberAdapter extends RecyclerView.Adapter<MemberVH> {
        @Override
        public MemberVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MemberVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_projects, parent, false));
        }

        @Override
        public void onBindViewHolder(MemberVH holder, int position) {
            // The row's person is taken from holder.getAdapterPosition() and captured as final.
            // Each bind replaces the click listener, so a recycled holder always toggles the
            // person it currently shows.
            final GetGroupPersonResult.PersonListBean item = persons.get(holder.getAdapterPosition());
            holder.tvName.setText(item.UserName);
            holder.tvRole.setVisibility(View.VISIBLE);
            holder.tvRole.setText(item.RoleName);
            holder.ivChecked.setImageResource(item.choose ? R.drawable.project_checked : R.drawable.rboff);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is redrawn, so the tick icon is re-read from choose in
                    // onBindViewHolder.
                    item.choose = !item.choose;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return persons.size();
        }
    }

    /**
     * Reuses the adapter_projects row, showing the user name in the project-name field and the
     * role in the count field. Being static, it holds no reference to the fragment.
     */
    private static class MemberVH extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvRole;
        private ImageView ivChecked;

        MemberVH(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_project_name);
            tvRole = (TextView) view.findViewById(R.id.tv_count);
            ivChecked = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }
}
