/*
 * Bridges FilterAdapter row events back to FilterActivity. An info tap asks for confirmation and
 * then deletes that group, a toggle tap opens the edit dialog, and a change in the all-checked
 * state updates the activity's select-all icon and flag. It holds the same list the adapter shows,
 * so each position resolves to the tapped row.
 */
package cn.welbero.measurement_speed;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.adapter.FilterAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.List;

public class FilterGroupListener implements FilterAdapter.OnFilterListener {
    /**
     * Raw list; each use casts its element to ApiGetFarmGroupList.DataBean.
     */
    public final List groups;
    public final FilterActivity activity;

    public FilterGroupListener(FilterActivity activity, List groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public void onItemInfoClick(int position) {
        DialogHelper dialog = new DialogHelper(activity.context);
        View view = dialog.showDialog(R.layout.confirm_dialog, R.style.mydialog, Gravity.CENTER, R.style.confirm_popwindow_anim_style, false);
        TextView confirmInfo = view.findViewById(R.id.confirm_info);
        confirmInfo.setText("是否确认删除");
        TextView cancelButton = view.findViewById(R.id.confirm_cancel);
        view.findViewById(R.id.confirm_divider);
        TextView okButton = view.findViewById(R.id.ok_text);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes right after the request is queued, whatever the server later
                // answers.
                activity.deleteGroup(((ApiGetFarmGroupList.DataBean) groups.get(position)).getId());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemToggleClick(int position) {
        // false labels the button "保存" (save), and the group's own color becomes the dialog's
        // color.
        activity.showGroupDialog("分组编辑", ((ApiGetFarmGroupList.DataBean) groups.get(position)).getName(), ((ApiGetFarmGroupList.DataBean) groups.get(position)).getId(), false, ((ApiGetFarmGroupList.DataBean) groups.get(position)).getColor());
    }

    @Override
    public void onAllCheckedChanged(boolean allSelected) {
        // Mirrors the select-all click in FilterActivity: once every row is selected, the flag
        // turns false so the next tap clears the selection.
        if (allSelected) {//全选状态
            activity.selectAllIcon.setImageResource(R.mipmap.up_arrow);
            activity.allSelected = false;
        } else {//非全选状态
            activity.selectAllIcon.setImageResource(R.mipmap.check);
            activity.allSelected = true;
        }
    }
}
