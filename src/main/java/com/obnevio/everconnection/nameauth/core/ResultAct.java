/*
 * Activity that shows a CheckResult passed in the intent extra "result". It sets a success or
 * failure label and icon from the code, shows the message, and closes when either the top-left
 * text or the back button is tapped.
 */
package com.obnevio.everconnection.nameauth.core;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obnevio.everconnection.R;

public class ResultAct extends BaseAct implements View.OnClickListener {

    @Override
    public void initView() {
        super.initView();
        // This repeats what BaseAct.onCreate already assigned, so it has no further effect.
        mContext = this;
        // If the extra is missing, result is null and the getMsg call below throws a
        // NullPointerException.
        CheckResult result= (CheckResult) getIntent().getSerializableExtra("result");

        TextView tv_left= (TextView) findViewById(R.id.l_top_tv_left);
        TextView tv_title= (TextView) findViewById(R.id.l_top_tv_title);
        TextView iv_status= (TextView)findViewById(R.id.a_result_iv_status);
        TextView tv_desc= (TextView) findViewById(R.id.a_result_tv_desc);
        Button btn_back=(Button)findViewById(R.id.a_result_btn_back);

        tv_left.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.INVISIBLE);
        tv_left.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_desc.setText(result.getMsg());

        // For example, code -1 shows the success label and drawable, while any other code, such as
        // 256, shows the failure ones.
        if (result.getCode()==CheckResult.ACTION_RESULT_OK){
            iv_status.setText("验证成功");
            iv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.show_success, 0, 0);
        }else{
            iv_status.setText("验证失败");
            iv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.show_fail, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.l_top_tv_left:
            // Both cases fall through to the same finish call. No break is needed because nothing
            // follows.
            case R.id.a_result_btn_back:
                finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_reuslt;
    }
}
