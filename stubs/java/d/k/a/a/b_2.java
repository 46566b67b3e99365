// Stand-in for the calendar library's date bean (obfuscated name): the clicked day and
// whether it belongs to the shown month.
package d.k.a.a;

public class b_2 {

    private final int[] date;
    private final int type;

    /** date is {year, month (1-12), day}; type 0 = previous month, 1 = shown month, 2 = next month. */
    public b_2(int[] date, int type) {
        this.date = date.clone();
        this.type = type;
    }

    /** {year, month (1-12), day}. */
    public int[] c() {
        return date.clone();
    }

    /** 0 = a day of the previous month, 1 = of the shown month, 2 = of the next month. */
    public int f() {
        return type;
    }
}
