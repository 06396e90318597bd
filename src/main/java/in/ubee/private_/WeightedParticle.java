/*
 * A map position paired with a weight, which the particle filter sets to a distance, so lower is
 * better.
 */
package in.ubee.private_;

public class WeightedParticle {

    private Point2F position;
    private double weight;

    WeightedParticle(Point2F position, double weight) {
        this.setPosition(position);
        this.setWeight(weight);
    }

    public Point2F getPosition() {
        return position;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setPosition(Point2F position) {
        this.position = position;
    }

    /**
     * Copies the position too, so moving the copy's point leaves this particle's point unchanged;
     * resample relies on that.
     */
    public WeightedParticle copy() {
        return new WeightedParticle(new Point2F(this.getPosition().getX(), this.getPosition().getY(), this.getPosition().getFloor()), this.getWeight());
    }

    public double getWeight() {
        return weight;
    }
}
