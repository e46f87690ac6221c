/*
 * Lists the chosen menu items, showing name, description and icon from item_view02. It also acts
 * as the ItemTouchHelperAdapter, so drag and swipe callbacks rearrange or remove entries in the
 * shared data list. An edit flag set through changeFlag shows the delete buttons, and their taps
 * go to the OnItemDelClickListener. As in the bottom list, set the listener before switching edit
 * mode on, because handlers are attached only when a row binds.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.listener.ItemDragHelperCallback;
import cn.com.torlario.yuoa.applet.listener.OnItemDelClickListener;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

import java.util.Collections;

//需要考虑拖动和侧滑删除的效果，实现ItemTouchHelperAdapter接口
public class MenuEditTopAdapter extends BaseRecyclerAdapter<SubMenuBean> implements ItemDragHelperCallback.ItemTouchHelperAdapter {

    private Boolean flag = false;
    private Context context;
    private static final int MAX_LIMIT = 10;
    public OnItemDelClickListener mOnItemDelClickListener;

    public MenuEditTopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View layout1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view02, parent, false);
       return new MyViewHolder(layout1);
    }
    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int RealPosition, final SubMenuBean data) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.title.setText(data.getName());
            holder.subTitle.setText(data.getDesc());
            ImageLoadUtil.load(context,holder.icon,data.getIcon());
            // Outside edit mode the delete button stays invisible but keeps its space in the
            // layout.
            if (!flag) {
                holder.delIv.setVisibility(View.INVISIBLE);
            } else {
                holder.delIv.setVisibility(View.VISIBLE);
                if (mOnItemDelClickListener != null) {
                    //为删除按钮设置监听器
                    holder.delIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is fixed when the row binds, so a tap reports the index
                            // the row had at that moment.
                            mOnItemDelClickListener.onClik(view, RealPosition);
                        }
                    });
                }
            }
        }
    }

    //交换位置
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // This swaps two slots rather than moving one item. A call from 0 to 3 exchanges items 0
        // and 3 and leaves 1 and 2 in place, so it matches a drag only when moves arrive one step
        // at a time.
        Collections.swap(getmDatas(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    // 侧滑删除后，刷新数据
    @Override
    public void onItemDismiss(int position) {
        // The list is changed before the notify call so that RecyclerView sees the new item count
        // when it animates the removal.
        getmDatas().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 改变flag
     */
    public void changeFlag(Boolean flag) {
        // Rebinds every visible row so the delete buttons appear or hide together.
        this.flag = flag;
        notifyDataSetChanged();
    }
    /**
     * 设置item的监听事件的接口
     */
    public void setOnItemDelClickListener(OnItemDelClickListener mOnClikListener) {
        this.mOnItemDelClickListener = mOnClikListener;
    }
    private class MyViewHolder extends BaseRecyclerAdapter<SubMenuBean>.Holder {
        TextView title;
        TextView subTitle;
        ImageView delIv;
        ImageView icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_single);
            subTitle = (TextView) itemView.findViewById(R.id.tv_single_sub_title);
            delIv = (ImageView) itemView.findViewById(R.id.img_top);
            icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }
}
