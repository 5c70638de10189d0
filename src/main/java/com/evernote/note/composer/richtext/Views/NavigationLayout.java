/*
 * Vertical LinearLayout that wraps a rich view group's content and adds a "type above" control;
 * clicking it asks the state manager to start typing above the bound group. Construction inflates
 * the layout, and init(stateManager, group) must then bind both before any click, since the click
 * handler reads them.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class NavigationLayout extends LinearLayout {
    public static final Logger LOGGER = Logger.getLogger("NavigationLayout");
    public RichTextComposerStateManager mStateManager;
    public IRichViewGroup mRichViewGroup;

    public NavigationLayout(Context context) {
        super(context);
        init(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Valid only after init(Context) has inflated the layout, which both constructors do.
     */
    public View getAboveClickView() {
    	return this.findViewById(R.id.type_above);
    }

    public final void init(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = SystemService.layoutInflater(context);
        // attachToRoot true adds the inflated content to this layout and returns this layout
        // itself, so type_above is looked up inside it.
        View view = inflater.inflate(R.layout.navigation_richtext_layout, this, true);       
        View typeAbove=view.findViewById(R.id.type_above);
        
       
        typeAbove.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		LOGGER.debug("type: above:"+mRichViewGroup.getViewType());
        		mStateManager.startTypingAbove(mRichViewGroup);
        	}
       	});        
    }

	public void init(RichTextComposerStateManager stateManager, IRichViewGroup richViewGroup) {
		this.mStateManager=stateManager;
		this.mRichViewGroup=richViewGroup;
	}

}
