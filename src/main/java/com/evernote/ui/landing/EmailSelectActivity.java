/*
 * Shows a list of email addresses from the launching intent, plus a final "enter your own email"
 * row, and returns the user's tap as the activity result. onCreate builds mItems, attaches an
 * adapter that renders each string, and installs a click listener that maps the tapped position to
 * one of two result extras. A tap on the last row sets SELECT_OWN_EMAIL_EXTRA; a tap on any other
 * row sets SELECTED_EMAIL_EXTRA. After either tap the activity finishes with a shrink animation. A
 * back press leaves Android's default RESULT_CANCELED with no extras.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.ENActivity;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An activity that lists emails for user selection in a dialog.
 * <p/>
 * The creator must use startActivityForResult() and listen for RESULT_OK or CANCELED;
 * <p/>
 * If either SELECT_OWN_EMAIL_EXTRA or SELECTED_EMAIL_EXTRA are present, the user chose the given option. If none are present, the user canceled.
 */
public class EmailSelectActivity extends ENActivity {
    public static final Logger LOGGER = Logger.getLogger(EmailSelectActivity.class.getSimpleName());

    /**
     * Intent key for the String[] of addresses to list; it may be absent.
     */
    public static final String EMAILS_EXTRA = "EMAILS_EXTRA";
    public static final String SELECT_OWN_EMAIL_EXTRA = "SELECT_OWN_EMAIL_EXTRA";
    public static final String SELECTED_EMAIL_EXTRA = "SELECTED_EMAIL_EXTRA";

    /**
     * The addresses in display order, always ending with the "own email" label, so its size is at
     * least one.
     */
    public List<String> mItems;

    @Override
    public void finish() {
        super.finish();
        // 0 means no enter animation for the activity underneath; only this dialog's exit
        // animates.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_list_dialog);

        String[] emails = getIntent().getStringArrayExtra(EMAILS_EXTRA);

        if (emails != null) {
            // Capacity is one more than the array so the appended "own email" row fits without
            // growing the list.
            mItems = new ArrayList<>(emails.length + 1);
            Collections.addAll(mItems, emails);
        } else {
            // With no extra, the list holds only the "own email" row, so any tap returns
            // SELECT_OWN_EMAIL_EXTRA.
            mItems = new ArrayList<>(1);
        }

        // last entry lets the user type an own email
        mItems.add(getResources().getString(R.string.enter_your_own_email));

        final ListView listView = (ListView) findViewById(R.id.email_list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The last index is always the "own email" label. For example, with emails {a, b}
                // the list has size 3, position 2 selects the own-email option, and positions 0
                // and 1 return "a" or "b".
                if (position == mItems.size() - 1) {
                    intent.putExtra(SELECT_OWN_EMAIL_EXTRA, true);
                } else {
                    intent.putExtra(SELECTED_EMAIL_EXTRA, mItems.get(position));
                }

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        MyAdapter adapter = new MyAdapter(this, mItems);
        listView.setAdapter(adapter);
    }

    public class MyAdapter extends ArrayAdapter<String> {

        public LayoutInflater mInflater;

        public MyAdapter(Context context, List<String> objects) {
            // Resource id 0 is passed because getView inflates its own row layout, so the
            // superclass never needs one.
            super(context, 0, objects);
            mInflater = SystemService.layoutInflater(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View layout;
            // Recycled rows are reused as-is; only their text is replaced below.
            if (convertView != null) {
                layout = convertView;
            } else {
                // attachToRoot is false because the ListView attaches the returned row itself.
                layout = mInflater.inflate(R.layout.sort_option_list_item, parent, false);
            }

            String email = getItem(position);
            TextView text = (TextView) layout.findViewById(R.id.text);
            text.setText(email);

            return layout;
        }
    }
}
