/*
 * Generic RecyclerView adapter base. Subclasses supply onCreate and onBind; the base keeps the
 * data list, forwards holder creation and binding to them, and, if a listener is set, attaches a
 * row click handler on each bind. addDatas replaces the whole list and triggers a full refresh.
 */
package cn.com.torlario.yuoa.applet.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需创建和绑定 item
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> mDatas = new ArrayList<>();

    private OnItemClickListener<T> mListener;

    public void setOnItemClickListener(OnItemClickListener<T> li) {
        mListener = li;
    }

    /**
     * 设置数据（保留调用方的列表，不复制）
     */
    public void addDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreate(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's adapter position is used instead of the position argument, for both the
        // data lookup and the click callback. The click lambda captures pos and data at bind time,
        // so after rows move it reports those values until the row is bound again.
        final int pos = viewHolder.getAdapterPosition();
        final T data = mDatas.get(pos);
        onBind(viewHolder, pos, data);
        if (mListener != null) {
            viewHolder.itemView.setOnClickListener(v -> mListener.onItemClick(pos, data));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when addDatas was given null, so onBindViewHolder is not reached for a null
        // list.
        return mDatas == null ? 0 : mDatas.size();
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, T data);

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }
}
