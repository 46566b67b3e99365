/*
 * Confirms a pending group deletion. On click it looks up the group at the stored position in the
 * row list shared with GroupItemActions, asks GroupActivity to delete it by id, and closes its
 * dialog; deletion is asynchronous, so the dialog closes before the server replies.
 */
package cn.welbero.measurement_speed;

import android.view.View;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

class DeleteConfirmListener implements View.OnClickListener {
    private final int position;
    private final DialogHelper dialogHelper;
    private final GroupItemActions outer;

    DeleteConfirmListener(GroupItemActions outer, int position, DialogHelper dialogHelper) {

        this.outer = outer;
        this.position = position;
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onClick(View v) {
        outer.activity.deleteGroup(((ApiGetFarmGroupList.DataBean) outer.items.get(position)).getId());
        dialogHelper.dismiss();
    }
}
