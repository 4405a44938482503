package com.talvara;

import java.util.List;

public class ReplaceCommand extends PlaceCommand {
  public ReplaceCommand(Symbol s, int charId, TransformMatrix transformMatrix,
      AlphaColorTransform colorTransform, int layerId, String instanceName,
      int flags, List cliplist) {

    super(s, charId, transformMatrix, colorTransform, layerId, instanceName,
        flags, cliplist);

    // Set after super so it overrides whatever the PlaceCommand constructor stored.
    primary = true;
  }

  /**
   * Selects the visit(ReplaceCommand) overload.
   */
  public Object execute(Visitor v, Object arg) throws Exception {
    return v.visit(this, arg);
  }
}
