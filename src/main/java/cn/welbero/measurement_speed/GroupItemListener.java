/*
 * Reacts to taps on a group row. onItemInfoClick opens a delete confirmation whose OK button hands
 * the row position to ConfirmDeleteListener, and onItemToggleClick opens the activity's edit
 * dialog prefilled with that group's name, id and colour. Both index into the list that showGroups
 * passed in, so positions must match the adapter's rows.
 */
package cn.welbero.measurement_speed;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.map.ui.DialogHelper;

import cn.welbero.measurement_speed.adapter.FilterSingleAdapter;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;

import java.util.List;

public class GroupItemListener implements FilterSingleAdapter.OnFilterSingleListener {
    public final FilterSingleActivity activity;
    public final List groupList;

    public GroupItemListener(FilterSingleActivity activity, List groupList) {
        this.activity = activity;
        this.groupList = groupList;
    }

    @Override
    public void onItemInfoClick(int position) {
        // Built from the activity's context so the dialog belongs to that screen.
        final DialogHelper dialogHelper = new DialogHelper(activity.context);
        final View myView = dialogHelper.showDialog(R.layout.template_dialog_002_info, R.style.fullDialog, Gravity.CENTER, R.anim.dialog_fade, false);

        TextView titleTextView = myView.findViewById(R.id.dialog_002_content);

        titleTextView.setText("是否确认删除");

        TextView cancelButton = myView.findViewById(R.id.dialog_002_cancel);
        myView.findViewById(R.id.dialog_002_line);
        TextView confirmButton = myView.findViewById(R.id.dialog_002_ok);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        // The position is kept in the listener, so the group is looked up only when OK is tapped.
        confirmButton.setOnClickListener(new ConfirmDeleteListener(GroupItemListener.this, position, dialogHelper));
    }

    @Override
    public void onItemToggleClick(int position) {
        // Passing false makes the dialog save rather than create, and the group's own colour
        // replaces the activity's current colour field.
        activity.showGroupDialog("分组编辑", ((ApiGetFarmGroupList.DataBean) groupList.get(position)).getName(),((ApiGetFarmGroupList.DataBean) groupList.get(position)).getId(), false, ((ApiGetFarmGroupList.DataBean) groupList.get(position)).getColor());
    }
}
