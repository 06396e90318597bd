/*
 * Operations a position filter offers the handler: reset around a fix, move by a step, update with
 * a position, and report its centre and map.
 */
package in.ubee.private_;

import java.util.List;

public interface ParticleSystem {

    List getParticles();

    void setMap(MapProperties properties);

    void updateWithPosition(Point2F position);

    void reset(Point2F position, double accuracy);

    void moveParticles(Vector2 delta);

    Point2F getCenter();

    MapProperties getMap();

}
