/*
 * Collects named labels placed at positions of code blocks and the references that name them, then
 * binds the two in resolve. defineLabel records an active label and notifies listeners waiting on
 * its name, while createReference files a reference by name and source block in a priority-ordered
 * set. resolve merges flagged labels that share a block and position into one master, moves their
 * references to the master's name, and gives each reference an owner, sending references from
 * other blocks through linkReference. shiftLabels keeps label positions and reference priorities
 * in step when a statement is inserted into a block.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class LabelRegistry
{
   protected static Logger2 log;

   //labels Map
   protected Map labels = new HashMap();

   //labels by statement and position
   protected Map labelsByPosition = new HashMap();

   //Map of unresolved label references
   protected Map references = new HashMap();

   //Map of handlers that will be notified when lable occurs.
   protected Map listeners = new HashMap();

   static
   {
      log = LogFactory2.getLog(LabelRegistry.class);
		LOOP_HEAD = new NamedFlag("Loop Head",false);
		DO_WHILE_HEAD = new NamedFlag("Do-While Head Label",true);
		END_BLOCK = new NamedFlag("End Block Label",true);
		ENUM_BREAK = new NamedFlag("Enum Break Label",false);
		ELSE_LABEL = new NamedFlag("Else Label",true);
		CASE_LABEL = new NamedFlag("Case Label",true);
		UNUSED = new NamedFlag("Unused",false);
		// defineLabel and linkReference give every label they create this flag.
		ACTIVE = new NamedFlag("Active",true);
   }

    public LabelRegistry()
   {
   }

    /**
     * Listeners are kept per label name in the order added; defineLabel calls them for that exact
     * name only, so a listener added after its label was defined runs only if the name is defined
     * again.
     */
    public void addListener( String name, LabelListener listener)
   {
      List list = (List) listeners.get(name);

      if(list == null)
      {
         list = new ArrayList();
         listeners.put(name, list);
      }
      list.add(listener);
   }

    /**
     * Inserts at the front of the list, so this listener runs before every one already registered
     * for the name.
     */
    public void addFirstListener( String name,
                                                 LabelListener listener)
   {
      List list = (List) listeners.get(name);

      if(list == null)
      {
         list = new ArrayList();
         listeners.put(name, list);
      }
      list.add(0, listener);
   }

    public Label defineLabel( String name,
                                               CodeBlock kind,
                                               int position)
   {
      StatementLabel result = new StatementLabel(name, kind, position, ACTIVE);

      // Defining a name again replaces the earlier entry in labels and notifies the same listeners
      // again.
      labels.put(name, result);

      List list = (List) listeners.get(name);
      
      if(list != null)
      {
         Iterator itr = list.iterator();
         
         while(itr.hasNext())
         {
            LabelListener listener = (LabelListener) itr.next();
            
            listener.handle(result);
         }
         return result;
      }
      return result;
   }

    public LabelReference createReference( final String name,
                                                    final CodeBlock kind,
                                                    final int priority)
   {
      return register(new Reference(name, kind, priority));
   }

   /**
    * Reference to a named label.
    */
   private static class Reference implements LabelReference
   {
      private String description;
      // Kind of labelled statement
      private CodeBlock sourceType;
      /**
       * Not final because shiftReferences raises it in place, and the TreeSet order set up in
       * register depends on it.
       */
      protected int priority;
      private Label owner;

      Reference(String description, CodeBlock sourceType, int priority)
      {
         this.description = description;
         this.sourceType = sourceType;
         this.priority = priority;
      }

      public void setOwner(Label owner)
      {
         this.owner = owner;
      }

      public void setDescription(String description)
      {
         this.description = description;
      }

      public String getDescription()
      {
         return description;
      }

      public CodeBlock getSourceType()
      {
         return sourceType;
      }

      public int getPriority()
      {
         return priority;
      }

      public Label getOwner()
      {
         return owner;
      }

      public boolean equals(Object obj)
      {
         // Matches any LabelReference with an equal name, the same source block instance and an
         // equal priority.
         if(obj instanceof LabelReference &&
            ((LabelReference) obj).getDescription().equals(description) &&
            ((LabelReference) obj).getSourceType() == sourceType &&
            ((LabelReference) obj).getPriority() == priority)
         {
            return true;
         }
         return false;
      }
   }

    /**
     * References are filed by name, then by source block, in a TreeSet ordered by orderComparator;
     * because that comparator looks only at priority, a reference whose priority equals one
     * already in the set is not added, though it is still returned.
     */
    protected LabelReference register( LabelReference bind)
   {
      Map map = (Map) references.get(bind.getDescription());

      if(map == null)
      {
         map = new HashMap();
         references.put(bind.getDescription(), map);
      }

      Set set = (Set) map.get(bind.getSourceType());

      if(set == null)
      {
         set = new TreeSet(orderComparator);
         map.put(bind.getSourceType(), set);
      }
      set.add(bind);
      return bind;
   }

    public void resolve()
   {
      //Merge active labels with labels already registered at the same position.
      Iterator itr = new HashSet(labels.keySet()).iterator();

      // Walks a copy of the names because labels.remove inside the loop would break an iterator
      // over the live key set.
      while(itr.hasNext())
      {
         String key = (String) itr.next();
         StatementLabel label = (StatementLabel) labels.get(key);

         // Only labels whose flag reports isFlagged take part in merging; the rest stay in labels
         // and never reach labelsByPosition.
         if(!label.getRange().isFlagged())
         {
            continue;
         }

        // A label already stored for the same block and position becomes the master; which of two
        // such labels is stored first depends on HashSet iteration order.
        Label master = findLabel(label.getKind(), label.getCount());

         if(master != null)
         {
            //Found label in repository
            //Relink references to master label
            master.getLabel();

            // References under this label's name are filed again under the master's name, and
            // dropping the label keeps the second pass from binding the old entries.
            relinkReferences(label, master);
            labels.remove(key);
         }
         else
         {
            //Add as new repository label
            putLabel(label.getKind(), label.getCount(), label);
         }
      }

      //At this point we bind references to the remaining labels
      itr = labels.keySet().iterator();

      while(itr.hasNext())
      {
         String key = (String) itr.next();
         StatementLabel label = (StatementLabel) labels.get(key);

         if(label == null)
         {
            log.debug("Cannot find label associated with name: " + key); 
         }

        CodeBlock kind = label.getKind();
         // References whose source block is the label's own block are bound directly; the rest are
         // pulled out of their set and given to linkReference, so the map handed to setBindings
         // keeps only same-block references.
         Map map = (Map) references.get(key);

         if(map != null)
         {
            Iterator cr = map.values().iterator();

            while(cr.hasNext())
            {
               Set set = (Set) cr.next();
               Iterator rtr = set.iterator();

               while(rtr.hasNext())
               {
                  Reference ref = (Reference) rtr.next();

                  if(kind == ref.getSourceType())
                  {
                     ref.setDescription(key);
                     ref.setOwner(label);
                  }
                  else
                  {
                     rtr.remove();
                     linkReference(ref, label);
                  }
               }
            }
            label.setBindings(map);
         }
      }
      // With the listener map gone, addListener, addFirstListener and defineLabel must all run
      // before resolve; afterwards they would dereference null.
      listeners = null;
   }

    private void relinkReferences( Label from,
                                                     Label to)
   {
      // Each reference under the old name is renamed to the target's name and passed through
      // register again, where its priority decides whether it joins the target's set; the entries
      // under the old name stay where they are.
      Map map = (Map) references.get(from.getLabel());

      if(map == null)
      {
         return;
      }

      String label = to.getLabel();
      Iterator kind = map.keySet().iterator();

      while(kind.hasNext())
      {
         Set set = (Set) map.get(kind.next());
         Iterator itr = set.iterator();

         while(itr.hasNext())
         {
				LabelReference bind = (LabelReference) itr.next();

				bind.setDescription(label);
            register(bind);
         }
      }
   }

    /**
     * The label defined under that name (after resolve, the name a reference carries), or null.
     */
    public Label getLabel( String name)
   {
      return (Label) labels.get(name);
   }

    /**
     * Only labels stored by putLabel during resolve are found here; defineLabel alone does not
     * fill labelsByPosition.
     */
    public Label findLabel( CodeBlock kind,
                                                   int position)
   {
      Label result = null;
      Map map = (Map) labelsByPosition.get(kind);

      if(map != null)
      {
         result = (Label) map.get(new Integer(position));
      }
      return result;
   }

    private void putLabel( CodeBlock kind,
                                             int position,
                                             Label bind)
   {
      Map map = (Map) labelsByPosition.get(kind);

      if(map == null)
      {
         // A TreeMap keeps positions sorted so findLabelInRange can walk them in ascending order
         // with tailMap.
         map = new TreeMap();
         labelsByPosition.put(kind, map);
      }
      map.put(new Integer(position), bind);
   }

    public void setLabelType( Label lab,
                                                NamedFlag type)
   {
      if(lab instanceof StatementLabel)
      {
         ((StatementLabel) lab).setType(type);
      }
      else
      {
         log.debug("Cannot set label type as unknown StatementLabel object"); 
      }
   }

    /**
     * Returns the lowest-positioned flagged label with a position from start to end inclusive;
     * with labels at 2, 5 and 9, start 3 and end 8, it checks 5 and stops at 9, giving the label
     * at 5 if flagged, else null.
     */
    protected Label findLabelInRange(CodeBlock kind, int start, int end)
   {
      SortedMap map = (SortedMap) labelsByPosition.get(kind);
      
      if(map != null)
      {
         //Iterate over all labels of the statement starting at given position
         Iterator position = map.tailMap(new Integer(start)).keySet().iterator();
         
         while(position.hasNext())
         {
            // Inspect single label if it occurs in valued range
            Integer pos = (Integer) position.next();
            if(pos.intValue() > end)
            {
               return null;
            }

            Label lab = (Label) map.get(pos);
            if(lab.getRange().isFlagged())
            {
               return lab;
            }
         }
      }
      return null;
   }

   private static Comparator orderComparator = new Comparator()
   {
      public int compare(Object o1, Object o2)
      {
         int prio1 = ((LabelReference) o1).getPriority();
         int prio2 = ((LabelReference) o2).getPriority();
         // Higher priorities sort first, so priorities 1, 3 and 2 iterate as 3, 2, 1; equal
         // priorities compare as 0, which the TreeSet treats as the same element.
         return prio2 < prio1 ? -1 : (prio1 == prio2 ? 0 : 1);
      }
   };
   
   public static final NamedFlag LOOP_HEAD;
   public static final NamedFlag DO_WHILE_HEAD;
   public static final NamedFlag END_BLOCK;
   public static final NamedFlag ENUM_BREAK;
   public static final NamedFlag ELSE_LABEL;
   public static final NamedFlag CASE_LABEL;
   public static final NamedFlag UNUSED;
   public static final NamedFlag ACTIVE;

   /**
    * Numbers the extra labels linkReference creates, giving dummy0, dummy1 and so on within one
    * registry.
    */
   private int dummyCounter = 0;

    /**
     * Called from resolve for a reference whose source block is not the master's block, after the
     * reference has left its binding set. indexOf finds which child of the source block's body
     * holds the master's block; when found, and the master's body has an EndAction at the master's
     * position, the reference moves to a label of the source block at that index.
     */
    private void linkReference(Reference ref, Label master)
   {
      CodeBlock type1 = ref.getSourceType();
      CodeBlock type2 = master.getKind();
      int position = indexOf(type1.getBody(), type2);

      if(position != -1)
      {
         Node operand = type2.getBody().getChild(master.getCount());

         // Only an EndAction at the master's position rebinds the reference; otherwise it keeps
         // its current owner and name.
         if(operand instanceof EndAction)
         {
            Label label = findLabel(type1, position);

            if(label == null)
            {
               String name = "dummy" + dummyCounter++; // Special non-empty label
               // This label is added to neither labels nor labelsByPosition; the reference that
               // owns it is its only holder.
               label = new StatementLabel(name, type1, position, ACTIVE);
            }
            ref.setDescription(label.getLabel());
            ref.setOwner(label);
         }
      }
      else
      {
         // When the master's block is not nested in the source block, the reference takes the
         // master as owner and the master's name.
         ref.setOwner(master);
         ref.setDescription(master.getLabel());
      }
   }

    /**
     * Searches the children and, through IfNode branches and CodeBlock bodies,
     * their descendants. A match inside child k counts as child k.
     */
    private int indexOf( Node top,
                                      Object target)
   {
      boolean isEqual = false;
      int size = top.getChildCount();
      int index = 0;

      while(index < size && isEqual == false)
      {
         Node operand = top.getChild(index);

         if(operand == target)
         {
            isEqual = true;
         }
         else if(operand instanceof IfNode)
         {
            isEqual = indexOf(((IfNode) operand).getThenBranch(), target) != -1;
            if(isEqual==false)
            {
               isEqual = indexOf(((IfNode) operand).getElseBranch(), target) != -1;
            }
         }
         else if(operand instanceof CodeBlock)
         {
            isEqual = indexOf(((CodeBlock) operand).getBody(), target) != -1;
         }
         // Index also advances after a match, so a target found at or inside child k gives k plus
         // one: a match at child 0 returns 1, and a match at the last child returns the child
         // count.
         index++;
      }
      if(isEqual == false)
      {
         index = -1;
      }
      return index;
   }

    public void shiftLabels( CodeBlock shape,
                                               int position)
   {
      // Labels on this shape at or after position move up one: positions 2, 4 and 5 with position
      // 4 become 2, 5 and 6. References from this shape move too, whether or not their label did
      // or is defined yet.
      Iterator itr = labels.values().iterator();
      
      while(itr.hasNext())
      {
         StatementLabel label = (StatementLabel) itr.next();
         
         if(label.target == shape && label.position >= position)
         {
            label.position++;
         }
      }
      itr = references.values().iterator();
      while(itr.hasNext())
      {
         shiftReferences((Map) itr.next(), shape, position);
      }
   }

    private void shiftReferences( Map map,
                                                 CodeBlock bounds,
                                                 int position)
   {
      Set set = (Set) map.get(bounds);

      if(set != null)
      {
         Iterator itr = set.iterator();

         while(itr.hasNext())
         {
            Reference label = (Reference) itr.next();

            // Every priority at or above position rises by one, so relative order, and with it the
            // TreeSet ordering, is kept: priorities 5, 3 and 1 with position 3 become 6, 4 and 1.
            if(label.priority >= position)
            {
               label.priority++;
            }
         }
      }
      else
      {
         return;
      }
   }
}
