/*
 * A FrameLayout that shows one WbItem as a vertical list of its PartItem checks and a horizontal
 * strip of up to three photos. Each check has four radio-style result choices and a remark box.
 * The holder hands the data in through setWbItem. Both adapters read the shared wbItem field on
 * every bind, so edits made in the rows are written back into that same object. Result choices and
 * add-photo requests leave the view only as EventBus posts. setBaseActivity must be called before
 * the add tile or a photo is tapped, because the permission request and the photo pager both go
 * through that activity.
 */
package com.dalrozo.propertymanagement.fragment.work.partmain;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.network.result.work.PartItem;
import com.dalrozo.propertymanagement.network.result.work.WbItem;

import me.iwf.photopicker.PhotoPagerActivity;

import org.greenrobot.eventbus.EventBus;

public class WorkMaintancePartView extends FrameLayout {
    private RecyclerView recycle;
    private Context context;
    private WbItem wbItem;
    private MyAdapter myAdapter;
    private PhotoAdapter photoAdapter;
    private RecyclerView recyclePhoto;

    public WorkMaintancePartView(@NonNull Context context) {
        this(context,null);
    }

    public WorkMaintancePartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The one- and two-argument constructors chain here. They keep the context for the inflater
     * and run init once the superclass is built.
     */
    public WorkMaintancePartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WorkMaintancePartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(){
        // The layout is inflated with attachToRoot set to true, so its root becomes a child of
        // this FrameLayout and the findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.fragment_work_maintance_part,this,true);
        recycle = findViewById(R.id.recycle);
        // Turns off nested scrolling, so this list does not take nested scroll gestures from an
        // enclosing scrolling parent.
        recycle.setNestedScrollingEnabled(false);
        recyclePhoto = findViewById(R.id.recycle_photo);
        myAdapter = new MyAdapter();
        recycle.setLayoutManager(new LinearLayoutManager(getContext()));
        recycle.setAdapter(myAdapter);
        recyclePhoto = findViewById(R.id.recycle_photo);
        // The photos run sideways in a horizontal layout that is not reversed.
        recyclePhoto.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        photoAdapter = new PhotoAdapter();
        recyclePhoto.setAdapter(photoAdapter);
    }

    public WbItem getWbItem() {
        return wbItem;
    }

    /**
     * Swaps the item that both adapters read and redraws both lists. The null checks only matter
     * if this is called before init has made the adapters.
     */
    public void setWbItem(WbItem wbItem) {
        this.wbItem = wbItem;
        if(myAdapter != null){
            myAdapter.notifyDataSetChanged();
        }
        if(photoAdapter != null){
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a fixed fallback text when no item is set. Otherwise it returns the part name with
     * the count in brackets; for example, LiftPart "A" with ItemCount 5 gives "A(5)".
     */
    public String getTitle(){
        return wbItem == null ? "工作项" : wbItem.LiftPart + "(" + wbItem.ItemCount + ")";
    }

    /**
     * Holds one check row: a place label, a requirement line, four choice cells that each have an
     * icon, and the remark box. watcher keeps the TextWatcher last attached to et so that the next
     * bind can detach it.
     */
    class VH extends RecyclerView.ViewHolder{
        private TextView tvPalce;
        private TextView tvTips;
        private LinearLayout llR1;
        private ImageView ivR1;
        private LinearLayout llR2;
        private ImageView ivR2;
        private LinearLayout llR3;
        private ImageView ivR3;
        private LinearLayout llR4;
        private ImageView ivR4;
        private LinearLayout llEt;
        private EditText et;
        private TextWatcher watcher;

        public VH(View itemVIew) {
            super(itemVIew);
            tvPalce = itemVIew.findViewById(R.id.tv_palce);
            tvTips = itemVIew.findViewById(R.id.tv_tips);
            llR1 = itemVIew.findViewById(R.id.ll_r1);
            ivR1 = itemVIew.findViewById(R.id.iv_r1);
            llR2 = itemVIew.findViewById(R.id.ll_r2);
            ivR2 = itemVIew.findViewById(R.id.iv_r2);
            llR3 = itemVIew.findViewById(R.id.ll_r3);
            ivR3 = itemVIew.findViewById(R.id.iv_r3);
            llR4 = itemVIew.findViewById(R.id.ll_r4);
            ivR4 = itemVIew.findViewById(R.id.iv_r4);
            llEt = itemVIew.findViewById(R.id.ll_et);
            et = itemVIew.findViewById(R.id.et);
        }
    }

    class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getContext()).inflate(R.layout.adapter_work_maintance,parent,false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Reads from the shared wbItem, which must be non-null here. getItemCount returns 0
            // while it is null, so no row is bound then.
            final PartItem test = wbItem.ItemList.get(holder.getAdapterPosition());
            // The remark box shows for any result other than 0. Picking the second choice (1)
            // reveals it, and picking the first choice hides it again.
            holder.llEt.setVisibility(test.MXResult != 0 ? VISIBLE : GONE);
            // Rows are numbered from 1, so adapter position 0 shows "(1)" before the name.
            holder.tvPalce.setText("(" + (holder.getAdapterPosition() + 1)+ ")" + test.MXName);
            holder.tvTips.setText("保养要求:" + test.MXYaoQiu);
            // Exactly one of the four icons is on when MXResult is 0 to 3. Any other value leaves
            // all four off.
            check(test.MXResult == 0,holder.ivR1);
            check(test.MXResult == 1,holder.ivR2);
            check(test.MXResult == 2,holder.ivR3);
            check(test.MXResult == 3,holder.ivR4);
            // The watcher of the row this holder showed before goes first, so setting this row's
            // remark (empty too) writes into no other item.
            if (holder.watcher != null) {
                holder.et.removeTextChangedListener(holder.watcher);
            }
            holder.et.setText(test.MXRemark);
            // Each choice writes straight into the PartItem, redraws every row so only one radio
            // shows on, then posts a save request for WorkMaintanceFragment.
            holder.llR1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    test.MXResult = 0;
                    MyAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new MyEvent(EventTag.SaveWorkMaintanceData));
                }
            });
            holder.llR2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    test.MXResult = 1;
                    MyAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new MyEvent(EventTag.SaveWorkMaintanceData));
                }
            });
            holder.llR3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    test.MXResult = 2;
                    MyAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new MyEvent(EventTag.SaveWorkMaintanceData));
                }
            });
            holder.llR4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    test.MXResult = 3;
                    MyAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new MyEvent(EventTag.SaveWorkMaintanceData));
                }
            });
            // A new watcher is made on each bind and tied to this row's PartItem. It stores the
            // trimmed text after every edit, so typing "  ok " stores "ok". No save event is
            // posted for remark edits.
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    test.MXRemark = s.toString().trim();
                }
            };
            // The watcher is attached only after the setText above, so filling in the stored
            // remark does not fire it.
            holder.et.addTextChangedListener(holder.watcher);
        }

        @Override
        public int getItemCount() {
            // Returns zero when there is no item. Otherwise there is one row per PartItem, and
            // ItemList is expected to be non-null.
            return getWbItem() != null ? wbItem.ItemList.size() : 0;
        }
    }

    /**
     * Shows the on or the off radio drawable in the given icon.
     */
    private void check(boolean check, ImageView iv){
        iv.setImageDrawable(check ? getContext().getResources().getDrawable(R.drawable.rbon) : getContext().getResources().getDrawable(R.drawable.rboff));
    }

    class PhotoVH extends RecyclerView.ViewHolder{
        ImageView iv;
        ImageView ivDelete;
        public PhotoVH(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Lets the holder redraw only the photo strip, for example after the photo lists of wbItem
     * change outside this view.
     */
    public void notifyData(){
        if(photoAdapter != null){
            photoAdapter.notifyDataSetChanged();
        }
    }

    class PhotoAdapter extends RecyclerView.Adapter<PhotoVH>{

        @Override
        public PhotoVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoVH(LayoutInflater.from(getContext()).inflate(R.layout.adapter_photo_pick,parent,false));
        }

        @Override
        public void onBindViewHolder(final PhotoVH holder, final int position) {
           // The last cell is the add tile unless three watermarked photos already exist. Example:
           // one local photo gives a count of 2, so position 1 is the add tile and position 0 is a
           // photo.
           if(position == getItemCount() -1 && wbItem.waterMarkPics.size() != 3)
           {
               holder.iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.add_photo));
               holder.iv.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Tapping add requests storage and camera permission. The photo request is
                       // posted as an event only when the permission succeeds.
                       requestMyPermissions();
                   }
               });
               // The add tile cannot be deleted. Hiding the delete icon also resets a holder that
               // was last used for a photo cell.
               holder.ivDelete.setVisibility(View.GONE);
           }else{
               // Loads the watermarked picture at this position with Glide. A half-size thumbnail
               // comes first, and the placeholder shows both while loading and on error.
               Glide.with(getContext()).load(wbItem.waterMarkPics.get(position)).dontAnimate().thumbnail(0.5f).placeholder(R.drawable.holder).error(R.drawable.holder).into(holder.iv);
               holder.ivDelete.setVisibility(View.VISIBLE);
               holder.iv.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Opens the pager at the tapped photo over the whole watermarked list.
                       // getAdapterPosition is read when the photo is tapped, not when it was
                       // bound.
                       PhotoPagerActivity.startMySelf(getBaseActivity(),holder.getAdapterPosition(),wbItem.waterMarkPics,false);
                   }
               });

               holder.ivDelete.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Removes the same index from both lists so that localPics and
                       // waterMarkPics stay paired. It then rebinds every cell so that each cell
                       // captures its new position.
                       wbItem.localPics.remove(position);
                       wbItem.waterMarkPics.remove(position);
                       notifyDataSetChanged();
                   }
               });
           }
        }

        @Override
        public int getItemCount() {
            // Gives one cell per local photo plus the add tile, capped at 3. For example, 0 photos
            // give 1 cell, 2 photos give 3, and 3 photos give 3.
            return getWbItem() != null ? ((wbItem.localPics.size() < 3 ? wbItem.localPics.size() + 1 : 3 )) : 0 ;
        }
    }

    /**
     * Set by the holder. The permission request and the photo pager both call through it, so it
     * must be set before either one is used.
     */
    private BaseActivity baseActivity;

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Marked for API 23, the Android level that introduced runtime permissions.
     */
    @TargetApi(23)
    private void requestMyPermissions() {
        // On success the event is tagged with the item's position field. The flag true and both
        // permissions are passed to the BaseActivity helper as given.
        getBaseActivity().requestPermission(new BaseActivity.PermissionCallBack() {
            @Override
            public void onSuccess() {
                MyEvent temp = new MyEvent(EventTag.WorkPartTakePhoto);
                temp.setObject(getWbItem().position);
                EventBus.getDefault().post(temp);
            }
        },true, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }
}
