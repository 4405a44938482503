package com.talvara;

/**
 * Defines an entry
 */
public class SymbolEntry implements TypedToken {

  protected int symbolId;
  protected String symbolName;

  public SymbolEntry(String name, int id) {
    symbolName = name;
    symbolId = id;
  }

  /**
   * Gets the id of the symbol
   *
   * @return The symbol id
   */
  public int getType() {
    return symbolId;
  }

  /**
   * Gets the name of the symbol
   *
   * @return The symbol name
   */
  public String getName() {
    return symbolName;
  }

  /**
   * Accept a visitor. When receiving a visit this node will call the handler
   * method of the visitor appropriate to the operation represented by
   * Expr.<br>
   *
   * @param visitor NodeVisitor
   * @return visitor response code
   */
  public Object accept(NodeVisitor visitor, Object arg) {
    return visitor.visit(this, arg);
  }

  /**
   * Equal only when both the id and the name match. The name is compared with equals, so a null
   * name here throws.
   */
  public boolean equals(Object candidate) {
    if (candidate instanceof SymbolEntry) {
      SymbolEntry se = (SymbolEntry) candidate;
      if (symbolId == se.symbolId && symbolName.equals(se.symbolName)) {
        return true;
      }
      return false;
    }
    return false;
  }

}
