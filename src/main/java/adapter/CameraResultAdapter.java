/*
 * Renders each entry of a CameraAnaInfo's results list as one row built from vpn_item4, using
 * ViewHolder.obtain so rows scrolled off screen are reused. getView fills in the name, MAC and
 * manufacturer. It then picks colors and backgrounds from two inputs: whether the entry's type
 * equals the code AppUtils.getCamTypeByString returns for "偷拍摄像头", and whether the entry is
 * selected. A non-empty IP is applied last, so it overrides both. Because rows are recycled, every
 * color, background and visibility is set on each call rather than only when it differs from the
 * default.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.Bean.CameraAnaInfo;
import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;

/**
 * Keeps the context and the analysis result it was given; getCount asks info.getResults() for its
 * size on every call, so it reflects that list as it stands when the list view queries it.
 */
public class CameraResultAdapter extends BaseAdapter {

    private Context context;
    private CameraAnaInfo info;

    public CameraResultAdapter(Context context, CameraAnaInfo info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public int getCount() {
        return info.getResults().size();
    }

    /**
     * getItem and getItemId carry no data; in this adapter rows are read by position inside
     * getView only.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // obtain inflates vpn_item4 when convertView is null and otherwise returns the holder
        // stored in the recycled row's tag, so the lookups below run against whichever root it
        // returns.
        ViewHolder holder = ViewHolder.obtain( context,  convertView,  parent, R.layout.vpn_item4, position );
        View view = holder.getRootView();
        LinearLayout layoutIp = view.findViewById(R.id.cam_ll_ip);
        LinearLayout layoutMac = view.findViewById(R.id.cam_ll_mac);
        LinearLayout layoutType = view.findViewById(R.id.cam_ll_type);
        LinearLayout layoutManufacturer = view.findViewById(R.id.cam_ll_manufacturer);

        TextView tv_can_type = view.findViewById(R.id.tv_can_type);
        TextView tv_rc_name = view.findViewById(R.id.tv_rc_name);
        TextView tv_cam_content1 = view.findViewById(R.id.tv_cam_content1);
        TextView tv_cam_type = view.findViewById(R.id.tv_cam_type);
        TextView tv_cam_content2 = view.findViewById(R.id.tv_cam_content2);
        TextView tv_cam_content3 = view.findViewById(R.id.tv_cam_content3);
        TextView tv_cam_manufacturer = view.findViewById(R.id.tv_cam_manufacturer);
        TextView tv_cam_content4 = view.findViewById(R.id.tv_cam_content4);
        TextView tv_cam_ip = view.findViewById(R.id.tv_cam_ip);
        RelativeLayout rl_item_background = view.findViewById(R.id.rl_vpn_item_background);
        RelativeLayout rl_item_line = view.findViewById(R.id.rl_vpn_bottombar);
        // position runs from 0 to getCount()-1, so it indexes the same results list that getCount
        // measures.
        CameraAnaInfo.Results item = info.getResults().get(position);
        String value = "";
        // A non-zero type is named by its camera type string; type 0 falls back to the general
        // device type name.
        if(item.getType()!=0) {
            value = AppUtils.getCamStringByType(item.getType());
        }else{
            value = AppUtils.getDevStringByType(item.getDeviceType());
        }
        tv_rc_name.setText(value);
        tv_cam_content4.setText(item.getMac());
        // The type field repeats the same choice as the name above, so both show the same label.
        String value1 = "";
        if(item.getType()!=0) {
            value1 = AppUtils.getCamStringByType(item.getType());
        }else{
            value1 = AppUtils.getDevStringByType(item.getDeviceType());
        }
        tv_cam_type.setText(value1);
        tv_cam_manufacturer.setText(item.getManufacturer());
        // Default colors are set first on every call and the hidden-camera branch below then
        // overrides them; without this reset a recycled row would keep the previous entry's
        // override.
        tv_cam_content1.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));
        tv_cam_content2.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));
        tv_cam_content3.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));
        tv_cam_content4.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));
        tv_cam_type.setTextColor(context.getResources().getColor(R.color.new_theme_minor_color_deep));
        tv_cam_manufacturer.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));

        // Badge text: the hidden-camera code shows "偷"; any other entry shows "标" when marked, or
        // else its 1-based number, e.g. position 0 shows "1".
        if(item.getType() == AppUtils.getCamTypeByString("偷拍摄像头")){
            tv_can_type.setText("偷");
            tv_cam_content1.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
            tv_cam_content2.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
            tv_cam_content3.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
            tv_cam_content4.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
            tv_cam_type.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
            tv_cam_manufacturer.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
        }else{
            tv_can_type.setText(item.isMarked()?"标":String.valueOf(position+1));
        }
        // Selected rows show the bottom line and use blue styling. Each later condition replaces
        // backgrounds set before it, so a selected hidden-camera entry with an IP ends on
        // can_type1 and the gray2 background and line, not red.
        if (item.getIsSelected() == true) {//如果选中
            rl_item_line.setVisibility(View.VISIBLE);
            tv_rc_name.setTextColor(context.getResources().getColor(R.color.new_theme_main_color_deep));
            tv_can_type.setBackground(context.getDrawable(R.drawable.new_result_icon_yf));
            rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_blue));
            rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_blue));
            if(item.getType() == AppUtils.getCamTypeByString("偷拍摄像头")){
                tv_can_type.setBackground(context.getDrawable(R.drawable.nre_result_can_type2));
                rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_red));
                rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_red));
            }
            // tv_cam_ip is written only when the IP is non-empty; for an empty IP its whole
            // section is hidden below, so stale text left in a recycled row is not visible.
            if(!"".equals(item.getIp())){
                tv_cam_ip.setText(item.getIp());
                tv_can_type.setBackground(context.getDrawable(R.drawable.nre_result_can_type1));
                rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_gray2));
                rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_gray2));
            }
        }else{
            // Unselected rows hide the bottom line and start from the gr background. The
            // hidden-camera and IP checks then override in the same order as above, and the IP
            // case also switches the name to the minor color.
            rl_item_line.setVisibility(View.GONE);
            tv_rc_name.setTextColor(context.getResources().getColor(R.color.new_theme_main_color));
            tv_can_type.setBackground(context.getDrawable(R.drawable.new_result_icon_yf));
            rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_gr));
            rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_blue));
            if(item.getType() == AppUtils.getCamTypeByString("偷拍摄像头")){
                tv_rc_name.setTextColor(context.getResources().getColor(R.color.new_result_minor_color));
                tv_can_type.setBackground(context.getDrawable(R.drawable.nre_result_can_type2));
                rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_gray1));
                rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_red));
            }
            if(!"".equals(item.getIp())){
                tv_cam_ip.setText(item.getIp());
                tv_rc_name.setTextColor(context.getResources().getColor(R.color.new_theme_minor_color));
                tv_can_type.setBackground(context.getDrawable(R.drawable.nre_result_can_type1));
                rl_item_background.setBackground(context.getDrawable(R.drawable.new_result_background_gray));
                rl_item_line.setBackground(context.getDrawable(R.drawable.new_result_line_gray2));
            }
        }
        // Only an empty string hides a section; any other value shows it again, since a recycled
        // row may come with the section hidden.
        if("".equals(item.getIp())){
            layoutIp.setVisibility(View.GONE);
        }else layoutIp.setVisibility(View.VISIBLE);
        if("".equals(item.getMac())){
            layoutMac.setVisibility(View.GONE);
        }else layoutMac.setVisibility(View.VISIBLE);
        if("".equals(item.getManufacturer())){
            layoutManufacturer.setVisibility(View.GONE);
        }else layoutManufacturer.setVisibility(View.VISIBLE);
        return view;
    }
}
