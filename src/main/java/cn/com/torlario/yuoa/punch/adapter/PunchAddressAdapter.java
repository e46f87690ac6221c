/*
 * Renders a single-choice list of PunchAddress rows. Tapping a row clears every checked flag,
 * checks that row, records its index and redraws the whole list. The last row also serves as a
 * remark entry: its EditText and character counter show only while that row is checked. The
 * adapter keeps a reference to that EditText so getReMarkStr can read it later. Callers read the
 * result through getSelectPos and getReMarkStr, and an optional listener hears about each tap
 * before the checked state changes.
 */
package cn.com.torlario.yuoa.punch.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.bean.PunchAddress;

import java.util.ArrayList;
import java.util.List;

public class PunchAddressAdapter extends RecyclerView.Adapter<PunchAddressAdapter.MyViewHolder> {

    /**
     * Remark box of the last row, captured when that row is bound; it stays null until the last
     * row has been bound at least once.
     */
    private EditText viewReMark;
    private Context context;
    /**
     * Index of the last tapped row. It is -1 until a tap happens in this adapter, even if a row
     * arrived already checked.
     */
    private int selectPos = -1;

    /**
     * The constructor stores the caller's list object itself, so checked flags changed here are
     * seen through the caller's list as well.
     */
    private List<PunchAddress> mData = new ArrayList<>();

    public PunchAddressAdapter(Context context, List<PunchAddress> mData) {
        this.context = context;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_punch_address, viewGroup, false);
        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) viewHolder;
            final PunchAddress data = mData.get(position);
            holder.viewTitle.setText(data.getAddress());
            holder.viewAddress.setText(data.getTittle());

            // The row's checked flag chooses the radio icon and, for the last row, whether the
            // remark box shows.
            boolean isCheck = mData.get(position).isChecked();
            if (isCheck) {
                holder.imgView.setImageResource(R.drawable.radio2_s);
            } else {
                holder.imgView.setImageResource(R.drawable.radio1_n);
            }

            // The remark box and counter appear only when the final row is checked; the time line
            // is then blanked. For example, with 4 rows, checking position 3 shows the remark, but
            // checking position 2 does not.
            if (isCheck && position == getItemCount() - 1) {
                holder.viewReMark.setVisibility(View.VISIBLE);
                holder.sizeNum.setVisibility(View.VISIBLE);
                holder.viewTime.setText("");
            } else {
                holder.viewReMark.setVisibility(View.GONE);
                holder.sizeNum.setVisibility(View.GONE);
                holder.viewTime.setText(data.getTimeRange());
                holder.viewTime.setVisibility(View.VISIBLE);
            }

            // getReMarkStr reads from the final row, which holds the remark box.
            if (position == getItemCount() - 1) {
                viewReMark = holder.viewReMark;
            }
            // Keeps this row's counter text in step with its remark box while the user types.
            setLinster(holder.viewReMark, holder.sizeNum);
            // The position is captured at bind time; notifyDataSetChanged rebinds every row, so
            // each row's captured position is refreshed after a tap.
            holder.itemView.setOnClickListener(v -> {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemClick(holder.itemView, position);
                }

                //所有置false
                for (int i = 0; i < mData.size(); i++) {
                    mData.get(i).setChecked(false);
                }
                //该位置置true
                mData.get(position).setChecked(true);
                selectPos = position;
                // A full refresh is needed because the row that was checked before, wherever it
                // is, must redraw its unchecked icon and hide its remark box.
                notifyDataSetChanged();
            });
        }
    }

    // 输入时更新已输入字数显示（x/50）
    private void setLinster(final EditText editText, final TextView tvSize) {
        editText.addTextChangedListener(new TextWatcher() {
            private int num;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable eds = editText.getText();
                num = eds.length();
                tvSize.setText(num + "/50");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type, so RecyclerView keeps a separate holder pool
        // per position and never rebinds a holder to a different position.
        return position;
    }

    /**
     * Returns the trimmed remark, or an empty string when the final row has not been bound yet.
     */
    public String getReMarkStr() {
        String str = "";
        if (viewReMark != null) {
            str = viewReMark.getText().toString().trim();
        }
        return str;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's child views once per inflate, so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView viewTitle;
        TextView viewAddress;
        EditText viewReMark;
        TextView viewTime;
        ImageView imgView;
        TextView sizeNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            viewTitle = (TextView) itemView.findViewById(R.id.tv_tilte);
            viewAddress = (TextView) itemView.findViewById(R.id.tv_address);
            viewTime = itemView.findViewById(R.id.tv_time);
            viewReMark = itemView.findViewById(R.id.et_remark);
            imgView = itemView.findViewById(R.id.imgCheckBox);
            sizeNum = itemView.findViewById(R.id.tv_size_num);
        }
    }

    public interface OnItemChildClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 监听回调
     */
    private OnItemChildClickListener onItemChildClickListener;

    /**
     * Optional. When unset, taps still change the selection and redraw the list.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    /**
     * Meant to be read after the user confirms. It returns -1 when no row was tapped.
     */
    public int getSelectPos() {
        return selectPos;
    }
}
