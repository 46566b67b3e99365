/*
 * Handles the two row callbacks from GroupAdapter. onGroupInfoClick opens a confirmation dialog
 * whose confirm button deletes the group at that position through the activity. onGroupSelectClick
 * opens the activity's edit dialog filled with that group's name, id and colour.
 */
package cn.welbero.measurement_speed;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.adapter.GroupAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.List;

class GroupItemActions implements GroupAdapter.OnGroupActionListener {

    final GroupActivity activity;

    /**
     * Untyped list, cast to DataBean on each read. It is the list showGroups gave the adapter, so
     * adapter positions index it directly.
     */
    final List items;

    GroupItemActions(GroupActivity activity, List items) {

        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onGroupInfoClick(int position) {

        DialogHelper dialogHelper = new DialogHelper(activity.context);
        View deleterGroup = dialogHelper.showDialog(
                R.layout.dialog_bottom_delete,
                R.style.TransBg_AlertDialog_WidthMatch_HeightWrap,
                Gravity.CENTER,
                R.anim.anim_bottom_in,
                false);

        TextView titleText = (TextView) deleterGroup.findViewById(R.id.deleteTitleTextView);
        titleText.setText("是否确认删除");

        TextView cancelButton = (TextView) deleterGroup.findViewById(R.id.deleteCancelButton);
        deleterGroup.findViewById(R.id.subButton);
        TextView confirmButton = (TextView) deleterGroup.findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        // The listener keeps the position and the dialog, so a confirm can delete by that row's id
        // and then close the dialog.
        confirmButton.setOnClickListener(new DeleteConfirmListener(GroupItemActions.this, position, dialogHelper));
    }

    @Override
    public void onGroupSelectClick(int position) {
        // Passing false labels the button "保存", and the save is sent with this group's id rather
        // than an empty one.
        activity.showGroupDialog(
                "分组编辑",
                ((ApiGetFarmGroupList.DataBean) items.get(position)).getName(),
                ((ApiGetFarmGroupList.DataBean) items.get(position)).getId(),
                false,
                ((ApiGetFarmGroupList.DataBean) items.get(position)).getColor()
        );
    }
}
