/*
 * Bottom-sheet dialog that lists, in a three-column grid, the installed activities able to handle
 * a given Intent, with a title and a cancel button. Builder gathers the context, intent and title
 * into AlertParams. create() builds the dialog, and apply() inflates the layout, queries the
 * PackageManager, fills the adapter and wires up clicks. Tapping an app makes the caller's own
 * Intent explicit for that activity, starts it and dismisses the dialog.
 */
package com.velraria.nativeui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velraria.nativeui.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class IntentChooserDialog extends BottomSheetDialog {


    /**
     * Package-private, so outside this package the dialog is obtained only through Builder.
     */
    IntentChooserDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * One grid entry, built in getAppList from a ResolveInfo. The adapter shows only appName and
     * icon.
     */
    private static class AppBean {
        public String pkgName;
        public String appName;
        public String appLauncherClassName;
        public Drawable icon;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImageView;
        public TextView appTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.iconImageView = (ImageView) itemView.findViewById(R.id.app_icon_iv);
            this.appTextView = (TextView) itemView.findViewById(R.id.app_tv);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private static class IntentChooserAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<AppBean> mList;
        private ItemClickListener mItemClickListener;

        public void setDatas(List<AppBean> list) {
            this.mList = list;
        }

        void setItemClickListener(ItemClickListener listener) {
            this.mItemClickListener = listener;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nativeui_intent_chooser_item, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.appTextView.setText(mList.get(position).appName);
            holder.iconImageView.setImageDrawable(mList.get(position).icon);
            // The listener captures the position it was bound with and forwards it. The click is
            // ignored when no ItemClickListener was set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // mList is null before setDatas and also when getAppList received null, so in both
            // cases the grid shows zero items.
            return mList == null ? 0 : mList.size();
        }
    }


    /**
     * Setters store into AlertParams and return this for chaining. A value that is never set stays
     * null in AlertParams.
     */
    public static class Builder {
        private AlertParams mParams;

        public Builder(Context context) {
            mParams = new AlertParams(context);
        }

        public Builder setChooserIntent(Intent intent) {
            mParams.mChooserIntent = intent;
            return this;
        }

        public Builder setTitle(String title) {
            mParams.mTitle = title;
            return this;
        }

        /**
         * Same as create() followed by Dialog.show(), and returns the shown dialog.
         */
        public IntentChooserDialog show() {
            IntentChooserDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * @return dialog without show
         */
        public IntentChooserDialog create() {
            final IntentChooserDialog dialog = new IntentChooserDialog(mParams.mContext);
            // apply runs on every create() call, so each dialog repeats the package query and gets
            // its own adapter.
            mParams.apply(dialog);
            return dialog;
        }
    }

    //Dialog 参数
    private static class AlertParams {
        private Context mContext;
        private Intent mChooserIntent;
        private String mTitle;

        public AlertParams(Context context) {
            this.mContext = context;
        }


        public void apply(final IntentChooserDialog dialog) {
            View view = View.inflate(mContext, R.layout.nativeui_intent_chooser, null);
            // The content must be set before the findViewById lookups below, which search the
            // dialog's content.
            dialog.setContentView(view);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
            tvTitle.setText(mTitle);

            RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            recyclerView.setHasFixedSize(true);

            IntentChooserAdapter adapter = new IntentChooserAdapter();
            PackageManager packageManager = mContext.getPackageManager();
            //查询当前手机安装的能够处理该Intent的应用
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
                    mChooserIntent,
                    0
            );
            // The query above ran with flags 0, so no MATCH_DEFAULT_ONLY filter applies. Its
            // result order becomes the grid order.
            adapter.setDatas(getAppList(resolveInfos));
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes resolveInfos directly. This works because getAppList builds
                    // exactly one AppBean per ResolveInfo in the same order, so the third cell
                    // (position 2) launches resolveInfos.get(2).
                    ResolveInfo resolveInfo = resolveInfos.get(position);
                    if (resolveInfo != null && resolveInfo.activityInfo != null) {
                        // setComponent changes the Intent passed to setChooserIntent, so the
                        // caller's object stays pointed at the chosen activity afterwards.
                        mChooserIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                        mContext.startActivity(mChooserIntent);
                    }
                    // The dialog is dismissed whether or not an activity was started.
                    dialog.dismiss();
                }
            });
            recyclerView.setAdapter(adapter);
            TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }

        private List<AppBean> getAppList(List<ResolveInfo> resolveInfos) {
            List<AppBean> shareAppInfos = new ArrayList<AppBean>();
            PackageManager packageManager = mContext.getPackageManager();
            // A null query result yields null rather than an empty list, which getItemCount treats
            // as zero.
            if (resolveInfos == null) return null;
            for (ResolveInfo resolveInfo : resolveInfos) {
                //设置对象
                AppBean appInfo = new AppBean();
                appInfo.pkgName = resolveInfo.activityInfo.packageName;
                //获取该应用中处理Intent的Activity名
                appInfo.appLauncherClassName = resolveInfo.activityInfo.name;
                appInfo.appName = resolveInfo.loadLabel(packageManager).toString();
                appInfo.icon = resolveInfo.loadIcon(packageManager);
                //添加到list中
                shareAppInfos.add(appInfo);
            }
            return shareAppInfos;
        }

    }

}
