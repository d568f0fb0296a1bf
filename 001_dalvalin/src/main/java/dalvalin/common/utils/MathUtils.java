package dalvalin.common.utils;

/**
 * Holder for various useful Mathematical helper utils.
 */
public class MathUtils
{

    private MathUtils()
    {}

    /**
     * The double comparison to use throughout Dalvalin. This should be expanded to allow users to change this value as
     * needs arise.
     *
     * @param a first value
     * @param b second value
     *
     * @return true if both values a and b are within 0.001 of each other, false oterhwise
     */
    public static boolean aEquals(double a, double b)
    {
        // With a tolerance of 0.001, 1.0 and 1.0009 are equal but 1.0 and 1.001 are not.
        return equals(a, b, 0.001);
    }

    /**
     * Returns if the absolute difference between a and b is less than the given tolerance.
     *
     * @param a
     * @param b
     * @param tolerance
     *
     * @return true if the values are within the tolerance of each other
     */
    public static boolean equals(double a, double b, double tolerance)
    {
        // Strictly less than, so a difference exactly equal to the tolerance fails; any NaN input
        // always gives false.
        return (Math.abs(a - b) < tolerance);
    }
}
