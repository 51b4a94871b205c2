/*
 * Holds one row's views for an adapter. obtain inflates the layout on a row's first use and stores
 * the holder as the root view's tag. Later calls with that recycled view read the holder back
 * instead of inflating again, and findView caches child lookups by id.
 */
package adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

    private View rootView;
    private SparseArray<View> viewCache = new SparseArray<>();
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view, which the list does itself.
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                    int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        } else {
            // convertView must come from an earlier obtain call; otherwise its tag is not a
            // ViewHolder and the cast fails.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return (T) view;
    }


}
