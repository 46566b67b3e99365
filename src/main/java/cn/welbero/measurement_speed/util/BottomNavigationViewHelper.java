/*
 * A stateless helper with a single static method that the tab screens call on their
 * BottomNavigationView.
 */
package cn.welbero.measurement_speed.util;

import android.content.Context;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * Bottom navigation setup shared by the tab screens.
 */
public class BottomNavigationViewHelper {

    /**
     * With more than three items the material view shows only the selected item's label. This
     * makes every item show its text and keeps the items from shifting when one is selected.
     */
    public static void setBottomNavigationViewText(Context context, BottomNavigationView view) {
        // This only reassigns the view's settings, so calling it again on the same view is
        // harmless and gives the same labelled, non-shifting layout.
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
