/*
 * Collects a feedback title, content and a hardware or software category and sends them with a
 * token request. The two category labels set feedbackType and swap their colours and backgrounds;
 * submit checks the trimmed title and content, shows a progress tip and posts the three values. A
 * successful response opens a confirmation dialog whose two buttons both close the screen, while
 * an error only hides the tip.
 */
package com.altemex.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.R;
import com.altemex.Tools.OkManager;
import com.altemex.Tools.Util.ToastUtils;
import com.altemex.base.BaseActivity;
import com.altemex.widget.ScreenWidthDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
    @BindView(R.id.et_feedback_title)
    EditText etFeedbackTitle;
    @BindView(R.id.et_feedback_content)
    EditText etFeedbackContent;

    @BindView(R.id.tv_feedback_hardware)
    TextView tvFeedbackHardware;
    @BindView(R.id.tv_feedback_software)
    TextView tvFeedbackSoftware;
    @BindView(R.id.tv_feedback_submit)
    TextView tvFeedbackSubmit;
    @BindView(R.id.tv_back)
    TextView tvBack;
    /**
     * Category codes sent with the feedback: 1 for hardware, 2 for software.
     */
    private int typeHardware = 1, typeSoftware = 2;
    /**
     * Starts as hardware until the software label is tapped.
     */
    private int feedbackType = typeHardware;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        initBackButton();
    }

    /**
     * The back label is handled here as well and simply finishes the activity.
     */
    @OnClick({R.id.tv_back, R.id.tv_feedback_hardware, R.id.tv_feedback_software, R.id.tv_feedback_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_feedback_hardware:
                feedbackType = typeHardware;
                // The chosen label gets white text on bt_blue_radius and the other blue text on
                // bt_blue_radius_e; the software case mirrors this.
                tvFeedbackHardware.setTextColor(getResources().getColor(R.color.white));
                tvFeedbackSoftware.setTextColor(getResources().getColor(R.color.sg_blue));
                tvFeedbackHardware.setBackground(getResources().getDrawable(R.drawable.bt_blue_radius));
                tvFeedbackSoftware.setBackground(getResources().getDrawable(R.drawable.bt_blue_radius_e));
                break;
            case R.id.tv_feedback_software:
                feedbackType = typeSoftware;
                tvFeedbackHardware.setTextColor(getResources().getColor(R.color.sg_blue));
                tvFeedbackSoftware.setTextColor(getResources().getColor(R.color.white));
                tvFeedbackHardware.setBackground(getResources().getDrawable(R.drawable.bt_blue_radius_e));
                tvFeedbackSoftware.setBackground(getResources().getDrawable(R.drawable.bt_blue_radius));
                break;
            case R.id.tv_feedback_submit:
                submitFeedback();
                break;
        }
    }

    /**
     * Validates the two inputs, then sends them and the category through okManager; nothing is
     * sent if either check fails.
     */
    private void submitFeedback() {
        String title = etFeedbackTitle.getText().toString().trim();
        String content = etFeedbackContent.getText().toString().trim();
        // Input is trimmed first, so a title of only spaces counts as empty and is rejected with a
        // toast.
        if (title.equals("")) {
            ToastUtils.showShort("请输入问题标题");
            return;
        }
        if (content.equals("")) {
            ToastUtils.showShort("请输入问题内容");
            return;
        }
        showTipDialog("提交中");
        Map<String, String> map = new HashMap<>();
        // Parameter names come from string resources; the category goes as its decimal text, "2"
        // for software.
        map.put(getString(R.string.account_feedback_title), title);
        map.put(getString(R.string.base_param_content), content);
        map.put(getString(R.string.account_feedback_facePre), String.valueOf(feedbackType));
        // okManager is not declared in this class and is used as inherited; the callback's two
        // branches decide what the user sees next.
        okManager.TokenRequest(getString(R.string.url_feedback_appSend), map, new OkManager.getJsonObjCallBack() {
            @Override
            public void onError(JSONObject jsObj) {
                // On error the tip closes and the typed text stays, so the user can submit again.
                dismissTipDialog();
            }

            @Override
            public void onResponse(JSONObject jsObj) {
                dismissTipDialog();
                showReceivedDialog();
            }
        });

    }

    /**
     * Reuses the setting_dialog layout with cancel hidden and confirm relabelled, as the notice
     * after a successful submit.
     */
    private void showReceivedDialog() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View layout = inflater.inflate(R.layout.setting_dialog, null);
        ScreenWidthDialog dialog = new ScreenWidthDialog.Builder(this).create(layout);
        ImageView ivClose = layout.findViewById(R.id.iv_setting_dialog_close);
        TextView tvContent = layout.findViewById(R.id.tv_setting_dialog_content);
        TextView tvCancel = layout.findViewById(R.id.tv_setting_dialog_cancel);
        TextView tvConfirm = layout.findViewById(R.id.tv_setting_dialog_confirm);
        tvCancel.setVisibility(View.GONE);
        tvConfirm.setText("关闭");
        tvConfirm.setVisibility(View.VISIBLE);
        tvContent.setText("已收到您反馈的问题");
        // Confirm and the close icon both dismiss the dialog and end the activity, so the screen
        // is left either way.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }
}
