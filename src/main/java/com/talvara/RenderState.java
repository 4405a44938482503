/*
 * Mutable context for building a Movie. It writes header values straight into the target and holds
 * the data bytes and action codec. It also collects pending actions and the outputs of recorded
 * timelines, and keeps a stack of nested timelines. pushTimeline and popTimeline must be called in
 * pairs. The symbol table and segment index are taken from the movie once, at construction.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class RenderState
{
  private static Logger2 LOG;
  protected Movie target;
  protected ActionCodec codec;
  protected MovieSymbolTable fontTable;
  protected TextSegmentIndex textRegistry;
  /**
   * Filled by recordId; as a set, a repeated output is stored once.
   */
  protected Set seenIds = new HashSet();

  /**
   * Stays null until the first addItem, so getPendingItems returns null when nothing was added.
   */
  protected List pendingItems = null;

  protected boolean inFrame = false;

  protected byte[] data;

  protected Stack timelineStack = new Stack();

  protected TimelineBuilder currentTimeline;
  static Class logClass;

  static
  {
    Class clazz = logClass;
    if (clazz == null)
    {
      try
      {
        clazz = Class.forName("com.talvara.RenderState");
      }
      catch (ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
      logClass = clazz;
    }
    LOG = LogFactory2.getLog(clazz);
  }

  public RenderState(Movie target) {
    this.target = target;
    this.fontTable = target.getSymbolTable();
    this.textRegistry = target.getSegmentIndex();
  }
  /**
   * Width and height are truncated toward zero: 45.9 becomes 45, -1.5 becomes -1.
   */
  public void setHeader(int version, double width, double height, int frameRate, boolean compressed) {
    this.target.setVersion(version);
    this.target.setWidth((int)width);
    this.target.setHeight((int)height);
    this.target.setFrameRate(frameRate);
    this.target.setCompressed(compressed);
  }

  public Set getSeenIds()
  {
    return this.seenIds;
  }

  public byte[] getData() {
    return this.data;
  }

  public ActionCodec getCodec() {
    return this.codec;
  }

  public TextSegmentIndex getTextRegistry() {
    return this.textRegistry;
  }

  public Movie getTarget() {
    return this.target;
  }

  public MovieSymbolTable getFontTable() {
    return this.fontTable;
  }

  public List getPendingItems() {
    return this.pendingItems;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public void setCodec(ActionCodec codec) {
    this.codec = codec;
  }

  public void recordId()
  {
    // A timeline must have been pushed first; with currentTimeline null this throws
    // NullPointerException.
    this.seenIds.add(this.currentTimeline.getOutput());
  }

  public void addItem(Action item)
  {
    if (this.pendingItems == null) this.pendingItems = new ArrayList();
    this.pendingItems.add(item);
  }

  public void pushTimeline(TimelineBuilder timeline) {
    // The first push stores the initial null on the stack, so the matching pop restores the empty
    // state.
    this.timelineStack.push(this.currentTimeline);
    this.currentTimeline = timeline;
  }

  public TimelineBuilder popTimeline() {
    TimelineBuilder ret = null;
    // Popping an empty stack logs a warning, returns null and leaves the current timeline in
    // place. After one push, a pop returns the pushed timeline.
    if (this.timelineStack.size() > 0)
    {
      ret = this.currentTimeline;
      this.currentTimeline = ((TimelineBuilder)this.timelineStack.pop());
    }
    else
    {
      LOG.warn("No timeline context on stack");
    }

    return ret;
  }
}
