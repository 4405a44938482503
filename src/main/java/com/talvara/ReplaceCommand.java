package com.talvara;

import java.util.List;

public class ReplaceCommand extends PlaceCommand {
  public ReplaceCommand(Symbol symbol, int depth, TransformMatrix transformMatrix,
      AlphaColorTransform colorTransform, int ratio, String instanceName,
      int clipDepth, List clipActions) {

    super(symbol, depth, transformMatrix, colorTransform, ratio, instanceName,
        clipDepth, clipActions);

    // Set after super so it overrides whatever the PlaceCommand constructor stored.
    replace = true;
  }

  /**
   * Selects the visit(ReplaceCommand) overload.
   */
  public Object execute(Visitor v, Object arg) throws Exception {
    return v.visit(this, arg);
  }
}
