// Stand-in for the triangulation library's triangle: three corners, counter-clockwise.
// A hull triangle (outside a convex-hull edge A-B) has no third corner: vertexC() is null.
package triangulation;

public class Triangle {

    private final Point2 a;
    private final Point2 b;
    private final Point2 c;

    Triangle(Point2 a, Point2 b, Point2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public Point2 vertexA() {
        return a;
    }

    public Point2 vertexB() {
        return b;
    }

    public Point2 vertexC() {
        return c;
    }
}
