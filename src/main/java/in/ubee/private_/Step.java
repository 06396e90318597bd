/*
 * Record of one detected step: type, start time, length, magnitude extremes, current value, weight
 * and an optional heading angle. It converts to and from StepProto messages, writing the angle
 * only when it is marked present. It also turns into a direction vector whose length is the step
 * strength.
 */
package in.ubee.private_;

public class Step {

    private final StepProto.Type type;
    private final double length;
    private final double start;
    private final double minY;
    private final double maxY;
    private final double currentY;
    private final double weight;
    private double angle;
    private boolean angled;

    public Step(StepProto.Type type, double angle, double start, double length,
                double maxY, double minY, double currentY, double weight) {
        // The delegate clears angled. The flag is set afterwards, so an angle passed here is
        // always marked present.
        this(type, start, length, maxY, minY, currentY, weight);
        this.angle = angle;
        this.angled = true;
    }

    public Step(StepProto.Type type, double start, double length, double maxY, double minY, double currentY, double weight) {
        this.type = type;
        this.length = length;
        this.start = start;
        this.angled = false;
        this.maxY = maxY;
        this.minY = minY;
        this.currentY = currentY;
        this.weight = weight;
    }

    public static Step fromProto(StepProto.Step step) {
        Step instance = new Step(step.getType(), step.getAngle(), step.getStart(),
                  step.getLength(), step.getMaxY(), step.getMinY(), step.getCurrentY(), step.getWeight());
        // The angled constructor always marks the angle present, so the mark is removed again when
        // the message carries none.
        if (!step.hasAngle()) instance.angled = false;

        return instance;
    }

    /**
     * @return step as a protobuffer
     */
    public StepProto.Step toProto() {
        StepProto.Step.Builder builder = StepProto.Step.newBuilder()
            .setCurrentY(currentY)
            .setMaxY(maxY)
            .setMinY(minY)
            .setStart(start)
            .setLength(length)
            .setWeight(weight)
            .setType(type);
        if (angled)
            builder.setAngle(angle);

        return builder.build();
    }

    /**
     * For HAND, strength is where currentY sits between minY and maxY, scaled by 0.88. With minY
     * -2, maxY 2 and currentY 1 this gives 0.88 * 3 / 4 = 0.66. SIDE_POCKET always gives 1, and
     * every other type gives 0.
     */
    public double getStrength() {
        switch (type) {
            default:
                return 0;

            case HAND:
                return 0.88 * (currentY - minY) / (maxY - minY);

            case SIDE_POCKET:
                return 1;
        }
    }

    public Vector2 toVector() {
        double r = getStrength();
        // angle is used whether or not it is marked present.
        return Vector2.obtain(r * Math.cos(angle), r * Math.sin(angle));
    }

    public boolean hasAngle() {
        return angled;
    }

    public double getStartTime() {
        return start;
    }

    public double getEndTime() {
        return start + length;
    }

    /**
     * A step starts at a known time and lasts some time.
     */
    public boolean isValid() {
        // A NaN length also fails here, since NaN > 0 is false.
        return !Double.isNaN(start) && !Double.isInfinite(start) && length > 0;
    }
}
