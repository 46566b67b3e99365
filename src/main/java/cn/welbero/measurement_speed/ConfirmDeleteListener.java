/*
 * Confirms a group delete: takes the group at the stored row position in the listener's list, asks
 * the activity to delete that group's id, then closes the dialog.
 */
package cn.welbero.measurement_speed;

import android.view.View;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

public class ConfirmDeleteListener implements View.OnClickListener {
    public final GroupItemListener groupItemListener;
    public final int position;
    public final DialogHelper dialog;

    public ConfirmDeleteListener(GroupItemListener groupItemListener, int position, DialogHelper dialog) {
        this.groupItemListener = groupItemListener;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        groupItemListener.activity.deleteGroup(((ApiGetFarmGroupList.DataBean) (groupItemListener.groupList.get(position))).getId());
        // The dialog closes at once; the list is reloaded later only if the server answers the
        // delete with code 1.
        dialog.dismiss();
    }
}
