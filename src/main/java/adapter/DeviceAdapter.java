package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altemex.R;

import device.BleDevice;

import java.util.List;

/**
 * SearchActivity's device list: each found detector's name and address, with a mark on the
 * selected one.
 */
public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BleDevice> devices;

    public DeviceAdapter(Context context, List<BleDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = ViewHolder.obtain(context, convertView, viewGroup, R.layout.item_search_device, i);
        TextView tvName = holder.findView(R.id.tv_item_device_name);
        TextView tvAddress = holder.findView(R.id.tv_item_device_address);
        TextView tvSelected = holder.findView(R.id.tv_item_device_selected);
        BleDevice device = devices.get(i);
        tvName.setText(device.getName());
        tvAddress.setText(device.getAddress());
        tvSelected.setVisibility(device.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return holder.getRootView();
    }
}
