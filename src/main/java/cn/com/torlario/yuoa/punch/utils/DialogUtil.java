/*
 * Shows a bottom-anchored, full-width dialog for choosing one check-in address. Each ClockAddress
 * becomes a PunchAddress whose time text joins the start and end work times with " - ", and one
 * fixed "other" entry is appended at the end. PunchAddressAdapter renders the rows and holds the
 * tapped position and the remark typed in the last row. Pressing OK dismisses the dialog and
 * passes both to the listener; the close icon only dismisses.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.adapter.PunchAddressAdapter;
import cn.com.torlario.yuoa.punch.bean.PunchAddress;
import cn.com.torlario.yuoa.punch.models.ClockAddress;

import java.util.ArrayList;
import java.util.List;

public class DialogUtil {

    /**
     * Cleared and rebuilt on each showBottomDialog call, and this same list object is handed to
     * the adapter.
     */
    private List<PunchAddress> addressList = new ArrayList<>();

    public interface OnBottomSheetListener {
        void onSelected(int position, String remark);
    }

    private void initData() {
        for (int i = 0; i < 10; i++) {
            String title = "示例单位";
            String address = title + "总部打卡点" + i;
            PunchAddress punchAddress = new PunchAddress(title, address, "12：33");
            if (i == 0) {
                punchAddress.setChecked(true);
            }
            addressList.add(punchAddress);
        }
    }


    public void showBottomDialog(Context context,
                                 final List<ClockAddress> currPointList,
                                 final int currIndex,
                                 final OnBottomSheetListener listener) {

        addressList.clear();

        for(int i=0;i<currPointList.size();i++) {
            ClockAddress address = currPointList.get(i);
            String time =  address.getGoToWorkTime() + " - " + address.getGoOffWorkTime();
            PunchAddress punchAddress = new PunchAddress(address.getCustomerName(), "" + address.getAddressRemark(), time);
            // A currIndex of -1, or one at or beyond the list size, checks no row, so the dialog
            // opens with nothing selected.
            if (i == currIndex && currIndex != -1) {
                punchAddress.setChecked(true);
            }
            addressList.add(punchAddress);
        }

        // This entry is always last, so with n addresses it sits at index n; for example, three
        // addresses put it at index 3. It is the row whose remark box the adapter shows when
        // checked.
        addressList.add(new PunchAddress("没有想要的打卡地址，请选这里打卡", "其他打卡", ""));

        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_punch_address2, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycleView);
        final PunchAddressAdapter adapter = new PunchAddressAdapter(context, addressList);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        bottomDialog.setContentView(contentView);
        // Layout params are read after setContentView, which gives the inflated view params;
        // inflating with a null parent leaves it without any.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);


        Button button = contentView.findViewById(R.id.dialog_btn_ok);
        ImageView iv = contentView.findViewById(R.id.close_iv);

        // The dialog is dismissed before reporting. The position is -1 unless the user tapped a
        // row in this dialog, even when currIndex pre-checked one. With n addresses, position n
        // means the extra entry. The remark is read from the last row whether or not it is
        // checked, and is empty if that row was never bound.
        button.setOnClickListener(v -> {
            bottomDialog.dismiss();
            if (listener != null) {
                int pos = adapter.getSelectPos();
                listener.onSelected(pos, adapter.getReMarkStr());
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }
}
