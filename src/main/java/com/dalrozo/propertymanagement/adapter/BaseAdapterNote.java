/*
 * Binds message entries into the same adapter_note rows as AdapterNote: an avatar, a nickname, the
 * role in parentheses, a time and the contents. The list is either given to the constructor or
 * left null by the one-argument form. A null list gives zero rows, so onBindViewHolder is only
 * called when a list exists.
 */
package com.dalrozo.propertymanagement.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.network.result.note.GetLeaveMessageResult;
import com.dalrozo.propertymanagement.thirdlibrary.ImageLoaderProxy;

import java.util.List;

public class BaseAdapterNote extends RecyclerView.Adapter<BaseAdapterNote.NoteVH> {

    private Context context;
    /**
     * Held by reference and not copied; with the one-argument constructor it stays null.
     */
    private List<GetLeaveMessageResult.MessageItem> items;

    public BaseAdapterNote(Context context, List<GetLeaveMessageResult.MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public BaseAdapterNote(Context context) {
        this.context = context;
    }

    @Override
    public NoteVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView adds the row itself and only borrows the parent for
        // layout params.
        return new NoteVH(LayoutInflater.from(context).inflate(R.layout.adapter_note, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteVH holder, int position) {
        GetLeaveMessageResult.MessageItem item = items.get(position);

        // A missing picture skips loading and clears the recycled view's previous image.
        if(!TextUtils.isEmpty(item.UserPic)){
            ImageLoaderProxy.display(context, item.UserPic, holder.ivHead);
        } else {
            holder.ivHead.setImageDrawable(null);
        }
        holder.tvName.setText(item.NickName);
        // A role of "Admin" shows as "(Admin)"; a null role would show as "(null)".
        holder.tvRole.setText("(" + item.RoleName + ")");
        holder.tvTime.setText(item.CreateTime);
        holder.tvDes.setText(item.Contents);
    }

    @Override
    public int getItemCount() {
        // Null is treated as an empty list, so the list stays optional.
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the five child views when each row is inflated, so binding avoids repeated
     * findViewById calls.
     */
    class NoteVH extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvRole;
        TextView tvTime;
        TextView tvDes;

        public NoteVH(View view) {
            super(view);
            ivHead = (ImageView) view.findViewById(R.id.iv_head);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvRole = (TextView) view.findViewById(R.id.tv_role);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvDes = (TextView) view.findViewById(R.id.tv_des);
        }
    }
}
