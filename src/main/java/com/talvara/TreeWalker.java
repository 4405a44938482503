package com.talvara;

/**
 * Walks the parse tree, running scope analysis on the outermost typed tag
 * and registering constant strings with the handler.
 */
public class TreeWalker {
	
	protected ConstantPool handler;
	protected boolean enabled = Configuration.getInstance().isOptimiseFunctions();;
	protected boolean inProgress = false;
	
	public TreeWalker(ConstantPool handler) {
		this.handler = handler;
	}

	/**
	 * Visits nodes in a pre-order traversal.
	 */
	public void walk(Node me) {
		boolean hmm = false;
		// Scope analysis runs only on the outermost typed tag; nested typed tags reached during
		// the same walk skip it, and so does a tag analysed by an earlier compile (its references
		// are registers already; analysing it again would give a wrong register header).
		if (!inProgress && enabled && me instanceof FunctionBlock && !((FunctionBlock) me).isValid()) {
			new ScopeAnalyzer((FunctionBlock)me).assignSlots();
			inProgress = true;
			hmm = true;
		}
		if (! me.isVoid()) {
			int count = me.getChildCount();
			for (int i = 0; i < count; i++) {
				Node child = me.getChild(i);
				walk(child);
			}
		} else if (me.getOpcode() == 264) {
			handler.register((ConstantString)me);
		}
		// Only the call that set inProgress clears it, so nested calls leave it set.
		if (hmm) {
			inProgress = false;
		}
	}

}
