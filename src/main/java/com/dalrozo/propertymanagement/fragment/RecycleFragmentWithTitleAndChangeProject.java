package com.dalrozo.propertymanagement.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;

/**
 * A titled list of the default project's data, with a bar showing that project and a switch.
 * Switching saves the chosen project as the default and posts ChangeProject; the bar is then
 * redrawn and the list reloaded.
 */
public abstract class RecycleFragmentWithTitleAndChangeProject extends RecycleFragmentWithTitle {
    protected TextView tvProjectChange;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle_with_title_change_project;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvProjectChange = (TextView) findViewById(R.id.tv_project_change);
        // Filled before the first load so the bar never shows empty.
        showProjectInfo();
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser gets its own activity, the current default project's id and the tag
                // its choice is posted under.
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        ChangeProjectFragment.newInstance(EventTag.ChangeProject, UserModelItf.getInstance().getYzGuid()));
            }
        });
    }

    @Override
    protected void onProjectChanged() {
        // The bar is redrawn first, then the list is reloaded for the newly saved default project.
        showProjectInfo();
        onRefresh();
    }
}
