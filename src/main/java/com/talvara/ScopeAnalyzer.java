package com.talvara;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Performs scope analysis on a parsed script tree.
 */
public class ScopeAnalyzer extends BaseVisitor
{
	/**
	 * Maps symbol names to their SymbolEntries.
	 */
	protected Map scopes = new HashMap();
	
	/**
	 * Maps Nodes to the Nodes that replaced them.
	 */
	protected Map aliases = new HashMap();
	
	/**
	 * The root of the tree being scanned.
	 */
	protected FunctionBlock root;
	
	/**
	 * Whether the scanned tree uses case-insensitive identifiers.
	 */
	protected boolean caseInsensitive = true;
	
	/**
	 * The depth from root at which we're currently descended. If > 0, every symbol
	 * looked up is marked as captured.
	 */
	protected int nestingDepth = 0;
	
	/**
	 * Creates a ScopeAnalyzer that will analyze the given tree.
	 */
	public ScopeAnalyzer(FunctionBlock root) {
		// Types are registered first, as both argument and defined, so the general pass at the end
		// of assignSlots never gives them a second register.
		this.root = root;
		
		// Add all types and reserved words as registers, even if they aren't used.
		String[] types = root.getParameters();
		for (int i = 0; i < types.length; ++i) {
			// The lookup is all that matters here; the entry is created even if the type is never
			// referenced in the body.
			lookupSymbol(types[i], true, true);
		}
		
		ReservedWord[] words = ReservedWord.VALUES;
		for (int i = 0; i < words.length; ++i) {
			// Reserved words are also flagged as arguments, which keeps them out of the general
			// pass; they get a register only in the reserved-word loop.
			lookupSymbol(words[i].keyword, true, true);
		}
	}
	
	/**
	 * Assigns a unique integer to every referenced symbol.
	 */
	public void assignSlots() {
		// Must run before numbering: the visit collects the references that applyOps then
		// rewrites.
		visitAll();
		
		// Register 0 is never handed out here; argumentSlots uses it for a captured or Void
		// argument.
		int index = 1;
		int[] argumentSlots = new int[root.getParameters().length];
		int rvInfo = 0;
		ReservedWord[] words = ReservedWord.VALUES;
		for (int i = 0; i < words.length; ++i) {
			// Reserved words are added up and, if used, given registers.
			SymbolEntry sym = lookupSymbol(words[i].keyword, true, true);
			// The entry always exists from the constructor, and nestingDepth is back to 0 after
			// visitAll, so this lookup marks nothing captured.
			if (sym.references.size() > 0) {
				// A used word adds its flags and an unused one its scopeMask, both ORed into the
				// same value; used words take registers 1, 2, ... in VALUES order.
				rvInfo |= words[i].flags;
				applyOps(sym, index);
				++index;
			} else {
				rvInfo |= words[i].scopeMask;
			}
		}
		
		String[] argTypes = root.getParameters();
		// Only a list of exactly one "Void" counts as no arguments; the match is case-sensitive,
		// unlike symbol names.
		if ((argTypes.length == 1) && argTypes[0].equals("Void")) {
			// A single Void argument gets no register.
			argumentSlots[0] = 0;
		} else {
			for (int i = 0; i < argTypes.length; ++i) {
				SymbolEntry sym = lookupSymbol(argTypes[i], true, true);
				// A captured argument gets slot 0 and its references are not rewritten here.
				if (sym.captured) {
					// Captured arguments get no register of their own.
					argumentSlots[i] = 0;
				} else {
					applyOps(sym, index);
					argumentSlots[i] = index++;
				}
			}
		}
		
		// Dynamically assign registers to the rest.
		Iterator symbols = scopes.values().iterator();
		// scopes is a HashMap, so locals are numbered in hash order, not source order.
		while (symbols.hasNext()) {
			SymbolEntry sym = (SymbolEntry) symbols.next();
			// Names that are only read and never defined here get no register and their references
			// are left unchanged.
			if (!sym.argument && sym.defined && !sym.captured) {
				applyOps(sym, index);
				++index;
			}
		}
		
		// index is one past the highest register; e.g. 2 used reserved words, 1 uncaptured
		// argument and 3 locals give 7.
		root.setIndexRange(index, rvInfo, argumentSlots);
	}

	/**
	 * Kicks off the visit.
	 */
	protected void visitAll() {
		// Start at the root.
		ScopeContext context = new ScopeContext(null, null, 0);
		
		// One context serves every top-level child; only its index changes between them.
		for (int i = 0, kids = root.getChildCount(); i < kids; ++i)
		{
			context.index = i;
			root.getChild(i).accept(this, context);
		}
	}

	/**
	 * Applies ops to all references to this symbol.
	 */
	private void applyOps(SymbolEntry symbol, int index) {
		Iterator refs = symbol.references.iterator();
		while (refs.hasNext()) {
			SymbolReference ref = (SymbolReference) refs.next();
			Node update = null;
			// Kinds as registered by the visit methods: 1 read, 2 SetVariableNode, 3 VarNode,
			// 4 VarAssignmentNode, 5 loop variable, 6 call, 7 CatchNode, 8 TypedCatchNode, 9 TryNode.
			switch (ref.kind) {
				case 1:
					update = new RegisterNode(index);
					break;
				case 2:
					update = new PopToRegisterNode(ref.node.getChild(1), index);
					break;
				case 3:
					// A bare declaration becomes an empty node, since the register alone now
					// stands for the variable.
					update = new EmptyStatement();
					break;
				case 4:
					update = new PopToRegisterNode(ref.node.getChild(1), index);
					break;
				case 5:
					((ForInNode)ref.scope.node).setCount(index);
					update = new EmptyStatement();
					break;
				case 6:
					CallFunctionNode call = (CallFunctionNode) ref.node;
					// A call through a symbol becomes a member-style node with the register as
					// target, keeping the original arguments.
					Node target = new RegisterNode(index);
					update = new MemberCall(
						target, new UndefinedNode(), call.getRight()
					);
					break;
				case 7:
				case 8:
					((CatchClause)ref.node).setDepth(index);
					break;
				case 9:
					((TryNode)ref.node).setDepth(index);
					break;
			}
			if (update != null) {
				Node old = resolveAlias(ref.scope.node);
				int i = ref.scope.index;
				// When the parent has become a PopToRegisterNode, the replacement goes into child
				// 0 instead of the recorded index.
				if (old instanceof PopToRegisterNode) i = 0;
				old.setChild(update, i);
				// Map the old node to the new one for future lookups.
				addAlias(ref.node, update);
			}
		}
	}
	
	/**
	 * Returns the node that currently stands for the given node.
	 */
	protected Node resolveAlias(Node node) {
		Node result = node;
		// Follows the chain to its end; aliases must not form a cycle or this loop never ends.
		for (Node next = (Node) aliases.get(node); next != null; next = (Node) aliases.get(next)) {
			result = next;
		}
		return result;
	}

	/**
	 * Tracks new nodes that substitute for others.
	 */
	protected void addAlias(Node oldNode, Node newNode) {
		aliases.put(oldNode, newNode);
	}
	
	/**
	 * Visits all children of any node.
	 */
	protected Object walkNode(Node node, Object o) {
		int kids = node.getChildCount();
		// A fresh context per node, so references copied inside record this node and the child's
		// index.
		ScopeContext current = new ScopeContext((ScopeContext) o, node, 0);
		for (int i = 0; i < kids; i++)
		{
			current.index = i;
			node.getChild(i).accept(this, current);
		}
		return o;
	}
	
	protected Object visitDefault(TypedToken token, Object o) {
		return o;
	}
	
	/**
	 * Visits all children of the SetPropertyNode node.
	 */
	public Object visit(SetPropertyNode operation, Object o) {
		return walkNode(operation, o);
	}

	/**
	 * Visits both operands; symbols in the right operand are marked as captured.
	 */
	public Object visit(WithNode binary, Object o) {
		ScopeContext current = new ScopeContext((ScopeContext) o, binary, 0);
		binary.getLeft().accept(this, current);
		// Every lookup under the right operand, at any depth, marks its symbol captured; the
		// counter nests so an inner WithNode does not end capture early.
		++nestingDepth;
		binary.getRight().accept(this, current);
		--nestingDepth;
		return o;
	}
	
	/**
	 * Visits all children of this node.
	 */
	public Object visit(ActionBlock node, Object o) {
		return walkNode(node, o);
	}
	
	/**
	 * Checks a nested definition for the symbols it uses.
	 */
	public Object visit(FunctionNode named, Object o) {
		checkUnused(named);
		// Returns null and does not descend; the nested definition gets its own analyzer.
		return null;
	}
	
	/**
	 * Checks a nested definition for the symbols it uses.
	 */
	public Object visit(FunctionLiteral list, Object o) {
		checkUnused(list);
		return null;
	}
	
	/**
	 * Analyzes a nested definition and marks each symbol it uses without defining
	 * or receiving as an argument as captured here.
	 */
	protected void checkUnused(FunctionBlock decl) {
		// The inner assignSlots also rewrites the nested tree's nodes as a side effect.
		ScopeAnalyzer analyzer = new ScopeAnalyzer(decl);
		analyzer.assignSlots();
		Iterator outerSymbols = analyzer.scopes.entrySet().iterator();
		while (outerSymbols.hasNext()) {
			Map.Entry entry = (Map.Entry) outerSymbols.next();
			SymbolEntry symbol = (SymbolEntry) entry.getValue();
			if (symbol.argument) {
				continue;
			}
			if (symbol.defined) {
				continue;
			}
			// Types and reserved words are arguments in the inner analyzer, so they are skipped
			// above; a new outer entry here is neither argument nor defined.
			lookupSymbol((String) entry.getKey(), false, false).captured = true;
		}
	}

	/**
	 * Registers a reference to the called function.
	 */
	public Object visit(CallFunctionNode call, Object o) {
		Node left = call.getLeft();
		if (left instanceof NamedEntity)
		{
			String name = left.getLabel();
			// This comparison is case-sensitive even though symbol lookups are lowercased.
			if (name.equals("super")) {
				// Replace a direct "super" call with a member access on a "super" reference.
				GetVariableNode myRight = new GetVariableNode(left);
				ScopeContext context = (ScopeContext) o;
				MemberCall member = new MemberCall(myRight, new UndefinedNode(), call.getRight());
				// The call is replaced in its parent and the new node is walked, so "super" is
				// registered as a read through the GetVariableNode visit.
				context.node.setChild(member, context.index);
				return walkNode(member, o);
			}
			SymbolEntry func = lookupSymbol(name, false, false);
			// Copied because the caller's context keeps changing its index as it moves on to later
			// children.
			func.addReference(call, 6, ((ScopeContext)o).copy());
			// Now do the args as reads.
			return walkNode(call, o);
		}
		return walkNode(call, o);
	}
	
	/**
	 * Visits all children.
	 */
	public Object visit(MemberCall member, Object o)
	{
		return walkNode(member, o);
	}

    /**
	 * Visits all operands.
	 */
	public Object visit(WhileNode binary, Object o) {
		return walkNode(binary, o);
	}

	/**
	 * Visits all children of this node.
	 */
	public Object visit(DoWhileNode node, Object o) {
		return walkNode(node, o);
	}

	public Object visit(SetMemberNode node, Object o) {
		return walkNode(node, o);
	}

	 /**
	 * Visits all operands.
	 */
	public Object visit(VarListNode operation, Object o) {
		return walkNode(operation, o);
	}


	/**
	 * Registers a read of the named symbol.
	 */
	public Object visit(GetVariableNode unary, Object o) {
		SymbolEntry symbol = null;
		Node child = unary.getChild(0);
		if (child instanceof NamedEntity)
		{
			String name = child.getLabel();
			symbol = lookupSymbol(name, false, false);
			symbol.addReference(unary, 1, ((ScopeContext)o).copy());
		}
		// Returns null when the child is not a name; children are never visited.
		return symbol;
	}

	/**
	 * Visits all children of this operation.
	 */
	public Object visit(GetMemberNode op, Object o)
	{
		return walkNode(op, o);
	}

	/**
	 * Registers a definition of the named symbol.
	 */
	public Object visit(VarNode decl, Object o)
	{
		SymbolEntry symbol = null;
		Node child = decl.getChild(0);
		if (child instanceof NamedEntity)
		{
			String name = child.getLabel();
			// An entry created earlier by a read keeps defined false; the flag only applies to new
			// entries.
			symbol = lookupSymbol(name, false, true);
			if (!symbol.defined) {
				log.warn("Variable already referenced:" + name);
			}
			symbol.addReference(decl, 3, ((ScopeContext)o).copy());
		}
		return symbol;
	}

	/**
	 * Registers a definition of the named symbol and visits its value.
	 */
	public Object visit(VarAssignmentNode op, Object o)
	{
		Node left = op.getChild(0);
		if (left instanceof NamedEntity)
		{
			String name = left.getLabel();
			SymbolEntry symbol = lookupSymbol(name, false, true);
			if (!symbol.defined) {
				log.warn("Variable already referenced:" + name);
			}
			symbol.addReference(op, 4, ((ScopeContext)o).copy());
		}
		// In both cases we want to descend into the value.
		ScopeContext context = new ScopeContext((ScopeContext) o, op, 0);
		// Only the value is visited, and index 1 makes references in it record the right child
		// slot.
		context.index = 1;
		return op.getChild(1).accept(this, context);
	}
	
	/**
	 * Visits all children of this operation.
	 */
	public Object visit(DeleteMemberNode compare, Object o)
	{
		return walkNode(compare, o);
	}

	/**
	 * Registers an assignment to the named symbol and visits the assigned value.
	 */
	public Object visit(SetVariableNode indexed, Object o) {
		Node left = indexed.getChild(0);
		if (left instanceof NamedEntity)
		{
			lookupSymbol(left.getLabel(), false, false).addReference(
				indexed, 2, ((ScopeContext)o).copy()
			);
		}
		ScopeContext context = new ScopeContext((ScopeContext) o, indexed, 0);
		context.index = 1;
		return indexed.getChild(1).accept(this, context);
	}

	/**
	 * Registers the loop variable and visits the rest of the loop.
	 */
	public Object visit(ForInNode loop, Object o) {
		Node child = loop.getFirst();
		ScopeContext current = new ScopeContext((ScopeContext) o, loop, 0);
		if (child instanceof NamedEntity) {
			String name = child.getLabel();
			// loop.isFlag() decides whether a new entry counts as defined.
			SymbolEntry symbol = lookupSymbol(name, false, loop.isFlag());
			symbol.addReference(loop.getChild(0), 5, current.copy());
		}
		
		// Visit the remaining children.
		for (int i = 1; i < loop.getChildCount(); ++i)
		{
			current.index = i;
			loop.getChild(i).accept(this, current);
		}
		return o;
	}
	
	/**
	 * Visits all children of this node.
	 */
	public Object visit(ForStatement loop, Object o) {
		return walkNode(loop, o);
	}
	
	/**
	 * Visits all children of this node.
	 */
	public Object visit(IfNode node, Object o) {
		return walkNode(node, o);
	}
	
	/**
	 * Visits all children of this node.
	 */
	public Object visit(EventHandlerNode node, Object o) {
		return walkNode(node, o);
	}
	
	/**
	 * Registers a reference to the named symbol and visits the children.
	 */
	public Object visit(CatchNode termNode, Object o) {
		lookupSymbol(termNode.getName(), false, false).addReference(
			termNode, 7, ((ScopeContext)o).copy()
		);
		return walkNode(termNode, o);
	}

	 /**
	 * Registers a reference to the tag's name, if it has one, and visits the children.
	 */
	public Object visit(TryNode tag, Object o) {
		String name = tag.getName();
		// An unnamed tag registers nothing but its children are still walked.
		if ((name != null) && (name.length() > 0)) {
			lookupSymbol(name, false, false).addReference(tag, 9, ((ScopeContext)o).copy());
		}
		return walkNode(tag, o);
	}

	/**
	 * Resolves label references.
	 */
	public Object visit(TypedCatchNode tag, Object o) {
		lookupSymbol(tag.getName(), false, false).addReference(
			tag, 8, ((ScopeContext)o).copy()
		);
		return walkNode(tag, o);
	}
	
	/**
	 * Finds or creates a symbol entry.
	 */
	private SymbolEntry lookupSymbol(String name, final boolean forArgument, boolean forDefined) {
		// Names are folded with the English locale, so "Foo" and "foo" share one entry.
		if (caseInsensitive) name = name.toLowerCase(Locale.ENGLISH);
		SymbolEntry result = (SymbolEntry) scopes.get(name);
		if (result == null) {
			result = new SymbolEntry(forArgument, forDefined);
			scopes.put(name, result);
		}
		// Marks existing entries as well as new ones, and never clears the flag.
		if (nestingDepth > 0) result.captured = true;
		
		return result;
	}
	
	/**
	 * A symbol and the references made to it.
	 */
	protected static class SymbolEntry
	{
		protected boolean defined = false;
		protected boolean argument = false;
		protected boolean captured = false;
		protected List references = new ArrayList();
		
		/**
		 * These flags are set only when the entry is first created; later lookups leave them as
		 * they are.
		 */
		protected SymbolEntry(boolean forArgument, boolean forDefined)
		{
			defined = forDefined;
			argument = forArgument;
		}
		
		protected void addReference(Node node, int kind, ScopeContext scope)
		{
			references.add(new SymbolReference(node, kind, scope));
		}
	}
	
	/**
	 * A single reference to a symbol: the node, the kind of use and where it was found.
	 */
	protected static class SymbolReference
	{
		protected Node node;
		protected int kind;
		protected ScopeContext scope;
		
		protected SymbolReference(Node node, int kind, ScopeContext scope)
		{
			this.node = node;
			this.kind = kind;
			this.scope = scope;
		}
	}
	
	protected static Logger2 log = LogFactory2.getLog(ScopeAnalyzer.class);
}
