/*
 * Menu bar layout that forwards clicks, both on its own area and on each listed child item, to one
 * listener and passes the clicked view's id. The children are wired in onFinishInflate, so every
 * listed id must exist in the inflated layout.
 */
package com.cyveno.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class DiaryMenu extends RelativeLayout implements View.OnClickListener{

    private DiatyMenuItemClickLister mItemClickListener;


    public void setDiaryMenuItemClickListenr(DiatyMenuItemClickLister listener) {
        mItemClickListener = listener;
    }

    public DiaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.diary_menu_item_edit_mode).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_camera).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_view_all).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_search).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_draw).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_share).setOnClickListener(this);
        findViewById(R.id.diary_menu_item_font_size).setOnClickListener(this);
        findViewById(R.id.diary_menu_pop_up).setOnClickListener(this);
        findViewById(R.id.diary_menu_events).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are dropped.
        if(mItemClickListener!=null)
            mItemClickListener.onMenuItemClick(view.getId());


    }

    /**
     * The selected state lets the edit item show whether edit mode is on.
     */
    public void setEditbuttonState(boolean isEdit) {
        findViewById(R.id.diary_menu_item_edit_mode).setSelected(isEdit);
    }


    /**
     * The callbacks receive view ids; this class calls only onMenuItemClick.
     */
    public interface DiatyMenuItemClickLister
    {
        public void onMenuItemClick(int itemId);
        public void onMencuItemChecked(int itemId, boolean isChecked);
    }
}
