/*
 * Abstract base for the app's activities. onCreate looks up two optional title views and builds
 * one Volley error listener that sends every failure to showVolleyError. That method first closes
 * the dialog opened by showProgressDlg. It then reports the error as a toast, or, when there is no
 * connection, as a BottomDialog offering to open the system settings. Subclasses also get EditText
 * checks with an optional regex, and a BottomDialog builder.
 */
package com.zalratix.jmg.employee;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract  class BaseActivity extends FragmentActivity {

    /**
     * Built in onCreate, so it is null until the base onCreate has run.
     */
    protected Response.ErrorListener defaultErrorListener;
    protected TextView title_tv, title_tv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either title view may be missing from the layout; the title setters check for null and
        // do nothing in that case.
        findToolbarView();
        defaultErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showVolleyError(volleyError);
            }
        };
    }

    protected void findToolbarView() {
        title_tv = findViewById(R.id.title_tv);
        title_tv1 = findViewById(R.id.title_tv1);
    }

    /**
     * Sets the view visible as well as setting its text, so a title view hidden in the layout
     * appears once a title is given.
     */
    protected void setMyTitle(String s) {
        if (title_tv != null) {
            title_tv.setVisibility(View.VISIBLE);
            title_tv.setText(s);
        }
    }
    protected void setMyTitle1(String s) {
        if (title_tv1 != null) {
            title_tv1.setVisibility(View.VISIBLE);
            title_tv1.setText(s);
        }
    }
    protected void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showError() {
    }

    protected void showAndSaveError() {
        showError();
    }

    protected void saveError() {
    }

    public void showProgressDlg() {
        showProgressDlg("", "拼命加载中");
    }

    /**
     * The progress dialog is dismissed before any report. A TimeoutError gets a debug log and a
     * fixed toast. A NoConnectionError opens the settings prompt. Any other error shows its own
     * message as a toast.
     */
    protected void showVolleyError(VolleyError error) {
        dismissProgressDlg();
        if (error instanceof TimeoutError) {
            Log.d("友情提醒","服务器打开了吗,地址为：http://server.example");
            showToast("服务器连接超时");
        }else if(error instanceof NoConnectionError){
            showNetConnectionException();
        }
        else{
            showToast(error.getMessage());
        }
    }
    /**
     * True only for a non-null view whose text is non-empty; text of only spaces still passes.
     */
    protected final boolean editViewValidate(EditText editText){
        return editText != null && editText.getText() != null && !editText.getText().toString().equals("");
    }

    /**
     * Adds a full-string regex match to the checks above: Matcher.matches needs the whole text to
     * fit, so the pattern \d+ accepts 123 but rejects 12a.
     */
    protected final boolean editViewValidate(EditText editText,String regular){
        return editText != null && editText.getText() != null && !("".equals(editText.getText().toString())) && validateRegular(editText.getText().toString(),regular) ;
    }

    protected void showProgressDlg(String title, String msg) {
        // Only the newest dialog is kept in progress_dlg, and that is the one dismissProgressDlg
        // closes.
        progress_dlg = ProgressDialog.show(this, title, msg);
    }

    protected void dismissProgressDlg() {
        // Skipped while the activity is finishing, and when no dialog has been shown yet.
        if (!isFinishing()&&progress_dlg != null) {
            progress_dlg.dismiss();
        }
    }

    private Dialog progress_dlg;

    private final boolean validateRegular(String content,String regular){
        // The pattern is compiled on every call; an invalid pattern throws PatternSyntaxException
        // to the caller.
        Pattern p = Pattern.compile(regular);
        Matcher m = p.matcher(content);
        return m.matches();
    }

    protected void showNetConnectionException(){

        final BottomDialog dialog = new BottomDialog(BaseActivity.this);
        dialog.setPosText("确认")
                .setContent("亲，好像没有连网哦，去打开好吗？")
                .setPosListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // FLAG_ACTIVITY_NEW_TASK, in both branches, lets the settings screen start
                        // from the application context used below.
                        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
                            intent= new Intent(android.provider.Settings.ACTION_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }else {
                            intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings",
                                    "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getApplication().startActivity(intent);
                        // The prompt closes after settings are launched; its cancel button closes
                        // it without launching anything.
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Each non-null value among title, content, posText and posListener is applied; null ones keep
     * the layout's defaults. Returns the dialog already shown, so the caller can dismiss it.
     */
    protected Dialog showDialog(String title, String content, String posText, String negText, View.OnClickListener posListener, View.OnClickListener negListener){
        BottomDialog dialog = new BottomDialog(this);
        if(title!=null){
            dialog.setTitle(title);
        }
        if(posText!=null){
            dialog.setPosText(posText);
        }
        if(content!=null){
            dialog.setContent(content);
        }
                if(posListener !=null){
                    dialog.setPosListener(posListener);
                }
                dialog.show();
        return dialog;
    }

    /**
     * Takes a View so it fits the android:onClick signature for layout buttons; it just finishes
     * the activity.
     */
    public void back(View view){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
