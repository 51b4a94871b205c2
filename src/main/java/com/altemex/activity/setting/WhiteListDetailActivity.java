/*
 * Displays one whitelist row passed in the launching intent: its MAC, its creation time and a type
 * label. The address and memo are shown when present; otherwise those rows are hidden. The back
 * view closes the screen.
 */
package com.altemex.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altemex.R;
import com.altemex.Bean.whiteListDev;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.base.BaseActivity;

public class WhiteListDetailActivity extends BaseActivity {

    @BindView(R.id.tv_back) TextView tvBack;
    @BindView(R.id.tv_white_dev_detail_add) TextView tvWhiteDevDetailAdd;
    @BindView(R.id.tv_white_dev_detail_delete) TextView tvWhiteDevDetailDelete;
    @BindView(R.id.tv_white_dev_detail_address) TextView tvWhiteDevDetailAddress;
    @BindView(R.id.tv_white_dev_detail_time) TextView tvWhiteDevDetailTime;
    @BindView(R.id.tv_white_dev_detail_mac) TextView tvWhiteDevDetailMac;
    @BindView(R.id.tv_white_dev_detail_type) TextView tvWhiteDevDetailType;
    @BindView(R.id.tv_white_dev_detail_memo) TextView tvWhiteDevDetailMemo;
    @BindView(R.id.tv_white_dev_detail_address_title) TextView tvWhiteDevDetailAddressTitle;
    @BindView(R.id.tv_white_dev_detail_memo_title) TextView tvWhiteDevDetailMemoTitle;

    private whiteListDev device=null;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_whitelist_detail);
        ButterKnife.bind(this);
        // Reads the row under the same key_Bluetooth extra that WhiteListActivity puts; the lines
        // below require it to be present.
        device=(whiteListDev)getIntent().getSerializableExtra(getString(R.string.key_Bluetooth));
        tvWhiteDevDetailMac.setText(device.getMac());
        tvWhiteDevDetailTime.setText(device.getCreateTime());
        // A type of 0 takes its label from the device type via getDevStringByType; any other type
        // value is mapped itself through getCamStringByType.
        if(device.getType()==0){
            tvWhiteDevDetailType.setText(AppUtils.getDevStringByType(device.getDeviceType()));
        }else{
            tvWhiteDevDetailType.setText(AppUtils.getCamStringByType(device.getType()));
        }

        // Null and empty both count as missing. In that case tvWhiteDevDetailAdd shows the
        // creation time instead, and the address row and its title are hidden.
        if(!"".equals(device.getAddress())&&device.getAddress()!=null){
            tvWhiteDevDetailAdd.setText(device.getAddress());
            tvWhiteDevDetailAddress.setText(device.getAddress());
        }else{
            tvWhiteDevDetailAdd.setText(device.getCreateTime());
            tvWhiteDevDetailAddress.setVisibility(View.GONE);
            tvWhiteDevDetailAddressTitle.setVisibility(View.GONE);
        }

        // The memo follows the same rule: null or empty hides the memo value and its title.
        if(!"".equals(device.getMemo())&&device.getMemo()!=null){
            tvWhiteDevDetailMemo.setText(device.getMemo());
        }else{
            tvWhiteDevDetailMemo.setVisibility(View.GONE);
            tvWhiteDevDetailMemoTitle.setVisibility(View.GONE);
        }

    }

    @OnClick(R.id.tv_back) public void onViewClicked(View view) {
        // Only tv_back is bound to this handler, so the switch has a single case.
        switch(view.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
