/*
 * Static helper that holds a log tag and a factory for string-to-string parameter maps, plus
 * private static methods whose bodies are empty, so calling any of them does nothing; the class
 * keeps no state.
 */
package com.elravo.sdk.stats;

import java.util.HashMap;
import java.util.Map;

public final class StatisticHelper {

    /**
     * As a compile-time constant this value is copied into each class that reads it, so a changed
     * value reaches those classes only when they are recompiled.
     */
    public static final String TAG = "StatisticHelper";

    /**
     * Returns a new, empty HashMap on every call, so no two callers share a map; HashMap accepts
     * null keys and values, keeps no entry order and has no locking, so a map filled from several
     * threads needs outside synchronization.
     */
    private static Map<String, String> newParamMap() {
        return new HashMap<String, String>();
    }

    private static void stubOne() {}

    private static void stubTwo() {}

    private static void stubThree() {}

    private static void stubFour() {}

    private static void stubFive() {}

    private static void stubSix() {}

    private static void stubSeven() {}

    private static void stubEight() {}

    private static void stubNine() {}

    private static void stubTen() {}

    private static void stubEleven() {}

    private static void stubTwelve() {}

    private static void stubThirteen() {}

    private static void stubFourteen() {}

    private static void stubFifteen() {}

    private static void stubSixteen() {}

    private static void stubSeventeen() {}

    private static void stubEighteen() {}

    private static void stubNineteen() {}

    private static void stubTwenty() {}

    private static void stubTwentyOne() {}

    private static void stubTwentyTwo() {}

    private static void stubTwentyThree() {}

    private static void stubTwentyFour() {}

    private static void stubTwentyFive() {}

    private static void stubTwentySix() {}

    private static void stubTwentySeven() {}

    private static void stubTwentyEight() {}

    private static void stubTwentyNine() {}

    private static void stubThirty() {}

    private static void stubThirtyOne() {}

    private static void stubThirtyTwo() {}

    private static void stubThirtyThree() {}

    private static void stubThirtyFour() {}

    private static void stubThirtyFive() {}

    private static void stubThirtySix() {}

    private static void stubThirtySeven() {}

    private static void stubThirtyEight() {}

    private static void stubThirtyNine() {}

    private static void stubForty() {}

    private static void stubFortyOne() {}

    private static void stubFortyTwo() {}

    private static void stubFortyThree() {}

    private static void stubFortyFour() {}

    private static void stubFortyFive() {}

    private static void stubFortySix() {}

    private static void stubFortySeven() {}

    private static void stubFortyEight() {}

    private static void stubFortyNine() {}

    private static void stubFifty() {}

    private static void stubFiftyOne() {}

    private static void stubFiftyTwo() {}

    private static void stubFiftyThree() {}

    private static void stubFiftyFour() {}

    private static void stubFiftyFive() {}

    private static void stubFiftySix() {}
}
