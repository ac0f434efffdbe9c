/*
 * Binds message entries into rows that show an avatar, a nickname, the role in parentheses, a time
 * and the message text. The list can be passed in at construction or left out. With the
 * one-argument constructor it stays null, and getItemCount reports zero rows, so no bind ever
 * happens.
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

public class AdapterNote extends RecyclerView.Adapter<AdapterNote.NoteVH> {

    private Context context;
    /**
     * Null after the one-argument constructor; getItemCount turns that into zero rows, so
     * items.get is never reached.
     */
    private List<GetLeaveMessageResult.MessageItem> items;

    public AdapterNote(Context context, List<GetLeaveMessageResult.MessageItem> items) {
        this.context = context;
        this.items = items;
    }

    public AdapterNote(Context context) {
        this.context = context;
    }

    @Override
    public NoteVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoteVH(LayoutInflater.from(context).inflate(R.layout.adapter_note, parent, false));
    }

    @Override
    public void onBindViewHolder(NoteVH holder, int position) {
        GetLeaveMessageResult.MessageItem item = items.get(position);

        // An empty or null picture URL skips loading, and the view's image is cleared.
        if(!TextUtils.isEmpty(item.UserPic)){
            ImageLoaderProxy.display(context, item.UserPic, holder.ivHead);
        } else {
            holder.ivHead.setImageDrawable(null);
        }
        holder.tvName.setText(item.NickName);
        // Concatenation wraps the role, so "Admin" shows as "(Admin)" and a null RoleName shows as
        // "(null)".
        holder.tvRole.setText("(" + item.RoleName + ")");
        holder.tvTime.setText(item.CreateTime);
        holder.tvDes.setText(item.Contents);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * The child views are looked up once per inflated row, so a bind only sets their values.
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
