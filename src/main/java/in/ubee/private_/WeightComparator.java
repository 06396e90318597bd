/*
 * Sorts particles by ascending weight, so the closest come first and infinite weights last; equal
 * weights compare as 0.
 */
package in.ubee.private_;

import java.io.Serializable;
import java.util.Comparator;

class WeightComparator implements Serializable, Comparator {

    public int compareWeights(WeightedParticle p1, WeightedParticle p2) {
        return p1.getWeight() != p2.getWeight() ? (p1.getWeight() < p2.getWeight() ? -1 : 1) : 0;
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareWeights((WeightedParticle) o, (WeightedParticle) o2);
    }
}
