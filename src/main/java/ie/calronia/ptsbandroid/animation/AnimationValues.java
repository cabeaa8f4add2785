package ie.calronia.ptsbandroid.animation;

/** One frame of a header's scroll animation: the screen density, the vertical offset and the scale. */
public class AnimationValues {
    public final float density;
    public final float topOffset;
    public final float scale;

    public AnimationValues(float density, float topOffset, float scale) {
        this.density = density;
        this.topOffset = topOffset;
        this.scale = scale;
    }
}
