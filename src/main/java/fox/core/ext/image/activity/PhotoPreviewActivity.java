/*
 * Shows a list of image paths or URLs as a horizontal pager and returns which page the user tapped
 * or long-pressed. A RecyclerView with a horizontal LinearLayoutManager and a PagerSnapHelper acts
 * as the pager. PhotoAdapter loads each item with Glide, and a scroll listener redraws the
 * indicator whenever scrolling stops. Back is not overridden, so Activity's default cancelled
 * result is returned.
 */
package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fox.core.ext.R;

import java.util.ArrayList;

/**
 * 图片预览页：左右翻页，指示器 default（圆点）/ number（n/总数）/ none；
 * 点击返回 RESULT_OK + "click_index"，长按返回 "long_click_index"，返回键 RESULT_CANCELED
 */
public class PhotoPreviewActivity extends Activity {

    private ArrayList<String> photos;
    private String indicator;
    private TextView indicatorView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        Intent intent = getIntent();
        // A missing extra becomes an empty list: the adapter shows nothing and the dot indicator
        // is blank.
        photos = (ArrayList<String>) intent.getSerializableExtra("extra_photos");
        if (photos == null) {
            photos = new ArrayList<>();
        }
        int current = intent.getIntExtra("extra_current_item", 0);
        indicator = intent.getStringExtra("extra_indicator");
        indicatorView = findViewById(R.id.photo_indicator);
        // Any indicator value other than number or none, including null, uses the dots style.
        indicatorView.setVisibility("none".equals(indicator) ? View.GONE : View.VISIBLE);

        RecyclerView pager = findViewById(R.id.photo_pager);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new PhotoAdapter());
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findFirstCompletelyVisibleItemPosition returns -1 when no page is fully
                    // shown, and showIndicator ignores that.
                    showIndicator(layoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        });
        // Jumps to the starting page without animation; the indicator is drawn directly for it
        // rather than waiting for a scroll to stop.
        pager.scrollToPosition(current);
        showIndicator(current);
    }

    private void showIndicator(int position) {
        if (position < 0) {
            return;
        }
        if ("number".equals(indicator)) {
            // For example, position 0 of 5 shows 1/5.
            indicatorView.setText((position + 1) + "/" + photos.size());
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < photos.size(); i++) {
                // For example, position 1 of 3 draws ○●○.
                dots.append(i == position ? "●" : "○");
            }
            indicatorView.setText(dots);
        }
    }

    /**
     * The extra holds the adapter position. Either a tap or a long press closes the preview with
     * RESULT_OK.
     */
    private void finishWith(String key, int index) {
        Intent data = new Intent();
        data.putExtra(key, index);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER scales each image to fit entirely within the page.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            Glide.with(imageView).load(photos.get(position)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects the holder's
                    // current page rather than the position it was bound for. It can be
                    // NO_POSITION (-1) while the layout is changing.
                    finishWith("click_index", holder.getAdapterPosition());
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    finishWith("long_click_index", holder.getAdapterPosition());
                    // Returning true consumes the long press, so no click is delivered as well.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
