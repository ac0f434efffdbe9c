/*
 * setData rebuilds the card from a part bean. It clears the children, adds a bold title, then adds
 * one row per item, either with a state label or with two choice buttons. The items list is the
 * bean's own list, so clicks write states straight into the caller's beans, and getData hands back
 * that same list. Each choice button carries its state code as its tag, which both the painting
 * and the click handling read.
 */
package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.network.result.repair.GetXjDetailResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检卡片: one patrol part as a card, its name on top and one row per item with the item's state.
 * States: "0" 正常, "1" 异常, "3" 异常未处理, anything else (e.g. "2") 未巡检. When editable, each
 * row offers 正常 / 异常; a choice sets the item's state and is reported to the listener.
 */
public class PatrolCardView extends LinearLayout {
    private static final int GREEN = Color.parseColor("#43A047"), RED = Color.parseColor("#E53935"),
            ORANGE = Color.parseColor("#FB8C00"), GRAY = Color.parseColor("#999999");
    /**
     * Read once. dp() rounds half up: 8 dp at density 2.75 is 22 + 0.5 = 22.5, which adds 0.5 to
     * give 23 and truncates to 23 px.
     */
    private final float density;
    private GetXjDetailResult.XjPartDetailBean part;
    private List<GetXjDetailResult.XjItemDetailBean> items = new ArrayList<>();
    private onDataChangedListener listener;

    public interface onDataChangedListener {
        void onDataChanged(String tag, GetXjDetailResult.XjItemDetailBean detail);
    }

    public PatrolCardView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(6 * density);
        int gap = dp(8);
        // The inset keeps 8 dp at the sides and 4 dp above and below outside the white card, so
        // two stacked cards are 8 dp apart. The padding puts 24 dp and 16 dp between the card's
        // edge and its text.
        setBackground(new InsetDrawable(card, gap, gap / 2, gap, gap / 2));
        setPadding(gap * 3, gap * 2, gap * 3, gap * 2);
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    public void setOnDataChangedListener(onDataChangedListener listener) {
        this.listener = listener;
    }

    /** The part's items; their states follow the choices made on the card. */
    public List<GetXjDetailResult.XjItemDetailBean> getData() {
        return items;
    }

    /** Read-only card; {@code isXj} false (not patrolled yet) shows every item as 未巡检. */
    public void setData(GetXjDetailResult.XjPartDetailBean part, boolean isXj) {
        setData(part, isXj, false);
    }

    public void setData(GetXjDetailResult.XjPartDetailBean part, boolean isXj, boolean editable) {
        this.part = part;
        // With null items a new empty list is used, so the card shows only its title. That list is
        // not put back into the bean.
        items = part.items != null ? part.items : new ArrayList<GetXjDetailResult.XjItemDetailBean>();
        // Clearing first lets setData be called again without adding rows twice.
        removeAllViews();
        TextView title = text(part.part, 16, Color.parseColor("#333333"));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title);
        for (GetXjDetailResult.XjItemDetailBean item : items) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            // A 10 dp gap goes above each row. The name added next takes all leftover width (width
            // 0, weight 1), which pushes the state or the buttons to the right edge.
            row.setPadding(0, dp(10), 0, 0);
            // An item still waiting for its fault to be handled ("3") has its name in orange.
            row.addView(text(item.name, 14, "3".equals(item.state) ? ORANGE : Color.parseColor("#666666")),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // Editable rows ignore isXj. A button starts filled only when the item's state matches
            // its code, so items in state "2", "3" or null start with neither filled.
            if (editable) {
                addChoice(row, item, "0", "正常");
                addChoice(row, item, "1", "异常");
            } else {
                // When isXj is false, every item shows grey 未巡检 whatever its state.
                TextView state = text(isXj ? stateText(item.state) : "未巡检", 14, isXj ? stateColor(item.state) : GRAY);
                row.addView(state);
            }
            addView(row);
        }
    }

    /**
     * The constant goes first in equals, so a null state falls through to 未巡检 like any unknown
     * code.
     */
    private static String stateText(String state) {
        return "0".equals(state) ? "正常" : "1".equals(state) ? "异常" : "3".equals(state) ? "异常未处理" : "未巡检";
    }

    private static int stateColor(String state) {
        return "0".equals(state) ? GREEN : "1".equals(state) ? RED : "3".equals(state) ? ORANGE : GRAY;
    }

    private TextView text(String value, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(value);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        return tv;
    }

    /** A 正常/异常 button: filled in the state's colour when chosen, outlined otherwise. */
    private void addChoice(final LinearLayout row, final GetXjDetailResult.XjItemDetailBean item,
                           final String state, String label) {
        final TextView tv = text(label, 13, stateColor(state));
        // The tag is the only link from a button to its state code; paintChoice and the click loop
        // both read it.
        tv.setTag(state);
        tv.setPadding(dp(10), dp(3), dp(10), dp(3));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        row.addView(tv, lp);
        paintChoice(tv, state.equals(item.state));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is now "0" or "1", so the name's orange colour for "3" is reset to grey
                // on the next line.
                item.state = state;
                ((TextView) row.getChildAt(0)).setTextColor(Color.parseColor("#666666"));
                // Child 0 is the name and the rest are choice buttons, so after this loop only the
                // clicked code's button is filled.
                for (int i = 1; i < row.getChildCount(); i++) {
                    TextView choice = (TextView) row.getChildAt(i);
                    paintChoice(choice, state.equals(choice.getTag()));
                }
                if (listener != null) {
                    // The tag sent is the name of the part this card was last built with.
                    listener.onDataChanged(part.part, item);
                }
            }
        });
    }

    private void paintChoice(TextView tv, boolean chosen) {
        // The colour comes from the tag: "0" gives green and "1" gives red.
        int color = stateColor((String) tv.getTag());
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(12));
        bg.setStroke(dp(1), color);
        // A chosen button is filled in its colour with white text. An unchosen one is transparent
        // with coloured text inside a border of the same colour.
        bg.setColor(chosen ? color : Color.TRANSPARENT);
        tv.setBackground(bg);
        tv.setTextColor(chosen ? Color.WHITE : color);
    }
}
