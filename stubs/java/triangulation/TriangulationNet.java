// Stand-in for the triangulation library's net: a Delaunay triangulation of the given points
// (incremental Bowyer-Watson with exact predicates). Besides the real triangles it keeps one hull
// triangle per convex-hull edge whose third corner is null.
package triangulation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TriangulationNet {

    // Index of the vertex "at infinity" that closes each hull triangle.
    private static final int GHOST = -1;

    private final List<Point2> points = new ArrayList<>();
    // {a, b, c}: a real triangle counter-clockwise, or {a, b, GHOST} for hull edge a->b
    // with the outside on its left.
    private final List<int[]> tris = new ArrayList<>();
    private final List<Triangle> triangles = new ArrayList<>();

    /** Triangulates the points; null entries and repeated points are skipped. */
    public TriangulationNet(Point2[] input) {
        Set<String> seen = new HashSet<>();
        if (input != null) {
            for (Point2 p : input) {
                if (p != null && seen.add((p.getX() + 0.0) + "," + (p.getY() + 0.0))) {
                    points.add(p);
                }
            }
        }
        build();
        for (int[] t : tris) {
            triangles.add(new Triangle(points.get(t[0]), points.get(t[1]),
                    t[2] == GHOST ? null : points.get(t[2])));
        }
    }

    /** Real triangles plus hull triangles. */
    public int triangleCount() {
        return triangles.size();
    }

    public Iterator<Triangle> triangleIterator() {
        return Collections.unmodifiableList(triangles).iterator();
    }

    private void build() {
        int n = points.size();
        if (n < 3) {
            return;
        }
        // Seed with the first three points that are not on one line.
        int third = -1;
        for (int i = 2; i < n && third < 0; i++) {
            if (orient(0, 1, i) != 0) {
                third = i;
            }
        }
        if (third < 0) {
            return; // all collinear: no triangle
        }
        int a = 0, b = 1, c = third;
        if (orient(a, b, c) < 0) {
            b = third;
            c = 1;
        }
        tris.add(new int[]{a, b, c});
        tris.add(new int[]{b, a, GHOST});
        tris.add(new int[]{c, b, GHOST});
        tris.add(new int[]{a, c, GHOST});
        for (int i = 2; i < n; i++) {
            if (i != third) {
                insert(i);
            }
        }
    }

    private void insert(int p) {
        List<int[]> cavity = new ArrayList<>();
        for (int i = tris.size() - 1; i >= 0; i--) {
            int[] t = tris.get(i);
            if (conflicts(t, p)) {
                cavity.add(t);
                // swap-remove
                int last = tris.size() - 1;
                tris.set(i, tris.get(last));
                tris.remove(last);
            }
        }
        Set<Long> edges = new HashSet<>();
        for (int[] t : cavity) {
            for (int k = 0; k < 3; k++) {
                edges.add(edgeKey(t[k], t[(k + 1) % 3]));
            }
        }
        // Each cavity edge without its twin is on the cavity's border: join it to p.
        for (int[] t : cavity) {
            for (int k = 0; k < 3; k++) {
                int u = t[k], v = t[(k + 1) % 3];
                if (edges.contains(edgeKey(v, u))) {
                    continue;
                }
                if (u == GHOST) {
                    tris.add(new int[]{v, p, GHOST});
                } else if (v == GHOST) {
                    tris.add(new int[]{p, u, GHOST});
                } else {
                    tris.add(new int[]{u, v, p});
                }
            }
        }
    }

    private boolean conflicts(int[] t, int p) {
        if (t[2] != GHOST) {
            return inCircle(t[0], t[1], t[2], p) > 0;
        }
        // Hull triangle: p strictly outside the hull edge, or on the edge's open segment.
        int o = orient(t[0], t[1], p);
        if (o != 0) {
            return o > 0;
        }
        Point2 u = points.get(t[0]), v = points.get(t[1]), q = points.get(p);
        double dot = (q.getX() - u.getX()) * (v.getX() - u.getX()) + (q.getY() - u.getY()) * (v.getY() - u.getY());
        double len = (v.getX() - u.getX()) * (v.getX() - u.getX()) + (v.getY() - u.getY()) * (v.getY() - u.getY());
        return dot > 0 && dot < len;
    }

    private long edgeKey(int u, int v) {
        return ((long) (u + 1) << 32) | (v + 1);
    }

    // Sign of the turn a->b->c: 1 counter-clockwise, -1 clockwise, 0 collinear.
    private int orient(int ia, int ib, int ic) {
        Point2 a = points.get(ia), b = points.get(ib), c = points.get(ic);
        double l = (b.getX() - a.getX()) * (c.getY() - a.getY());
        double r = (b.getY() - a.getY()) * (c.getX() - a.getX());
        double det = l - r;
        double bound = 1e-12 * (Math.abs(l) + Math.abs(r));
        if (det > bound) {
            return 1;
        }
        if (det < -bound) {
            return -1;
        }
        BigDecimal bax = sub(b.getX(), a.getX()), bay = sub(b.getY(), a.getY());
        BigDecimal cax = sub(c.getX(), a.getX()), cay = sub(c.getY(), a.getY());
        return bax.multiply(cay).subtract(bay.multiply(cax)).signum();
    }

    // Positive when d lies strictly inside the circle through the counter-clockwise a, b, c.
    private int inCircle(int ia, int ib, int ic, int id) {
        Point2 a = points.get(ia), b = points.get(ib), c = points.get(ic), d = points.get(id);
        double adx = a.getX() - d.getX(), ady = a.getY() - d.getY();
        double bdx = b.getX() - d.getX(), bdy = b.getY() - d.getY();
        double cdx = c.getX() - d.getX(), cdy = c.getY() - d.getY();
        double alift = adx * adx + ady * ady;
        double blift = bdx * bdx + bdy * bdy;
        double clift = cdx * cdx + cdy * cdy;
        double det = alift * (bdx * cdy - cdx * bdy)
                + blift * (cdx * ady - adx * cdy)
                + clift * (adx * bdy - bdx * ady);
        double permanent = alift * (Math.abs(bdx * cdy) + Math.abs(cdx * bdy))
                + blift * (Math.abs(cdx * ady) + Math.abs(adx * cdy))
                + clift * (Math.abs(adx * bdy) + Math.abs(bdx * ady));
        double bound = 1e-11 * permanent;
        if (det > bound) {
            return 1;
        }
        if (det < -bound) {
            return -1;
        }
        BigDecimal eadx = sub(a.getX(), d.getX()), eady = sub(a.getY(), d.getY());
        BigDecimal ebdx = sub(b.getX(), d.getX()), ebdy = sub(b.getY(), d.getY());
        BigDecimal ecdx = sub(c.getX(), d.getX()), ecdy = sub(c.getY(), d.getY());
        BigDecimal ea = eadx.multiply(eadx).add(eady.multiply(eady));
        BigDecimal eb = ebdx.multiply(ebdx).add(ebdy.multiply(ebdy));
        BigDecimal ec = ecdx.multiply(ecdx).add(ecdy.multiply(ecdy));
        BigDecimal exact = ea.multiply(ebdx.multiply(ecdy).subtract(ecdx.multiply(ebdy)))
                .add(eb.multiply(ecdx.multiply(eady).subtract(eadx.multiply(ecdy))))
                .add(ec.multiply(eadx.multiply(ebdy).subtract(ebdx.multiply(eady))));
        return exact.signum();
    }

    private static BigDecimal sub(double x, double y) {
        return new BigDecimal(x).subtract(new BigDecimal(y));
    }
}
