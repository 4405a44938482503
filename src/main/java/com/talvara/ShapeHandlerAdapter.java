/*
 * Passes path commands (move, line, curve, end of shape) unchanged to a wrapped outline writer and
 * drops every style and fill call. Each dropped call is logged at debug level, except
 * selectFillStyle1, which logs a warning with a stack trace.
 */
package com.talvara;

import java.io.IOException;

public class ShapeHandlerAdapter implements ShapeWriter {

	protected static Logger2 LOG = LogFactory2.getLog(ShapeHandlerAdapter.class);
	
	/**
	 * Receives only the path calls; style and fill information never reaches it.
	 */
	protected OutlineWriter delegate;

	public ShapeHandlerAdapter(OutlineWriter delegate) {
		this.delegate = delegate;
	}
	
	public void endShape() throws IOException {
		delegate.endShape();
	}

	public void moveTo(int x, int y) throws IOException {
		delegate.moveTo(x, y);
	}
	
	public void curveTo(int x, int y, int anchorX, int anchorY) throws IOException {
		delegate.curveTo(x, y, anchorX, anchorY);
	}
	
	public void lineTo(int x, int y) throws IOException {
		delegate.lineTo(x, y);
	}

	public void selectFillStyle0(int styleIndex) throws IOException {
		LOG.debug("FillStyle0 not implemented by this class");
	}
	
	public void selectFillStyle1(int styleIndex) throws IOException {
		// The new Exception is never thrown; it only attaches the caller's stack trace to the
		// warning.
		LOG.warn("FillStyle1 not implemented by this class", new Exception());
	}

	public void selectLineStyle(int styleIndex) throws IOException {
		LOG.debug("setLineStyle not implemented by this class");
	}
	
	/**
	 * None of these arguments are stored, so a later selectFillStyle0, selectFillStyle1 or
	 * selectLineStyle index refers to nothing this class keeps.
	 */
	public void newStyles(boolean fillStyles2, int fillAvail, boolean lineStyles2,
			int lineAvail, boolean useAdvancedStyles, int numBits) throws IOException {
		LOG.debug("setStyles not implemented by this class");
	}	

	public void addSolidFill(RgbColor color) throws IOException {
		LOG.debug("defineFillStyle not implemented by this class");
	}
	
	public void addGradientFill(TransformMatrix colors, int[] position, RgbColor[] cachedColors,
			boolean count) throws IOException {
		LOG.debug("defineFillStyle not implemented by this class");
	}
	
	public void addBitmapFill(int type, TransformMatrix matrix, boolean append) throws IOException {
		LOG.debug("defineFillStyle not implemented by this class");
	}
	
	public void addStrokeStyle(int style, RgbColor color) throws IOException {
		LOG.debug("defineLineStyle not implemented by this class");
	}

}
