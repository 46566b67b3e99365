/*
 * Runs an area converter screen with a numeric keypad. Five rows show one area in square
 * kilometres, thousand square metres, hectares, square metres and mu, and touching a row makes it
 * the input unit. Each key press goes from onClick to appendInput and then convertInput, which
 * scales the value into all five units and passes them to displayValues. displayValues formats
 * every row and writes the selected row's text back into currentInput. The shared state is
 * currentInput and selectedUnit, and onCreate must bind the views before any click arrives.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.StatusBarHelper;
import app.map.ui.ToolLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ConversionToolActivity extends AppCompatActivity implements View.OnClickListener{

    public TextView oneButton;
    public TextView twoButton;
    public TextView threeButton;
    public TextView fourButton;
    public TextView fiveButton;
    public TextView sixButton;
    public TextView sevenButton;
    public TextView eightButton;
    public TextView nineButton;
    public TextView zeroButton;
    public TextView dotButton;
    public TextView clearButton;
    public ImageView deleteButton;
    public ConstraintLayout homeButtonLayout;
    /**
     * Text typed for the selected unit; "" means nothing entered. displayValues replaces it with
     * the formatted text of the selected row. appendInput parses currentInput plus the new key, so
     * it must stay numeric apart from one trailing point.
     */
    public String currentInput = "";

    public TextView firstUnitView;
    public TextView secondUnitView;
    public TextView thirdUnitView;
    public TextView fourthUnitView;
    public TextView fifthUnitView;
    public LinearLayout firstUnitLayout;
    public LinearLayout secondUnitLayout;
    public LinearLayout thirdUnitLayout;
    public LinearLayout fourthUnitLayout;
    public LinearLayout fifthUnitLayout;
    public View firstUnitHighlight;
    public View secondUnitHighlight;
    public View thirdUnitHighlight;
    public View fourthUnitHighlight;
    public View fifthUnitHighlight;
    /**
     * Input unit: 1 square kilometres, 2 thousand square metres, 3 hectares, 4 square metres, 5
     * mu. It is 0 until onCreate sets 5, and the switches in appendInput and displayValues have no
     * branch for 0.
     */
    public int selectedUnit = 0;

    /**
     * Both fields hold this activity, taken when the object is built.
     */
    public Context context = this;
    public Activity activity = this;

    /**
     * US symbols and patterns without grouping keep the output to digits and a "." point. That
     * text later becomes currentInput and is parsed again by Double.valueOf and BigDecimal. For
     * example, 1234.56789 through decimalFormat4 gives "1234.5679".
     */
    public DecimalFormat decimalFormat6 = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));
    public DecimalFormat decimalFormat3 = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
    public DecimalFormat decimalFormat4 = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Rounds to a whole number, using DecimalFormat's default half-even rounding. It is used for
     * the square-metre row and for the 13-digit size check in appendInput.
     */
    public DecimalFormat integerFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));

    public ConversionToolActivity() {
        NumberFormat.getInstance();
    }

    /**
     * Paints all five highlight bars in the unselected colour, so callers can then paint exactly
     * one bar as selected. The highlights must already be bound by findViewById before this runs.
     */
    public final void initView(){

        firstUnitHighlight.setBackgroundColor(Color.parseColor("#ffeeeeee"));
        secondUnitHighlight.setBackgroundColor(Color.parseColor("#ffeeeeee"));
        thirdUnitHighlight.setBackgroundColor(Color.parseColor("#ffeeeeee"));
        fourthUnitHighlight.setBackgroundColor(Color.parseColor("#ffeeeeee"));
        fifthUnitHighlight.setBackgroundColor(Color.parseColor("#ffeeeeee"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_tool);

        new StatusBarHelper(activity).setLightStatusBar();

        // Reads the stored token; it is "" when none is saved, and that value is passed on
        // unchanged.
        SharedPreferences authorized_prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String api_token = authorized_prefs.getString("api_token", "");

        TheodoliteCameraActivity.reportSession(api_token, "3");

        oneButton = findViewById(R.id.oneButton);
        twoButton = findViewById(R.id.twoButton);
        threeButton = findViewById(R.id.threeButton);
        fourButton = findViewById(R.id.fourButton);
        fiveButton = findViewById(R.id.fiveButton);
        sixButton = findViewById(R.id.sixButton);
        sevenButton = findViewById(R.id.sevenButton);
        eightButton = findViewById(R.id.eightButton);
        nineButton = findViewById(R.id.nineButton);
        zeroButton = findViewById(R.id.zeroButton);
        dotButton = findViewById(R.id.dotButton);
        deleteButton = findViewById(R.id.deleteButton);
        clearButton = findViewById(R.id.clearButton);

        oneButton.setOnClickListener(this);
        twoButton.setOnClickListener(this);
        threeButton.setOnClickListener(this);
        fourButton.setOnClickListener(this);
        fiveButton.setOnClickListener(this);
        sixButton.setOnClickListener(this);
        sevenButton.setOnClickListener(this);
        eightButton.setOnClickListener(this);
        nineButton.setOnClickListener(this);
        zeroButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        homeButtonLayout = findViewById(R.id.home_button_layout);
        homeButtonLayout.setOnClickListener(this);

        firstUnitView = findViewById(R.id.firstUnitView);
        secondUnitView = findViewById(R.id.secondUnitView);
        thirdUnitView = findViewById(R.id.thirdUnitView);
        fourthUnitView = findViewById(R.id.fourthUnitView);
        fifthUnitView = findViewById(R.id.fifthUnitView);
        fifthUnitHighlight = findViewById(R.id.fifthUnitHighlight);
        firstUnitHighlight = findViewById(R.id.firstUnitHighlight);
        secondUnitHighlight = findViewById(R.id.secondUnitHighlight);
        thirdUnitHighlight = findViewById(R.id.thirdUnitHighlight);
        fourthUnitHighlight = findViewById(R.id.fourthUnitHighlight);
        firstUnitLayout = findViewById(R.id.firstUnitLayout);
        secondUnitLayout = findViewById(R.id.secondUnitLayout);
        thirdUnitLayout = findViewById(R.id.thirdUnitLayout);
        fourthUnitLayout = findViewById(R.id.fourthUnitLayout);
        fifthUnitLayout = findViewById(R.id.fifthUnitLayout);

        firstUnitLayout.setOnClickListener(this);
        secondUnitLayout.setOnClickListener(this);
        thirdUnitLayout.setOnClickListener(this);
        fourthUnitLayout.setOnClickListener(this);
        fifthUnitLayout.setOnClickListener(this);

        // Clears every highlight before marking mu as the start unit. currentInput starts from
        // whatever text the layout gives the mu view.
        initView();
        //默认以亩为单位输入
        fifthUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
        currentInput = this.fifthUnitView.getText().toString();
        selectedUnit = 5;
    }

    // 监听系统返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so goHome replaces this screen instead of the
        // default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
            goHome();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        new ToolLoader().requestTool(context, "1");
    }

    public void goHome(){
        // finish() removes this screen after the home screen starts, so it does not stay
        // underneath it.
        Intent intent = new Intent(activity, HomeMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oneButton:
                appendInput("1");
                break;
            case R.id.twoButton:
                appendInput("2");
                break;
            case R.id.threeButton:
                appendInput("3");
                break;
            case R.id.fourButton:
                appendInput("4");
                break;
            case R.id.fiveButton:
                appendInput("5");
                break;
            case R.id.sixButton:
                appendInput("6");
                break;
            case R.id.sevenButton:
                appendInput("7");
                break;
            case R.id.eightButton:
                appendInput("8");
                break;
            case R.id.nineButton:
                appendInput("9");
                break;
            case R.id.zeroButton:
                // A zero on empty input sets "0" everywhere directly. A later zero makes "00",
                // which convertInput parses as 0, and displayValues then writes "0" back to
                // currentInput, so leading zeros never pile up.
                if (currentInput.length() == 0){
                    setValues( "0", "0", "0", "0", "0");
                    currentInput = "0";
                    break;
                }
                appendInput("0");
                break;
            case R.id.dotButton:
                // A second decimal point is ignored.
                if (!currentInput.contains(".")) {
                    // Square metres take whole numbers only, which matches the integer format and
                    // the zero decimalPlaces used for unit 4.
                    if (selectedUnit == 4){
                        break;
                    }

                    appendInput(".");
                }
                break;
            case R.id.deleteButton:
                // Deleting the only character blanks all rows. displayValues skips formatting when
                // every string is empty.
                if (currentInput.length() == 1){
                    currentInput = "";
                    setValues( "", "", "", "", "");
                    break;
                }
                if (currentInput.length() > 1){
                    currentInput = currentInput.substring(0, currentInput.length() - 1);
                    // A point left at the end is removed too, so "1.5" becomes "1." and then "1",
                    // and this path never leaves a bare point behind.
                    if (currentInput.substring(currentInput.length() - 1).equals(".")){
                        currentInput = currentInput.substring(0, currentInput.length() - 1);
                    }
                    // Zero forms go to every row as typed. convertInput would turn them into "0"
                    // and lose the point and zeros still being edited.
                    if (currentInput.equals("0") || currentInput.equals("0.0") || currentInput.equals("0.00")){
                        setValues( currentInput,  currentInput,  currentInput,  currentInput,  currentInput);
                        break;
                    }
                    convertInput(currentInput);
                }
                break;
            case R.id.clearButton:
                clearAll();
                break;
            case R.id.home_button_layout:
                //进入农经主页面
                goHome();
                break;
            case R.id.firstUnitLayout:
                //平方千米(km2)
                initView();
                firstUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
                // Switching units makes the row's shown text the new input, so typing continues
                // from the converted value. After entering 3 mu, touching the square-metre row
                // gives currentInput "2000", and a "1" then makes "20001".
                currentInput = this.firstUnitView.getText().toString();
                selectedUnit = 1;
                break;
            case R.id.secondUnitLayout:
                //千平方米
                initView();
                secondUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
                currentInput = this.secondUnitView.getText().toString();
                selectedUnit = 2;
                break;
            case R.id.thirdUnitLayout:
                //公顷(ha)
                initView();
                thirdUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
                currentInput = this.thirdUnitView.getText().toString();
                selectedUnit = 3;
                break;
            case R.id.fourthUnitLayout:
                //平方米(m2)
                initView();
                fourthUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
                currentInput = this.fourthUnitView.getText().toString();
                selectedUnit = 4;
                break;
            case R.id.fifthUnitLayout:
                //亩
                initView();
                fifthUnitHighlight.setBackgroundColor(Color.parseColor("#364DAD"));
                currentInput = this.fifthUnitView.getText().toString();
                selectedUnit = 5;
                break;
        }
    }

    // 清空所有内容
    public final void clearAll() {
        currentInput = "";
        firstUnitView.setText("");
        secondUnitView.setText("");
        thirdUnitView.setText("");
        fourthUnitView.setText("");
        fifthUnitView.setText("");
    }

    // 添加输入字符
    public final void appendInput(String newInput) {
        double doubleValue;
        String squareMeters;

        // Double.valueOf(".") throws NumberFormatException, so a leading point is treated as 0
        // here.
        if (currentInput != null && currentInput.equals("") && newInput.equals(".")) {
            doubleValue = 0.0;
        }else {
            doubleValue = Double.valueOf(currentInput + newInput);
        }

        String judgementString = currentInput + newInput;
        String twoString = "";
        // These are the last two and last three characters of the text after this key. They stay
        // empty when the text is too short.
        if (judgementString.length() > 2) {
            twoString = judgementString.substring(judgementString.length() - 2);
        }
        String threeString = "";
        if (judgementString.length() > 3){
            threeString = judgementString.substring(judgementString.length() - 3);
        }
        // "0.0", "0.00" and longer zero forms go to every view as typed; formatting would shrink
        // them to "0" and the next digit after the point would be lost.
        if ( (currentInput + newInput ).matches("0\\.0+")){
            currentInput += newInput;
            displayValues(currentInput, currentInput, currentInput, currentInput, currentInput, false);
        }else if (twoString.equals(".0") || threeString.equals(".00") || (judgementString.contains(".") && judgementString.endsWith("0"))){
            //以“.0”或“.00”结尾时只显示当前单位的输入，暂不换算
            currentInput += newInput;
            switch (selectedUnit){
                case 1:
                    this.firstUnitView.setText(currentInput);
                    break;
                case 2:
                    this.secondUnitView.setText(currentInput);
                    break;
                case 3:
                    this.thirdUnitView.setText(currentInput);
                    break;
                case 4:
                    this.fourthUnitView.setText(currentInput);
                    break;
                case 5:
                    this.fifthUnitView.setText(currentInput);
                    break;
            }
        }else {
            //换算为平方米，用于判断输入位数
            switch (selectedUnit){
                case 1:
                    squareMeters = String.valueOf(doubleValue * 1000000.0);
                    break;
                case 2:
                    squareMeters = String.valueOf(doubleValue * 1000.0);
                    break;
                case 3:
                    squareMeters = String.valueOf(doubleValue * 10000.0);
                    break;
                case 4:
                    squareMeters = String.valueOf(doubleValue);
                    break;
                case 5:
                    // One mu is taken as 666.6666667 square metres, the same factor convertInput
                    // uses.
                    squareMeters = String.valueOf(doubleValue * 666.6666667);
                    break;
                default:
                    squareMeters = "";
            }

            //输入长度超过13位，不再继续输入
            if(integerFormat.format(new BigDecimal(squareMeters)).length() > 13){
                return;
            }

            currentInput += newInput;
            convertInput(currentInput);

        }

    }

    /**
     * Scales inputValue from the selected unit into all five units, enforces the decimal-place
     * limit for that unit, and hands the strings to displayValues. It is called by appendInput and
     * by the delete key.
     */
    public void convertInput(String inputValue) {

        boolean isEndDot = false;
        // A trailing point is stripped so the rest parses, and isEndDot remembers it so
        // displayValues adds it back to the selected row. For example, "12." is converted as "12".
        if (inputValue.length() > 0 && inputValue.substring(inputValue.length() - 1).equals(".")){
            inputValue = inputValue.substring(0, inputValue.length() - 1);
            isEndDot = true;
        }

        double doubleValue = 0.0;
        // The input is empty only when it was a lone ".". It then counts as 0.
        if(!inputValue.equals("")){
            doubleValue = Double.valueOf(inputValue);
        }

        double firstDouble;
        double secondDouble;
        double thirdDouble;
        double fourthDouble;
        double fifthDouble;

        String firstResult = "";
        String secondResult = "";
        String thirdResult = "";
        String fourthResult = "";
        String fifthResult = "";
        // Sets the maximum number of fraction digits for the input unit, matching that row's
        // display pattern. Unit 4 keeps 0 because its row shows whole numbers.
        int decimalPlaces = 0;

        // In this switch secondResult holds square metres and fourthResult holds thousand square
        // metres. The displayValues call below swaps them into row order.
        switch (selectedUnit) {
            case 1:
                 decimalPlaces = 6;
                firstResult = String.valueOf(doubleValue); //km2(平方千米-公里)
                secondDouble = doubleValue * 1000000; // m2(米平方)
                secondResult = String.valueOf(secondDouble);
                thirdDouble = doubleValue * 100; // ha(公顷)
                thirdResult = String.valueOf(thirdDouble);
                fourthDouble = doubleValue * 1000.0;  // 千平方米
                fourthResult = String.valueOf(fourthDouble);
                fifthDouble = doubleValue * 1500.0;  // 亩
                fifthResult = String.valueOf(fifthDouble);
                break;
            case 2:
                decimalPlaces = 3;
                firstDouble = doubleValue * 0.001;
                firstResult = String.valueOf(firstDouble);
                secondDouble = doubleValue * 1000;
                secondResult = String.valueOf(secondDouble);
                thirdDouble = doubleValue * 0.1;
                thirdResult = String.valueOf(thirdDouble);
                fourthDouble = doubleValue;
                fourthResult = String.valueOf(fourthDouble);
                fifthDouble = doubleValue * 1.5;
                fifthResult = String.valueOf(fifthDouble);
                break;
            case 3:
                decimalPlaces = 4;
                firstDouble = doubleValue * 0.01;
                firstResult = String.valueOf(firstDouble);
                secondDouble = doubleValue * 10000.0;
                secondResult = String.valueOf(secondDouble);
                thirdDouble = doubleValue;
                thirdResult = String.valueOf(thirdDouble);
                fourthDouble = doubleValue * 10.0;
                fourthResult = String.valueOf(fourthDouble);
                fifthDouble = doubleValue * 15.0;
                fifthResult = String.valueOf(fifthDouble);
                break;
            case 4:
                firstDouble = doubleValue * 0.000001;
                firstResult = String.valueOf(firstDouble);
                secondDouble = doubleValue;
                secondResult = String.valueOf(secondDouble);
                thirdDouble = doubleValue * 0.0001;
                thirdResult = String.valueOf(thirdDouble);
                fourthDouble = doubleValue * 0.001;
                fourthResult = String.valueOf(fourthDouble);
                fifthDouble = doubleValue * 0.0015;
                fifthResult = String.valueOf(fifthDouble);
                break;
            case 5:
                decimalPlaces = 4;
                firstDouble = doubleValue * 0.0006667;
                firstResult = String.valueOf(firstDouble);
                secondDouble = doubleValue * 666.6666667;
                secondResult = String.valueOf(secondDouble);
                thirdDouble = doubleValue * 0.0666667;
                thirdResult = String.valueOf(thirdDouble);
                fourthDouble = doubleValue * 0.66667;
                fourthResult = String.valueOf(fourthDouble);
                fifthDouble = doubleValue;
                fifthResult = String.valueOf(fifthDouble);
                break;
        }

        int inputLength = inputValue.length();
        int inputIndexOf = inputValue.indexOf(".");
        // Too many fraction digits: the last character is removed from currentInput and the rows
        // are left as they were. In hectares, "1.23456" has 5 > 4 fraction digits, so currentInput
        // goes back to "1.2345".
        if (inputIndexOf > 0 && inputLength - 1 - inputIndexOf > decimalPlaces){
            currentInput = currentInput.substring(0, inputLength -1);
        }else if (doubleValue == 0){
            // A zero value shows "0" in every row. With isEndDot the selected row gets "0.", which
            // is how a leading point becomes "0.".
            displayValues("0", "0", "0", "0", "0", isEndDot);
        }else {
            // Arguments are in row order. For 3 mu the rows show 0.002, 2, 0.2, 2000 and 3,
            // because 3 × 666.6666667 gives 2000.0000001, which formats to "2000".
            displayValues(firstResult,fourthResult,thirdResult,secondResult,fifthResult, isEndDot);
        }


    }

    //显示数值
    public void setValues(String first,String second,String third,String fourth,String fifth) {

        // Same as displayValues with no trailing point added back.
        displayValues(first,second,third,fourth,fifth, false);
    }

    //显示数值
    public void displayValues(String first,
                               String second,
                               String third,
                               String fourth,
                               String fifth,
                               boolean isEndDot) {

        // If all of the first four strings are empty, the rows are just cleared and currentInput
        // is left alone. The fifth string is not part of this test.
        if(fourth.length() > 0 || first.length() > 0 || second.length() > 0 || third.length() > 0){
            // Zero strings are not formatted, so "0.0", "0.00" and longer zero forms stay as typed.
            // Any other text given here has to parse as a BigDecimal.
            if (!fourth.matches("0(\\.0+)?")) {
                // Each row has its own limit: six fraction digits, then three, four, none and
                // four. Trailing zeros are dropped, so 5 m² gives the text "5.0E-6", which is
                // shown as "0.000005".
                first = decimalFormat6.format(new BigDecimal(first));
                //.000 => ###
                second = decimalFormat3.format(new BigDecimal(second));
                //.0000 =>####
                third = decimalFormat4.format(new BigDecimal(third));
                //0
                fourth = integerFormat.format(new BigDecimal(fourth));
                //.0000 => ####
                fifth = decimalFormat4.format(new BigDecimal(fifth));
            }

            // Writing the formatted selected text back into currentInput normalises the input:
            // "00" becomes "0", and a value rounded for display is what the next key press
            // extends.
            switch (selectedUnit){
                case 1:
                    if (isEndDot){
                        first = first + ".";
                    }
                    currentInput = first;
                    break;
                case 2:
                    if (isEndDot){
                        second = second + ".";
                    }
                    currentInput = second;
                    break;
                case 3:
                    if (isEndDot){
                        third = third + ".";
                    }
                    currentInput = third;
                    break;
                case 4:
                    if (isEndDot){
                        fourth = fourth + ".";
                    }
                    currentInput = fourth;
                    break;
                case 5:
                    if (isEndDot){
                        fifth = fifth + ".";
                    }
                    currentInput = fifth;
                    break;
            }
        }

        // All five rows are updated in every case, including the all-empty case.
        firstUnitView.setText(first);
        secondUnitView.setText(second);
        thirdUnitView.setText(third);
        fourthUnitView.setText(fourth);
        fifthUnitView.setText(fifth);
    }

}
