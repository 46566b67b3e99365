/*
 * Calculator screen that builds an arithmetic expression as text in a StringBuilder from button
 * taps, shows it in resultText, and evaluates it with ExpressionCalculator on equals. On equals
 * the old expression moves to historyText and the result becomes the new input. Each accepted
 * input passes a spoken label to speak, which forwards it to StatsManager.record only while the
 * voice toggle is on; the toggle is stored as "CalculatorActivity_voice". Once the text grows
 * wider than the measured width, the font switches to a smaller size. After that, any input that
 * still overflows is removed again. Creation reports a session with the stored token and starts
 * StatsTracker. Destruction shuts StatsManager down. Both back and the home button open
 * HomeMenuActivity.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.core.platform.ExpressionCalculator;
import app.platform.StatsTracker;
import app.platform.StatsManager;
import app.map.ui.StatusBarHelper;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class CalculatorActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public Activity activity = this;
    /**
     * Sole holder of the expression. Operators are stored as "+", "-", "×" and "÷", and every
     * handler edits this and then redisplays it.
     */
    public StringBuilder builder = new StringBuilder(); //字符串拼接
    public TextView button1, button2, button3, button4, button5, button6, button7, button8, button9;
    public TextView button0, buttonDot, buttonDivide, buttonMultiply, buttonPercent, buttonMinus, buttonPlus, buttonEquals, buttonClear;
    public ConstraintLayout buttonDelete;
    public TextView historyText, resultText;
    public ImageView img;
    /**
     * getTextSize returns pixels, while setTextSize(float) takes sp, so the two derived values are
     * applied as sp numbers. For 120 px these are 36 and about 17.1.
     */
    public float textSize, textSize1, textSize2;
    /**
     * Filled in after layout by the posted runnable and 0 before that, so any non-empty text
     * measured earlier counts as too wide.
     */
    public int width;
    /**
     * True while at the normal size. It becomes false once overflow switched to the small size,
     * from then on new overflowing input is rejected. Clear and delete set it back to true.
     */
    public boolean isTextLengthChanged = true;
    public boolean isVoiceOn;
    public ConstraintLayout switchSound;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc);

        new StatusBarHelper(activity).setLightStatusBar();

        SharedPreferences sharedPreferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
        // Voice defaults to on when nothing has been saved yet.
        isVoiceOn=sharedPreferences.getBoolean("CalculatorActivity_voice",true);

        String apiToken = sharedPreferences.getString("api_token","");
        // Reports this screen's session using the saved token and the tag "2".
        TheodoliteCameraActivity.reportSession(apiToken,"2");

        StatsTracker.track(context);

        ConstraintLayout home = findViewById(R.id.rl_home);
        home.setOnClickListener(this);

        img = (ImageView)findViewById(R.id.voice);
        if (isVoiceOn){
            img.setImageResource(R.drawable.ic_voice_state);
        }else{
            img.setImageResource(R.drawable.ic_voice_state2);
        }
        switchSound = (ConstraintLayout)findViewById(R.id.voice_bg);
        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        button4 = (TextView) findViewById(R.id.button4);
        button5 = (TextView) findViewById(R.id.button5);
        button6 = (TextView) findViewById(R.id.button6);
        button7 = (TextView) findViewById(R.id.button7);
        button8 = (TextView) findViewById(R.id.button8);
        button9 = (TextView) findViewById(R.id.button9);
        button0 = (TextView) findViewById(R.id.button0);
        buttonDot = (TextView) findViewById(R.id.buttonDot);
        buttonDivide = (TextView) findViewById(R.id.buttonDivide);
        buttonMultiply = (TextView) findViewById(R.id.buttonMultiply);
        buttonPercent = (TextView) findViewById(R.id.buttonPercent);
        buttonMinus = (TextView) findViewById(R.id.buttonMinus);
        buttonPlus = (TextView) findViewById(R.id.buttonPlus);
        buttonEquals = (TextView) findViewById(R.id.buttonEquals);
        buttonClear = (TextView) findViewById(R.id.buttonClear);
        buttonDelete = (ConstraintLayout) findViewById(R.id.buttonDelete);
        historyText = (TextView) findViewById(R.id.historyText);
        resultText = (TextView) findViewById(R.id.resultText);

        // Measuring inside post waits until resultText has been laid out, so the width is its real
        // size.
        resultText.post(new Runnable() {
            @Override
            public void run() {
                width = resultText.getWidth(); // 获取resultText大小
            }
        });
        textSize=resultText.getTextSize();
        textSize1=(float)(textSize*0.3);
        textSize2 = textSize/7;

        switchSound.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonDivide.setOnClickListener(this);
        buttonMultiply.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        buttonPlus.setOnClickListener(this);
        buttonEquals.setOnClickListener(this);
        buttonPercent.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatsManager.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is redirected home instead of just closing this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void goHome() {
        startActivity(new Intent(context, HomeMenuActivity.class));
        // Finishing after the start keeps the calculator from staying under the home screen.
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home:
                goHome();
                break;
            case R.id.voice_bg:
                // Flips the flag, swaps the icon and persists the new state immediately with
                // commit.
                if (isVoiceOn) {
                    isVoiceOn=false;
                    editor.putBoolean("CalculatorActivity_voice",false);
                    img.setImageResource(R.drawable.ic_voice_state2);
                } else {
                    isVoiceOn=true;
                    editor.putBoolean("CalculatorActivity_voice",true);
                    img.setImageResource(R.drawable.ic_voice_state);
                }
                editor.commit();
                break;
            case R.id.buttonClear:
                speak("清除");
                isTextLengthChanged = true;
                // Emptying the builder also empties historyText. The font size is reset only on
                // the next append, because the size flag is set back to true.
                builder = builder.delete(0, builder.length());
                historyText.setText(builder);
                resultText.setText(builder);
                break;
            case R.id.buttonDelete:
                // Deleting from an empty expression does nothing and says nothing.
                if (builder.length() > 0) {
                    speak("删除");
                    builder = builder.delete(builder.length() - 1, builder.length());
                    resultText.setText(builder);
                    isTextLengthChanged = true;
                    // Returns to the normal size first and shrinks again only if the shorter text
                    // still overflows.
                    resultText.setTextSize(textSize1);
                    String text = resultText.getText().toString();
                    if ((int) resultText.getPaint().measureText(text) > width) {
                        isTextLengthChanged = false;
                        resultText.setTextSize(textSize2);
                    }
                }
                break;
            case R.id.buttonDot:
                // Cuts the text after each operator so only the last operand is checked. For
                // example, "1.5+2" leaves "2", so a dot is added, while "1+2.5" leaves "2.5" and
                // is refused.
                if (hasInput()) {
                    String orignText=builder.toString();
                    int i=0;
                    while (i<orignText.length()){
                        String ch = orignText.charAt(i)+"";
                        switch (ch){
                            case "+":
                                orignText = orignText.substring(i+1, orignText.length());
                                // Restarting at 0 is followed by i++, so scanning resumes at index
                                // 1 of the shortened text.
                                i=0;
                                break;
                            case "×":
                                orignText = orignText.substring(i+1, orignText.length());
                                i=0;
                                break;
                            case "÷":
                                orignText = orignText.substring(i+1, orignText.length());
                                i=0;
                                break;
                            case "-":
                                orignText = orignText.substring(i+1, orignText.length());
                                i=0;
                                break;
                        }
                        i++;
                    }
                    if (!orignText.toString().contains(".")) {
                        appendInput(".", "点");
                    } else {
                        Toast.makeText(context, "已有小数点", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.buttonPercent:
                // Converts the last operand into its hundredth.
                if (hasInput()) {
                    String numStr = builder.toString();
                    String tip = "百分比";
                    if (numStr.length() > 0) {
                        for (int i = 0; i < numStr.length(); i++) {
                            String ch = numStr.charAt(i) + "";
                            // Every operator drops the text up to it, so "50+20" leaves numStr =
                            // "20" and "50+" leaves it empty.
                            if (ch.equals("+") || ch.equals("-")|| ch.equals("×")|| ch.equals("÷")) {
                                numStr = numStr.substring(i + 1, numStr.length());
                                i = 0;
                            } else if (ch.equals("%")) {
                                numStr = numStr.substring(0, i);
                                i = 0;
                            }
                        }
                        if (numStr.length() > 0) {
                            double before;
                            try {
                                before = Double.valueOf(numStr);
                            } catch (NumberFormatException e) {
                                Toast.makeText(context, "请输入数字", Toast.LENGTH_LONG).show();
                                // This break leaves the switch, so the builder stays unchanged.
                                break;
                            }
                            //获取numStr在builder中的开始位置
                            String added = builder.toString() + "%";
                            // The percent sign is only ever added here at the end, so this matches
                            // the trailing operand. For "50+20" it is at index 3, which gives
                            // changedStr "50+".
                            int start = added.indexOf(numStr + "%");
                            //拼接成改变后的表达式
                            String changedStr = builder.toString().substring(0, start);
                            // 结果的小数位数比原数多2位
                            builder = builder.delete(0, builder.length());
                            BigDecimal bigDecimal;
                            int point = 2;
                            if (numStr.contains(".")) {
                                String[] parts = numStr.split("\\.");
                                String decimalPart = parts.length > 1 ? parts[1] : "";
                                // Two extra decimal places beyond the operand's own. "12.5" uses
                                // scale 3 and becomes 0.125, while "20" uses scale 2 and becomes
                                // 0.20.
                                point = point + decimalPart.length();
                                bigDecimal = new BigDecimal(String.valueOf(before)).divide(new BigDecimal("100"), point, BigDecimal.ROUND_HALF_UP);

                            } else {
                                bigDecimal = new BigDecimal(String.valueOf(before)).divide(new BigDecimal("100"), point, BigDecimal.ROUND_HALF_UP);
                            }
                            changedStr = changedStr + bigDecimal;
                            // Passes "50+0.20" as one append, so the size check runs once on the
                            // full new expression.
                            appendInput(changedStr, tip);
                        } else {
                            Toast.makeText(context, "请输入数字", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.buttonEquals:
                // At least two characters are needed, so a single digit is left as it is.
                if (builder.length() > 1) {
                    ExpressionCalculator calculator = new ExpressionCalculator();
                    String result = "出错";
                    try{
                        result = calculator.evaluate(calculator.parse(builder));
                    }catch (Exception e){
                        result = "出错";
                    }

                    historyText.setText(builder);
                    historyText.setTextSize(textSize2);
                    builder = builder.delete(0, builder.length());
                    if (result.contains(".")) {
                        String decimalPart = result.split("\\.")[1];
                        // Only results with four or more decimals are reformatted to exactly four,
                        // so 0.666666 becomes 0.6667, while 0.25 stays.
                        if (decimalPart.length() >= 4) {
                            DecimalFormat f = new DecimalFormat("0.0000");
                            result = f.format(Double.valueOf(result));
                        }
                    }
                    // The result, or "出错", becomes the new input, so the next operator continues
                    // from it.
                    appendInput(result, "等于" + result);
                }
                break;
            // Digits skip hasInput and may be the first character of an expression.
            case R.id.button1:
                appendInput("1", "1");
                break;
            case R.id.button2:
                appendInput("2", "2");
                break;
            case R.id.button3:
                appendInput("3", "3");
                break;
            case R.id.button4:
                appendInput("4", "4");
                break;
            case R.id.button5:
                appendInput("5", "5");
                break;
            case R.id.button6:
                appendInput("6", "6");
                break;
            case R.id.button7:
                appendInput("7", "7");
                break;
            case R.id.button8:
                appendInput("8", "8");
                break;
            case R.id.button9:
                appendInput("9", "9");
                break;
            case R.id.button0:
                appendInput("0", "0");
                break;
            case R.id.buttonPlus:
                if (hasInput()) {
                    // Replaces a trailing operator, so pressing "+" and then "×" after "5" gives
                    // "5×" and not "5+×".
                    removeTrailingOperator(); //删去末尾的运算符。
                    appendInput("+", "加");
                }
                break;
            case R.id.buttonMinus:
                if (hasInput()) {
                    removeTrailingOperator();
                    appendInput("-", "减");
                }
                break;
            case R.id.buttonMultiply:
                if (hasInput()) {
                    removeTrailingOperator();
                    appendInput("×", "乘以");
                }
                break;
            case R.id.buttonDivide:
                if (hasInput()) {
                    removeTrailingOperator();
                    appendInput("÷", "除以");
                }
                break;
        }
    }

    /**
     * Returns false with a prompt when the builder is empty. Operators, dot and percent need this
     * first, so the expression cannot start with them.
     */
    public boolean hasInput() {
        String input = builder.toString();
        // When the builder holds only an error text, that text is deleted, so the call then
        // reports empty input.
        if(input.equals("运算失败")){
            builder=builder.delete(builder.length()-4,builder.length());
        }
        if(input.equals("出错")){
            builder=builder.delete(builder.length()-2,builder.length());
        }

        if (builder.length() > 0) {

            return true;
        } else {
            Toast.makeText(context, "请填写数据", Toast.LENGTH_LONG).show();
            return false;
        }
    }


    /**
     * Does nothing while voice is off; the label is forwarded only when it is on.
     */
    public void speak(String text) {
        if (isVoiceOn) {
            StatsManager.record(context,text);
        }
    }

    public void appendInput(String appendStr, String valueName) {
        builder.append(appendStr);
        // Strips leading zeros from all-digit text, for example "0" then "7" gives "7", while "0."
        // and "0+5" are left alone.
        if (builder.length() >= 2) {
            // 去掉纯数字开头多余的0
            if (builder.toString().substring(0, 1).equals("0") && (!builder.toString().substring(1, 2).equals("."))
                    && builder.toString().matches("\\d+")) {
                long number = Long.valueOf(builder.toString());
                builder.delete(0, builder.length());
                builder.append(String.valueOf(number));
            }
        }
        resultText.setText(builder);
        String text = resultText.getText().toString();
        int textLength = (int) resultText.getPaint().measureText(text);
        // In normal mode overflow only switches to the small size and keeps the input.
        if (isTextLengthChanged) {
            if (textLength > width) {
                isTextLengthChanged = false;
                resultText.setTextSize(textSize2);
            } else {
                resultText.setTextSize(textSize1);
            }
            speak(valueName);
        } else {
            if (textLength > width) {
                // In small mode an overflowing append loses only its last character, and the toast
                // reports the remaining length.
                builder = builder.delete(builder.length() - 1, builder.length());
                resultText.setText(builder);
                Toast.makeText(context, "已达到最大位数" + builder.toString().length() + "位", Toast.LENGTH_LONG).show();
            } else {
                speak(valueName);
            }
        }

    }

    /**
     * Precondition: the builder must not be empty, or charAt(-1) throws; every caller runs
     * hasInput first.
     */
    public void removeTrailingOperator() {
        String text = builder.toString();
        String lastChar = text.charAt(text.length() - 1) + "";
        if (lastChar.equals("+") || lastChar.equals("-") || lastChar.equals("×") || lastChar.equals("÷")) {
            builder = builder.delete(builder.length() - 1, builder.length());
        }
    }
}
