/*
 * A single-input screen that returns typed text to the activity that started it for a result. The
 * caller passes "title" and "hint" extras. Completing with non-blank text returns it under the
 * "result" extra with RESULT_OK. The back button finishes without setting a result, which the
 * caller receives as RESULT_CANCELED.
 */
package org.galdara.cg.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.galdara.cg.R;

/**
 * <p/>
 * 获得某一页面的返回值
 *
 */
public class GetResultForActivity extends Activity implements View.OnClickListener {

    private TextView titleView;//标题名称
    private TextView okBtn;//完成按钮
    private EditText editText;//输入框
    private ImageView backBtn;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_result_for_activity);
        // findViews must run before initTitle, because initTitle writes into the views that
        // findViews looks up.
        findViews();
        initTitle();
    }

    /**
     * 找见各个控件
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.name);
        okBtn = (TextView) findViewById(R.id.completed);
        editText = (EditText) findViewById(R.id.edit_text);
        backBtn = (ImageView) findViewById(R.id.back);
        okBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * 初始化Title
     */
    private void initTitle() {
        Intent data = getIntent();
        // A missing extra comes back as null; TextView shows null as empty text, so the title
        // stays blank and no hint appears.
        String title = data.getStringExtra("title");//页面标题
        String hint = data.getStringExtra("hint");//提示内容

        titleView.setText(title);
        editText.setHint(hint);
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.completed:
                String text = editText.getText().toString();//输入框中输入的内容
                // The blank check uses trimmed text, but the untrimmed text is returned, so "  ab
                // " comes back with its spaces. Input of only spaces keeps the screen open.
                if (text != null && !"".equals(text.trim())) {//输入不为空时才返回
                    Intent data = new Intent();
                    data.putExtra("result", text);
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
            default:
                break;
        }
    }
}
