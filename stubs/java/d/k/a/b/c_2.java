// Stand-in for the calendar library's month-change listener (obfuscated name).
package d.k.a.b;

public interface c_2 {

    /** date is {year, month (1-12)} of the month now shown. */
    void a(int[] date);
}
