/*
 * Renders every card that MessageManager reports as showable, in one vertical list inside the
 * scroll_view layout. onCreate chooses a background by theme, then loadCards builds each card with
 * its dismiss control hidden and applies card margins. A card that throws while building is logged
 * and skipped, so the others still appear. Activity results go to the GoogleDrive handler before
 * the superclass.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.everconnection.R;

import ext.android.content.ContextExtensionsKt;

import java.util.List;

public class TestCardsActivity extends EvernoteActivity
{
    public static final Logger LOGGER = Logger.getLogger(TestCardsActivity.class);

    public ViewGroup mBaseLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cards);
        
        mBaseLayout = findViewById(R.id.scroll_view);

        // The light theme uses the grey divider drawable, and the dark theme uses the theme's
        // bgPrimary colour.
        if (!Pref.USE_DARK_THEME.getValue()) {
            mBaseLayout.setBackgroundResource(R.drawable.card_grey_divider);
        } else {
            mBaseLayout.setBackgroundColor(ContextExtensionsKt.getThemeColor(this, R.attr.bgPrimary));
        }
        
        loadCards();
    }
    
    public final void loadCards()
    {
        List<MessageCard> cards = MessageManager.getInstance().getAllShowableCards(this, getAccount());
        // A null list finishes the screen, while an empty list just leaves an empty container.
        if (cards == null)
        {
            LOGGER.error("NO CARDS FOUND");
            finish();
            return;
        }
        
        LinearLayout cardContainer = new LinearLayout(this);
        cardContainer.setOrientation(LinearLayout.VERTICAL);
        mBaseLayout.addView(cardContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        int marginTop = (int) getResources().getDimension(R.dimen.message_card_margin_top);
        int marginHor = (int) getResources().getDimension(R.dimen.message_card_margin_sides);
        for (MessageCard card : cards)
        {
        	// Dismiss is hidden before the view is built, so none of the listed cards can be
        	// dismissed.
        	card.setDismissVisibility(false);
        	try
        	{
            	View cardView = card.getView(this, getAccount().info(), cardContainer);
            	cardContainer.addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            	
            	// The cast holds because the view was just added to a LinearLayout. The margins
            	// give each card side and top spacing with no bottom margin, so the gap between
            	// cards comes from the top margin.
            	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cardView.getLayoutParams();
            	lp.setMargins(marginHor, marginTop, marginHor, 0);
        	}
        	catch (Exception e)
        	{
        		LOGGER.error("Couldn't build card: " + card.getCard().name());
        	}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.info("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        // The GoogleDrive handler sees the result before the superclass handles it.
        GoogleDrive.onActivityResult(this,requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
