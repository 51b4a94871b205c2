/*
 * Shows DeviceNetTotalActivity.DeviceInfo entries, one vpn_item9 row each, with the MAC partly
 * masked by maskMac and download traffic scaled into a unit. getView picks the badge, name and
 * summary from getOnline(): a non-zero value is looked up as a camera type code, while zero uses
 * the device type. Visibilities are set on every call because ViewHolder.obtain hands back
 * recycled rows.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.activity.DeviceNetTotalActivity;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context context = null;
    private List<DeviceNetTotalActivity.DeviceInfo> devices = null;

    public DeviceListAdapter(Context context,
                             List<DeviceNetTotalActivity.DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    // 隐藏MAC中间部分，并每两位插入冒号
    private String maskMac(String macsource) {
        // Copies one character at a time, putting "*" at indexes 4 to 7. A colon follows only when
        // the new count is even, outside 3 to 8, and less than length-1; e.g. "AABBCCDDEEFF" gives
        // "AA:BB****EE:FF". Null or empty input returns an empty string.
        StringBuilder smacstr = new StringBuilder();

        if (macsource == null || "".equals(macsource)){
            return smacstr.toString();
        }
        int num = 0;
        while(num < macsource.length()) {
            if (num > 3 && num < 8) {
                smacstr.append("*");
            } else {
                smacstr.append(String.valueOf(macsource.charAt(num)));
            }
            num++;
            if ((num >= 3 && num <= 8) || (num % 2 != 0) || (num >= (macsource.length() -1)) ) {
                continue;
            }
            smacstr.append(":");
        }


        return smacstr.toString();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.obtain( context,  convertView,  viewGroup, R.layout.vpn_item9, i );
        View view = holder.getRootView();
        TextView tv_can_type = view.findViewById(R.id.tv_can_type);
        TextView tv_rc_name = view.findViewById(R.id.tv_device_name);
        TextView tv_device_mac = view.findViewById(R.id.tv_device_mac);
        TextView tv_device_summary = view.findViewById(R.id.tv_device_summary);
        TextView tv_device_down = view.findViewById(R.id.tv_device_down);
        TextView tv_device_up = view.findViewById(R.id.tv_device_up);
        TextView tv_cam_secret = view.findViewById(R.id.tv_cam_secret);

        DeviceNetTotalActivity.DeviceInfo item = devices.get(i);

        if (item.getOnline() != 0) {
            Resources resources;
            int drawableId;
            // The hidden-camera code gets "偷" on the can_type2 drawable; every other non-zero code
            // gets "标".
            if(item.getOnline() == AppUtils.getCamTypeByString("偷拍摄像头")){
                tv_can_type.setText("偷");
                resources = context.getResources();
                drawableId = R.drawable.nre_result_can_type2;
            }else {
                tv_can_type.setText( "标");
                resources = context.getResources();
                drawableId = R.drawable.new_result_icon_yf;
            }
            tv_can_type.setBackground(resources.getDrawable(drawableId));
            tv_rc_name.setText(item.getName2());
            // A recycled row may come with the name hidden by the offline branch.
            tv_rc_name.setVisibility(View.VISIBLE);
            tv_device_summary.setText(String.format(context.getString(R.string.advanced_set_content12), AppUtils.getCamStringByType(item.getOnline())));
        } else {
            // The badge is the first character of the device type name, so that name must be
            // non-empty or charAt(0) throws.
            tv_can_type.setText(String.valueOf(AppUtils.getDevStringByType(item.getDevType()).charAt(0)));
            tv_can_type.setBackground(context.getResources().getDrawable(R.drawable.new_result_icon_gr_normal));
            tv_rc_name.setText(item.getName2());
            tv_device_summary.setText(String.format(context.getString(R.string.advanced_set_content12), AppUtils.getDevStringByType(item.getDevType())));
            // In this branch getOnline() is 0, and && binds before ||, so the name is hidden when
            // the device type is not 1 or the name is empty; e.g. type 1 with name "x" stays
            // visible.
            if ((item.getOnline() == 0) && (item.getDevType() != 1) || "".equals(item.getName2())) {
                tv_rc_name.setVisibility(View.GONE);
            } else {
                tv_rc_name.setVisibility(View.VISIBLE);
            }
        }
        tv_device_mac.setText(String.format(context.getString(R.string.advanced_set_content10), maskMac(item.getMac())));
        String down = "";
        // Values above 1024000 are divided by 1000000 and labelled GB, values above 1024 are
        // divided by 1000 and labelled MB, and the rest are shown unchanged as KB; e.g. 5000 takes
        // the middle branch and 1000 the last.
        if (item.getDownFlow() > 1024000)
        	down = String.format(context.getString(R.string.advanced_set_content11), String.valueOf(item.getDownFlow() / 1000000), "GB");
        else if (item.getDownFlow() > 1024)
        	down = String.format(context.getString(R.string.advanced_set_content11), String.valueOf(item.getDownFlow() / 1000), "MB");
    	else
    		down = String.format(context.getString(R.string.advanced_set_content11), String.valueOf(item.getDownFlow()), "KB");
        tv_device_down.setText(down);
        // A null secret fails the second test and, like an empty one, hides the field.
        if(!"".equals(item.getSecret()) && item.getSecret() != null) {//如果不等于空
        	tv_cam_secret.setVisibility(View.VISIBLE);
            tv_cam_secret.setText(String.format(context.getString(R.string.advanced_set_content9),item.getSecret()));
        } else {//如果等于空
        	tv_cam_secret.setVisibility(View.GONE);
        }
        return view;
    }
}
