/*
 * Shows a full-screen date picker dialog and writes the chosen date into a TextView as
 * year-month-day text. The shared year, month and day fields are seeded either from today or from
 * the target's current text. The change listener rebuilds dateText, and the confirm button copies
 * it into the target.
 */
package app.map.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.welbero.measurement_speed.R;

import java.util.Calendar;

public class DatePickerHelper {
    public Context context;
    /**
     * month holds the zero-based Calendar and DatePicker month, so 0 is the first month; dateText
     * adds 1 back when it formats the value.
     */
    public int year, month, day;
    public ImageView targetView;
    public String dateText;
    public boolean hideTarget = false;

    public DatePickerHelper(Context context) {
        this.context = context;
    }

    public void bindTarget(ImageView targetView, boolean hide) {
        this.targetView = targetView;
        this.hideTarget = hide;
    }

    public void showDatePicker(final TextView target, boolean keepTime) {
        final DialogHelper dialogHelper = new DialogHelper(context);
        // The last argument turns message text off, so the string resource passed here is not
        // applied.
        View container = dialogHelper.showDialog(R.layout.measure_datetime_selector, R.style.StartTaskDialog,  Gravity.TOP, R.string.text_forbidden, false);
        DatePicker datePicker = container.findViewById(R.id.datetime_picker);
        TextView confirmView = container.findViewById(R.id.tv_ok);
        ConstraintLayout blankArea = container.findViewById(R.id.clStartTask1);
        if (!keepTime) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            dateText = year + "-" + (month + 1) + "-" + day;
        } else {
            if (keepTime) {
                // Expects the target to read as three dash-separated numbers; fewer pieces or
                // non-numeric text throws, and by then the dialog is already showing.
                String[] pieces = target.getText().toString().split("-");
                year = Integer.valueOf(pieces[0]);
                // Converts back to zero-based, so a piece of 07 becomes month 6.
                month = Integer.valueOf(pieces[1]) - 1;
                day = Integer.valueOf(pieces[2]);
                dateText = year + "-" + (month + 1) + "-" + day;
            }
        }

        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                String monthStr;
                String dayStr;
                // Zero-pads month and day to two digits: zero-based month 8 gives 09, and day 12
                // stays 12.
                int monthNumber = month + 1;
                if (monthNumber < 10) {
                    monthStr = "0" + monthNumber;
                } else {
                    monthStr = String.valueOf(monthNumber);
                }
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = String.valueOf(day);
                }
                dateText = year + "-" + monthStr + "-" + dayStr;
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the picker was never moved, this writes the value built before init, which is
                // not zero-padded.
                target.setText(dateText);
                if (hideTarget) {
                    // Needs bindTarget to have been called with a non-null view whenever hide was
                    // true.
                    targetView.setVisibility(View.GONE);
                }
                dialogHelper.dismiss();
            }
        });

        blankArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
    }
}
