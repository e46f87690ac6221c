/*
 * Lists the SubMenuBean items that can be added in the menu editor, using the item_view02 row
 * layout. An edit flag, switched by changeFlag, controls whether each row shows its add button.
 * Tapping that button reports the row's position to the OnItemAddClickListener. Register the
 * listener before edit mode is turned on, because the click handler is only attached when a row
 * binds.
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
import cn.com.torlario.yuoa.applet.listener.OnItemAddClickListener;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;

public class MenuEditBottomAdapter extends BaseRecyclerAdapter<SubMenuBean> {

    /**
     * Edit mode: false hides the add button in every row, true shows it and wires its click.
     */
    private Boolean flag = false;
    private Context context;
    public OnItemAddClickListener mOnAddClickListener;
    public MenuEditBottomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        //绑定item布局
        View layout1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view02, parent, false);
        //实例化viewholder
        MyViewHolder holder = new MyViewHolder(layout1);
        return holder;
    }
    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, final int RealPosition, final SubMenuBean data) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            holder.text.setText(data.getName());
            holder.addImg.setImageResource(R.mipmap.ic_applet_add);
            ImageLoadUtil.load(context,holder.icon,data.getIcon());
            // The button is made INVISIBLE rather than GONE, so the row keeps its space and its
            // layout does not shift between modes.
            if (!flag) {
                holder.addImg.setVisibility(View.INVISIBLE);
            } else {
                holder.addImg.setVisibility(View.VISIBLE);
                // With no listener set, the button shows in edit mode but does nothing on tap.
                if (mOnAddClickListener != null) {
                    //为添加按钮设置监听器
                    holder.addImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is the one captured when this row was last bound.
                            mOnAddClickListener.onClick(view, RealPosition);
                        }
                    });
                }
            }
        }
    }

    /**
     * 设置item的监听事件的接口
     */
    public void setOnItemAddClickListener(OnItemAddClickListener addClickListener) {
        this.mOnAddClickListener = addClickListener;
    }

    class MyViewHolder extends BaseRecyclerAdapter.Holder {
        TextView text;
        ImageView addImg;
        ImageView icon;
        public MyViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_single);
            addImg = (ImageView) itemView.findViewById(R.id.img_top);
            icon = (ImageView) itemView.findViewById(R.id.applet_icon);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the buttons' visibility and click
     * handlers follow the new mode at once.
     */
    public void changeFlag(Boolean flag) {
        this.flag = flag;
        notifyDataSetChanged();
    }
}
