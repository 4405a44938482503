package com.talvara;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shape definition: fill styles, line styles and edges (all ShapeElement), with bounds in pixels.
 * Also the glyph outline of a font.
 */
public class ShapeDefinition extends SymbolDefinition {

    protected double[] bounds;
    protected ArrayList fillStyles = new ArrayList();
    protected ArrayList lineStyles = new ArrayList();
    protected ArrayList edges = new ArrayList();
    /** Shape level: 1, 2 or 3 (3 has colours with alpha). */
    protected int level = 1;

    public SymbolType getKind() {
        return SymbolType.SHAPE;
    }

    /** xmin, ymin, xmax, ymax in pixels; worked out from the edges when never set. */
    public double[] getBounds() {
        if (bounds == null) {
            double[] b = null;
            for (int i = 0; i < edges.size(); i++) {
                if (edges.get(i) instanceof Point2DHolder) {
                    Point2DHolder p = (Point2DHolder) edges.get(i);
                    if (b == null) {
                        b = new double[] { p.getX(), p.getY(), p.getX(), p.getY() };
                    } else {
                        b[0] = Math.min(b[0], p.getX());
                        b[1] = Math.min(b[1], p.getY());
                        b[2] = Math.max(b[2], p.getX());
                        b[3] = Math.max(b[3], p.getY());
                    }
                }
            }
            return b != null ? b : new double[4];
        }
        return bounds;
    }

    public void setBounds(double[] bounds) {
        this.bounds = bounds;
    }

    public ArrayList getFillStyles() {
        return fillStyles;
    }

    public ArrayList getLineStyles() {
        return lineStyles;
    }

    public ArrayList getEdges() {
        return edges;
    }

    /** The bounds in twips. */
    public Rect getRect() {
        double[] b = getBounds();
        return new Rect((int) Math.round(b[0] * 20), (int) Math.round(b[1] * 20),
                (int) Math.round(b[2] * 20), (int) Math.round(b[3] * 20));
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Adds a bitmap fill of the image symbol. */
    public void init(Symbol image, TransformMatrix matrix, boolean clipped) {
        fillStyles.add(new ImageFill(image, matrix, clipped));
    }

    /** Selects the line style (1-based, 0 = none) for the edges that follow. */
    public void setLineStyle(int index) {
        edges.add(new StyleChange(index, -1, -1));
    }

    /** Selects fill style 0 (1-based, 0 = none) for the edges that follow. */
    public void setFillStyle(int index) {
        edges.add(new StyleChange(-1, index, -1));
    }

    /** Selects fill style 1 (1-based, 0 = none) for the edges that follow. */
    public void setFillStyle1(int index) {
        edges.add(new StyleChange(-1, -1, index));
    }

    public void moveTo(double x, double y) {
        edges.add(new MoveTo(x, y));
    }

    public void lineTo(double x, double y) {
        edges.add(new LineEdge(x, y));
    }

    /** Ends the path; the bounds follow from the edges. */
    public void close() {
        bounds = null;
    }

    /** Writes the styles and edges into a shape encoder. */
    public void write(ShapeWriter out, MovieOutput emitter) throws IOException {
        ShapeStyleState state = new ShapeStyleState();
        state.setOwner(emitter);
        // ShapeStyleState keeps the line styles in its fill list and the fills in its line list
        state.setLineStyles(lineStyles);
        state.setFillStyles(fillStyles);
        for (int i = 0; i < fillStyles.size(); i++) {
            ((ShapeElement) fillStyles.get(i)).apply(out, state);
        }
        for (int i = 0; i < lineStyles.size(); i++) {
            ((ShapeElement) lineStyles.get(i)).apply(out, state);
        }
        for (int i = 0; i < edges.size(); i++) {
            ((ShapeElement) edges.get(i)).apply(out, state);
        }
        out.endShape();
    }

    /** Defines the images of the bitmap fills before the shape refers to them. */
    protected static void defineImages(MovieOutput emitter, ArrayList styles) throws IOException {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i) instanceof ImageFill) {
                Symbol image = ((ImageFill) styles.get(i)).getBitmap();
                if (image != null) image.evaluate(emitter);
            }
        }
    }

    /** Writes the edges only, as a glyph outline. */
    public void apply(OutlineWriter table) throws IOException {
        ShapeWriter out = new ShapeHandlerAdapter(table);
        ShapeStyleState state = new ShapeStyleState();
        for (int i = 0; i < edges.size(); i++) {
            ((ShapeElement) edges.get(i)).apply(out, state);
        }
        out.endShape();
    }

    protected int writeDefinition(MovieOutput emitter, int id, String name) throws IOException {
        defineImages(emitter, fillStyles);
        defineImages(emitter, edges);
        SwfTagWriter writer = emitter.getTagWriter();
        ShapeWriter out;
        if (level >= 3) {
            out = writer.tagDefineShape3(id, getRect());
        } else if (level == 2) {
            out = writer.tagDefineShape2(id, getRect());
        } else {
            out = writer.tagDefineShape(id, getRect());
        }
        write(out, emitter);
        return id;
    }

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
