package com.selnonex.magic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selnonex.magic.R;

import java.util.Map;

/**
 * Small UI helpers shared by the screens.
 */
public class UIUtils {

    /** Binds Spanned values to TextViews as they are, so their markup is kept. */
    public static final SimpleAdapter.ViewBinder SPANNED_VIEW_BINDER = new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            if (view instanceof TextView && data instanceof Spanned) {
                ((TextView) view).setText((Spanned) data);
                return true;
            }
            return false;
        }
    };

    public static void transition(Class<?> cls, Activity activity) {
        activity.startActivity(new Intent(activity, cls));
        transitionEnter(activity);
    }

    public static void transition(Class<?> cls, Activity activity, int enter, int exit) {
        activity.startActivity(new Intent(activity, cls));
        activity.overridePendingTransition(enter, exit);
    }

    /** The animation pair for a screen that opens over the current one. */
    public static void transitionEnter(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.keep);
    }

    /** Closes the screen with the closing animation pair: it slides out to the right. */
    public static void transitionFinish(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.keep, R.anim.left_to_right);
    }

    /** The view slides out to the right, like a closing screen. */
    public static void TranslateFinish(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_to_right));
    }

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Whether the provider uri finds a row for path (favourite or visited). The answer is kept in
     * map, which is asked first.
     */
    public static boolean getStatus(Context context, String path, Uri uri, Map<String, Boolean> map) {
        Boolean status = map.get(path);
        if (status == null) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{path}, null);
            status = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            map.put(path, status);
        }
        return status;
    }

    /** Makes the list as high as all its rows, for a list placed inside scrolling content. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        height += listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.getLayoutParams().height = height;
        listView.requestLayout();
    }

    /**
     * Marks the bottom-bar tab of view as selected and the other tabs as not, in the day or night
     * images (night when push_mode is set).
     */
    public static void setClick(ImageView view) {
        boolean night = PreferenceManager.getDefaultSharedPreferences(view.getContext())
                .getBoolean("push_mode", false);
        int[] ids = {R.id.sy_image, R.id.qt_image, R.id.ss_image, R.id.gr_image};
        int[] off = night
                ? new int[]{R.drawable.firstpage2, R.drawable.content2, R.drawable.search2, R.drawable.my2}
                : new int[]{R.drawable.firstpage, R.drawable.content, R.drawable.search, R.drawable.my};
        int[] on = night
                ? new int[]{R.drawable.firstpage3, R.drawable.content3, R.drawable.search2, R.drawable.my2}
                : new int[]{R.drawable.firstpage1, R.drawable.content1, R.drawable.search, R.drawable.my};
        View root = view.getRootView();
        for (int i = 0; i < ids.length; i++) {
            View tab = ids[i] == view.getId() ? view : root.findViewById(ids[i]);
            if (tab != null) {
                tab.setBackgroundResource(ids[i] == view.getId() ? on[i] : off[i]);
            }
        }
    }
}
