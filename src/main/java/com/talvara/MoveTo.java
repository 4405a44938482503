package com.talvara;

import java.io.IOException;

public class MoveTo extends Point2DHolder
{

	public MoveTo(double cx, double cy)
	{
		super(cx, cy);
	}

	/**
	 * Marks the state dirty and stores x as penX and y as penY. It then emits the pair
	 * in that order.
	 */
	public void apply(ShapeWriter enc, ShapeStyleState state) throws IOException
	{
		state.markDirty();
		state.penX = point.getTwipsX();
		state.penY = point.getTwipsY();
		enc.moveTo(state.penX, state.penY);
	}

	public Object accept(Visitor visitor, Object data) throws Exception
	{
		return visitor.visit(this, data);
	}

}
