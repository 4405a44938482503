/*
 * Walks a decoded syntax tree as a NodeVisitor and writes it back out as ActionScript source
 * through an IndentingPrintWriter. Each visit method prints its own node and recurses into
 * children with accept, printOperand, printBlock or printBinaryOperation. Statements inside a
 * block and header expressions of a for loop are told apart by expressionDepth, which decides
 * whether endCall and endStatement close the line. topLevelExpression and nestingDepth decide
 * whether an assignment is printed bare or wrapped in parentheses. withDepth decides whether clip
 * properties on an empty target use their bare name. mode, set with setMode before the walk, picks
 * how event handler headers are named, and a static block fills the keyword set used to choose
 * between dot and bracket member syntax.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
* Writes ActionScript source to an indenting print writer.
*/
public class ActionScriptPrinter implements NodeVisitor {
  /**
   * Assigned once in the static block at the end of the class; visits of nodes that cannot be
   * printed normally report here as well as writing an error comment into the output.
   */
  protected static Logger2 log;

  /**
   * Lower-case reserved words; isKeyword lowercases its argument before the lookup, so matching
   * ignores case, and a name found here is printed with bracket or set() syntax instead of dot or
   * plain assignment.
   */
  private static HashSet keywords;
  /**
   * Only compared with ActionScope.buttonActions in visit(EventHandlerNode); null or any other
   * value takes the clip event path.
   */
  public ActionScope mode;
  /**
   * Every visit writes here; each indent() in this class is paired with an outdent() so nesting
   * levels stay balanced.
   */
  public IndentingPrintWriter out;
  /**
   * Keep track of making inline statements.
   */
  protected int expressionDepth = 0;
  /**
   * Raised only while the body of a with block is printed; above zero, an empty property target is
   * written through getProperty or setProperty rather than as the bare property name.
   */
  protected int withDepth = 0;

  /**
   * Assume that the whole action is inline expressions unless otherwise declared.
   */
  protected boolean topLevelExpression = true;

  /**
   * Keep track of nesting so we don't add unnecessary parentheses.
   */
  protected int nestingDepth = 0;

  /**
   * Whether characters outside ASCII are written as unicode escapes.
   */
  private boolean escapeNonAscii = Configuration.getInstance().isUnicodeConstants();

  /**
   * Constructs a writer that outputs to the passed writer.
   */
  public ActionScriptPrinter(IndentingPrintWriter out) {
    // mode is left null until setMode is called, which visit(EventHandlerNode) treats like any
    // scope other than button actions.
    this.out = out;
  }

  /**
   * Has to be called before visiting event handlers of button actions, otherwise their flags are
   * decoded as clip events.
   */
  public void setMode(ActionScope mode) {
    this.mode = mode;
  }

  /**
   * getSize supplies the event flag word. In button scope the header is "on" with names from
   * buttonEventNames; otherwise flag values of 1024 or more also get "on", but with names drawn
   * only from the button events in clipEventNames, and smaller values get "onClipEvent". For
   * example, flags of 1024 in a clip scope give an "on" header.
   */
  public Object visit(EventHandlerNode node, Object arg) {
    int eventFlags = node.getSize();
    List args;

    String prefix = null;
    if (mode == ActionScope.buttonActions) {
      prefix = "on";
      args = buttonEventNames(eventFlags);
    } else {
      boolean button = false;

      // The comparison is on the whole flag value, so any value at or above 1024 chooses the
      // button form regardless of which lower bits are set.
      if (eventFlags >= 1024) {
        button = true;
        prefix = "on";
      } else {
        prefix = "onClipEvent";
      }

      args = clipEventNames(eventFlags, button);
    }

    // StringUtil.formatSignature joins the prefix with the collected event names to form the
    // header line.
    out.println(StringUtil.formatSignature(prefix, args));
    // Kind 1 braces the handler body even when it holds a single statement.
    printBlock(node.getBody(), false, 1);

    return null;
  }

  /**
   * The frame body is written at the current indent with no braces, so its statements appear as
   * top-level code.
   */
  public Object visit(FrameActionsNode node, Object arg) {
    node.getBody().accept(this, null);

    return null;
  }

  /**
   * Parameters are joined by StringUtil.join; the body is always braced and its closing brace ends
   * the line.
   */
  public Object visit(FunctionNode node, Object arg) {
    out.println("function " + node.getName() + "( " + StringUtil.join(node.getParameters()) + ")");
    printBlock(node.getBody(), false, 1);

    return null;
  }

  /**
   * topLevelExpression is forced true while the body prints, so assignments inside the function
   * print as plain statements even when the literal sits inside an expression, and it is restored
   * afterwards. printBlock also resets expressionDepth to zero for the body so its statements get
   * their terminators. keepLineOpen leaves the closing brace on the same line so the enclosing
   * expression can continue after it.
   */
  public Object visit(FunctionLiteral node, Object arg) {
    boolean isTopLevel = topLevelExpression;
    topLevelExpression = true;

    out.println("function ( " + StringUtil.join(node.getParameters()) + ")");
    out.indent();
    printBlock(node.getBody(), true, 1);
    out.outdent();

    topLevelExpression = isTopLevel;

    return null;
  }

  /**
   * A named target is written as a quoted, escaped string; otherwise the target expression goes
   * through printOperand. The body is braced unless it holds exactly one statement.
   */
  public Object visit(TellTargetNode node, Object arg) {
    out.print("tellTarget( ");
    if (node.isNamed())
      out.print("\"" + escapeString(node.getName()) + "\"");
    else
      printOperand(node.getChild());

    out.println(")");
    printBlock(node.getBody(), false, 2);

    return null;
  }

  /**
   * The frame value from getValue is written exactly as returned, with no adjustment and no
   * quoting.
   */
  public Object visit(WaitForFrameNode node, Object arg) {
    out.println("ifFrameLoaded( " + node.getValue() + " )");
    printBlock(node.getBody(), false, 2);

    return null;
  }

  /**
   * Only the condition is printed inside the parentheses; the body follows with braces unless it
   * is a single statement.
   */
  public Object visit(WaitForFrame2Node node, Object arg) {
    out.print("ifFrameLoaded( ");
    Node condition = node.getFirstOperand();
    // Each cast to BinaryOp and NumberSupplier below is reached only after the opcode and
    // instanceof checks before it succeed, because && stops at the first false test.
    int opCode = condition.getOpcode();
    //When the second operand is zero, only the first operand is written.
    if (((opCode == 191) || (opCode == 268)) && (((BinaryOp)condition).getSecond() instanceof NumberSupplier) && (((NumberSupplier)((BinaryOp)condition).getSecond()).getNumber().intValue() == 0)) {
      printOperand(condition.getChild(0));
    } else if ((opCode == 191) && (((BinaryOp)condition).getSecond() instanceof ConstantString) && (((BinaryOp)condition).getSecond().getLabel().equals("0"))) {
      printOperand(condition.getChild(0));
    } else {
      // Any other condition, including those opcodes with a non-zero second operand, is written
      // whole.
      printOperand(condition);
    }
    out.println(")");
    printBlock(node.getBody(), false, 2);

    return null;
  }

  /**
   * The with target is printed before withDepth is raised, so only the body sees the deeper level;
   * the decrement afterwards restores the previous value for any sibling statements.
   */
  public Object visit(WithNode node, Object arg) {
    out.print("with( ");
    printOperand(node.getLeft());
    out.println(")");
    withDepth++;
    printBlock(node.getBody(), false, 2);
    withDepth--;

    return null;
  }

  public Object visit(BreakNode node, Object arg) {
    out.println("break;");

    return null;
  }

  public Object visit(ContinueNode node, Object arg) {
    out.println("continue;");

    return null;
  }

  /**
   * endCall closes the call; at statement level it writes ");" and ends the line, inside an
   * expression just ")".
   */
  public Object visit(CallFrameAction a, Object arg) {
    out.print("call(");
    printOperand(a.getChild(0));
    endCall();

    return null;
  }

  /**
   * The clip name and new name go through printOperand, so plain names become quoted strings; the
   * depth is instead rewritten by stripLevelOffset and visited directly.
   */
  public Object visit(DuplicateClipAction a, Object arg) {
    out.print("duplicateMovieClip( ");
    printOperand(a.getChild(0));
    out.print(", ");
    printOperand(a.getChild(1));
    out.print(", ");

    Node depth = a.getChild(2);
    //if it is a plain number, it needs the level offset taken off.
    stripLevelOffset(depth).accept(this, null);
    endCall();

    return null;
  }

  /**
   * Returns a node with 16384 taken off. A NumberSupplier becomes an IntegerLiteral of its value
   * less 16384 (16389 gives 5); a NamedEntity has its label parsed and reduced the same way; an
   * add whose one operand is 16384 gives the other operand. Any other node, or an add with no
   * 16384 operand, is returned unchanged.
   */
  protected Node stripLevelOffset(Node a) {
    Node result = a;

    if (a instanceof NumberSupplier) {
      result = toIntConstant((NumberSupplier)a);
    } else if (a instanceof NamedEntity) {
      // A label of "16390" gives 6; a label that is not an integer makes Integer.parseInt throw
      // NumberFormatException, which is not caught here.
      result = new IntegerLiteral(Integer.parseInt(a.getLabel()) - 16384);
    } else if ((a instanceof TypedAddNode) || (a instanceof AddNode)) {
      // For depth + 16384 this yields depth; a null result means neither operand was the offset,
      // so result keeps the original add.
      Node operand = unwrapLevelOffset((BinaryOp)a);
      if (operand != null) result = operand;
    }

    return result;
  }

  /**
   * Convert a numeric constant associated with an instruction in the
   * NumberSupplier interface into an IntegerLiteral.
   * @param c a numeric constant associated with an
   *              instruction.
   * @return an IntegerLiteral with the value of c less the level offset 16384
   */
  protected IntegerLiteral toIntConstant(NumberSupplier c) {
    Number n = c.getNumber();
    // intValue truncates, so a value of 16384.7 becomes 16384 and then 0.
    return new IntegerLiteral(n.intValue() - 16384);
  }

  /**
   * Checks a binary operation for the level offset. If the first operand
   * or the second operand is the constant 16384, returns the other operand;
   * otherwise, returns null.
   * @param a the operation to check
   * @return the non-offset node if the offset is found, otherwise null.
   */
  protected Node unwrapLevelOffset(BinaryOp a) {
    //We assume that if it's 16384 it's a level offset. It's not perfect, but it's better than
    //doing nothing at all....

    Node result = null;
    // The first operand is checked before the second. If both are 16384, the second operand is
    // returned. A null result tells stripLevelOffset to keep the whole expression.
    Node child = a.getFirst();

    if ((child instanceof NumberSupplier) && (((NumberSupplier)child).getNumber().intValue() == 16384))
      result = a.getSecond();
    else if ((child instanceof NamedEntity) && (child.getLabel().equals("16384")))
      result = a.getSecond();
    else {
      // Reached only when the first operand is not the offset; the second operand is then tested
      // by the same two rules.
      child = a.getSecond();
      if ((child instanceof NumberSupplier) && (((NumberSupplier)child).getNumber().intValue() == 16384))
        result = a.getFirst();
      else if ((child instanceof NamedEntity) && (child.getLabel().equals("16384")))
        result = a.getFirst();
    }

    return result;
  }

  /**
   * The declared name is visited directly rather than through printOperand, so a NamedEntity is
   * not turned into a quoted string literal.
   */
  public Object visit(VarNode a, Object arg) {
    out.print("var ");
    a.getChild(0).accept(this, null);
    endStatement();

    return null;
  }

  /**
   * The name is visited directly so it stays unquoted, while the value goes through printOperand,
   * where a NamedEntity becomes a quoted string.
   */
  public Object visit(VarAssignmentNode a, Object arg) {
    out.print("var ");
    a.getChild(0).accept(this, null);
    out.print(" = ");
    printOperand(a.getChild(1));
    endStatement();

    return null;
  }

  /**
   * Writes one "var" for the whole list with comma-separated entries; only entries with opcode 161
   * also print " = " and their value. Entries a (plain) and b (opcode 161, value 3) give "var a, b
   * = 3;". An empty list writes nothing, not even a terminator.
   */
  public Object visit(VarListNode node, Object arg) {
      int count = node.getChildCount();
      if (count > 0) {
        out.print("var ");
        for (int i = 0; i < count; i++) {
          Node e = node.getChild(i);
          int type = e.getOpcode();

          Node identifier = e.getChild(0);
          identifier.accept(this, arg);
          if (type == 161) {
            out.print(" = ");
            printOperand(e.getChild(1));
          }
          if (i < (count - 1)) out.print(", ");
        }
        endStatement();
        return null;
      } else {
        return null;
      }
  }

  /**
   * The condition is getFirst and the body getSecond. With more than one statement "do" stays open
   * so the braces begin on the same line; with one statement printBlock adds no braces and the
   * statement goes on the next line; an empty body gets "do" on its own line followed by "{" and
   * "}".
   */
  public Object visit(DoWhileNode a, Object arg) {
    //Do loop
    Node body = a.getSecond();
    if (body.getChildCount() > 1) {
      out.print("do");
    } else {
      out.println("do");
    }
    // keepLineOpen leaves a closing brace open on its line so "while (" follows it directly.
    printBlock(body, true, 2);

    out.print("while (");
    printOperand(a.getFirst());
    out.println(");");

    return null;
  }

  /**
   * Writes nothing; the end marker has no source form.
   */
  public Object visit(EndAction node, Object arg) {
    return null;
  }

  public Object visit(StopDragAction a, Object arg) {
    out.print("stopDrag(");
    endCall();
    return null;
  }

  /**
   * The flag decides whether "var " is written before the loop variable; both the variable and the
   * object are visited directly, so neither is quoted.
   */
  public Object visit(ForInNode a, Object arg) {
    String prefix;
    if (a.isFlag())
      prefix = "var ";
    else
      prefix = "";

    Node body = a.getThird();

    out.print("for( " + prefix);
    a.getFirst().accept(this, null);
    out.print(" in ");
    a.getSecond().accept(this, null);
    out.println(")");
    printBlock(body, false, 2);

    return null;
  }

  /**
   * A child with opcode 190 is unwrapped: only its first child is visited and no terminator is
   * added here. Any other child is visited and then ended with endStatement, which writes ";" only
   * at statement level.
   */
  public Object visit(ExpressionStatement a, Object arg) {
    Node condition = a.getChild(0);
    if (condition.getOpcode() == 190)
      condition.getChild(0).accept(this, null);
    else {
      condition.accept(this, null);
      endStatement();
    }

    return null;
  }

  /**
   * expressionDepth is raised for the whole header so calls and assignments in the init and update
   * parts end with ")" or nothing instead of ";" and a newline. An EmptyStatement init and a null
   * update are left out, leaving "for (; cond; )". The depth is lowered before the body, which
   * printBlock resets to zero anyway.
   */
  public Object visit(ForStatement a, Object arg) {
    out.print("for (");
    expressionDepth++;
    Node child = a.getInit();
    if (!(child instanceof EmptyStatement)) child.accept(this, arg);
    out.print("; ");
    printOperand(a.getCondition());
    out.print("; ");
    child = a.getUpdate();
    if (child != null) child.accept(this, null);

    out.println(")");
    expressionDepth--;
    printBlock(a.getBody(), false, 2);

    return null;
  }

  /**
   * url comes from getName and target from getValue. A target beginning with "_level" has those
   * six characters removed and switches to the Num forms. Then: both empty gives getURL('', ''; an
   * empty url gives an unload; a url with a print or printasbitmap scheme gives a print call; an
   * fscommand scheme gives an fscommand call; anything else gives loadMovieNum or getUrl. Every
   * branch leaves one parenthesis for endCall to close.
   */
  public Object visit(GetUrlNode a, Object arg) {
    String url = a.getName();
    String target = a.getValue();

    // Used only as a flag, 0 for a named target and 1 for a level number.
    int levelNum = 0;
    if (target.startsWith("_level")) {
      levelNum = 1;
      // "_level2" leaves "2", which the Num forms write unquoted so it reads as a number; "_level"
      // alone leaves an empty target.
      target = target.substring(6);
    }

    boolean handled = false;

    if ((url.length() == 0) && (target.length() == 0)) {
      out.print("getURL('', ''");
    } else {
      if (url.length() == 0) {

        if (levelNum != 0) {
          // The level number is written raw, as in "unloadMovieNum(2".
          out.print("unloadMovieNum(" + target + "");
        } else {
          out.print("unloadMovie(\"" + escapeString(target) + "\"");
        }

      } else {
        int index = url.indexOf(':');
        // A colon at position 0 or no colon at all skips scheme handling and falls to the load or
        // getUrl forms.
        if (index > 0) {
          String kind = url.substring(0, index);
          String test = kind.toLowerCase();
          if ((test.equals("print")) || (test.equals("printasbitmap"))) {
            handled = true;
            String transform;
            // The transform starts two characters after the colon: "print:#bframe" has the colon
            // at 5 and gives "bframe". When the url has no more than index + 2 characters, such as
            // "print:#", the transform is "bmovie".
            if (url.length() > (index + 2)) {
              transform = url.substring(index + 2);
            } else {
              transform = "bmovie";
            }

            if (levelNum != 0) {
              // kind keeps the scheme as written, so "Print:" yields "PrintNum(" and
              // "printasbitmap:" yields "printasbitmap(".
              out.print(kind + "Num(" + target + " , \"" + escapeString(transform) + "\"");
            } else {
              out.print(kind + "(\"" + escapeString(target) + "\", \"" + escapeString(transform) + "\"");
            }
          } else if (test.equals("fscommand")) {
            handled = true;
            out.print(kind + "( ");

            // Everything after the colon is the command: "FSCommand:quit" writes FSCommand(
            // "quit". The test for a second argument uses the stripped target, but the argument
            // printed is the full value from getValue.
            String command = url.substring(index + 1);
            out.print("\"" + escapeString(command) + "\"");

            if ((target != null) && (target.length() > 0)) {
              out.print(", \"" + escapeString(a.getValue()) + "\"");
            }
          }
        }

        // Reached for a url without a recognised scheme, and for a url whose colon is absent or at
        // position 0.
        if (!handled) {
          if (levelNum != 0) {
            // The url is quoted and escaped, and the level number follows unquoted.
            out.print("loadMovieNum( \"" + escapeString(a.getName()) + "\", " + target);
          } else {
            out.print("getUrl( ");
            // printStringLiteral quotes and escapes the url, writing "" for an empty string.
            printStringLiteral(a.getName());
            out.print(", \"" + escapeString(target) + "\"");
          }
        }
      }
    }

    // Closes the single open parenthesis left by whichever branch ran.
    endCall();

    return null;
  }

  /**
   * Child 0 is the url expression and child 1 the target. getStart picks an optional method
   * argument and getEnd picks the call name. A target recognised as a level is replaced by its
   * level number and visited directly so it prints unquoted; other targets go through
   * printOperand. The fscommand and print forms are handed to tryPrintFsCommand, which writes a
   * whole statement and returns early.
   */
  public Object visit(GetUrl2Node a, Object arg) {
    boolean hasMethod = false;
    String method = "";

    Node operand = a.getChild(0);
    Node urlVariable = a.getChild(1);
    boolean isLevel = false;

    if (urlVariable instanceof NamedEntity) {
      String check = urlVariable.getLabel();
      // "_level3" becomes a PathLiteral "3", which prints bare; a label containing "/" is treated
      // as an ordinary path and keeps its quotes.
      if (check.startsWith("_level") && (check.indexOf("/") == -1)) {
        isLevel = true;
        urlVariable = new PathLiteral(check.substring(6));
      }
    } else if (urlVariable instanceof StringAddNode) {
      Node part1 = urlVariable.getChild(0);
      // For "_level" + n the second part n becomes the target, printed as is.
      if ((part1 instanceof NamedEntity) && (part1.getLabel().equals("_level"))) {
        urlVariable = urlVariable.getChild(1);
        isLevel = true;
      }
    }

    // Start value 1 adds "GET", 2 adds "POST"; any other value adds no method argument.
    switch (a.getStart()) {
      case 1:
        method = "\"GET\"";
        hasMethod = true;
        break;

      case 2:
        method = "\"POST\"";
        hasMethod = true;
        break;

      default:
        break;
    }

    int loadMode = a.getEnd();

    switch (loadMode) {
      case 0:
        // An empty-named url means unload; break leaves "unloadMovie(" or "unloadMovieNum(" open,
        // and the target and closing parenthesis are written after the switch.
        if ((operand instanceof NamedEntity) && (operand.getLabel().length() == 0)) {
          out.print("unloadMovie" + (isLevel ? "Num" : "") + "(");
          break;
        } else if (tryPrintFsCommand(operand, urlVariable)) return arg;

        if (isLevel)
          out.print("loadMovieNum(");
        else
          out.print("getURL(");

        printOperand(operand);
        out.print(", ");
        break;

      case 1:
        if ((operand instanceof NamedEntity) && (operand.getLabel().length() == 0)) {
          // Load mode 1 writes unloadMovie without Num, even when the target was recognised as a
          // level.
          out.print("unloadMovie(");
          break;
        }

        out.print("loadMovie(");
        printOperand(operand);
        out.print(", ");
        break;

      case 3:
        out.print("loadVariablesNum( ");
        printOperand(operand);
        out.print(", ");
        break;

      case 4:
        out.print("loadVariables( ");
        printOperand(operand);
        out.print(", ");
        break;

      // An unrecognised mode still falls through to printing the target and closing the call, so
      // the output holds the error comment followed by the target and ")".
      default:
        log.warn("Unknown load mode for getURL:" + a.getEnd());
        out.print("/*getUrl Error*/");
        break;
    }

    // The level number node is visited directly so it stays unquoted; other targets go through
    // printOperand, where a NamedEntity becomes a quoted string.
    if (isLevel) {
      urlVariable.accept(this, null);
    } else {
      printOperand(urlVariable);
    }

    if (hasMethod) {
      out.print(", " + method);
    }

    endCall();

    return null;
  }

  /**
   * An IntegerLiteral frame is printed one higher, 0 as 1; any other frame expression is printed
   * unchanged without that adjustment.
   */
  public Object visit(GotoFrame2Node a, Object arg) {
    String command;

    if (a.isPlay())
      command = "gotoAndPlay";
    else
      command = "gotoAndStop";

    out.print(command + "( ");
    if (a.getChild(0) instanceof IntegerLiteral) {
      int number = ((IntegerLiteral)a.getChild(0)).getIntValue();
      out.print(number + 1);
    } else {
      printOperand(a.getChild(0));
    }
    endCall();

    return null;
  }

  /**
   * The label is quoted and escaped, as in gotoAndStop( "intro" ).
   */
  public Object visit(GotoLabelNode a, Object arg) {
    String command;

    if (a.isPlay())
      command = "gotoAndPlay";
    else
      command = "gotoAndStop";

    out.print(command + "( \"" + escapeString(a.getValue()) + "\"");
    endCall();

    return null;
  }

  public Object visit(GotoFrameNode a, Object arg) {
    String command;

    if (a.isPlay())
      command = "gotoAndPlay";
    else
      command = "gotoAndStop";

    // Counting from zero, as in visit(GotoFrame2Node): index 4 is written as frame 5.
    out.print(command + "( " + (a.getIndex() + 1));
    endCall();

    return null;
  }

  /**
   * The condition and then branch always print. When a non-empty else follows, a single-statement
   * then branch is forced into braces with kind 1; otherwise kind 2 braces it unless it has
   * exactly one statement. A null or empty else branch is left out.
   */
  public Object visit(IfNode node, Object arg) {
    out.print("if( ");
    Node block = node.getCondition();
    printOperand(block);
    out.println(" )");

    block = node.getThenBranch();
    Node elseblock = node.getElseBranch();
    boolean hasElse = (elseblock != null) && (elseblock.getChildCount() > 0);

    int depth = 2;
    if (hasElse && (block.getChildCount() == 1)) depth = 1;

    printBlock(block, false, depth);

    if (hasElse) {
      //Handle the common case of else-if - not necessarily an inline statement.
      if ((elseblock.getChildCount() == 1) && (elseblock.getChild(0) instanceof IfNode)) {
        out.print("else ");
        elseblock.getChild(0).accept(this, null);
      } else {
        out.println("else");
        printBlock(elseblock, false, 2);
      }
    }
    return null;
  }

  /**
   * Writes an error comment line and a warning; nothing else is produced for this node.
   */
  public Object visit(IfJumpNode ifJump, Object arg) {
    out.println("//Error: IfJump Error here");
    log.warn("IfJump action should not have progressed this far");
    return null;
  }

  /**
   * Same handling as visit(IfJumpNode): an error comment line and a warning.
   */
  public Object visit(JumpNode jump, Object arg) {
    out.println("//Error: Jump Error here");
    log.warn("Jump action should not have progressed this far");
    return null;
  }

  /**
   * The lock flag is written between the target and the four bound expressions, which follow in
   * getSecond through getFifth order.
   */
  public Object visit(StartDragBoundsAction a, Object arg) {
    out.print("startDrag( ");
    printOperand(a.getFirst());
    out.print(", ");

    if (a.getFlag())
      out.print("true");
    else
      out.print("false");
    out.print(", ");
    printOperand(a.getSecond());
    out.print(", ");
    printOperand(a.getThird());
    out.print(", ");
    printOperand(a.getFourth());
    out.print(", ");
    printOperand(a.getFifth());
    endCall();

    return null;
  }

  /**
   * Only the target and lock flag are written; no bounds follow.
   */
  public Object visit(StartDragAction a, Object arg) {
    out.print("startDrag( ");
    printOperand(a.getTarget());
    out.print(", ");
    if (a.isLockCenter())
      out.print("true");
    else
      out.print("false");
    endCall();

    return null;
  }

  /**
   * Zero-argument actions write their name and "(" and leave the close to endCall, giving
   * "prevFrame();" as a statement or "prevFrame()" inside an expression.
   */
  public Object visit(PrevFrameAction a, Object arg) {
    out.print("prevFrame(");
    endCall();

    return null;
  }

  public Object visit(NextFrameAction a, Object arg) {
    out.print("nextFrame(");
    endCall();

    return null;
  }

  public Object visit(PlayAction a, Object arg) {
    out.print("play(");
    endCall();

    return null;
  }

  public Object visit(StopAction a, Object arg) {
    out.print("stop(");
    endCall();

    return null;
  }

  public Object visit(StopAllSoundsAction a, Object arg) {
    out.print("stopAllSounds(");
    endCall();

    return null;
  }

  /**
   * indent is raised before the subject is printed, so every case label sits one level in;
   * printCaseClause adds a further level for each case body, and the outdent before the closing
   * brace brings it back.
   */
  public Object visit(SwitchNode node, Object arg) {

    out.print("switch(");
    out.indent();
    printOperand(node.getSubject());
    out.println(") {");

    printCaseBlock(node.getCaseBlock());

    out.outdent();
    out.println("}");

    return null;
  }

  /**
   * Each child is cast to CaseClause; a child of another type throws ClassCastException.
   */
  private void printCaseBlock(CaseBlock block) {
    for (int i = 0, count = block.getChildCount(); i < count; i++) {
      printCaseClause((CaseClause)block.getChild(i));
    }
  }

  private void printCaseClause(CaseClause cc) {
    // A null clause writes nothing and the remaining clauses still print.
    if (cc == null) return;

    if (cc.isDefault()) {
      out.print("default");
    } else {
      out.print("case ");
      printOperand(cc.getValue());
    }

    out.println(" :");
    out.indent();
    // Kind 3 is never braced; together with the surrounding indent and printBlock's own indent,
    // body lines sit two levels deeper than the case label.
    printBlock(cc.getBody(), false, 3);
    out.outdent();
  }

  public Object visit(ToggleHighQualityAction a, Object arg) {
    out.print("toggleHighQuality(");
    endCall();

    return null;
  }

  /**
   * The argument goes through printOperand, so a plain name becomes a quoted string.
   */
  public Object visit(TraceAction a, Object arg) {
    out.print("trace(");
    printOperand(a.getChild(0));
    endCall();

    return null;
  }

  public Object visit(RemoveClipAction a, Object arg) {
    out.print("removeMovieClip( ");
    printOperand(a.getChild(0));
    endCall();

    return null;
  }

  /**
   * An UndefinedNode value is left out, which writes "return ;" at statement level.
   */
  public Object visit(ReturnNode node, Object arg) {
    out.print("return ");
    Node child = node.getChild(0);
    if (!(child instanceof UndefinedNode))
      printOperand(child);

    endStatement();

    return null;
  }

  /**
   * Writes an assignment to a member of an object.
   *
   */
  public Object visit(SetMemberNode a, Object arg) {
    // The bare form is used only when this is a top-level expression at nestingDepth 0. Clearing
    // topLevelExpression while printing makes any assignment nested in the value print in
    // parentheses, as in a.b = (c.d = 1); the flag is restored after.
    boolean isTopLevel = topLevelExpression;
    if (isTopLevel && (nestingDepth == 0))
      topLevelExpression = false;
    else
      out.print("(");
    Node container = a.getChild(0);
    Node index = a.getChild(1);
    Node value = a.getChild(2);

    // printMemberAccess picks a.b or a["x"] depending on whether the member name is an identifier.
    printMemberAccess(container, index);
    out.print(" = ");
    printOperand(value);

    endStatement();

    if (isTopLevel && (nestingDepth == 0))
      topLevelExpression = true;
    else
      out.print(")");

    return null;
  }

  /**
   * Handles the SetProperty opcode. This operation changes the value of a
   * property in a movie clip.
   *
   */
  public Object visit(SetPropertyNode a, Object arg) {
    Node left = a.getLeft();

    // An empty NamedEntity target outside any with block prints as "name = value", wrapped in
    // parentheses under the same rule as visit(SetMemberNode). Any other target writes
    // setProperty(target, name, value). getMode selects the property whose name is looked up in
    // PropertyRegistry.
    if ((left instanceof NamedEntity) && (left.getLabel().length() ==0) && (withDepth == 0)) {
      boolean isTopLevel = topLevelExpression;
      if (isTopLevel && (nestingDepth == 0))
        topLevelExpression = false;
      else
        out.print("(");

      out.print(PropertyRegistry.getInstance().getProperty(a.getMode()).getName() + " = ");
      printOperand(a.getRight());

      endStatement();

      if (isTopLevel && (nestingDepth == 0))
        topLevelExpression = true;
      else
        out.print(")");
    } else {
      out.print("setProperty( ");
      printOperand(left);
      out.print(", ");
      out.print(PropertyRegistry.getInstance().getProperty(a.getMode()).getName());
      out.print(", ");
      printOperand(a.getRight());

      endCall();
    }

    return null;
  }

  /**
   * Handles the SetVariable opcode. This operation finds a variable by name and
   * assigns a value to the variable.
   *
   */
  public Object visit(SetVariableNode a, Object arg) {
    // Uses the same bare-or-parenthesised rule as visit(SetMemberNode) and restores
    // topLevelExpression afterwards.
    boolean isTopLevel = topLevelExpression;
    if (isTopLevel && (nestingDepth == 0))
      topLevelExpression = false;
    else
      out.print("(");

    Node variable = a.getChild(0);
    //The identifier needs to be checked so names that are not plain identifiers use set()
    if ((variable instanceof NamedEntity) && isIdentifier(variable.getLabel())) {
      variable.accept(this, null);
      out.print(" = ");
      printOperand(a.getChild(1));
      endStatement();
    } else {
      // A name that fails isIdentifier, such as "my var" or a keyword like "new", is written as
      // set("my var", value) through printOperand.
      out.print("set(");
      printOperand(variable);
      out.print(", ");
      printOperand(a.getChild(1));
      endCall();
    }

    if (isTopLevel && (nestingDepth == 0))
      topLevelExpression = true;
    else
      out.print(")");

    return null;
  }

  /**
   * The condition is getLeft and the body getRight, which is braced unless it holds exactly one
   * statement.
   */
  public Object visit(WhileNode a, Object arg) {
    out.print("while (");
    Node condition = a.getLeft();
    printOperand(condition);
    out.println(")");

    Node body = a.getRight();
    printBlock(body, false, 2);

    return null;
  }

  /**
   * Writes only the token's name, with no quoting or escaping.
   */
  public Object visit(TypedToken a, Object arg) {
    String opName = a.getName();
    out.print(opName);

    return null;
  }

  public Object visit(StatementValue a, Object arg) {
    // The inner node is written as an expression, so endCall and endStatement add no terminator
    // inside it. A statement node reaching visit(ExpressionStatement) through here still gets its ";" there.
    expressionDepth++;
    a.getInner().accept(this, null);
    expressionDepth--;

    return null;
  }

  public Object visit(AddNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(AndKeywordNode a, Object arg) {
    printOperation(a);

    return null;
  }

  /**
   * The argument is visited directly, unlike ord, which uses printOperand, so a plain name here is
   * not quoted.
   */
  public Object visit(ChrNode a, Object arg) {
    out.print("chr(");
    a.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  public Object visit(MbChrNode a, Object arg) {
    out.print("mbchr(");
    a.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  /**
   * Writes nothing for a BinaryOp that reaches this general overload; only a warning naming its
   * class is logged.
   */
  public Object visit(BinaryOp a, Object arg) {
    log.warn("Been visited by BinaryExpression of type:" + a.getClass());

    return null;
  }

  public Object visit(BitAndNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(BitNotNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(BitOrNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(BitXorNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(BooleanConstant a, Object arg) {
    out.print(a.getValue());
    return null;
  }

  /**
   * Names, function literals, call results and member calls are written directly as the callee;
   * any other callee expression is wrapped in eval(...). The argument list follows in parentheses.
   */
  public Object visit(CallFunctionNode a, Object arg) {
    Node funcName = a.getLeft();

    if ((funcName instanceof NamedEntity) || (funcName instanceof FunctionLiteral) || (funcName instanceof CallFunctionNode) || (funcName instanceof MemberCall)) {
      funcName.accept(this, null);
    } else {
      printEval(funcName);
    }

    printArgumentList(a.getRight());

    return null;
  }

  /**
   * Each argument goes through printOperand, so plain names become quoted strings; an empty list
   * writes "()".
   */
  private void printArgumentList(Node args) {
    out.print("(");
    int count = args.getChildCount();
    for (int i = 0; i < count; i++) {
      printOperand(args.getChild(i));
      if (i < (count -1))
        out.print(", ");
    }
    out.print(")");
  }

  /**
   * When the function node has opcode 271 only the object is written before the argument list;
   * otherwise the call is printed as a member access on the object.
   */
  public Object visit(MemberCall a, Object arg) {
    Node object = a.getFirst();
    Node function = a.getSecond();

    if (function.getOpcode() == 271) {
      object.accept(this, null);
    } else {
      printMemberAccess(object, function);
    }

    printArgumentList(a.getThird());

    return null;
  }

  public Object visit(MbOrdNode a, Object arg) {
    out.print("mbord(");
    a.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  public Object visit(OrdNode a, Object arg) {
    out.print("ord(");
    printOperand(a.getChild(0));
    out.print(")");

    return null;
  }

  /**
   * Writes both operands separated by a comma.
   */
  public Object visit(CommaNode a, Object arg) {
    // expressionDepth is raised so calls and statements on either side end inline with ")" or
    // nothing instead of ";" and a newline.
    expressionDepth++;
    a.getFirst().accept(this, arg);
    out.print(", ");
    a.getSecond().accept(this, arg);
    expressionDepth--;

    return null;
  }

  public Object visit(StringAddNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Writes a ternary expression of the form a ? b : c.
   *
   */
  public Object visit(TernaryNode a, Object arg) {
    printOperation(a);
    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(LogicalAndNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(LogicalOrNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(ToNumberNode node, Object arg) {
    out.print("Number(");
    printOperand(node.getChild(0));
    out.print(")");

    return null;
  }

  public Object visit(ToStringNode node, Object arg) {
    out.print("String(");
    printOperand(node.getChild(0));
    out.print(")");

    return null;
  }

  /**
   * A dirty node prints the short form: when isPostfix returns true the operator follows the
   * operand (x--), otherwise it precedes it (--x). Otherwise a SubtractNode of the operand and 1
   * is built and printed, giving x - 1.
   */
  public Object visit(DecrementNode node, Object arg) {
    if (node.isDirty()) {
      boolean isPre = node.isPostfix();

      if (!isPre) out.print("--");
      node.getChild(0).accept(this, null);
      if (isPre) out.print("--");
    } else {
      SubtractNode expr = new SubtractNode(node.getChild(0), new IntegerLiteral(1));
      expr.accept(this, arg);
    }

    return null;
  }

  /**
   * printMemberAccess chooses between delete(a.b) and delete(a["b"]).
   */
  public Object visit(DeleteMemberNode a, Object arg) {
    out.print("delete(");
    printMemberAccess(a.getFirst(), a.getSecond());
    out.print(")");

    return null;
  }

  public Object visit(DeleteNode node, Object arg) {
    out.print("delete(");
    node.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(DivisionNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Prints a numeric value.
   *
   */
  public Object visit(DoubleConstant node, Object arg) {
    // Infinities and NaN are written as Number constants; other values use Java's double
    // formatting, so 3 prints as 3.0 and 1e21 as 1.0E21.
    double value = node.getValue();

    if (value == Double.POSITIVE_INFINITY) {
      out.print("Number.POSITIVE_INFINITY");
    } else if (value == Double.NEGATIVE_INFINITY) {
      out.print("Number.NEGATIVE_INFINITY");
    } else if (Double.isNaN(value)) {
      out.print("Number.NaN");
    } else {
      out.print(value);
    }

    return null;
  }

  public Object visit(ZeroLiteral node, Object arg) {
    out.print("0");
    return null;
  }

  public Object visit(DuplicateNode node, Object arg) {
    // Only the duplicated child is printed, once; the duplication itself leaves no trace in the
    // output.
    log.info("Duplicate Expression found");
    node.getChild(0).accept(this, null);
    return null;
  }

  public Object visit(EnumerateNode node, Object arg) {
    log.warn("Found an EnumerationExpression - get your act together and fix this, someone...");
    // A placeholder comment is written in place of any expression.
    out.print("/* Enumerate here */");
    return null;
  }

  public Object visit(EnumerateValueNode node, Object arg) {
    log.warn("Found an EnumerateValueExpression - get your act together and fix this, someone...");
    out.print("/* EnumerateValue here */");
    return null;
  }

  public Object visit(EqualsNode node, Object arg) {
    printOperation(node);
    return null;
  }

  public Object visit(FloatConstant node, Object arg) {
    out.print(node.getValue());
    return null;
  }

  /**
   * Visits a Get member expression.
   *
   * This is a higher-precedence operation so we don't need to add
   * parens.
   */
  public Object visit(GetMemberNode node, Object arg) {
    printMemberAccess(node.getFirst(), node.getSecond());

    return null;
  }

  /**
   * Prints a GetProperty expression.
   *
   */
  public Object visit(GetPropertyNode a, Object arg) {
    // getIndex selects the property whose name comes from PropertyRegistry.
    Node node = a.getOperand();
    int property = a.getIndex();
    ClipProperty prop = PropertyRegistry.getInstance().getProperty(property);

    // The same rule as visit(SetPropertyNode) applies: the bare name is used only for an empty
    // target outside with blocks.
    if ((node instanceof NamedEntity) && (node.getLabel().length() == 0) && (withDepth == 0)) {
      out.print(prop.getName());
    } else {
      out.print("getProperty(");
      printOperand(node);
      out.print(", ");
      out.print(prop.getName() + ")");
    }

    return null;
  }

  public Object visit(GetTimerFunction a, Object arg) {
    out.print("getTimer()");

    return null;
  }

  /**
   * Typed and Operand children are evaluated expressions, so they are wrapped in eval(...). A
   * NamedEntity "/:$version", in any case, becomes getVersion(); other names and nodes are visited
   * directly and so stay unquoted.
   */
  public Object visit(GetVariableNode node, Object arg) {
    Node child = node.getChild(0);
    if ((child instanceof Typed) || (child instanceof Operand)) {
      printEval(child);
    } else {
      if (child instanceof NamedEntity) {
        if (child.getLabel().equalsIgnoreCase("/:$version"))
          out.print("getVersion()");
        else
          child.accept(this, null);
      } else {
        child.accept(this, null);
      }
    }
    return null;
  }

  public Object visit(GreaterThanNode node, Object arg) {
    printOperation(node);
    return null;
  }

  public Object visit(GreaterEqualNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Presents an operation that can either be simple to convert to prose (++a)
   * or more complex (a + 1).
   */
  public Object visit(IncrementNode node, Object arg) {
    Node left = node.getChild(0);

    // When isPostfix returns true the operator follows the operand (x++), otherwise it precedes it
    // (++x).
    if (node.isDirty()) {
      boolean isPre = node.isPostfix();

      if (!isPre) out.print("++");
      left.accept(this, null);
      if (isPre) out.print("++");
    } else {
      // The non-simple form is written as operand + 1 through AddNode, so a string
      // operand holding an integer prints as a number.
      AddNode expr = new AddNode(left, new IntegerLiteral(1));
      expr.accept(this, arg);
    }

    return null;
  }

  /**
   * Prints an array literal inside brackets: [1, 2, 3].
   *
   */
  public Object visit(ArrayLiteral node, Object arg) {
    // Elements come from getOperand's children and go through printOperand, so plain names become
    // quoted strings; an empty array prints "[]".
    out.print("[");

    Node args = node.getOperand();
    int count = args.getChildCount();
    for (int i=0; i<count; i++) {

      printOperand(args.getChild(i));
      if (i < (count -1))
        out.print(", ");
    }
    out.print("]");

    return null;
  }

  /**
   * Prints an object literal inside braces: {a:1, b:2}.
   *
   */
  public Object visit(ObjectLiteral node, Object arg) {
    // Each pair's child 0 is the name, visited directly, and child 1 the value. A function literal
    // value is wrapped in parentheses, giving {f:(function ...)}; other values go through
    // printOperand.
    out.print("{");

    Node props = node.getProperties();
    int count = props.getChildCount();
    for (int i=0; i < count; i++) {
      Node pair = props.getChild(i);

      Node name = pair.getChild(0);
      Node value = pair.getChild(1);

      name.accept(this, arg);
      out.print(":");

      if (value instanceof FunctionLiteral) {
        out.print("(");
        value.accept(this, arg);
        out.print(")");
      } else {
        printOperand(value);
      }

      if (i < (count -1))
        out.print(", ");
    }
    out.print("}");

    return null;
  }

  public Object visit(InstanceOfNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Integers above 65535 are written in hexadecimal.
   */
  public Object visit(IntegerLiteral node, Object arg) {
    int value = node.getIntValue();

    // Values of 255 and below, negatives included, print in decimal here; 256 to 65535 make
    // printLargeInt return false and also print in decimal; 65536 prints as 0x10000.
    if (value > 255) {

      if (!printLargeInt(value)) {
        //Normal number
        out.print(node.getIntValue());
      }
    } else {
      out.print(node.getIntValue());
    }

    return null;
  }

  /**
   * Returns true only after writing the hexadecimal form, which happens for values above 65535.
   */
  private boolean printLargeInt(int value) {
    boolean isBigNumber = value > 65535;

    String hex = Integer.toHexString(value);

    if (isBigNumber) {
      out.print("0x" + hex);
    }

    return isBigNumber;
  }

  public Object visit(LessNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(LessEqualExpression a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(MbLengthNode node, Object arg) {
    out.print("mblength(");
    printOperand(node.getChild(0));
    out.print(")");

    return null;
  }

  /**
   * The second operand is visited directly; a third operand that is the IntegerLiteral -1 is left
   * out, giving mbsubString("abc",1) with no length.
   */
  public Object visit(MbSubstringNode node, Object arg) {
    out.print("mbsubString(");
    printOperand(node.getFirstOperand());
    out.print(",");
    node.getSecondOperand().accept(this, null);

    boolean hasLength = true;
    if ((node.getThirdOperand() instanceof IntegerLiteral) && (((IntegerLiteral)node.getThirdOperand()).getIntValue() == -1))
      hasLength = false;

    if (hasLength) {
      out.print(",");
      node.getThirdOperand().accept(this, null);
    }
    out.print(")");

    return null;
  }

  public Object visit(UnaryMinusNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(ModuloNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(MultiplyNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(NewMethodNode a, Object arg) {
    // Writes new a.B(args) or new a["B"](args) depending on whether the member name is an
    // identifier.
    out.print("new ");
    printMemberAccess(a.getFirstChild(), a.getSecondChild());
    printArgumentList(a.getThirdChild());
    return null;
  }

  public Object visit(NewObjectNode a, Object arg) {
    out.print("new ");
    // The constructor is visited directly, so a plain name is not quoted.
    a.getFirstOperand().accept(this, null);
    printArgumentList(a.getSecondOperand());
    return null;
  }

  public Object visit(NotNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(NotEqualsNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(NullNode jump, Object arg) {
    out.print("null");
    return null;
  }

  public Object visit(OrKeywordNode call, Object arg) {
    printOperation(call);
    return null;
  }

  public Object visit(RandomNode node, Object arg) {
    out.print("random(");
    node.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  public Object visit(RegisterNode a, Object arg) {
    // Writes only the child; the register wrapper itself leaves no trace.
    a.getChild(0).accept(this, arg);
    return null;
  }

  public Object visit(ShiftLeftNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(ShiftRightNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(UnsignedShiftRightNode a, Object arg) {
    printOperation(a);
    return null;
  }

  /**
   * Writes a register expression.
   *
   */
  public Object visit(StoreRegisterNode node, Object arg) {
    log.trace("Just got a register Expression : class " + node.getChild(0).getClass());

    node.getChild(0).accept(this, null);
    return null;
  }

  public Object visit(StrictEqualsNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(StrictNotEqualsNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(StringEqualsNode a, Object arg) {
    printOperation(a);
    return null;
  }

  public Object visit(PathLiteral node, Object arg) {
    // The label is written raw, without quotes or escaping.
    out.print(node.getLabel());

    return null;
  }

  /**
   * Writes a length() call.
   *
   */
  public Object visit(LengthNode node, Object arg) {
    out.print("length(");
    Node child = node.getChild(0);
    printOperand(child);
    out.print(")");

    return null;
  }

  public Object visit(StringLessThanNode a, Object arg) {
    printOperation(a);

    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(StringNotEqualsNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(StringLessEqualNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(StringGreaterThanNode a, Object arg) {
    printOperation(a);

    return null;
  }

  public Object visit(StringGreaterEqualNode a, Object arg) {
    printOperation(a);
    return null;
  }

  /**
   * Prints a string constant.
   *
   */
  public Object visit(ConstantString a, Object arg) {
    // The label is written raw; quoting happens only when a NamedEntity goes through printOperand.
    out.print(a.getLabel());
    return null;
  }

  public Object visit(SubstringNode node, Object arg) {
    // Same layout as visit(MbSubstringNode): a third operand equal to -1 is left out.
    out.print("subString(");
    printOperand(node.getFirstOperand());
    out.print(",");
    node.getSecondOperand().accept(this, null);

    boolean hasLength = true;
    if ((node.getThirdOperand() instanceof IntegerLiteral) && (((IntegerLiteral)node.getThirdOperand()).getIntValue() == -1))
      hasLength = false;

    if (hasLength) {
      out.print(",");
      node.getThirdOperand().accept(this, null);
    }
    out.print(")");

    return null;
  }

  public Object visit(SubtractNode node, Object arg) {
    printOperation(node);
    return null;
  }

  /**
   * Writes an int() call.
   *
   */
  public Object visit(IntNode node, Object arg) {
    out.print("int(");
    node.getChild(0).accept(this, null);
    out.print(")");

    return null;
  }

  /**
   * Writes a typeof() call.
   *
   */
  public Object visit(TypeofNode a, Object arg) {
    Node child = a.getChild(0);
    out.print("typeof(");
    printOperand(child);
    out.print(")");

    return null;
  }

  /**
   * Prints a binary operation.
   *
   */
  public Object visit(TypedAddNode node, Object arg) {
    printOperation(node);

    return null;
  }

  /**
   * Writes a void() call.
   *
   */
  public Object visit(VoidNode a, Object arg) {
    Node op = a.getChild(0);

    out.print("void(");
    printOperand(op);
    out.print(")");

    return null;
  }

  public Object visit(UndefinedNode a, Object arg) {
    out.print("undefined");

    return null;
  }

  /**
   * Prints a path function as targetPath(object).
   *
   */
  public Object visit(TargetPathNode node, Object arg) {
    out.print("targetPath(");
    printOperand(node.getChild(0));
    out.print(")");
    return null;
  }

  /**
   * Handles an operand to an operation. Includes string literals that are
   * displayed using literal syntax ("text") and method calls.
   *
   */
  protected void printOperand(Node node) {
    // Handle literals in node, otherwise defer to visitor
    if (node instanceof NamedEntity) {
      // Any NamedEntity reaching here is written as a quoted, escaped string from its getName, so
      // "hi" prints with quotes; every other node is printed by its own visit method.
      NamedEntity sc = (NamedEntity) node;
      printStringLiteral(sc.getName());
    } else
      node.accept(this, null);
  }

  /**
   * Writes a String literal enclosed by double-quote characters.
   *
   */
  protected void printStringLiteral(String s) {
    // An empty string gives just two quote characters.
    if (s.length() == 0)
      out.print("\"\"");
    else
      out.print("\"" + escapeString(s) + "\"");
  }

  /**
   * Handles a numeric operand, writing string constants that hold integers as numbers.
   *
   */
  protected void printNumericOperand(Node node) {
    // A label that parses as an int is written as a bare number, so "12" prints 12; "1.5" or "abc"
    // throw NumberFormatException and fall back to a quoted string.
    if (node instanceof NamedEntity) {
      try {
        int n = Integer.parseInt(node.getLabel());
        out.print(n);
      } catch (NumberFormatException ex) {
        printOperand(node);
      }
    } else
      node.accept(this, null);
  }

  /**
   * Prints a single parameter to the eval operator.
   *
   */
  protected void printEval(Node node) {
    // The argument is visited directly, so a plain name appears unquoted inside eval().
    out.print("eval(");
    node.accept(this, null);
    out.print(")");
  }

  /**
   * Escape control, unicode and character literal escapes.
   */
  protected String escapeString(String value)
   {
   char [] characters = value.toCharArray();
   StringBuffer buffer = new StringBuffer();
   for (int i = 0; i < characters.length; i++)
     {
     char character = characters[i];
     if (character < 127)
       {
       switch (character)
         {
         case '\b':   buffer.append("\\b"); break;
         case '\t':   buffer.append("\\t");  break;
         case '\n':   buffer.append("\\n");  break;
         case '\f':   buffer.append("\\f");  break;
         case '\r':   buffer.append("\\r");  break;
         case '\"':   buffer.append("\\\""); break;
         // A single quote is copied unchanged because the output wraps strings in double quotes.
         case '\'':   buffer.append("'"); break;
         case '\\':   buffer.append("\\\\"); break;
         default:
             {
             if (character < ' ')
               {
               // Other control characters are written as a backslash, 'u' and four hex digits
               // (character 0x1b becomes u001b after the backslash), which the lexer reads back.
               buffer.append(String.format("\\u%04x", (int) character));
               }
             else
               {
               buffer.append(character);
               }
             break;
             }
         }
       }
     else
       {
       // With escapeNonAscii set, the character becomes a backslash, 'u' and four hex digits;
       // otherwise it is copied unchanged.
       if (escapeNonAscii)
         {
         String hex = Integer.toHexString(character);
         buffer.append("\\u");
         int len = hex.length();
         // Pads the hex to four digits: 0xe9 gives "e9", written as 00e9; a char never needs more
         // than four.
         for (int l=len; l<4; l++)
           buffer.append("0");
         buffer.append(hex);
         }
       else
         buffer.append(character);
       }
     }
   return buffer.toString();
   }

  /**
   * Returns button event arguments contained in 2-byte value
   */
  private List buttonEventNames(int event) {
    // The bits from 9 upward hold a key code, reported as keyPress and then cleared, and the
    // remaining low nine bits are matched against each button event flag. For (65 << 9), 33280,
    // the name is keyPress 'A'. When nothing matches at all, the button release name is used.
    ClipEvent[] events = ClipEvent.getButtonEvents();
    List names = new ArrayList();

    if ((event & 0xfe00) > 0) {
      names.add("keyPress '" + keyName ((char)(event >> 9)) + "'");
      event &= 0x01ff;
    }

    for (int i=0; i< events.length; i++) {
      ClipEvent t = events[i];

      if ((event & t.getFlag()) > 0) {
        names.add(t.getName());
      }
    }

    // Reached only when no key press and no flag matched, since a key press already adds a name.
    if (names.size() == 0)
     names.add(ClipEvent.BUTTON_RELEASE.getName());

    return names;
  }

 private String keyName (char keyCode) {
   // Codes 1 to 19 listed below get bracketed names and 32 gives "<Space>" before the default is
   // reached; 33 to 127 become the character itself, and anything else becomes "#" and the decimal
   // code, so 7 gives "#7".
   String out;
   switch (keyCode) {
     case 1: out = "<Left>"; break;
     case 2: out = "<Right>"; break;
     case 3: out = "<Home>"; break;
     case 4: out = "<End>"; break;
     case 5: out = "<Insert>"; break;
     case 6: out = "<Delete>"; break;
     case 8: out = "<Backspace>"; break;
     case 13: out = "<Enter>"; break;
     case 14: out = "<Up>"; break;
     case 15: out = "<Down>"; break;
     case 16: out = "<PageUp>"; break;
     case 17: out = "<PageDown>"; break;
     case 18: out = "<Tab>"; break;
     case 19: out = "<Escape>"; break;
     case 32: out = "<Space>"; break;
     default:
       if (keyCode >= 32 && keyCode <= 127)
         out = new String(new char[] { keyCode });
       else
         out = new String("#" + (int)keyCode);
   }
   return out;
 }

  /**
   * Returns event arguments for clip events contained in 4-byte value
   */
  private List clipEventNames(int event, boolean button) {
    // With button set only the button events from ClipEvent.getButtonEventsFor(6) are matched,
    // otherwise every event. Bit 0x00020000 marks a key press whose code is the top byte (event >>
    // 24); that bit is cleared before matching. Unlike buttonEventNames, no name is added when
    // nothing matches, so the list can be empty.
    ClipEvent[] events;
    if (button) {
      events = ClipEvent.getButtonEventsFor(6);
    } else {
      events = ClipEvent.getAllEvents();
    }
    List names = new ArrayList();

    if ((event & 0x00020000) > 0) {
      names.add("keyPress '" + keyName ((char)(event >> 24)) + "'");
      event &= ~0x00020000;
    }

    for (int i = 0; i< events.length; i++) {
      ClipEvent t = events[i];

      if ((event & t.getFlag()) > 0) {
        names.add(t.getName());
      }
    }

    return names;
  }

  /**
  * Outputs a block node or any actions node as a block.
   * Takes expressionDepth into account.
   * 1 = always braced; 2 = braced unless it holds a single statement; other values add no braces.
  */
  protected void printBlock(Node mainBlock, boolean keepLineOpen, int kind) {

    // expressionDepth is set to zero while the statements print, so they get their terminators
    // even when the block sits inside an expression such as a function literal argument, and is
    // restored at the end. The indent is applied whether or not braces are written.
    int formerDepth = this.expressionDepth;
    this.expressionDepth = 0;
    int count = mainBlock.getChildCount();

    // With kind 2 an empty block still gets "{" and "}", since only a count of exactly one drops
    // them.
    boolean hasBraces = ((kind == 1) || ((kind == 2) && (count != 1)));

    if (hasBraces)
      out.println("{");
    out.indent();

    for (int i=0; i<count; i++) {
      mainBlock.getChild(i).accept(this, null);
    }

    out.outdent();
    if (hasBraces) {
      // With keepLineOpen set, the closing brace stays on its line, so the caller can append
      // text such as "while (...)", a catch clause, or the rest of an expression after a function
      // literal.
      if (keepLineOpen)
        out.print("}");
      else
        out.println("}");
    }

    this.expressionDepth = formerDepth;
  }

  protected void printOperation(Typed node) {
      // Passes the node's own operator type as the precedence source.
      printBinaryOperation (node, node.getType());
  }

  protected void printBinaryOperation(Typed node, OperatorType op) {
    // nestingDepth counts how many operations enclose the current one; above zero, assignments
    // print in parentheses. A larger getSize() means tighter binding, by the comparisons below.
    // One child prints the operator then the operand; two children print left, operator, right;
    // any other count goes to the ternary branch.
    nestingDepth++;

    int precedence = op.getSize();

    Node tn = (Node)node;
    int count = tn.getChildCount();

    if (count == 1) {
      out.print(op.toString());
      Node child = tn.getChild(0);

      if (child instanceof Typed) {
        OperatorType nodeType = ((Typed)child).getType();
        // Parentheses are added only when the operand binds less tightly than this operator.
        if (precedence > nodeType.getSize()) {
          out.print("(");
          child.accept(this, null);
          out.print(")");
        } else {
          child.accept(this, null);
        }
      } else {
        printOperand(child);
      }
    } else if (count == 2) {
      Node firstChild = tn.getChild(0);
      Node secondChild = tn.getChild(1);

      if (firstChild instanceof Typed) {
        // A left operand that binds less tightly is parenthesised, so (a + b) * c keeps its
        // grouping; one that binds as tightly or more prints bare.
        if (precedence > ((Typed)firstChild).getType().getSize()) {
          out.print("(");
          printOperand(firstChild);
          out.print(")");
        } else {
          printOperand(firstChild);
        }
      } else {
        // For an AddNode, plain names holding integers print as numbers through
        // printNumericOperand, so "5" + x prints as 5 + x.
        if (node instanceof AddNode)
          printNumericOperand(firstChild);
        else
          printOperand(firstChild);
      }

      out.print(" " + op.toString() + " ");

      // Any Typed right operand is parenthesised whatever its precedence, so a - b - c printed
      // from a right-nested tree becomes a - (b - c).
      if (secondChild instanceof Typed) {
        out.print("(");
        printOperand(secondChild);
        out.print(")");
      } else {
        if (node instanceof AddNode)
          printNumericOperand(secondChild);
        else
          printOperand(secondChild);
      }
    } else {
      // Any count other than one or two must belong to a TernaryNode, or this cast throws
      // ClassCastException. The condition is always parenthesised, giving (c)? a: b.
      TernaryNode ternary = (TernaryNode)node;
      out.print("(");
      ternary.getFirst().accept(this, null);
      out.print(")? ");
      printOperand(ternary.getSecond());
      out.print(": ");
      printOperand(ternary.getThird());
    }

    nestingDepth--;
  }

  protected void printMemberAccess(Node object, Node member) {
    boolean addParens = false;

    // An object binding less tightly than member access is wrapped in parentheses, giving (a +
    // b).c rather than a + b.c.
    if ((object instanceof Typed) && (((Typed)object).getType().getSize() < Types.MEMBER.getSize())) {
      addParens = true;
    }

    if (addParens) out.write("(");
    printOperand(object);
    if (addParens) out.write(")");

    // handle object member (e.g. myObject.myVar)
    // or array access (e.g. myArray[0])
    if ((member instanceof NamedEntity) && isIdentifier(member.getLabel())) {

      out.print(".");
      member.accept(this, null);
    } else {
      out.print("[");
      printOperand(member);
      out.print("]");
    }
  }

  /**
   * Applies Java identifier character rules and then rejects keywords: "_x1" passes, "2a" fails on
   * its first character, and "Delete" fails because isKeyword lowercases it. An empty string is
   * never an identifier.
   */
  private boolean isIdentifier(String test) {
    char[] chars = test.toCharArray();

    if (chars.length == 0)
      return false;

    if (!(Character.isJavaIdentifierStart(chars[0])))
      return false;

    for (int i=1; i < chars.length; i++) {
      if (!(Character.isJavaIdentifierPart(chars[i])))
        return false;
    }

    return !isKeyword(test);
  }

  private boolean isKeyword(String test) {
    return keywords.contains(test.toLowerCase());
  }

  /**
   * Recognises two operand shapes. A string add whose first part is exactly "fscommand:" in any
   * case prints fsCommand( part, target ). A plain name starting "fscommand:" or a print scheme
   * prints fsCommand( "rest", target ) or print( target, "transform" ). Each success writes a
   * complete statement with ");" and a newline whatever expressionDepth is, and returns true; a
   * false return has written nothing.
   */
  private boolean tryPrintFsCommand(Node operand, Node urlVariable) {
  String kind;
  Node command = null;
  Node prefix = null;

  if (operand instanceof StringAddNode) {
    prefix = ((StringAddNode)operand).getFirst();
    command = ((StringAddNode)operand).getSecond();

    if (!(prefix instanceof NamedEntity)) return false;

    kind = prefix.getLabel();
    if (kind.toLowerCase().equals("fscommand:")) {
      out.print("fsCommand( ");
      printOperand(command);

      // The target argument is omitted only when it is a NamedEntity with an empty label.
      if (!(urlVariable instanceof NamedEntity) || (urlVariable.getLabel().length() != 0)) {
        out.print(", ");
        printOperand(urlVariable);
      }

      out.println(");");
      return true;
    }
  } else if (operand instanceof NamedEntity) {
    kind = ((NamedEntity)operand).getName();

    String loKind = kind.toLowerCase();

    int idx = kind.indexOf(':');
    if (idx > 0) {
      if (loKind.startsWith("fscommand:")) {
        // "FSCommand:quit" gives fsCommand( "quit"; the text after the colon is escaped and
        // quoted.
        String param = kind.substring(idx + 1);
        out.print("fsCommand( \"" + escapeString(param) + "\"");
        if (!(urlVariable instanceof NamedEntity) || (urlVariable.getLabel().length() != 0)) {
          out.print(", ");
          printOperand(urlVariable);
        }

        out.println(");");
        return true;
      } else if ((loKind.startsWith("print:") || loKind.startsWith("printasbitmap:"))) {
        String cmd = kind.substring(0, idx);
        out.print(cmd + "( ");
        String transform;
        // A colon in the last position gives "bmovie". Otherwise the transform starts two
        // characters after the colon, as in the print forms of visit(GetUrlNode).
        if (idx == (kind.length() - 1)) {
          transform = "bmovie";
        } else {
          transform = kind.substring(idx + 2);
        }

        printOperand(urlVariable);
        out.println(", \"" + transform + "\");");
        return true;
      }
    }
  }

  return false;

  }

  protected void endCall() {
    // Inside an expression the call closes with ")" so the surrounding expression can continue; at
    // statement level it ends with ");" and a newline.
    if (expressionDepth > 0)
      out.print(")");
    else
      out.println(");");
  }

  protected void endStatement() {
    // Inside an expression nothing is written, leaving the enclosing construct to end the line.
    if (expressionDepth == 0) out.println(";");
  }

  public Object visit(ActionBlock a, Object arg) {
    // Children are printed in order, each passed the same arg.
    int count = a.getChildCount();
    for (int i=0; i<count; i++) {
      a.getChild(i).accept(this, arg);
    }
    return null;
  }

  public Object visit(EmptyStatement action, Object arg) {
    // Writes nothing; only a debug message is logged.
    log.debug("Visiting EmptyAction");

    return null;
  }

  public Object visit(EmptyExpression expression, Object arg) {
    log.trace("Visiting EmptyExpression");

    return null;
  }

  public Object visit(ExpressionList node, Object arg) {
    log.trace("Visiting ParametersNode");
    // Writes a placeholder comment instead of the expressions in the list.
    out.print("/* Parameters Here */");

    return null;
  }

  public Object visit(PropertyPairNode node, Object arg) {
    log.trace("Visiting PropertyPair");

    return null;
  }

  public Object visit(PlaceholderNode expression, Object arg) {
    log.trace("Visiting EmptyNode");

    return null;
  }

  /**
   * Writes nothing; switch clauses are printed by printCaseBlock from visit(SwitchNode) rather
   * than through this visit.
   */
  public Object visit(CaseBlock block, Object arg) {
    log.trace("Visiting CaseBlock");

    return null;
  }

  /**
   * Writes nothing, like visit(CaseBlock).
   */
  public Object visit(CaseClause clause, Object arg) {
    log.trace("Visiting CaseClause");

    return null;
  }

  /**
   * Writes nothing; visit(TryNode) reaches each block's statements through getBody instead.
   */
  public Object visit(TryBlock node, Object arg) {
    log.trace("Visiting TryBlock");

    return null;
  }

  public Object visit(PopToRegisterNode node, Object arg) {
    log.trace("Visiting PopToRegister");

    return null;
  }

  /**
   * Writes "A.prototype = new B();" and ends the line whatever expressionDepth is.
   */
  public Object visit(ExtendsNode a, Object arg) {
    Node object = a.getFirst();
    Node object2 = a.getSecond();

    object.accept(this, null);
    out.print(".prototype = new ");
    object2.accept(this, null);
    out.println("();");

    return arg;
  }

  /**
   * The relation is written as a line comment, //A implements I1, I2;. The last interface is
   * printed after the loop without a check, so at least one interface child is expected.
   */
  public Object visit(ImplementsNode a, Object arg) {
    out.print("//");
    a.getFirst().accept(this, arg);
    out.print(" implements ");

    Node interfaces = a.getSecond();
    int count = interfaces.getChildCount();
    for (int i=0; i<(count-1); i++) {
      interfaces.getChild(i).accept(this, arg);
      out.print(", ");
    }

    interfaces.getChild(count-1).accept(this, arg);

    out.println(";");

    return arg;
  }

  public Object visit(TryNode a, Object arg) {
    // The try body is always braced; keepLineOpen followed by println ends the line after the
    // closing brace.
    out.print("try");
    printBlock(a.getFirst().getBody(), true, 1);
    out.println();

    Node catchClauses = a.getSecond().getBody();
    Node finallyBody = a.getThird().getBody();

    int catchCount = catchClauses.getChildCount();
    int finCount = finallyBody.getChildCount();

    // Catch clauses print when there are any, or when finally is empty; in the second case with no
    // catches the loop prints nothing. A non-empty finally block follows after them.
    if ((catchCount > 0) || (finCount == 0)) {
      printCatchClauses(a, catchClauses);
    }

    if (finCount > 0) {
      out.print("finally");
      printBlock(finallyBody, true, 1);
      out.println();
    }

    return arg;
  }

  private void printCatchClauses(TryNode a, Node catchClauses) {
    // Each clause is visited, so CatchNode and TypedCatchNode print themselves.
    int count = catchClauses.getChildCount();
    for (int i=0; i<count; i++) {
      catchClauses.getChild(i).accept(this, null);
    }
  }

  public Object visit(CatchNode a, Object arg) {
    // The variable name appears unquoted as catch( e ), followed by an always-braced body.
    out.print("catch( " + a.getName() + " )");
    printBlock(a.getChild(0), true, 1);
    out.println();

    return arg;
  }

  public Object visit(TypedCatchNode a, Object arg) {
    // The name and type are joined with a colon, as in catch( e:Error ).
    out.print("catch( " + a.getName() + ":" + a.getTypeName() + " )");
    printBlock(a.getChild(0), true, 1);
    out.println();

    return arg;
  }

  public Object visit(CastNode a, Object arg) {
    // Child 0 is the target type and child 1 the value, giving String( x ).
    a.getChild(0).accept(this, arg);

    out.print("( ");
    a.getChild(1).accept(this, arg);
    out.print(" )");

    return arg;
  }

  public Object visit(ThrowNode a, Object arg) {
    // Always ends with ";" and a newline, even inside an expression.
    out.print("throw ");
    printOperand(a.getChild(0));
    out.println(";");

    return arg;
  }
  
  /**
   * Starts null, so the static block below looks the class up by name and stores it here.
   */
  static Class ownerClass;

  static {
    Class<?> type = ownerClass;
    if (type == null) {
      try {
        type = Class.forName("com.talvara.ActionScriptPrinter");
      } catch (ClassNotFoundException ex) {
        // A failed lookup becomes NoClassDefFoundError, which aborts class initialisation.
        throw new NoClassDefFoundError(ex.getMessage());
      }
      ownerClass = type;
    }
    // One logger serves every instance.
    log = LogFactory2.getLog(type);
    // Entries are lower case to match isKeyword. The set includes word operators such as "and",
    // "eq" and "add", and statement names such as "telltarget", so a member or variable with one
    // of these names prints with bracket or set() syntax. Adding a word here changes output for
    // every such name.
    keywords = new HashSet();
    keywords.add("case");
    keywords.add("break");
    keywords.add("while");
    keywords.add("delete");
    keywords.add("ne");
    keywords.add("new");
    keywords.add("le");
    keywords.add("instanceof");
    keywords.add("typeof");
    keywords.add("and");
    keywords.add("not");
    keywords.add("return");
    keywords.add("var");
    keywords.add("null");
    keywords.add("add");
    keywords.add("ifframeloaded");
    keywords.add("do");
    keywords.add("function");
    keywords.add("with");
    keywords.add("gt");
    keywords.add("or");
    keywords.add("telltarget");
    keywords.add("if");
    keywords.add("ge");
    keywords.add("for");
    keywords.add("eq");
    keywords.add("onclipevent");
    keywords.add("default");
    keywords.add("false");
    keywords.add("undefined");
    keywords.add("continue");
    keywords.add("on");    keywords.add("else");    keywords.add("lt");    keywords.add("in");    keywords.add("void");    keywords.add("switch");    keywords.add("true");
    
    keywords.add("try");    keywords.add("catch");    keywords.add("finally");
    keywords.add("extends");    keywords.add("implements");
    
    keywords.add("import");    
    keywords.add("throw");

  }
}
