package ie.calronia.ptsbandroid.base.utils;

/** Grid arithmetic for items laid out row by row in a fixed number of columns. */
public final class ColumnMath {

    private ColumnMath() {
    }

    /** How many rows an item crosses when it moves between two positions. */
    public static float getMoveFraction(int fromPosition, int toPosition, int columnCount) {
        return Math.abs(toPosition / columnCount - fromPosition / columnCount);
    }
}
