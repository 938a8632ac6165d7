/*
 * Keeps at most one floating pendant view per context class, held through a SoftReference so the
 * garbage collector can reclaim it under memory pressure. The show methods create the view on
 * first use and then show it. Hide and remove look up the same class-name key, and remove destroys
 * the view and drops the entry, so the next show builds a new one.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;

import com.bp.sdkplatform.share.TYFloatingPendentView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TYPendantUtil {

    private static TYPendantUtil mPendantUtil;

    /**
     * The key is getClass().toString(), so two instances of the same Activity class share one
     * pendant entry.
     */
    private Map<String, SoftReference<TYFloatingPendentView>> mPendants = new HashMap<>();

    public static TYPendantUtil getInstance() {
        if (mPendantUtil == null) {
            mPendantUtil = new TYPendantUtil();
        }
        return mPendantUtil;
    }

    public void TYInitPendant(final Context context, final int x, final int y) {
        SoftReference<TYFloatingPendentView> sc = mPendants.get(context
                .getClass().toString());
        // A new view is created only when there is no entry; an existing entry is kept even if its
        // view has been collected.
        if (sc == null) {
            TYFloatingPendentView mPendant = new TYFloatingPendentView(context, x, y);
            mPendants.put(context.getClass().toString(), new SoftReference<TYFloatingPendentView>(mPendant));
        }
    }

    public void TYShowPendantWindow(final Context context) {
        SoftReference<TYFloatingPendentView> sc = mPendants.get(context
                .getClass().toString());
        if (sc != null) {
            TYFloatingPendentView mPendant = sc.get();
            if (mPendant != null) {
                mPendant.show();
            }
        } else {
            // The recursive call finds the entry that TYInitPendant just stored, so it recurses
            // only once.
            TYInitPendant(context, 0, 0);
            TYShowPendantWindow(context);
        }
    }

    /**
     * x and y are used only when no entry exists yet; an existing pendant keeps its position.
     */
    public void TYShowPendantWindow(final Context context, final int x, final int y) {
        SoftReference<TYFloatingPendentView> sc = mPendants.get(context
                .getClass().toString());
        if (sc != null) {
            TYFloatingPendentView mPendant = sc.get();
            if (mPendant != null) {
                mPendant.show();
            }
        } else {
            TYInitPendant(context, x, y);
            TYShowPendantWindow(context);
        }
    }

    public void TYHidePendantWindow(final Context context) {
        SoftReference<TYFloatingPendentView> sc = mPendants.get(context
                .getClass().toString());
        if (sc != null) {
            TYFloatingPendentView mPendant = sc.get();
            if (mPendant != null) {
                mPendant.hide();
            }
        }
    }

    public void TYRemovePendant(final Context context) {
        SoftReference<TYFloatingPendentView> sc = mPendants.get(context
                .getClass().toString());
        if (sc != null) {
            TYFloatingPendentView mPendant = sc.get();
            if (mPendant != null) {
                mPendant.destroy();
            }
            // The entry is removed even when its view was already collected, so the next show call
            // recreates it.
            mPendants.remove(context.getClass().toString());
        }
    }
}
