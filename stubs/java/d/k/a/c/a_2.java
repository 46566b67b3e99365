// Stand-in for the calendar library's date util (obfuscated name): today's date.
package d.k.a.c;

import java.util.Calendar;

public class a_2 {

    /** Today as {year, month (1-12), day}. */
    public static int[] c() {
        Calendar now = Calendar.getInstance();
        return new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
    }
}
