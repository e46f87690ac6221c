package cn.com.torlario.yuoa.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;

import java.util.ArrayList;
import java.util.List;

public class ToDoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private final int ITEM_TYPE_TITLE = 2;
    private final int ITEM_TYPE_SUB_TITLE = 3;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that same list, so
     * changes to it appear after a notify call.
     */
    private List<ToDoBean> mData = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * 设置数据
     *
     * @param mData
     */
    public ToDoAdapter(Context context, List<ToDoBean> mData) {
        mContext = context;
        this.mData = mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //通过LayoutInflater获取到Item布局的根元素
        if (viewType == ITEM_TYPE_TITLE) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_todo1, parent, false);
            //创建ViewHolder
            MyViewHolder1 myViewHolder = new MyViewHolder1(layout);
            return myViewHolder;
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_todo2, parent, false);
            //创建ViewHolder
            MyViewHolder2 myViewHolder = new MyViewHolder2(layout);
            return myViewHolder;
        }


    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder1) {
            MyViewHolder1 holder1 = (MyViewHolder1) holder;
            holder1.text.setText(mData.get(position).getMenuName());
        } else if (holder instanceof MyViewHolder2) {
            MyViewHolder2 holder2 = (MyViewHolder2) holder;
            holder2.text.setText(mData.get(position).getMenuName());
            // The badge shows only for a non-empty count; otherwise it is made INVISIBLE, which
            // keeps its space. This reset is needed because a recycled holder may still show an
            // earlier row's count.
            if (!TextUtils.isEmpty(mData.get(position).getTodoNum())) {
                holder2.todoMum.setText("" + mData.get(position).getTodoNum());
                holder2.todoMum.setVisibility(View.VISIBLE);
            } else {
                holder2.todoMum.setVisibility(View.INVISIBLE);
            }

            // Only item rows get a click listener, so title rows ignore taps;
            // setOnItemClickListener must be called before any item row is tapped, because the
            // listener is invoked without a null check.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position, mData.get(position));
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // menuType 0 becomes ITEM_TYPE_TITLE (2); any other value, negatives included, becomes
        // ITEM_TYPE_SUB_TITLE (3).
        if (mData.get(position).getMenuType() == 0) {
            return ITEM_TYPE_TITLE;
        } else {
            return ITEM_TYPE_SUB_TITLE;
        }
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public interface OnItemClickListener<T> {
        public void onItemClick(int position, T item);
    }

    public static class MyViewHolder1 extends RecyclerView.ViewHolder {
        TextView text;

        public MyViewHolder1(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tilte);
        }
    }

    public static class MyViewHolder2 extends RecyclerView.ViewHolder {
        View view;
        TextView text, todoMum;

        public MyViewHolder2(View itemView) {
            super(itemView);
            view = itemView;
            text = itemView.findViewById(R.id.tilte);
            todoMum = itemView.findViewById(R.id.todo_num);
        }
    }
}
