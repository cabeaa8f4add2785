package ie.calronia.ptsbandroid.models;

/**
 * A row of FourLineListAdapter: a title, an icon (-1: none), up to three subtitles (null: none),
 * a right arrow or not, active (takes taps) or not, and whether the row keeps a minimum height.
 */
public class FourLineMenuItem {

    /** Also the row's view type, so no value may be 321, the type of inactive rows. */
    public enum MinHeightPolicy {
        DONT_ENFORCE(0),
        ENFORCE(1);

        private final int value;

        MinHeightPolicy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final String title;
    private final int iconRes;
    private final String subtitle1;
    private final String subtitle2;
    private final String subtitle3;
    private final boolean rightArrow;
    private final boolean active;
    private final MinHeightPolicy minHeightPolicy;

    public FourLineMenuItem(String title, int iconRes, String subtitle1, String subtitle2, String subtitle3,
                            boolean rightArrow, boolean active, MinHeightPolicy minHeightPolicy) {
        this.title = title;
        this.iconRes = iconRes;
        this.subtitle1 = subtitle1;
        this.subtitle2 = subtitle2;
        this.subtitle3 = subtitle3;
        this.rightArrow = rightArrow;
        this.active = active;
        this.minHeightPolicy = minHeightPolicy;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getSubtitle1() {
        return subtitle1;
    }

    public String getSubtitle2() {
        return subtitle2;
    }

    public String getSubtitle3() {
        return subtitle3;
    }

    public boolean hasRightArrow() {
        return rightArrow;
    }

    public boolean isActive() {
        return active;
    }

    public MinHeightPolicy getMinHeightPolicy() {
        return minHeightPolicy;
    }
}
