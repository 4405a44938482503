package com.talvara;

import java.util.Map;
import java.util.Stack;

/**
 * Expression stack, register bindings and block of an enclosing block,
 * saved while an inner block is processed.
 */
class SavedState
{
	/**
	 * Keeps references, not copies. enterBlock installs fresh objects afterwards, so the saved
	 * ones are left as they were.
	 */
	SavedState( BlockInserter block, Stack stack, Map bindings )
	{
		this.block = block;
		this.stack = stack;
		this.bindings = bindings;
   }

	Stack getStack() { return stack; }
	Map getBindings() { return bindings; }
	BlockInserter getBlock() { return block; }

	private Stack stack;
	private Map bindings;
	private BlockInserter block;
}
