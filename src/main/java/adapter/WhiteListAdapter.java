/*
 * Lists whiteListDev entries in vpn_item10 rows showing type label, creation time and address. A
 * tap on a row's delete text is reported to an OnItemClickListener with that row's position. Child
 * views come from ViewHolder.findView, so a recycled row reuses its cached lookups.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altemex.Bean.whiteListDev;
import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;
import com.altemex.Tools.Util.LogUtils;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
    private Context context;
    private List<whiteListDev> whiteList;
    private OnItemClickListener listener;

    public WhiteListAdapter(Context context,List<whiteListDev>list){
        this.context = context;
        this.whiteList = list;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return whiteList.size();
    }

    @Override
    public Object getItem(int i) {
        return whiteList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when entries are removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LogUtils.e("getView: "+i);
        ViewHolder holder = ViewHolder.obtain( context,  convertView,  viewGroup, R.layout.vpn_item10, i );
        TextView tvType = holder.findView(R.id.tv_rc_content1);
        TextView tvCreateTime = holder.findView(R.id.tv_rc_content2);
        TextView tvAddress = holder.findView(R.id.tv_rc_content3);
        TextView tvDelete = holder.findView(R.id.tv_rc_content4);
        // Type 0 uses the device type name and any other type uses the camera name, the same rule
        // as the camera result rows.
        tvType.setText(whiteList.get(i).getType() == 0?AppUtils.getDevStringByType(whiteList.get(i).getDeviceType()):
                AppUtils.getCamStringByType(whiteList.get(i).getType()));
        tvCreateTime.setText(whiteList.get(i).getCreateTime());
        // Every occurrence of the text "null" is removed, e.g. "Rd 5null" becomes "Rd 5".
        tvAddress.setText(whiteList.get(i).getAddress().replace("null",""));
        // A new listener is set on each call, replacing the recycled row's one so the tap reports
        // the current i. setListener must be called first, since onClick calls listener directly.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(i);
            }
        });
        return holder.getRootView();
    }

    public interface OnItemClickListener{
        public void onItemClick(int position);
    }
}
