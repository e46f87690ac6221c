/*
 * Shows each SubMenuBean as a row inflated from item_view03, with its name as text and its icon
 * loaded through ImageLoadUtil. The base adapter supplies the data and calls onCreate and onBind;
 * the context kept here is used only for image loading.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

public class AppletMenuAdapter extends BaseRecyclerAdapter<SubMenuBean> {

    private Context context;

    public AppletMenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View layout1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view03, parent, false);
        //实例化viewholder
        MyViewHolder holder = new MyViewHolder(layout1);
        return holder;
    }
    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, final SubMenuBean data) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.text.setText(data.getName());
            // An empty or null icon URL falls back to the bundled default drawable, which
            // load(Context, ImageView, int) sets right away.
            if (!TextUtils.isEmpty(data.getIcon())) {
                ImageLoadUtil.load(context, holder.icon, data.getIcon());
            } else {
                ImageLoadUtil.load(context, holder.icon, R.mipmap.ic_default_app);
            }
        }
    }
    /**
     * Holder lookups run once per inflated view, so binding only fills the cached TextView and
     * ImageView.
     */
    class MyViewHolder extends BaseRecyclerAdapter.Holder {
        TextView text;
        ImageView icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_single);
            icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }
}
