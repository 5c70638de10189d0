/*
 * Shows a one-button dialog explaining the widget replacement, along with the widget app's icon.
 * onCreate sets the base dialog's layout, title and positive-button fields before calling
 * initViews, and only then looks up the message and icon views.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;

public class ReplaceWidgetDialogActivity extends CustomDialogActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mLayoutId = R.layout.refer_to_widget_app_dialog_layout;
        mTitleText = getString(R.string.replace_widget_dialog_title);
        mPositiveText = getString(R.string.ok);
        // The OK button only closes the dialog.
        mPositiveClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        };
        initViews();

        TextView tv_message = (TextView) findViewById(com.radaee.R.id.message);
        tv_message.setText(R.string.replace_widget_dialog_message);

        ImageView iv_icon = (ImageView) findViewById(R.id.widget_icon);
        iv_icon.setImageDrawable(WidgetUtils.getWidgetAppIcon(ReplaceWidgetDialogActivity.this));
    }

}
