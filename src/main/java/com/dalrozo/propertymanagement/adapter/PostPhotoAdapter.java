/*
 * Shows the picked photo files plus one trailing "add" cell. The row count is always the number of
 * paths plus one. Tapping a photo opens PhotoPreview at that index, and tapping the add cell opens
 * PhotoPicker with the current paths preselected. Both launches cast mContext to Activity, so the
 * adapter must be built with an Activity, which then receives the result. Deleting removes the
 * path from the caller's own list and rebinds every row.
 */
package com.dalrozo.propertymanagement.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalrozo.propertymanagement.R;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;
import me.iwf.photopicker.utils.AndroidLifecycleUtils;

public class PostPhotoAdapter extends RecyclerView.Adapter<PostPhotoAdapter.PhotoViewHolder> {
    private static final String TAG = "PostPhotoAdapter";
    /**
     * The constructor replaces this initial list with the caller's list, so deletions here change
     * the caller's list too; a null argument would make getItemCount throw.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public PostPhotoAdapter(Context context, ArrayList<String> photoPaths) {
        this.photoPaths = photoPaths;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.__picker_item_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        Uri uri;
        // With two paths, positions 0 and 1 load files and position 2 is the add cell.
        if (position < photoPaths.size()) {
            uri = Uri.fromFile(new File(photoPaths.get(position)));
        } else {
            // trailing "add" cell shows a fixed drawable resource
            uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.drawable.add_photo);
        }
        // Glide is skipped when the photopicker helper reports that the view's context can no
        // longer load images.
        final boolean canLoadImage = AndroidLifecycleUtils.canLoadImage(holder.ivPhoto.getContext());
        if (canLoadImage) {
            Glide.with(mContext)
                    .load(uri)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(holder.ivPhoto);
        }

        Log.e(TAG, "position = " + position);
        // Set in both branches because holders are recycled; a holder reused for the add cell must
        // lose its delete button.
        if (position < photoPaths.size()) {
            holder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            holder.ivDelete.setVisibility(View.GONE);
        }
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the row was bound, and it stays correct only because
                // each delete rebinds all rows.
                if (position < photoPaths.size()) {
                    PhotoPreview.builder()
                            .setPhotos(photoPaths)
                            .setCurrentItem(position)
                            .start((Activity) mContext);
                } else {
                    // Allows at most 9 photos in a 3-column grid, with the current paths already
                    // checked.
                    PhotoPicker.builder()
                            .setPhotoCount(9)
                            .setGridColumnCount(3)
                            .setSelected(photoPaths)
                            .setPreviewEnabled(false)
                            .start((Activity) mContext);
                }

            }
        });

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "position = " + position);
                // Removes by index and then rebinds every row, so each listener captures its new
                // position; removing 0 from [a, b] leaves [b], and the add cell moves to position
                // 1.
                photoPaths.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the add cell, so an empty list still shows a single row.
        return photoPaths.size() + 1;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPhoto;
        private ImageView ivDelete;
        /**
         * The photopicker's selection overlay is never used here, so it is hidden once per holder.
         */
        private View vSelected;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            vSelected = itemView.findViewById(R.id.v_selected);
            vSelected.setVisibility(View.GONE);
            // Visible by default; onBindViewHolder hides it again on the add cell.
            ivDelete.setVisibility(View.VISIBLE);
        }
    }
}
