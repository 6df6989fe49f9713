/*
 * A Dialog with a fixed style and layout that holds a content text, a positive button and a cancel
 * button, and the cancel button only dismisses it. Each setter returns the dialog itself so calls
 * chain before show(), as BaseActivity does.
 */
package com.zalratix.jmg.employee;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class BottomDialog extends Dialog implements View.OnClickListener {

    private TextView pos_btn;

    public BottomDialog(Context context) {
        super(context, R.style.common_dlg_style);
        setContentView(R.layout.layout_bottom_dialog);

        pos_btn = findViewById(R.id.submit_btn);
        findViewById(R.id.cancel_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public BottomDialog setContent(String content){
        ((TextView)findViewById(R.id.dialog_content_tv)).setText(content);
        return this;
    }

    /**
     * Replaces any earlier listener; the positive button does not dismiss the dialog by itself, so
     * the listener must call dismiss.
     */
    public BottomDialog setPosListener(View.OnClickListener listener){
        pos_btn.setOnClickListener(listener);
        return this;
    }

    public BottomDialog setPosText(String text){
        pos_btn.setText(text);
        return this;
    }

}
