/*
 * Trims a decimal entry in afterTextChanged and makes at most one edit per pass. Each edit
 * re-enters the method, so the text is corrected step by step until no branch applies.
 */
package app.map.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a decimal input to at most integerDigits digits before the dot and decimalDigits after
 * it; extra digits are cut off as they are typed. A leading dot becomes "0.".
 */
public class DecimalInputWatcher implements TextWatcher {
    /**
     * The input this watcher is meant for; the caller still adds it with addTextChangedListener.
     */
    public EditText editText;
    public int integerDigits;
    public int decimalDigits;

    public DecimalInputWatcher(EditText editText, int integerDigits, int decimalDigits) {
        this.editText = editText;
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit below runs this method again for the changed text.
        String text = s.toString();
        int dot = text.indexOf('.');
        if (dot == 0) {
            // ".5" becomes "0.5"; the next pass then checks the digit counts.
            s.insert(0, "0");
        } else if (dot > 0 && text.length() - dot - 1 > decimalDigits) {
            // With decimalDigits 2, "3.1415" has 4 decimals and is cut from index 4, leaving
            // "3.14".
            s.delete(dot + 1 + decimalDigits, text.length());
        } else if (dot > integerDigits) {
            // With integerDigits 3, "12345.6" loses the characters from index 3 up to the dot,
            // giving "123.6".
            s.delete(integerDigits, dot);
        } else if (dot < 0 && text.length() > integerDigits) {
            // Without a dot, every character past integerDigits is removed, so "12345" becomes
            // "123".
            s.delete(integerDigits, text.length());
        }
    }
}
