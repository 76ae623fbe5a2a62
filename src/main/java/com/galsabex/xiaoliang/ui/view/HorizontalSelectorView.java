/*
 * A horizontally scrolling strip of text tabs held in one 50dp-high row. setTextItems builds one
 * tab per string and styles the first as selected; a tab click calls setSelected and then the
 * optional listener. setSelected gives the new tab the selected background and colour, restores
 * the old tab to the defaults and scrolls toward the new one. The selected field starts at 0,
 * matching the first tab that setTextItems styles.
 */
package com.galsabex.xiaoliang.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsabex.xiaoliang.R;
import com.galsabex.xiaoliang.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSelectorView extends HorizontalScrollView {

    public interface OnItemClickListener {
        public void onItemClick(View view, int index);
    }

    private LinearLayout horizontalScrollLinearLayout;
    private OnItemClickListener onItemClickListener = null;
    private int selected;
    
    private List<TextView> views;
    
    /**
     * Both colours are ARGB values with full alpha.
     */
    private int selectedTextColor = 0xff18b4ed;
    private int textColor = 0xff6e6e6e;
    /**
     * These hold resource ids, passed to setBackgroundResource.
     */
    private int background = R.color.white, selectedBackground = R.drawable.bg_title_filter;

    public HorizontalSelectorView(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context){
        horizontalScrollLinearLayout = new LinearLayout(context);
        horizontalScrollLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, DisplayUtil.dip2px(context, 50),
                Gravity.CENTER_VERTICAL);
        
        horizontalScrollLinearLayout.setLayoutParams(params);
        addView(horizontalScrollLinearLayout);
        views = new ArrayList<TextView>();
    }
    
    /**
     * Views added here go into the same row but are not put in the tab list, so setSelected never
     * restyles them, and they shift child positions away from tab indexes.
     */
    public void addItem(View view){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        horizontalScrollLinearLayout.addView(view,params);
    }
    
    /**
     * The array must hold at least one string, because the first tab is styled as selected
     * straight after the loop. Each tab gets 15dp side padding, 5dp top padding and 20sp text.
     */
    public void setTextItems(String[] arrays){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        int padding = DisplayUtil.dip2px(getContext(),15);
        int paddingTop = DisplayUtil.dip2px(getContext(),5);
        for(int i = 0; i < arrays.length; i++){
            final int index = i;
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(params);
            textView.setPadding(padding, paddingTop, padding, 0);
            textView.setText(arrays[i]);
            textView.setBackgroundResource(background);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
            textView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    setSelected(index);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, index);
                    }
                }
            });
            horizontalScrollLinearLayout.addView(textView,params);
            views.add(textView);
        }
        views.get(0).setBackgroundResource(selectedBackground);
        views.get(0).setTextColor(selectedTextColor);
        views.get(0).setPadding(padding, paddingTop, padding, 0);
    }
    
    public void setOnItemClickListener(OnItemClickListener l){
        onItemClickListener = l;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * An index equal to the current one does nothing, so clicking the selected tab still reaches
     * the listener but leaves the styling unchanged. The index must be within the tab list.
     */
    public void setSelected(int selected) {
        if(selected != this.selected){
            views.get(selected).setBackgroundResource(selectedBackground);
            views.get(selected).setTextColor(selectedTextColor);
            views.get(this.selected).setBackgroundResource(background);
            views.get(this.selected).setTextColor(textColor);
            int paddingTop = DisplayUtil.dip2px(getContext(),5);
            int padding = DisplayUtil.dip2px(getContext(),15);
            views.get(selected).setPadding(padding, paddingTop, padding, 0);
            views.get(this.selected).setPadding(padding, paddingTop, padding, 0);
            this.selected = selected;
            // The scroll target is the new tab's width times its index. For example, tabs 120
            // pixels wide and index 3 scroll to x = 360.
            smoothScrollTo(views.get(this.selected).getWidth() * selected, 0);
        }
    }

}
