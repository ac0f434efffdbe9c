/*
 * A badge view made of an icon, a description and a count bubble, all inflated from one layout.
 * The icon and description come from styled attributes, which only the two-argument constructor
 * reads before init applies them. setNum stores a count and updates the bubble, hiding it at zero
 * and capping the display at 99+.
 */
package com.dalrozo.propertymanagement.view.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

public class DotView extends RelativeLayout {
    private Context context;
    private ImageView iv;
    private TextView tv;
    private TextView tvDes;
    private Drawable img;
    private String des;
    private int num;

    public int getNum() {
        return num;
    }

    /**
     * The text is set first and then adjusted. 0 sets "0" but hides the bubble, and INVISIBLE
     * keeps its space. 150 shows "99+", 42 shows "42", and a negative value shows as is. num
     * always keeps the exact value passed.
     */
    public void setNum(int num) {
        this.num = num;
        // This guard covers a layout without R.id.tv; the value is still stored for getNum.
        if (tv != null) {
            tv.setText(num + "");
            if (num == 0) {
                tv.setVisibility(INVISIBLE);
            } else if (num > 99) {
                tv.setVisibility(VISIBLE);
                tv.setText("99+");
            } else {
                tv.setVisibility(VISIBLE);
            }
        }
    }

    public DotView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DotView);
        // Attributes are read by index into R.styleable.DotView: index 1 as a drawable and index 0
        // as a string. They must be read before init, which applies them.
        img = mTypedArray.getDrawable(1);
        des = mTypedArray.getString(0);
        // recycle hands the TypedArray back, so it must not be used after this line.
        mTypedArray.recycle();
        init();
    }

    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // This constructor and the four-argument one skip attribute parsing, so img and des stay
        // null and the layout's defaults remain.
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.view_dot, this, true);
        iv = findViewById(R.id.iv);
        tv = findViewById(R.id.tv);
        tvDes = findViewById(R.id.tv_des);
        // A null drawable or empty description leaves whatever the layout defines.
        if (img != null) {
            iv.setImageDrawable(img);
        }
        if (!TextUtils.isEmpty(des)) {
            tvDes.setText(des);
        }
    }
}
