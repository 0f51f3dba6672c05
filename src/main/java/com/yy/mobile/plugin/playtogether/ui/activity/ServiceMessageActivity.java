/*
 * Edits a service message that starts from the "message" extra, with a live character counter.
 * Lengths are measured with ChineseLengthInputFilter.calculateLength. The input filter allows up
 * to maxLength + 20 units, but the finish button rejects anything over maxLength. So longer text
 * can be typed but not submitted. A valid message is broadcast to LiveGuestOrderClient as
 * onGetServiceMessage, and the screen then closes.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.ui.screen.ChineseLengthInputFilter;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.ICoreManagerBase;

public class ServiceMessageActivity extends BaseActivity{

    @BindView(R.id.service_message_title_bar)
    SimpleRightTextTitleBar titleBar;
    @BindView(R.id.et_service_message)
    EditText etServiceMessage;
    @BindView(R.id.tv_text_num)
    TextView tvTextNum;

    /**
     * The limit is in calculateLength units. updateTextCount halves the count, so 40 units appear as
     * 20.
     */
    private static int maxLength = 40;

    public static void start(Context context,String message){
        Intent intent = new Intent(context,ServiceMessageActivity.class);
        intent.putExtra("message",message);
        context.startActivity(intent);
    }

    @OnTextChanged(callback = OnTextChanged.Callback.TEXT_CHANGED, value = R.id.et_service_message)
    void onServiceMessageChanged(CharSequence text, int start, int before, int count) {
        updateTextCount();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_message);
        navBar.setVisibility(View.GONE);
        titleBar.setTitlte(getString(R.string.service_message_title));
        titleBar.setLeftButton(R.drawable.edit_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightText(getString(R.string.service_message_title_finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only text longer than maxLength is rejected, so exactly 40 units can be
                // submitted.
                if (ChineseLengthInputFilter.calculateLength(etServiceMessage.getText().toString()) > maxLength){
                    ToastUtils.showToast(ServiceMessageActivity.this,"最大长度不超过20个中文");
                    return;
                }else {
                    // The text goes out by method name to every LiveGuestOrderClient, before the
                    // screen closes.
                    ICoreManagerBase.notifyClients(LiveGuestOrderClient.class,"onGetServiceMessage",etServiceMessage.getText().toString());
                    finish();
                }
            }
        });
        String message = getInitialMessage();
        etServiceMessage.setText(message);
        // Places the cursor at the end of the prefilled text.
        etServiceMessage.setSelection(ListUtils.length(message));

        // This caps typing at 60 units, 20 more than can be submitted.
        etServiceMessage.setFilters(new ChineseLengthInputFilter[]{new ChineseLengthInputFilter(this,maxLength+20,null)});


        etServiceMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison is >=, so the warning also appears at exactly 40 units, a length
                // that can still be submitted.
                if (ChineseLengthInputFilter.calculateLength(s) >= maxLength){
                    ToastUtils.showToast(ServiceMessageActivity.this,"最大长度不超过20个中文");
                }
            }
        });

    }

    private String getInitialMessage(){
        Intent intent = getIntent();
        // With no intent, the editor starts from a null message.
        if (intent == null){
            return null;
        }
        else{
            return intent.getStringExtra("message");
        }
    }

    private void updateTextCount() {
        int count = ChineseLengthInputFilter.calculateLength(etServiceMessage.getText().toString());

        // Integer halving rounds down: 41 units display as 20 and 1 unit as 0.
        count = count /2;

        if (count < 0) {
            count = 0;
        }

        tvTextNum.setText(getString(R.string.service_message_left_num, count));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
