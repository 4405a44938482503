/*
 * Passes SwfTagWriter calls unchanged to one wrapped writer. A subclass can override single
 * methods and leave the rest to flow through. Each method reads the delegate field at call time.
 * When the field is null, void calls do nothing and calls that return a nested writer
 * (CodeVisitor, ShapeWriter, OutlineWriter, TextRecordWriter or a sprite SwfTagWriter) return
 * null. Nested writers come straight from the delegate and are not wrapped, so content written
 * through them never comes back through this class.
 */
package com.talvara;

import java.io.IOException;
import java.util.Vector;

public class ForwardingHandler implements SwfTagWriter {

  /**
   * Protected and not final, so a subclass can call it directly or replace it. Because every
   * method reads it fresh, a replacement takes effect from the next call.
   */
  protected SwfTagWriter delegate;

  /**
   * Null is accepted. Such a handler ignores void calls and returns null wherever a writer is
   * expected.
   */
  public ForwardingHandler(SwfTagWriter delegate) {
    this.delegate = delegate;
  }

  /**
   * Arguments are forwarded in the same order. Each signature must stay in step with
   * SwfTagWriter.
   */
  public void writeChunk(int op1, boolean op2, byte[] op3) throws IOException {
    if (delegate != null) {
      delegate.writeChunk(op1, op2, op3);
    }
  }

  /**
   * The long second argument is passed through without narrowing. The seven values keep their
   * positions.
   */
  public void onFrame(int op1, long op2, int op3, int op4, int op5, int op6,
      boolean op7) throws IOException {
    if (delegate != null) {
      delegate.onFrame(op1, op2, op3, op4, op5, op6, op7);
    }
  }

  /**
   * Forwarded when it arrives, so the delegate sees frame ends in the same order as the
   * surrounding tag calls.
   */
  public void tagShowFrame() throws IOException {
    if (delegate != null) {
      delegate.tagShowFrame();
    }
  }

  /**
   * The sound byte array is passed as the same reference, with no copy, so later changes by the
   * caller can reach the delegate if it keeps the array.
   */
  public void tagDefineSound(int op1, int op2, int op3, boolean op4,
      boolean op5, int op6, byte[] op7) throws IOException {
    if (delegate != null) {
      delegate.tagDefineSound(op1, op2, op3, op4, op5, op6, op7);
    }
  }

  /**
   * The four int and SoundInfo pairs must keep their positions. Swapping any of them would pair a
   * SoundInfo with the wrong int.
   */
  public void tagDefineButtonSound(int op1, int op2, SoundInfo op3, int op4,
      SoundInfo op5, int op6, SoundInfo op7, int op8, SoundInfo op9)
      throws IOException {
    if (delegate != null) {
      delegate.tagDefineButtonSound(op1, op2, op3, op4, op5, op6, op7, op8, op9);
    }
  }

  public void tagStartSound(int op1, SoundInfo op2) throws IOException {
    if (delegate != null) {
      delegate.tagStartSound(op1, op2);
    }
  }

  /**
   * The parameter list matches tagSoundStreamHead2, but the two stay separate calls so the
   * delegate knows which one was requested.
   */
  public void tagSoundStreamHead(int op1, boolean op2, boolean op3, int op4, int op5,
      boolean op6, boolean op7, int op8) throws IOException {
    if (delegate != null) {
      delegate.tagSoundStreamHead(op1, op2, op3, op4, op5, op6, op7, op8);
    }
  }

  /**
   * Same shape as tagSoundStreamHead, forwarded to the matching method on the delegate.
   */
  public void tagSoundStreamHead2(int op1, boolean op2, boolean op3, int op4,
      int op5, boolean op6, boolean op7, int op8) throws IOException {
    if (delegate != null) {
      delegate.tagSoundStreamHead2(op1, op2, op3, op4, op5, op6, op7, op8);
    }
  }

  /**
   * Each block is forwarded as soon as it is given, so block order is the caller's order.
   */
  public void tagSoundStreamBlock(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagSoundStreamBlock(op1);
    }
  }

  /**
   * The string goes through untouched; nothing is checked or changed here.
   */
  public void tagEnableDebuggerPassword(String op1) throws IOException {
    if (delegate != null) {
      delegate.tagEnableDebuggerPassword(op1);
    }
  }

  /**
   * Raw bytes are passed on without inspection.
   */
  public void tagProtect(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagProtect(op1);
    }
  }

  public void tagEnableDebugger2(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagEnableDebugger2(op1);
    }
  }

  public void tagMetadata(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagMetadata(op1);
    }
  }

  public void tagDebugId(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagDebugId(op1);
    }
  }

  public void tagFileAttributes(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagFileAttributes(op1);
    }
  }

  /**
   * The id and the image bytes keep their order. The image bytes are not parsed here.
   */
  public void tagDefineBits(int op1, byte[] op2) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBits(op1, op2);
    }
  }

  /**
   * Table bytes are forwarded as given. Any link to later image tags is left to the delegate.
   */
  public void tagJpegTables(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagJpegTables(op1);
    }
  }

  public void tagDefineBitsJpeg3(int op1, byte[] op2, byte[] op3) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBitsJpeg3(op1, op2, op3);
    }
  }

  /**
   * Only forwards the call. The delegate is not cleared, so calls made after tagEnd still reach
   * it.
   */
  public void tagEnd() throws IOException {
    if (delegate != null) {
      delegate.tagEnd();
    }
  }

  /**
   * Returns null rather than an empty visitor when there is no delegate, so code that writes
   * actions must check the result before use.
   */
  public CodeVisitor tagDoAction() throws IOException {
    CodeVisitor result = null;
    if (delegate != null) {
      result = delegate.tagDoAction();
    }
    return result;
  }

  /**
   * Shape records written to the returned writer go straight to the delegate's writer and bypass
   * this handler.
   */
  public ShapeWriter tagDefineShape(int op1, Rect op2)
      throws IOException {
    ShapeWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineShape(op1, op2);
    }
    return result;
  }

  /**
   * Same forwarding as tagDefineShape, but to the second variant.
   */
  public ShapeWriter tagDefineShape2(int op1, Rect op2)
      throws IOException {
    ShapeWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineShape2(op1, op2);
    }
    return result;
  }

  /**
   * Same forwarding as tagDefineShape, but to the third variant.
   */
  public ShapeWriter tagDefineShape3(int op1, Rect op2)
      throws IOException {
    ShapeWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineShape3(op1, op2);
    }
    return result;
  }

  public void tagScriptLimits(int op1) throws IOException {
    if (delegate != null) {
      delegate.tagScriptLimits(op1);
    }
  }

  public void tagPlaceObject(int op1, int op2, TransformMatrix op3, AlphaColorTransform op4)
      throws IOException {
    if (delegate != null) {
      delegate.tagPlaceObject(op1, op2, op3, op4);
    }
  }

  /**
   * All nine arguments pass by position. The CodeVisitor returned, or null, comes from the
   * delegate unchanged.
   */
  public CodeVisitor tagPlaceObject2(boolean op1, int op2, int op3, int op4,
      TransformMatrix op5, AlphaColorTransform op6, int op7, String op8,
      int op9) throws IOException {
    CodeVisitor result = null;
    if (delegate != null) {
      result = delegate.tagPlaceObject2(op1, op2, op3, op4, op5, op6, op7, op8,
          op9);
    }
    return result;
  }

  public void tagRemoveObject(int op1, int op2) throws IOException {
    if (delegate != null) {
      delegate.tagRemoveObject(op1, op2);
    }
  }

  public void tagRemoveObject2(int op1) throws IOException {
    if (delegate != null) {
      delegate.tagRemoveObject2(op1);
    }
  }

  public void tagSetBackgroundColor(RgbColor op1) throws IOException {
    if (delegate != null) {
      delegate.tagSetBackgroundColor(op1);
    }
  }

  public void tagFrameLabel(String op1, int op2) throws IOException {
    if (delegate != null) {
      delegate.tagFrameLabel(op1, op2);
    }
  }

  /**
   * Tags inside the sprite go to the writer returned here, not through this handler. A subclass
   * override therefore does not apply inside a sprite unless the subclass wraps this result as
   * well.
   */
  public SwfTagWriter tagDefineSprite(int op1) throws IOException {
    SwfTagWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineSprite(op1);
    }
    return result;
  }

  public void writeAttribute(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.writeAttribute(op1);
    }
  }

  public void tagEnableDebugger(byte[] op1) throws IOException {
    if (delegate != null) {
      delegate.tagEnableDebugger(op1);
    }
  }

  /**
   * The OutlineWriter comes from the delegate, or is null without one.
   */
  public OutlineWriter tagDefineFont(int op1, int op2) throws IOException {
    OutlineWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineFont(op1, op2);
    }
    return result;
  }

  public void tagDefineFontInfo(int op1, String op2, int op3, int[] op4,
      int op5) throws IOException {
    if (delegate != null) {
      delegate.tagDefineFontInfo(op1, op2, op3, op4, op5);
    }
  }

  /**
   * All fourteen arguments, including the parallel int and Rect arrays, pass by position. Their
   * lengths are not checked against each other here.
   */
  public OutlineWriter tagDefineFont2(int op1, int op2, int op3, String op4,
      int op5, int op6, int op7, int op8, int[] op9, int[] op10,
      Rect[] op11, int[] op12, int[] op13, int[] op14)
      throws IOException {
    OutlineWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineFont2(op1, op2, op3, op4, op5, op6, op7,
          op8, op9, op10, op11, op12, op13, op14);
    }
    return result;
  }

  /**
   * Fourteen arguments, forwarded in order with no defaults filled in.
   */
  public void tagDefineEditText(int op1, String op2, String op3,
      Rect op4, int op5, RgbColor op6, int op7, int op8, int op9,
      int op10, int op11, int op12, int op13, int op14) throws IOException {
    if (delegate != null) {
      delegate.tagDefineEditText(op1, op2, op3, op4, op5, op6, op7, op8, op9,
          op10, op11, op12, op13, op14);
    }
  }

  /**
   * The returned TextRecordWriter belongs to the delegate; text records written to it skip this
   * class.
   */
  public TextRecordWriter tagDefineText(int op1, Rect op2, TransformMatrix op3)
      throws IOException {
    TextRecordWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineText(op1, op2, op3);
    }
    return result;
  }

  /**
   * Same as tagDefineText, but to the second variant.
   */
  public TextRecordWriter tagDefineText2(int op1, Rect op2, TransformMatrix op3)
      throws IOException {
    TextRecordWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineText2(op1, op2, op3);
    }
    return result;
  }

  /**
   * The Vector is passed as the same object, so changes the delegate makes to it are visible to
   * the caller.
   */
  public CodeVisitor tagDefineButton(int op1, Vector op2)
      throws IOException {
    CodeVisitor result = null;
    if (delegate != null) {
      result = delegate.tagDefineButton(op1, op2);
    }
    return result;
  }

  public void tagDefineButtonCxform(int op1, ColorTransform op2) throws IOException {
    if (delegate != null) {
      delegate.tagDefineButtonCxform(op1, op2);
    }
  }

  /**
   * Forwards the boolean with the Vector. The result is null without a delegate.
   */
  public CodeVisitor tagDefineButton2(int op1, boolean op2, Vector op3)
      throws IOException {
    CodeVisitor result = null;
    if (delegate != null) {
      result = delegate.tagDefineButton2(op1, op2, op3);
    }
    return result;
  }

  public void tagExportAssets(String[] op1, int[] op2) throws IOException {
    if (delegate != null) {
      delegate.tagExportAssets(op1, op2);
    }
  }

  public void tagImportAssets(String op1, String[] op2, int[] op3)
      throws IOException {
    if (delegate != null) {
      delegate.tagImportAssets(op1, op2, op3);
    }
  }

  public void tagDefineQuickTimeMovie(int op1, String op2) throws IOException {
    if (delegate != null) {
      delegate.tagDefineQuickTimeMovie(op1, op2);
    }
  }

  public void tagDefineBitsJpeg2(int op1, byte[] op2) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBitsJpeg2(op1, op2);
    }
  }

  /**
   * The two Rect bounds keep their order.
   */
  public ShapeWriter tagDefineMorphShape(int op1, Rect op2,
      Rect op3) throws IOException {
    ShapeWriter result = null;
    if (delegate != null) {
      result = delegate.tagDefineMorphShape(op1, op2, op3);
    }
    return result;
  }

  /**
   * The palette and pixel arrays are forwarded as given. The delegate must accept a palette that
   * matches the format argument.
   */
  public void tagDefineBitsLossless(int op1, int op2, int op3, int op4, RgbColor[] op5,
      byte[] op6) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBitsLossless(op1, op2, op3, op4, op5, op6);
    }
  }

  public void tagDefineBitsLossless2(int op1, int op2, int op3, int op4,
      RgbColor[] op5, byte[] op6) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBitsLossless2(op1, op2, op3, op4, op5, op6);
    }
  }

  /**
   * Receives still-compressed pixel data, as InflatedImage sends it, without inflating it here.
   */
  public void tagDefineBitsLosslessData(int op1, int op2, int op3, int op4, int op5,
      byte[] op6, boolean op7) throws IOException {
    if (delegate != null) {
      delegate.tagDefineBitsLosslessData(op1, op2, op3, op4, op5, op6, op7);
    }
  }

  /**
   * Returns the delegate's CodeVisitor for the given id, or null.
   */
  public CodeVisitor tagDoInitAction(int op1) throws IOException {
    CodeVisitor result = null;
    if (delegate != null) {
      result = delegate.tagDoInitAction(op1);
    }
    return result;
  }

  public void tagDefineVideoStream(int op1, int op2, int op3, int op4, byte[] op5)
      throws IOException {
    if (delegate != null) {
      delegate.tagDefineVideoStream(op1, op2, op3, op4, op5);
    }
  }

  public void tagVideoFrame(int op1, byte[] op2) throws IOException {
    if (delegate != null) {
      delegate.tagVideoFrame(op1, op2);
    }
  }

  /**
   * The name and id arrays go through as given. Any pairing by index between them is left to the
   * delegate.
   */
  public void writeNameTable(String[] op1, int[] op2) throws IOException {
    if (delegate != null) {
      delegate.writeNameTable(op1, op2);
    }
  }

  public void tagSetTabIndex(int op1, int op2) throws IOException {
    if (delegate != null) {
      delegate.tagSetTabIndex(op1, op2);
    }
  }

  /**
   * The last forwarded method. The two strings and the SymbolInfo array keep their order.
   */
  public void writeTypedEntries(String op1, String op2, SymbolInfo[] op3)
      throws IOException {
    if (delegate != null) {
      delegate.writeTypedEntries(op1, op2, op3);
    }
  }

}
