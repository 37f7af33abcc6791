// Stand-in for PictureSelector's PictureSelectorSupporterActivity: a grid of the images (and, by the
// config's chooseMode, videos) that MediaStore holds on the device; the user taps items and the
// complete button returns them as RESULT_OK with the LocalMedia list in extra "extra_result_media".
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorSupporterActivity extends Activity {

    public static final String EXTRA_RESULT_MEDIA = "extra_result_media";
    private static final String TAG = "PictureSelector";

    private SelectorConfig config;
    private final List<LocalMedia> media = new ArrayList<>();
    private final ArrayList<LocalMedia> selected = new ArrayList<>();
    private TextView completeView;
    private TextView countView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = SelectorProviders.getInstance().getSelectorConfig();
        TitleBarStyle title = config.selectorStyle.titleBarStyle;
        BottomNavBarStyle bottom = config.selectorStyle.bottomBarStyle;
        SelectMainStyle main = config.selectorStyle.selectMainStyle;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(title.titleBackgroundColor);
        int pad = dp(12);
        TextView cancel = text(getString(android.R.string.cancel), title.titleTextColor, title.titleTextSize);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED));
        cancel.setVisibility(title.isHideCancelButton ? View.INVISIBLE : View.VISIBLE);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        completeView = text(title.completeText != null ? title.completeText : getString(android.R.string.ok),
                title.completeTextColor, title.completeTextSize);
        completeView.setPadding(pad, pad, pad, pad);
        completeView.setOnClickListener(v -> complete());
        bar.addView(completeView);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setBackgroundColor(main.mainListBackgroundColor);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (config.imageEngine == null) {
                    return;
                }
                if (state == SCROLL_STATE_FLING) {
                    config.imageEngine.pauseRequests(PictureSelectorSupporterActivity.this);
                } else {
                    config.imageEngine.resumeRequests(PictureSelectorSupporterActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        countView = text("", Color.GRAY, bottom.bottomSelectNumTextSize);
        countView.setGravity(Gravity.CENTER);
        countView.setBackgroundColor(bottom.bottomNarBarBackgroundColor);
        countView.setVisibility(bottom.isCompleteCountTips ? View.VISIBLE : View.GONE);
        root.addView(countView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                bottom.bottomNarBarHeight > 0 ? bottom.bottomNarBarHeight : ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        load();
        updateCount();
    }

    /** Reads the device's media from MediaStore, newest first. */
    private void load() {
        List<String> where = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (config.chooseMode == 0 || config.chooseMode == 1) {
            where.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + (config.isGif ? "" : " AND " + MediaStore.MediaColumns.MIME_TYPE + "!=?"));
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
            if (!config.isGif) {
                args.add("image/gif");
            }
        }
        if (config.chooseMode == 0 || config.chooseMode == 2) {
            where.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        if (where.isEmpty()) {
            return;
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        try (Cursor c = getContentResolver().query(uri, projection, "(" + String.join(") OR (", where) + ")",
                args.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                Uri item = ContentUris.withAppendedId(uri, c.getLong(0));
                media.add(new LocalMedia(item.toString(), c.getString(1)));
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read media", e);
        }
        adapter.notifyDataSetChanged();
    }

    private int maxCount() {
        return config.selectionMode == 1 ? 1 : config.maxSelectNum;
    }

    private void toggle(LocalMedia item) {
        if (selected.remove(item)) {
            // unselected
        } else if (config.selectionMode == 1) {
            selected.clear();
            selected.add(item);
        } else if (selected.size() < maxCount()) {
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
        updateCount();
    }

    private void updateCount() {
        completeView.setEnabled(!selected.isEmpty());
        completeView.setAlpha(selected.isEmpty() ? 0.5f : 1f);
        countView.setText(selected.size() + "/" + maxCount());
    }

    private void complete() {
        if (selected.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(EXTRA_RESULT_MEDIA, selected);
        setResult(RESULT_OK, data);
        finishWith(RESULT_OK);
    }

    private void finishWith(int resultCode) {
        if (resultCode != RESULT_OK) {
            setResult(resultCode);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        SelectorProviders.getInstance().destroy();
        super.onDestroy();
    }

    private TextView text(String s, int color, int sizeSp) {
        TextView v = new TextView(this);
        v.setText(s);
        if (color != 0) {
            v.setTextColor(color);
        }
        if (sizeSp > 0) {
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
        return v;
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private final class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Object getItem(int position) {
            return media.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectMainStyle main = config.selectorStyle.selectMainStyle;
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(PictureSelectorSupporterActivity.this);
                int side = parent.getWidth() > 0 ? parent.getWidth() / 4 : dp(90);
                cell.setLayoutParams(new AbsListView.LayoutParams(side, side));
                ImageView image = new ImageView(PictureSelectorSupporterActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(side, side));
                int mark = main.selectNumberSize > 0 ? main.selectNumberSize / 2 : dp(24);
                TextView check = text("", Color.WHITE, main.selectTextSize);
                check.setGravity(Gravity.CENTER);
                check.setBackgroundColor(main.selectTextColor != 0 ? main.selectTextColor : Color.BLUE);
                cell.addView(check, new FrameLayout.LayoutParams(mark, mark, Gravity.TOP | Gravity.END));
            }
            LocalMedia item = media.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView check = (TextView) cell.getChildAt(1);
            if (config.imageEngine != null) {
                config.imageEngine.loadGridImage(PictureSelectorSupporterActivity.this, item.getPath(), image);
            }
            int index = selected.indexOf(item);
            check.setVisibility(index >= 0 ? View.VISIBLE : View.INVISIBLE);
            check.setText(main.isSelectNumberStyle ? String.valueOf(index + 1) : "\u2713");
            boolean full = selected.size() >= maxCount();
            image.setAlpha(config.isMaxSelectEnabledMask && full && index < 0 ? 0.4f : 1f);
            cell.setOnClickListener(v -> toggle(item));
            return cell;
        }
    }
}
