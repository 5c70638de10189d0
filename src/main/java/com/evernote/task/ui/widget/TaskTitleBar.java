/*
 * A title bar widget that inflates its layout into itself, caches the child views, and then
 * exposes setters for the title, the left icon, the reminder badge and the right-hand menu area.
 * The right area shows either a single menu icon or a three-option list. setRightMenuState picks
 * one of these through the MenuState constants and delegates to setMenuIconState and
 * setMenuListState. Each of those changes visibility and attaches or clears click listeners in the
 * same step. Every setter uses the cached views, so initViews must run after inflation, which the
 * constructor chain ensures.
 */
package com.evernote.task.ui.widget;

import static java.lang.annotation.RetentionPolicy.SOURCE;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.util.TextUtil;
import com.obnevio.everconnection.R;

import java.lang.annotation.Retention;

public class TaskTitleBar extends ConstraintLayout {

    /**
     * setRightMenuState handles 0 and 1 explicitly; INVISIBLE, and any other int, falls to its
     * default branch, which hides both the icon and the list.
     */
    public static final int SHOW_MENU_ICON = 0;
    public static final int SHOW_MENU_LIST = 1;
    public static final int INVISIBLE = -1;

    /**
     * Source-retained IntDef: lint can flag a MenuState argument that is not one of the three
     * constants, but nothing is checked at runtime.
     */
    @Retention(SOURCE)
    @IntDef(value = {
            SHOW_MENU_ICON, SHOW_MENU_LIST, INVISIBLE
    })

    public @interface MenuState {
    }

    /**
     * setMenuListState binds ivFirst, ivSecond and ivThird to these three callbacks, in that
     * order.
     */
    public interface MenuListClickListener {
        void onFirstMenuClicked();

        void onSecondMenuClicked();

        void onThirdMenuClicked();
    }

    public ImageView ivLeft;
    public ImageView ivTitleIcon;
    public ImageView ivMenu;
    public ImageView ivFirst;
    public ImageView ivSecond;
    public ImageView ivThird;
    public ImageView ivReminder;
    public TextView tvTitle;
    public TextView tvReminderNum;
    public LinearLayout llMenuList;



    public TaskTitleBar(Context context) {
        this(context, null);
    }

    public TaskTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every instance inflates the layout and caches its
     * views.
     */
    public TaskTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children to this bar, which is what
        // lets findViewById in initViews find them.
        LayoutInflater.from(context).inflate(R.layout.task_title_bar, this);
        initViews();
    }

    public ImageView getIvLeft() {
        return ivLeft;
    }


    public ImageView getIvMenu() {
        return ivMenu;
    }


    /**
     * findViewById returns null for an id not present in the inflated layout, and a later setter
     * would then throw when it uses that field.
     */
    public final void initViews() {
        llMenuList = findViewById(R.id.ll_menu_list);
        ivLeft = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_title);
        ivTitleIcon =findViewById(R.id.iv_title_icon);
        ivMenu =findViewById(R.id.iv_menu);
        ivFirst =findViewById(R.id.iv_first);
        ivSecond =findViewById(R.id.iv_second);
        ivThird =findViewById(R.id.iv_third);
        tvReminderNum =findViewById(R.id.tv_reminder_num);
        ivReminder =findViewById(R.id.iv_reminder);
    }

    public void setCustomTitle(String customTitle){
        // Any title that TextUtil.isEmpty reports as empty is shown as blank text.
        if(TextUtil.isEmpty(customTitle)){
            tvTitle.setText("");
        }else{
            tvTitle.setText(customTitle);
        }
    }


    /***
     * setup left icon state
     */
    public void setLeftIconState(@DrawableRes int accessRes, OnClickListener leftClickListener){
        ivLeft.setImageResource(accessRes);
        ivLeft.setOnClickListener(leftClickListener);
    }

    public void setLeftIconVisibility(boolean visibility){
        // GONE rather than INVISIBLE, so the icon takes no space in the constraint layout when
        // hidden.
        ivLeft.setVisibility(visibility?View.VISIBLE:View.GONE);
    }


    public void setMenuIcon(@DrawableRes int imgResId){
        ivMenu.setImageResource(imgResId);
    }

    /**
     * setup right menu state
     */

    public void setRightMenuState(@MenuState int showMenuList, @DrawableRes int imgResId, OnClickListener menuClickListener, MenuListClickListener menuListClickListener){
        // Example: SHOW_MENU_ICON shows ivMenu with imgResId and menuClickListener and hides the
        // list; SHOW_MENU_LIST hides the icon and shows the list with menuListClickListener;
        // anything else hides both.
        switch (showMenuList){
            case SHOW_MENU_ICON:
                setMenuIconState(true, imgResId, menuClickListener);
                setMenuListState(false, null);
                break;

            case SHOW_MENU_LIST:

                // When the icon is hidden, setMenuIconState ignores imgResId and clears the icon's
                // listener.
                setMenuIconState(false, imgResId, null);
                setMenuListState(true, menuListClickListener);
                break;

            default:

                setMenuIconState(false, imgResId, null);
                setMenuListState(false, null);
                break;
        }
    }

    /**
     * setup menu icon state
     */
    public final void setMenuIconState(boolean showMenuIcon, @DrawableRes int iconId, OnClickListener menuClickListener) {

        if (showMenuIcon) {
            ivMenu.setVisibility(View.VISIBLE);
            ivMenu.setImageResource(iconId);
            ivMenu.setOnClickListener(menuClickListener);
        } else {
            ivMenu.setVisibility(View.GONE);
            ivMenu.setOnClickListener(null);
        }
    }

    /**
     * setup menu list state
     */
    public final void setMenuListState(boolean showMenuList, MenuListClickListener menuListClickListener) {
        // A null listener hides the list even if showMenuList is true, and returns without
        // touching the option icons' listeners.
        if (menuListClickListener == null) {
            llMenuList.setVisibility(GONE);
            return;
        }

        // Each option gets a new anonymous listener that captures menuListClickListener and
        // forwards to the matching callback.
        if (showMenuList) {
            llMenuList.setVisibility(View.VISIBLE);

            // set first option
            ivFirst.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListClickListener.onFirstMenuClicked();
                }
            });

            // set second option
            ivSecond.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListClickListener.onSecondMenuClicked();
                }
            });

            // set third option
            ivThird.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListClickListener.onThirdMenuClicked();
                }
            });

        } else {
            // Clearing the option listeners when hiding drops the references to the caller's
            // callbacks.
            llMenuList.setVisibility(View.GONE);

            // menu list first
            ivFirst.setOnClickListener(null);

            // menu list second
            ivSecond.setOnClickListener(null);

            // menu list third
            ivThird.setOnClickListener(null);
        }

    }

    public void setReminderState(int count, OnClickListener reminderClickListener){
        // A count of zero or less hides both the badge and the reminder icon.
        if(count > 0){
            ivReminder.setVisibility(View.VISIBLE);
            tvReminderNum.setVisibility(View.VISIBLE);

            // Example: a count of 5 shows "5", and 100 shows "99+".
            tvReminderNum.setText(count > 99 ? "99+" : String.valueOf(count));

            // A single digit uses ic_red_round and two or more digits use ic_red_round_4; for
            // example, 7 picks the first and 42 the second.
            tvReminderNum.setBackgroundResource(count <10? R.drawable.ic_red_round :  R.drawable.ic_red_round_4);
            ivReminder.setOnClickListener(reminderClickListener);

        }else{
            ivReminder.setVisibility(View.GONE);
            tvReminderNum.setVisibility(View.GONE);
            tvReminderNum.setText("");

            // Resource id 0 removes the badge background.
            tvReminderNum.setBackgroundResource(0);
            ivReminder.setOnClickListener(null);
        }
    }

    /**
     * 标题栏状态设置
     * @param customTitle
     * @param showTitleIcon
     * @param clickListener
     */
    public void setTitleState (String customTitle, boolean showTitleIcon, OnClickListener clickListener) {
        setCustomTitle(customTitle);
        ivTitleIcon.setVisibility(showTitleIcon ? VISIBLE:GONE);

        // The title text and the icon become clickable only when the icon is shown and a listener
        // is given; in every other case both listeners are cleared.
        if(showTitleIcon && clickListener!=null){
            tvTitle.setOnClickListener(clickListener);
            ivTitleIcon.setOnClickListener(clickListener);
        }else{
            tvTitle.setOnClickListener(null);
            ivTitleIcon.setOnClickListener(null);
        }
    }



}
