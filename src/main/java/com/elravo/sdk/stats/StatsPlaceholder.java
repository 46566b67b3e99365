/*
 * Final class whose two private static methods have empty bodies.
 */
package com.elravo.sdk.stats;

public final class StatsPlaceholder {

    private static void stubOne() {}

    private static void stubTwo() {}
}
