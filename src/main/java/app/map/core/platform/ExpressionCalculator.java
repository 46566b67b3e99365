/*
 * Evaluates calculator input in two passes. parse runs a shunting-yard loop that switches between
 * expecting a number and expecting an operator or %, and it emits postfix tokens. evaluate then
 * runs those tokens on a BigDecimal stack. Both passes use apply for the arithmetic and precedence
 * for the ranking. Each call works only on its own local stacks, so a caller just hands parse's
 * list to evaluate.
 */
package app.map.core.platform;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Evaluates the calculator's expressions: decimal numbers joined by + - × ÷, a number may be
 * followed by % (one hundredth of it), and a minus where a number is expected makes it negative.
 * × and ÷ bind tighter than + and -, and equal operators go from left to right.
 */
public class ExpressionCalculator {

    /**
     * Turns the expression into postfix order, e.g. "1+2×3" into [1, 2, 3, ×, +]. Throws
     * IllegalArgumentException on anything that is not a complete expression.
     */
    public List<String> parse(CharSequence expression) {
        List<String> output = new ArrayList<>();
        Deque<String> operators = new ArrayDeque<>();
        // Starts true because an expression must open with a number. It turns false after each
        // number and true again after each binary operator, so a sign in number position belongs
        // to the number: "2×-3" gives [2, -3, ×].
        boolean expectNumber = true;
        int i = 0;
        while (i < expression.length()) {
            char c = expression.charAt(i);
            if (expectNumber) {
                int start = i;
                // At most one sign is taken, so "--3" yields the token "-", which fails the check
                // below.
                if (c == '-' || c == '+') {
                    i++;
                }
                while (i < expression.length()
                        && (Character.isDigit(expression.charAt(i)) || expression.charAt(i) == '.')) {
                    i++;
                }
                // Digits and dots are gathered without counting, so "1.2.3" is rejected only by
                // the BigDecimal check; its NumberFormatException is a kind of
                // IllegalArgumentException.
                String number = expression.subSequence(start, i).toString();
                // Checked here so that a lone sign or dot fails as a malformed expression.
                new BigDecimal(number);
                output.add(number);
                expectNumber = false;
            } else if (c == '%') {
                // % goes straight to output because it acts on the value just produced: "2+50%"
                // gives [2, 50, %, +], which is 2.5.
                output.add("%");
                i++;
            } else if (c == '+' || c == '-' || c == '×' || c == '÷') {
                String operator = String.valueOf(c);
                // Popping on equal rank as well keeps equal operators left to right: "8-3-2" gives
                // [8, 3, -, 2, -], which is 3, not 7.
                while (!operators.isEmpty() && precedence(operators.peek()) >= precedence(operator)) {
                    output.add(operators.pop());
                }
                operators.push(operator);
                expectNumber = true;
                i++;
            } else {
                // Spaces, brackets and a digit right after % all end here, because operator
                // position accepts only %, +, -, × and ÷.
                throw new IllegalArgumentException("Unexpected '" + c + "' at " + i);
            }
        }
        // Catches empty input as well as a trailing operator such as "3+".
        if (expectNumber) {
            throw new IllegalArgumentException("Expression ends without a number");
        }
        while (!operators.isEmpty()) {
            output.add(operators.pop());
        }
        return output;
    }

    /**
     * Computes a postfix list from parse. The result is plain decimal text without trailing
     * zeros, e.g. "6", "0.5" or "-2.25"; a division keeps 16 significant digits. Dividing by zero
     * throws ArithmeticException.
     */
    public String evaluate(List<String> postfix) {
        Deque<BigDecimal> stack = new ArrayDeque<>();
        for (String token : postfix) {
            switch (token) {
                case "%":
                    // Dividing by 100 always terminates, so the exact divide needs no MathContext:
                    // 12.5 gives 0.125.
                    stack.push(stack.pop().divide(BigDecimal.valueOf(100)));
                    break;
                case "+":
                case "-":
                case "×":
                case "÷":
                    // The right operand was pushed last, so it is popped first: for [8, 3, -],
                    // left is 8 and right is 3.
                    BigDecimal right = stack.pop();
                    BigDecimal left = stack.pop();
                    stack.push(apply(token, left, right));
                    break;
                default:
                    stack.push(new BigDecimal(token));
                    break;
            }
        }
        // A list that runs short makes pop throw NoSuchElementException earlier; this check
        // catches leftovers such as [1, 2].
        if (stack.size() != 1) {
            throw new IllegalArgumentException("Incomplete expression");
        }
        BigDecimal result = stack.pop();
        if (result.signum() == 0) {
            // Returned directly so that a zero of any scale, such as 0.00 from 1.25-1.25, prints
            // as "0".
            return "0";
        }
        // toPlainString keeps exponents out after stripping: 100 strips to 1E+2 but prints as
        // "100".
        return result.stripTrailingZeros().toPlainString();
    }

    /**
     * Any operator other than +, - and × falls to division, rounded to 16 significant digits, so
     * 1÷3 gives 0.3333333333333333; a zero divisor throws ArithmeticException.
     */
    public BigDecimal apply(String operator, BigDecimal left, BigDecimal right) {
        switch (operator) {
            case "+":
                return left.add(right);
            case "-":
                return left.subtract(right);
            case "×":
                return left.multiply(right);
            default:
                return left.divide(right, MathContext.DECIMAL64);
        }
    }

    /**
     * Every string other than × and ÷ ranks 1, so + and - share the lower rank.
     */
    public int precedence(String operator) {
        return operator.equals("×") || operator.equals("÷") ? 2 : 1;
    }
}
