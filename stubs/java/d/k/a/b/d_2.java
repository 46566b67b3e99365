// Stand-in for the calendar library's single-choice listener (obfuscated name).
package d.k.a.b;

import android.view.View;

import d.k.a.a.b_2;

public interface d_2 {

    /** view is the calendar, date the clicked day. */
    void a(View view, b_2 date);
}
