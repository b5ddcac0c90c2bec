/*
 * Holds four fixed integer resource ids as public constants, assigned once in a static
 * initializer.
 */
package app.resources;

// Compiled resource ids.
public final class ResourceIds{
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;
    public static final int fourthId;

    static {
        firstId = 2131755012;
        secondId = 2131755165;
        thirdId = 2131755345;
        fourthId = 2131755357;
    }
}
