/*
 * A first-launch screen that lists three inspiration cards, each with a checkbox, and the first
 * one is preselected. The "let's go" button and the dismiss view share one listener. Dismiss
 * records that the first-launch flow was skipped. "Let's go" resets each checked card to NOT_SHOWN
 * and shows it through MessageManager. Both paths turn card visibility back on, open the main
 * activity at fragment 2100 and set a static flag so that onStop finishes this activity. While the
 * screen is started, cards stay hidden and dialogs for the BEFORE_FLE origin are offered.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.BetterActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.BitmapUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;

public class FLEFullscreenChooserActivity extends BetterActivity {


    /**
     * Per-card raw icon, subtext string and event name. The static block fills all three maps
     * once, for the same three cards.
     */
    public static Map<Messages.Card, Integer> sCardToIconMap = new HashMap<Messages.Card, Integer>();
    public static Map<Messages.Card, Integer> sCardToStringMap = new HashMap<Messages.Card, Integer>();
    public static Map<Messages.Card, String> sCardToEventMap = new HashMap<Messages.Card, String>();
    /**
     * Static, so its value is shared by every instance of this activity. The click listener sets
     * it and onStop reads it.
     */
    public static boolean mFinishOnStop;

    /**
     * Array order sets the order of the rows on screen, and index 0 is the row that starts
     * checked.
     */
    public final Messages.Card[] sStackCards = {Messages.Card.INSPIRE_1, Messages.Card.INSPIRE_2,
            Messages.Card.INSPIRE_3};

    static {
        sCardToIconMap.put(Messages.Card.INSPIRE_1, R.raw.go_paperless);
        sCardToStringMap.put(Messages.Card.INSPIRE_1, R.string.card_inspire_1_subtext);
        sCardToEventMap.put(Messages.Card.INSPIRE_1, "selected_paperless");
        sCardToIconMap.put(Messages.Card.INSPIRE_2, R.raw.collect_inspiration);
        sCardToStringMap.put(Messages.Card.INSPIRE_2, R.string.card_inspire_2_subtext);
        sCardToEventMap.put(Messages.Card.INSPIRE_2, "selected_collect");
        sCardToIconMap.put(Messages.Card.INSPIRE_3, R.raw.work_together);
        sCardToStringMap.put(Messages.Card.INSPIRE_3, R.string.card_inspire_3_subtext);
        sCardToEventMap.put(Messages.Card.INSPIRE_3, "selected_collaborate");
        mFinishOnStop = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View.OnClickListener clickListener;
        this.getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        // Portrait is locked on phones only; tablets keep free rotation.
        if (!TabletUtil.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.fle_green_full_screen);
        final LayoutInflater inflater = this.getLayoutInflater();
        ViewGroup container = (ViewGroup) findViewById(R.id.item_container);
        int pos = 0;
        // Checkboxes are kept per card so the shared click listener can read their state after the
        // loop.
        final Map<Messages.Card, CheckBox> checkboxes = new HashMap<Messages.Card, CheckBox>();
        for (final Messages.Card card : sStackCards) {
            View v = inflater.inflate(R.layout.inspire_menu_item_dark, container, false);
            TextView tview = (TextView) v.findViewById(R.id.main_text);
            tview.setText(this.getString(card.getTitle()));
            tview = (TextView) v.findViewById(R.id.sub_text);
            tview.setText(this.getString(sCardToStringMap.get(card)));
            ImageView iview = (ImageView) v.findViewById(com.radaee.R.id.icon);
            Integer bgi = sCardToIconMap.get(card);
            // An SVG is set only when the inflated layout has no drawable and the mapped id is
            // positive. The lookup is unboxed, so it relies on every card in sStackCards having an
            // entry.
            if (iview.getDrawable() == null && bgi > 0) {
                BitmapUtil.setSvgImage(iview, bgi, this);
            }
            CheckBox box = (CheckBox) v.findViewById(com.radaee.R.id.checkbox);
            checkboxes.put(card, box);
            box.setVisibility(View.VISIBLE);
            // pos is still 0 only for the first card, so only that row starts checked.
            if (pos == 0) {
                box.setChecked(true);
            }

            // A final copy for the anonymous listener. Tapping anywhere on the row toggles its
            // checkbox.
            final CheckBox checkbox = box;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
            // Rows are inserted at increasing indices, so they keep array order and come before
            // any children the container already has.
            container.addView(v, pos++);
        }

        final View dismiss = this.findViewById(R.id.item_dismiss);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageManager m = MessageManager.getInstance();
                m.setCardVisibility(true);
                // The listener tells the two buttons apart by view identity.
                if (dismiss == v) {
                    InspirationalCards.setPrefCardFleSkipped(FLEFullscreenChooserActivity.this);
                } else {
                    for (Messages.Card card : sStackCards) {
                        CheckBox check = checkboxes.get(card);
                        if (check.isChecked()) {
                            // The card is reset to NOT_SHOWN, with zero counters, before showCard
                            // so it can be shown again.
                            m.setMessageState(card, Messages.State.NOT_SHOWN, 0, 0L);
                            m.showCard(card, getAccount());
                        }
                    }
                }
                final Intent intent = new Intent();
                intent.setClass(FLEFullscreenChooserActivity.this, NavigationManager.Main.getActivityClass());
                intent.putExtra("FRAGMENT_ID", 2100);
                startActivity(intent);

                // Finishing is deferred to onStop, after the main activity has covered this
                // screen.
                mFinishOnStop = true;

            }
        };
        dismiss.setOnClickListener(clickListener);

        final View greatButton = this.findViewById(R.id.great_lets_go);
        int padV = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_vert);
        int padH = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_horiz);
        greatButton.setPadding(padH, padV, padH, padV);
        greatButton.setVisibility(View.VISIBLE);
        greatButton.setOnClickListener(clickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start: dialogs for the BEFORE_FLE origin are offered, and cards are hidden
        // while this screen is visible.
        MessageManager.getInstance().showDialog(this, getAccount(), DialogProducer.ShowDialogCallOrigin.BEFORE_FLE);
        MessageManager.getInstance().setCardVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        final MessageManager messageManager = MessageManager.getInstance();
        // Visibility is restored on every stop, whether or not the activity is about to finish.
        messageManager.setCardVisibility(true);
        if (mFinishOnStop) {
            finish();
        }
    }
}
