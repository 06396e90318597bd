/*
 * A particle filter over a floor map in which each particle's weight is a distance, so lower is
 * better. reset scatters 1000 particles on a spiral disc around a fix. moveParticles shifts each
 * particle by a jittered copy of the step and gives infinite weight to any that crosses into
 * another raster region. updateWithPosition reweights the particles against a wifi position, keeps
 * the best 50, merges them by grid cell and respawns about 1000 around the cell centroids. Each of
 * these ends in updateCenter, which averages the near-best particles into the centre that the
 * handler passes to the location manager.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

class ParticleFilter implements ParticleSystem {

    /**
     * Multiplied by π this gives the golden angle, about 2.40 rad, so successive spiral points
     * never line up in rays.
     */
    private static final double SPIRAL_ANGLE_STEP = 3 -  Math.sqrt(5);

    private Point2F center;

    /**
     * moveParticles, updateWithPosition and setParticles replace this list wholesale; only reset
     * refills it in place.
     */
    private List particles = new Vector();
    private final Comparator comparator = new WeightComparator();
    private final SvgRasterizer rasterizer;
    private MapProperties map;

    /**
     * Init particle filter system and set map scaling properties (scale and rotation)
     */
    public ParticleFilter(MapProperties map, SvgRasterizer rasterizer) {
        this.rasterizer = rasterizer;
        this.map = map;
    }

    /**
     * Generate new particles after wifi update
     *
     * @param particlesCount - integer number of particles
     */
    private List generateParticles(int particlesCount) {
        // Keeps the 50 lowest weights, minus any infinite ones at the tail; the result is a view
        // of the sorted list.
        particles = topParticles(particles, 50);

        // The survivor count is the divisor below, so each cell gets the same share of
        // particlesCount as its share of the survivors.
        int particlesToSpawn = particles.size();
        List<Integer> particlesPerCell = new ArrayList<Integer>();

        particles = resample(particles, particlesPerCell);

        List spawnedParticles = new ArrayList();

        for (int i = 0; i < particles.size(); i++) {
            WeightedParticle currentParticle = (WeightedParticle) particles.get(i);
            // Example: 50 survivors, a cell holding 5 and particlesCount 1000 give 5 * 1000 / 50 =
            // 100. Integer division drops remainders, so the total can fall below 1000.
            int currParticleSpawnCount = particlesPerCell.get(i) * particlesCount / particlesToSpawn;

            // The division inside sqrt is on ints: 100 spawns give 101 / 4 = 25 and a radius of
            // sqrt(25) = 5, times the map scale. The radius grows with the square root of the
            // count, so the disc area grows with the count.
            double radius = map.scaleValue(Math.sqrt((currParticleSpawnCount + 1) / 4));
            spawnParticles(currentParticle.getPosition(), radius, currParticleSpawnCount, spawnedParticles);
        }
        return spawnedParticles;
    }

    /**
     * Merges particles that share a grid cell one scaled unit wide into a single weight-0 particle
     * at their centroid. Each cell's member count is appended to particlesPerCell, in the same
     * order as the returned list. An empty input comes back unchanged with no counts.
     */
    private List resample(List particles, List particlesPerCell) {
        if (particles.size() > 0) {
            float gridCellSize = (float) map.scaleValue(1);
            // Copy, so the reference coordinates do not move particle 0; its floor becomes every
            // merged particle's floor.
            WeightedParticle referencePos = ((WeightedParticle) particles.get(0)).copy();
            // Starting at Float.MAX_VALUE leaves the minimum x and y of all particles after the
            // loop, so every grid offset is non-negative.
            referencePos.getPosition().setX(Float.MAX_VALUE);
            referencePos.getPosition().setY(Float.MAX_VALUE);
            for (WeightedParticle particle : (List<WeightedParticle>) particles) {
                referencePos.getPosition().setX(Math.min(referencePos.getPosition().getX(), particle.getPosition().getX()));
                referencePos.getPosition().setY(Math.min(referencePos.getPosition().getY(), particle.getPosition().getY()));
            }

            GridOrderComparator orderComparator = new GridOrderComparator(referencePos, gridCellSize);
            // Sorting by cell puts a cell's members next to each other, which the single backward
            // pass depends on.
            Collections.sort(particles, orderComparator);

            int currentParticleId = particles.size() - 1;
            int floor = referencePos.getPosition().getFloor();
            List newParticles = new ArrayList();

            float particleCntSumX = 0;
            float particleCntSumY = 0;
            int found = 0;
            // Walks from the last index down, and a group closes when the previous element lies in
            // another cell or index 0 is reached. Example with cell size 2 and reference (0, 0):
            // sorted (0.5, 0.5), (1.5, 1.9), (2.1, 0) yield (2.1, 0) with count 1, then (1.0, 1.2)
            // with count 2.
            while (currentParticleId >= 0) {
                particleCntSumX += ((WeightedParticle) particles.get(currentParticleId)).getPosition().getX();
                particleCntSumY += ((WeightedParticle) particles.get(currentParticleId)).getPosition().getY();
                found++;

                if (currentParticleId == 0 || orderComparator.compareCells((WeightedParticle) particles.get(currentParticleId), (WeightedParticle) particles.get(currentParticleId - 1)) != 0) {
                    Point2F spawnPos = new Point2F(particleCntSumX / found, particleCntSumY / found, floor);
                    newParticles.add(new WeightedParticle(spawnPos, 0));
                    particlesPerCell.add(found);
                    found = 0;
                    particleCntSumY = 0;
                    particleCntSumX = 0;
                }
                currentParticleId--;
            }
            // This only reassigns the parameter; the caller takes the returned list.
            particles = newParticles;
        }

        return particles;
    }

    /**
     * Check whether points belongs to same zone of building
     * @param prevPixel - previous particle position's pixel
     * @param currPixel - new particle position's pixel
     * @return true - if points are at same zone
     */
    private boolean isSameRegion(int prevPixel, int currPixel) {
        // Example: pixels 5 and 7 give false unless one of them equals defaultColor. Pixels 0 and
        // 0 also give false, so such a move is penalised too.
        return (prevPixel != 0 || currPixel != 0) && (prevPixel == currPixel || (prevPixel == SvgRasterizer.defaultColor) || (currPixel == SvgRasterizer.defaultColor));
    }

    private Vector2 jitterMotion(Vector2 original) {
        // Copying first leaves the shared delta unchanged for the other particles. The copy is
        // scaled by a factor in [0.8, 1.2) and then rotated by an angle in [-π/10, π/10), about
        // ±18 degrees.
        Vector2 jittered = original.copy();

        //scale random
        jittered.scaleInPlace(0.8 + 0.4 * Math.random());
        jittered.rotateInPlace(Math.PI * Math.random() / 5 - Math.PI / 10);
        return jittered;
    }

    private void updateCenter() {
        // With no particles the old centre is kept, and that centre is null before any reset.
        if(particles.size() != 0) {
            sortParticles(particles);
            Point2F newCenter = new Point2F(0.0f, 0.0f, ((WeightedParticle) particles.get(0)).getPosition().getFloor());
            int i = 0;
            // After the ascending sort, particle 0 has the best weight, and every particle within
            // 1.2 times that weight is averaged. When all weights are 0, as right after
            // generateParticles, every particle is averaged. The floor comes from particle 0
            // alone.
            while (i < particles.size() && ((WeightedParticle) particles.get(i)).getWeight() <= 1.2 * ((WeightedParticle) particles.get(0)).getWeight()) {
                newCenter.setX(newCenter.getX() + ((WeightedParticle) particles.get(i)).getPosition().getX());
                newCenter.setY(newCenter.getY() + ((WeightedParticle) particles.get(i)).getPosition().getY());
                i++;
            }
            newCenter.setX(newCenter.getX() / i);
            newCenter.setY(newCenter.getY() / i);
            center = newCenter;
        }
    }

    /**
     * Places cnt points on a spiral: point k sits at radius sqrt(k / cnt) * radius and at an angle
     * of k times the golden angle, which spreads the points evenly over the disc. Point 0 lands on
     * location itself. Returns how many points were added; a cnt of 0 or less adds none.
     */
    public int spawnParticles(Point2F location, double radius, int cnt, List collection) {
        int lastSize = collection.size();
        // A double counter keeps i / cnt from being integer division.
        double i = 0;
        double pointRadius;
        double arg;
        double cosValue;
        double sinValue;
        float newX;
        float newY;
        int floorNumber;
        Point2F newPoint;

        while (i < cnt) {
            pointRadius = Math.sqrt(i / cnt) * radius;
            arg = i * Math.PI * SPIRAL_ANGLE_STEP;

            cosValue = Math.cos(arg);
            sinValue = Math.sin(arg);
            newX = (float) (location.getX() + pointRadius * cosValue);
            newY = (float) (location.getY() + pointRadius * sinValue);
            floorNumber = location.getFloor();

            newPoint = new Point2F(newX, newY, floorNumber);
            collection.add(new WeightedParticle(newPoint, 0));
            i++;
        }

        return collection.size() - lastSize;
    }

    @Override
    public List getParticles() {
        return particles;
    }

    /**
     * Sorts the whole list in place, then returns a subList view of its first count entries, so
     * removals also hit the underlying list. Infinite weights at the tail are dropped, but index 0
     * is never removed, so a non-empty input keeps one particle. Example: 50 taken with the last 3
     * infinite gives 47.
     */
    public List topParticles(List particles, int count) {
        sortParticles(particles);
        List topParticles = particles.subList(0, Math.min(count, particles.size()));
        int i = topParticles.size() - 1;
        while (i > 0 && ((WeightedParticle) topParticles.get(i)).getWeight() == Double.POSITIVE_INFINITY) {
            topParticles.remove(i);
            i--;
        }
        return topParticles;
    }

    @Override
    public void setMap(MapProperties map) {
        this.map = map;
    }

    /**
     * Update particle filter system with resolve location hypothesis of particles after wifi scan
     * @param hypothesis - location hypothesis with floor number
     */
    @Override
    public void updateWithPosition(Point2F hypothesis) {
        // Raw distances are used when every particle is already infinite or there are none. They
        // are also used when even the nearest particle is more than 10 scaled units from the
        // hypothesis, so a jump discards the old weights.
        boolean useRawDistances = true;
        double minDistance = Double.POSITIVE_INFINITY;

        for (WeightedParticle particle : (List<WeightedParticle>) particles) {
            useRawDistances = useRawDistances && particle.getWeight() == Double.POSITIVE_INFINITY;

            double distance = particle.getPosition().distanceTo(hypothesis);
            minDistance = Math.min(minDistance, distance);
        }

        useRawDistances = minDistance > map.scaleValue(10) || useRawDistances;

        for (WeightedParticle particle : (List<WeightedParticle>) particles) {
            if (!useRawDistances) {
                // Example: an old weight of 4 and a distance of 10 give 0.7 * 4 + 0.3 * 10 = 5.8.
                // An infinite old weight stays infinite in this branch.
                particle.setWeight(0.7 * particle.getWeight() + 0.3 * particle.getPosition().distanceTo(hypothesis));
            } else {
                particle.setWeight(particle.getPosition().distanceTo(hypothesis));
            }
        }
        particles = generateParticles(1000);
        updateCenter();
    }

    /**
     * Reset System to new place nearby location (setted up by Point2F) with radius accuracy
     * @param position - Point2F new starting position
     * @param accuracy - starting accuracy
     */
    @Override
    public void reset(Point2F position, double accuracy) {
        particles.clear();

        // The given accuracy is capped at 15 scaled units; with scale 1, an accuracy of 30 becomes
        // 15.
        accuracy = Math.min(accuracy, 15 * map.getScale());
        spawnParticles(position, accuracy, 1000, particles);
        // Each weight is the particle's distance from the start, so the spiral's centre point
        // starts best at 0.
        for (int i = 0; i < particles.size(); i++)
            ((WeightedParticle) particles.get(i)).setWeight(position.distanceTo(((WeightedParticle) particles.get(i)).getPosition()));
        updateCenter();
    }

    /**
     * Motion update for particles
     * @param delta - Vector2 for moving
     */
    @Override
    public void moveParticles(Vector2 delta) {
        // Builds a new list so the current particles are not mutated; each copy gets its own
        // jittered motion and keeps its weight.
        List newParticles = new Vector();
        for (WeightedParticle sourcePoint : (List<WeightedParticle>)particles) {

            WeightedParticle newPoint = new WeightedParticle(new Point2F(sourcePoint.getPosition().getX(),sourcePoint.getPosition().getY(), sourcePoint.getPosition().getFloor()).offsetBy(jitterMotion(delta)), sourcePoint.getWeight());
            int prevPixel = rasterizer.pixelAt(sourcePoint.getPosition().getX(), sourcePoint.getPosition().getY());
            int nextPixel = rasterizer.pixelAt(newPoint.getPosition().getX(), newPoint.getPosition().getY());
            newParticles.add(newPoint);
            // A copy that leaves its region gets infinite weight, which topParticles drops later
            // and which blending in updateWithPosition never lowers.
            if (!isSameRegion(prevPixel, nextPixel)) {
                    newPoint.setWeight(Double.POSITIVE_INFINITY);
            }
        }

        setParticles(newParticles);
        updateCenter();
    }

    /**
     * Sorts by ascending weight, so infinite weights end up last.
     */
    public void sortParticles(List collection) {
        Collections.sort(collection, comparator);
    }

    @Override
    public Point2F getCenter() {
        return center;
    }

    public void setParticles(List particles) {
        this.particles = particles;
    }

    @Override
    public MapProperties getMap() {
        return this.map;
    }
}
