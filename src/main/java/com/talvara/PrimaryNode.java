package com.talvara;

import java.util.List;

public class PrimaryNode extends PlaceCommand {
  public PrimaryNode(Symbol s, int charId, TransformMatrix transformMatrix,
      ColorTransform2 colorTransform, int layerId, String instanceName,
      int flags, List cliplist) {

    super(s, charId, transformMatrix, colorTransform, layerId, instanceName,
        flags, cliplist);

    // Set after super so it overrides whatever the PlaceCommand constructor stored.
    primary = true;
  }

  /**
   * Selects the visit(PrimaryNode) overload.
   */
  public Object execute(Visitor v, Object arg) throws Exception {
    return v.visit(this, arg);
  }
}
