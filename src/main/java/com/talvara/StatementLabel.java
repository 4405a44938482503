package com.talvara;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Label placed at a position of a statement.
 * References to it are bound by LabelRegistry.
 */
class StatementLabel implements Label
{
    // Label name
   protected String name;
   // Label placed statement.
   protected CodeBlock target;
   // Label position in desired statement bounds
   protected int position;
   // Label kind and range
   protected NamedFlag type;
   // References index.
   protected Map bindings = new HashMap();

    /**
     * LabelRegistry reads and changes these fields directly, for example position in shiftLabels.
     */
    public StatementLabel(String name,CodeBlock target, int position, NamedFlag kind)
	{
		this.name=name;
      this.target=target;
      this.position=position;
      this.type=kind;
	}

    public String getLabel()
   {
      return name;
   }

    public CodeBlock getKind()
   {
      return target;
   }

    public int getCount()
   {
      return position;
   }

    public NamedFlag getRange()
   {
      return type;
   }

    /**
     * Null when no references of that kind were bound.
     */
    public Set resolve( CodeBlock family)
   {
      return (Set) bindings.get(family);
   }

    protected void setType(NamedFlag type)
   {
      this.type = type;
   }

    protected void setBindings(Map refs)
   {
      // Keeps the given map itself, so later changes to it show through resolve.
      this.bindings = refs;
   }
}
