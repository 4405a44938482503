/*
 * Closed set of six reserved identifiers, each with a keyword, a flags bit and a scopeMask. The
 * flags are distinct powers of two from 1 to 256, so they can be combined with OR. scopeMask is 2,
 * 8 or 32 for this, arguments and super, and 0 for the other three. VALUES lists all six in
 * declaration order.
 */
package com.talvara;

public class ReservedWord {
  public static final ReservedWord THIS = new ReservedWord("this", 1, 2);
  public static final ReservedWord ARGUMENTS = new ReservedWord("arguments",
      4, 8);
  public static final ReservedWord SUPER = new ReservedWord("super", 16, 32);
  public static final ReservedWord ROOT = new ReservedWord("_root", 64, 0);
  public static final ReservedWord PARENT = new ReservedWord("_parent", 128,
      0);
  public static final ReservedWord GLOBAL = new ReservedWord("_global", 256,
      0);

  public static final ReservedWord VALUES[] = { THIS, ARGUMENTS, SUPER, ROOT,
      PARENT, GLOBAL };

  public final String keyword;
  public final int flags;
  public final int scopeMask;

  private ReservedWord(String keyword, int flags, int scopeMask) {
    this.keyword = keyword;
    this.flags = flags;
    this.scopeMask = scopeMask;
  }
}
