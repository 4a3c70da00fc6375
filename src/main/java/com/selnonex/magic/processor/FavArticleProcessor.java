/*
 * Toggles an article's favourite state when its star image is clicked. onClick first checks
 * checkValid, then reads the current status, path and title from subclass hooks. It then either
 * inserts the subclass's values at the favourites URI or deletes the favourites with the same
 * path. After that it swaps the star drawable, shows a message, sends an analytics event and
 * finally calls postProcess. The push_mode preference decides which pair of star drawables is
 * shown.
 */
package com.selnonex.magic.processor;

import android.app.Activity;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.selnonex.magic.AnalyticsManager;
import com.selnonex.magic.R;
import com.selnonex.magic.model.provider.MagicProvider;
import com.selnonex.magic.model.provider.MagicSQLiteOpenHelper.ARTICLE;
import com.selnonex.magic.utils.LogUtils;
import com.selnonex.magic.utils.UIUtils;

public abstract class FavArticleProcessor implements View.OnClickListener {

    private static final String TAG = FavArticleProcessor.class.getSimpleName();

    protected abstract Activity getActivity();

    protected abstract boolean getFavStatus();

    protected abstract String getPath();

    protected abstract ContentValues getFavArticleContentValues();

    protected abstract String getTitle();

    protected abstract AnalyticsManager.COLLECT_SOURCE getCollectSource();

    protected void postProcess(String path, boolean isFav) {
        // sub-class can override this
    }

    /**
     * By default every click goes through; a subclass returns false to end onClick before any
     * other hook is read.
     */
    protected boolean checkValid() {
        return true;
    }

    protected int getFavStar() {
        // With push_mode on, the star1/star pair is used; otherwise the red/grey pair is used.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("push_mode", false))
            return R.drawable.star1;
        else
            return R.drawable.ic_star_red;
    }

    protected int getNotFavStar() {
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("push_mode", false))
            return R.drawable.star;
        else
            return R.drawable.ic_star_grey;
    }

    @Override
    public void onClick(View v) {

        if (!checkValid()) {
            LogUtils.LOGE(TAG, "ic_star article onClick() invalid.");
            return;
        }
        boolean fav = getFavStatus();
        String path = getPath();
        String title = getTitle();
        // fav is the state before this click: false means add and true means remove. The clicked
        // view must be an ImageView, because the drawable swap casts it.
        if (!fav) {

            LogUtils.LOGD(TAG, "onClick() put " + title + "," + path + " to favourite.");
            ContentValues values = getFavArticleContentValues();

            getActivity().getContentResolver().insert(
                    MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES, values);

            ((ImageView) v).setImageResource(getFavStar());
            UIUtils.showMessage(getActivity(), R.string.put_to_favourite);
        } else {

            LogUtils.LOGD(TAG, "onClick() remove " + title + "," + path
                    + " from favourite.");

            // Deletes by a bound path argument, so every favourite row with this path is removed,
            // not just one.
            getActivity().getContentResolver().delete(
                    MagicProvider.CONTENT_URI_FAVOURITE_ARTICLES,
                    ARTICLE.PATH + " = ?", new String[] { path });

            ((ImageView) v).setImageResource(getNotFavStar());
            UIUtils.showMessage(getActivity(), R.string.remove_from_favourite);

        }
        // Analytics tracker.
        AnalyticsManager.sendCollectEvent(getActivity(), getCollectSource(),
                !fav);

        // The analytics call above gets !fav, the new state, while postProcess gets fav, the state
        // before the click.
        postProcess(path, fav);
    }

}
