/*
 * Turns parsed calls, assignments, loop parts and dotted paths into lower-level nodes for the rest
 * of the compiler. The constructor fills a table that maps lowercase builtin names to
 * BuiltinFunction objects. It also fills three name-to-ClipEvent tables and a key-name table,
 * which the get*Property and parseCharacter lookups read. translateCall is the entry point for
 * calls: a known builtin has its argument count checked and is then expanded by its invoke, and
 * any other call becomes CallFunctionNode or MemberCall, which need a version above 4. Several
 * builtins replace entries in the params array before passing it to shared builders such as
 * buildUrlAction. The static path helpers recurse through member expressions to build target
 * strings.
 */
package com.talvara;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class translates higher-level expressions (i.e. function calls
 * and variable names) into expressions which are easier for the
 * compiler to treat.
 */
public class ActionCompiler
{
    /**
     * Maps from function name to implementation object
     */
    protected Map functions;

    /**
     * Names of builtin functions that are compiled as ordinary calls
     * when translateCall is given <code>isTimeline</code>
     */
    protected Set timelineFunctions;

    /**
     * Maps from names of object properties to ClipEvents.
     */
    protected Map objectProperties = new HashMap();

    /**
     * Maps from names of top-level properties to ClipEvents.
     */    
    protected Map topLevelProperties = new HashMap();

    /**
     * Maps from names of movie properties to ClipEvents.
     */
    protected Map movieProperties = new HashMap();
    
    /** 
     * Maps strings to key code chars.
     */
    protected Map keyCodes = new HashMap();
    
    /**
     * Version number given to the constructor. It selects the ClipEvent sets that fill the
     * property tables. In translateCall, a value of 4 or below makes every call that is not
     * expanded as a builtin throw.
     */
    protected int version;

    /*
     * Constructs an Action Compiler. The following functions are 
     * supported by this version:
     *
     * chr,eval,getProperty,getTimer,getVersion,int,length,mbchr,
     * mblength,mbord,mbsubstring,number,ord,random,string,substring,
     * targetPath,getURL,fsCommand,duplicateMovieClip,call,gotoAndPlay,
     * gotoAndStop,loadMovie,loadMovieNum,loadVariables,
     * loadVariablesNum,nextFrame,prevFrame,play,print,printAsBitmap,
     * printNum,printAsBitmapNum,removeMovieClip,set,setProperty,
     * startDrag,stop,stopAllSounds,stopDrag,toggleHighQuality,trace,
     * unloadMovie,unloadMovieNum
     */
    public ActionCompiler(int version)
    {
        // Kept for translateCall, which reads it on every call that does not resolve to a builtin.
        this.version = version;

        // Keys are lowercase, and translateCall lowercases the called name before looking it up,
        // so builtin names match in any case; for example GetURL finds "geturl".
        functions = new HashMap();
        timelineFunctions = new HashSet();

        // topLevelProperties gets the clip events, objectProperties the button flag events and
        // movieProperties the button events for this version, each keyed by lowercased name
        // through fillPropertyMap.
        ClipEvent[] props;
        props = ClipEvent.getClipEventsFor(version);
        fillPropertyMap(topLevelProperties, props);

        props = ClipEvent.getButtonFlagEvents(version);
        fillPropertyMap(objectProperties, props);

        props = ClipEvent.getButtonEventsFor(version);
        fillPropertyMap(movieProperties, props);

        // These names are used inside angle brackets in parseCharacter and looked up after
        // lowercasing, so "<Enter>" gives 13. Space maps to the space character itself.
        keyCodes.put("left", new Character((char) 1));
        keyCodes.put("right", new Character((char) 2));
        keyCodes.put("home", new Character((char) 3));
        keyCodes.put("end", new Character((char) 4));
        keyCodes.put("insert", new Character((char) 5));
        keyCodes.put("delete", new Character((char) 6));
        keyCodes.put("backspace", new Character((char) 8));
        keyCodes.put("enter", new Character((char) 13));
        keyCodes.put("up", new Character((char) 14));
        keyCodes.put("down", new Character((char) 15));
        keyCodes.put("pageup", new Character((char) 16));
        keyCodes.put("pagedown", new Character((char) 17));
        keyCodes.put("tab", new Character((char) 18));
        keyCodes.put("escape", new Character((char) 19));
        keyCodes.put("space", new Character(' '));

        // Every builtin below has the same three parts. translateCall calls acceptsArgCount first
        // and throws with getArgDescription in the message when it fails, so invoke can index
        // params up to the accepted count without checking the length.
        functions.put("chr", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new ChrNode(params[0]);
                }
            });

        // eval wraps its argument expression in GetVariableNode as it is, so the name being read
        // need not be a literal.
        functions.put("eval", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new GetVariableNode(params[0]);
                }
            });

        functions.put("getproperty", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // The property must be either an opcode 226 node whose child names an entry in
                    // PropertyRegistry, or an opcode 223 GetPropertyNode whose index is reused. Both
                    // yield a GetPropertyNode on params[0]. Anything else, including an unknown name,
                    // throws.
                    if (params[1].getOpcode() == 226) {
                        // Child 0 of the opcode 226 node holds the property name. A child that is
                        // not a name, such as a computed expression, is rejected here and not
                        // looked up later.
                        Node child = params[1].getChild(0);
                        if (child instanceof NamedEntity) {
                            String labl = child.getLabel();
                            ClipProperty ni = 
                                PropertyRegistry.getInstance().findProperty(labl);
                            if (ni == null)
                                throw new UnsupportedOperationException
                                    ("Illegal property specified for getProperty");
                            // The registry index, not the name, goes into the node, so the
                            // property lookup happens once at compile time.
                            return new GetPropertyNode(params[0], ni.getIndex());
                        } else
                            throw new UnsupportedOperationException
                                ("Illegal property  type specified for getProperty");
                    } else if (params[1].getOpcode() == 223) {
                        // The cast assumes every opcode 223 node is a GetPropertyNode.
                        int idx = ((GetPropertyNode) params[1]).getIndex();
                        return new GetPropertyNode(params[0], idx);
                    }
                    throw new UnsupportedOperationException
                        ("Illegal field specified for getProperty");
                }
            });

        functions.put("gettimer", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new GetTimerFunction();
                }
            });
        
        functions.put("getversion", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Takes no arguments and compiles to GetVariableNode over the fixed name
                    // "/:$version".
                    return new GetVariableNode
                        (new ConstantString("/:$version"));
                }
            });

        functions.put("int", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new IntNode(params[0]);
                }
            });

        functions.put("length", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new LengthNode(params[0]);
                }
            });

        functions.put("mbchr", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new MbChrNode(params[0]);
                }
            });

        functions.put("mblength", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new MbLengthNode(params[0]);
                }
            });

        functions.put("mbord", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new MbOrdNode(params[0]);
                }
            });

        functions.put("mbsubstring", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3) 
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // The length slot is always filled, so mbsubstring(s, 2) becomes MbSubstringNode(s,
                    // 2, IntegerLiteral(-1)).
                    Node length = null;
                    if (params.length == 3)
                        length = params[2];
                    else
                        length = new IntegerLiteral(-1);

                    return new MbSubstringNode(params[0],  /* string */
                                         params[1],  /* index */
                                         length);    /* length */
                }
            });

        functions.put("number", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new ToNumberNode(params[0]);
                }
            });

        functions.put("ord", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new OrdNode(params[0]);
                }
            });

        functions.put("random", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new RandomNode(params[0]);
                }
            });

        functions.put("string", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new ToStringNode(params[0]);
                }
            });

        functions.put("substring", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3) 
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Same filling rule as mbsubstring: with two arguments the length slot gets
                    // IntegerLiteral(-1), so substring(s, 3) becomes SubstringNode(s, 3,
                    // IntegerLiteral(-1)).
                    Node length = null;
                    if (params.length == 3)
                        length = params[2];
                    else
                        length = new IntegerLiteral(-1);

                    return new SubstringNode(params[0],  /* string */
                                         params[1],  /* index */
                                         length);    /* length */
                }
            });

        functions.put("targetpath", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }
                
                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new TargetPathNode(params[0]);
                }
            });

        functions.put("geturl", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    // Accepts 1 to 3 arguments. A count of 0, or of 4 or more, fails in
                    // translateCall before invoke is reached.
                    if (count > 0 && count < 4)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1, 2, or 3 parameters";
                }
                
                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Method 0 lets buildUrlAction choose the single GetUrlNode form when URL and
                    // target both qualify as names. A one-argument getURL gets an empty
                    // ConstantString as its target there.
                    return buildUrlAction(params, 0, "getURL");
                }
            });
        
        functions.put("fscommand", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count > 0 && count < 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 or 2 parameters";
                }
                
                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // A named command is folded at compile time, so fscommand with the name quit
                    // builds the string "FSCommand:quit".
                    if (params[0] instanceof NamedEntity) {
                        String tag = new StringBuffer()
                            .append("FSCommand:")
                            .append(params[0].getLabel())
                            .toString();
                        // params[0] is overwritten so that the later call to buildUrlAction sees
                        // the prefixed string and not the bare name.
                        params[0] = new ConstantString(tag);
                        // With no second argument, or a named one, command and argument are
                        // emitted as one GetUrlNode pair. A computed second argument falls through
                        // to buildUrlAction, with params[0] already replaced by the prefixed name.
                        if (params.length <= 1) {
                            return new StatementValue(new GetUrlNode(tag, ""));
                        } else if (params[1] instanceof NamedEntity) {
                            return new StatementValue
                                (new GetUrlNode(tag, params[1].getLabel()));
                        }
                    } else {
                        // A computed command cannot be folded, so the "FSCommand:" prefix is
                        // joined to it with StringAddNode before the shared getURL path.
                        params[0] = new StringAddNode(new ConstantString("FSCommand:"), 
                                                     params[0]);
                    }
                    // Reached for a computed command, or for a named command whose second argument
                    // is computed. It uses method 0, as getURL does.
                    return buildUrlAction(params, 0, "getURL");
                }
            });

        functions.put("duplicatemovieclip", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // The depth argument is offset by 16384. A literal (opcode 233, cast to
                    // IntegerLiteral) is folded now, so 5 becomes 16389. Any other expression gets
                    // the addition built at run time through TypedAddNode.
                    if (params[2].getOpcode() == 233) {
                        int dpth = 16384;
                        dpth += ((IntegerLiteral) params[2]).getIntValue();
                        params[2] = new IntegerLiteral(dpth);
                    } else {
                        params[2] = new TypedAddNode(new IntegerLiteral(16384), 
                                                     params[2]);
                    }
                    // params[2] now holds the adjusted depth, so the depth node as written is not
                    // passed on.
                    return new StatementValue(new DuplicateClipAction(params[0], 
                                                                   params[1],
                                                                   params[2]));
                }
            });

        functions.put("call", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }
                
                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue(new CallFrameAction(params[0]));
                }
            });

        functions.put("gotoandplay", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count ==  1)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "1 parameter";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                // true sets the play flag on whichever goto node is built. gotoAndStop passes
                // false to the same builder.
                return buildGotoAction(params[0], true);
            }
        });

        functions.put("gotoandstop", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return buildGotoAction(params[0], false);
                }
            });

        functions.put("loadmovie", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // num is false, so buildLoadMovie gives a literal level method 0 and any other
                    // target method 1.
                    return buildLoadMovie(params, false);
                }
            });

        functions.put("loadmovienum", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // The level becomes a "_level" target before buildLoadMovie runs, so 2 arrives
                    // as ConstantString("_level2"). With num true, that builder uses method 0 in
                    // every case.
                    params[1] = toLevelTarget(params[1]);
                    return buildLoadMovie(params, true);
                }
            });

        functions.put("loadvariables", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Method 4 is passed to GetUrl2Node unchanged. Because it is not 0,
                    // buildUrlAction never chooses the single GetUrlNode form for loadVariables.
                    return buildUrlAction(params, 4, "loadVariables");
                }
            });

        functions.put("loadvariablesnum", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count ==  2 || count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 or 3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // As with loadMovieNum, the level is made into a "_level" target first. Method
                    // 3 is then passed through unchanged, and being non-zero it always leads to
                    // GetUrl2Node.
                    params[1] = toLevelTarget(params[1]);
                    return buildUrlAction(params, 3, "loadVariables");
                }
            });

        functions.put("nextframe", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Like the other frame and clip actions here, the action is wrapped in
                    // StatementValue, which is also what buildUrlAction and the goto builder
                    // return.
                    return new StatementValue(new NextFrameAction());
                }
            });

        functions.put("prevframe", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 0)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "0 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                return new StatementValue(new PrevFrameAction());
            }
        });

        functions.put("play", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 0)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "0 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                return new StatementValue(new PlayAction());
            }
        });
        
        functions.put("print", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 2)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "2 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                // print and printNum differ only in the last flag. When that flag is set,
                // buildPrintAction turns the target into a "_level" reference.
                return buildPrintAction(params, "print:", false);
            }
        });

        functions.put("printasbitmap", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 2)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "2 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                // Same as print but with the "printAsBitmap:" prefix. The print type word is
                // appended to this prefix.
                return buildPrintAction(params, "printAsBitmap:", false);
            }
        });

        functions.put("printnum", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 2)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "2 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                return buildPrintAction(params, "print:", true);
            }
        });

        functions.put("printasbitmapnum", new BuiltinFunction() {
            public boolean acceptsArgCount(int count) {
                if (count == 2)
                    return true;
                return false;
            }
                
            public String getArgDescription() {
                return "2 parameters";
            }

            public Node invoke(Node[] params)
                throws UnsupportedOperationException
            {
                return buildPrintAction(params, "printAsBitmap:", true);
            }
        });

        functions.put("removemovieclip", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue(new RemoveClipAction(params[0]));
                }
            });

        functions.put("set", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 2)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "2 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Both argument expressions go into SetVariableNode unchanged. The name is not
                    // checked against PropertyRegistry or folded here, unlike buildAssignment in a
                    // declaration.
                    return new StatementValue(new SetVariableNode(params[0],
                                                                  params[1]));
                }
            });

        functions.put("setproperty", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 3)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "3 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // Property resolution follows getProperty. The new value, params[2], goes into
                    // a SetPropertyNode with the target and the index.
                    if (params[1].getOpcode() == 226) {
                        Node child = params[1].getChild(0);
                        if (child instanceof NamedEntity) {
                            String labl = child.getLabel();
                            ClipProperty ni = 
                                PropertyRegistry.getInstance().findProperty(labl);
                            if (ni == null)
                                throw new UnsupportedOperationException
                                    ("Illegal property specified for setProperty:"+labl);
                            return new StatementValue
                                (new SetPropertyNode(params[0],
                                                                 ni.getIndex(),
                                                                 params[2]));
                        } else
                            throw new UnsupportedOperationException
                                ("Illegal property expression specified for setProperty");
                    } else if (params[1].getOpcode() == 223) {
                        // As in getProperty, an opcode 223 node is cast to GetPropertyNode and
                        // only its index is reused. Its own target is ignored in favour of
                        // params[0].
                        int idx = ((GetPropertyNode) params[1]).getIndex();
                        return new StatementValue
                            (new SetPropertyNode(params[0], idx, params[2]));
                    }
                    throw new UnsupportedOperationException
                        ("Illegal property field specified for setProperty");
                }
            });

        functions.put("startdrag", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1 || count == 2 || count == 6)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1, 2, or 6 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // lock stays false with one argument. A second argument must be a literal with
                    // opcode 199, cast to BooleanConstant, so a variable passed as lock is
                    // rejected at compile time.
                    boolean lock = false;
                    if (params.length >= 2) {
                        if (params[1].getOpcode() != 199)
                            throw new UnsupportedOperationException
                                ("Lock argument of startDrag must be either 'true' or 'false'");
                        lock = ((BooleanConstant) 
                                params[1]).getValue();
                    }
                    // One or two arguments give the unbounded form. Otherwise acceptsArgCount has
                    // admitted exactly 6, so params[2] to params[5] all exist on the bounds path.
                    if (params.length < 3)
                        return new StatementValue
                            (new StartDragAction(params[0], 
                                                                lock));
                        
                    return new StatementValue
                        (new StartDragBoundsAction(params[0], lock,
                                                     params[2], params[3],
                                                     params[4], params[5]));
                }
            });

        functions.put("stop", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue(new StopAction());
                }
            });

        functions.put("stopallsounds", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue(new StopAllSoundsAction());
                }
            });

        functions.put("stopdrag", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue
                        (new StopDragAction());
                }
            });

        functions.put("togglehighquality", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 0)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "0 parameters";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue
                        (new ToggleHighQualityAction());
                }
            });

        functions.put("trace", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    return new StatementValue(new TraceAction(params[0]));
                }
            });

        functions.put("unloadmovie", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // num is false: a literal level of 0 or more gives a GetUrlNode directly, and
                    // any other target goes through buildUrlAction with method 1.
                    return buildUnloadMovie(params, false);
                }
            });

        functions.put("unloadmovienum", new BuiltinFunction() {
                public boolean acceptsArgCount(int count) {
                    if (count == 1)
                        return true;
                    return false;
                }
                
                public String getArgDescription() {
                    return "1 parameter";
                }

                public Node invoke(Node[] params)
                    throws UnsupportedOperationException
                {
                    // The level is made into a "_level" target first, so unloadMovieNum(1) reaches
                    // buildUnloadMovie as ConstantString("_level1").
                    params[0] = toLevelTarget(params[0]);
                    return buildUnloadMovie(params, true);
                }
            });


        // Names added here are expanded as builtins only when translateCall gets isTimeline false.
        // With isTimeline true they fall to the CallFunctionNode path, which throws for versions 4
        // and below. fscommand, call, set, trace and the print functions are not listed, so they
        // stay builtins either way.
        timelineFunctions.add("duplicatemovieclip");
        timelineFunctions.add("gotoandplay");
        timelineFunctions.add("gotoandstop");
        timelineFunctions.add("loadvariables");
        timelineFunctions.add("loadvariablesnum");
        timelineFunctions.add("nextframe");
        timelineFunctions.add("play");
        timelineFunctions.add("prevframe");
        timelineFunctions.add("removemovieclip");
        timelineFunctions.add("startdrag");
        timelineFunctions.add("stopdrag");
        timelineFunctions.add("stop");
        timelineFunctions.add("unloadmovie");
        timelineFunctions.add("loadmovie");
        timelineFunctions.add("geturl");
    }
    
    /**
     * Keys are lowercased, and the get*Property lookups lowercase their argument, so names match
     * in any case. Two events whose names differ only in case share one key, and the later one in
     * the array wins.
     */
    private void fillPropertyMap(Map m, ClipEvent[] events)
    {
        for (int i = 0;i<events.length;i++) {
            m.put(events[i].getName().toLowerCase(), events[i]);
        }
    }

    StatementValue buildUrlAction(Node[] params, int method, 
                                     String actionName)
        throws UnsupportedOperationException
    {
        // Shared builder for URL-style actions. params[0] is the URL or command and params[1] the
        // target, which is an empty name when absent. params[2] is an optional method word, "GET"
        // or "POST" in any case. method is passed through unchanged to GetUrl2Node.
        StatementValue node = null;
        /* 0 = don't send variables, 1 = GET, 2 = POST */
        int sendVars = 0;

        // With only the URL given, the target becomes an empty ConstantString. Otherwise params[1]
        // is used as it is, whatever kind of node it is.
        Node url = null;
        if (params.length == 1)
            url = new ConstantString("");
        else
            url = params[1];

        // A method word always produces the GetUrl2Node form, whatever the other arguments are. A
        // non-name or any other word throws.
        if (params.length == 3) { /* [method] */
            if (!(params[2] instanceof NamedEntity))
                throw new UnsupportedOperationException
                    ("Only 'GET'/'POST' strings allowed for sending variables in "+actionName);
            // For example, a name Post gives sendVars 2 and get gives 1. The name is read through
            // getLabel, so a quoted string expression does not pass the NamedEntity check above.
            String sendStr = params[2].getLabel();
            if (sendStr.equalsIgnoreCase("get"))
                sendVars = 1;
            else if (sendStr.equalsIgnoreCase("post"))
                sendVars = 2;
            else 
                throw new UnsupportedOperationException
                    ("Only 'GET'/'POST' allowed for sending variables in "+actionName);
            // method is passed through as given, separate from sendVars. For example,
            // loadVariables with POST becomes GetUrl2Node(url, target, 2, 4).
            node = new StatementValue(new GetUrl2Node
                                             (params[0], url, sendVars, method));
        } else if (method == 0 && params[0] instanceof NamedEntity
                   && params[0].getLabel().length() > 0 
                   && url instanceof NamedEntity) {
            // This form is used only with method 0, a non-empty named URL and a named target, and
            // no method word. The pair is stored as one GetUrlNode; for example, the names
            // "a.html" and "_self" give GetUrlNode("a.html", "_self"). Any other mix falls back to
            // GetUrl2Node with sendVars 0.
            node = new StatementValue
                (new GetUrlNode(params[0].getLabel(), url.getLabel()));
        } else {
            node = new StatementValue
                (new GetUrl2Node(params[0], url, sendVars, method));
        }
        return node;
    }

    StatementValue buildGotoAction(Node loc, boolean play)
    {
        // Frame numbers are 1-based in source and 0-based in the node, so gotoAndPlay(1) gives
        // GotoFrameNode(0). The play flag is set on whichever node is built, which lets gotoAndPlay and
        // gotoAndStop share this path.
        GotoNode action = null;
        // A frame label name is stored in GotoLabelNode as a string at compile time.
        if (loc instanceof NamedEntity) {
            GotoLabelNode sc = new GotoLabelNode(loc.getLabel());
            sc.setPlay(play);
            action = sc;
        } else if (loc instanceof IntegerLiteral) {
            int f = ((IntegerLiteral) loc).getIntValue();
            // Zero and negative literals are rejected before the subtraction, so this branch never
            // gives GotoFrameNode a negative index.
            if (f <= 0)
                throw new UnsupportedOperationException
                    ("Frame Indexes must be >= 1");
            GotoFrameNode ui = new GotoFrameNode(f-1);
            ui.setPlay(play);
            action = ui;
        } else {
            // Any other expression, such as a variable or a sum, is kept for run time.
            // GotoFrame2Node gets the play flag in its constructor, and no 1-based adjustment is
            // made here.
            action = new GotoFrame2Node(loc, play);
        }
        return new StatementValue(action);
    }

    StatementValue buildPrintAction(Node[] params, String action,
                                       boolean asNum)
        throws UnsupportedOperationException
    {
        // The print type must be a bare name and is lowercased, so BFrame and bframe both match. A
        // string or any other expression goes to the final else and throws.
        if (params[1] instanceof NamedEntity) {
            String print = params[1].getLabel().toLowerCase();
            // bmovie keeps the prefix as given, while bmax and bframe append a suffix. For
            // example, printAsBitmap with bframe yields "printAsBitmap:#bframe".
            if (print.equals("bmovie"))
                action = action;
            else if (print.equals("bmax"))
                action = action + "#bmax";
            else if (print.equals("bframe"))
                action = action + "#bframe";
            else
                throw new UnsupportedOperationException
                    ("Print type must be 'bmovie', 'bframe' or 'bmax'");
            // A new two-element array is built, so the caller's params stay as they were. With
            // length 2, buildUrlAction takes ps[1] as the target and never looks for a method
            // word.
            Node[] ps = new Node[2];
            ps[0] = new ConstantString(action);
            Node target = params[0];
            if (asNum)
                target = toLevelTarget(target);
            ps[1] = target;
            // Method 0 allows the single GetUrlNode form when both the command string and the
            // target qualify as names in buildUrlAction.
            return buildUrlAction(ps, 0, "getURL");
        } else {
            throw new UnsupportedOperationException
                ("Print type must be 'bmovie', 'bframe' or 'bmax'");
        }
    }

    Node buildLoadMovie(Node[] params, boolean num)
    {
        int method = 0;
        // A literal level is turned into a "_level" target and written back into params. For
        // example, loadMovie("a.swf", 2) gets ConstantString("_level2") with method 0. A negative
        // literal throws.
        if (params[1] instanceof IntegerLiteral) {
            int level = ((IntegerLiteral) params[1]).getIntValue();
            if (level < 0)
                throw new UnsupportedOperationException
                    ("Level for loadMovie must be >= 0");
            params[1] = new ConstantString("_level"+level);
            method = 0;
        } else if (num) {
            method = 0;
        } else {
            // A computed target in plain loadMovie gets method 1. That rules out the single
            // GetUrlNode form in buildUrlAction.
            method = 1;
        }

        return buildUrlAction(params, method, "loadMovie");
    }

    Node buildUnloadMovie(Node[] params, boolean num)
    {
        // A literal level of 0 or more gives GetUrlNode("", "_level" + level) directly. A negative
        // literal falls through and is handled like any other target.
        if (params[0] instanceof IntegerLiteral) {
            int level = ((IntegerLiteral) params[0]).getIntValue();
            if (level >= 0) {
                return new StatementValue(new GetUrlNode
                                                 ("", "_level"+level));
            }
        } 
        // The URL slot is an empty ConstantString and the target is the argument as written.
        // Unloading is thus built as a URL action with an empty URL.
        Node[] urlparams = new Node[2];
        urlparams[0] = new ConstantString("");
        urlparams[1] = params[0];
        
        int meth = 1;
        if (num)
            meth = 0;

        // A named target with num set is emitted as one GetUrlNode pair. Otherwise buildUrlAction
        // gets method 0 for the Num form and 1 for the plain form.
        if (num && params[0] instanceof NamedEntity) {
            return new StatementValue
                (new GetUrlNode(urlparams[0].getLabel(), 
                                         urlparams[1].getLabel()));
        } else {
            // Two elements means no method word. With meth 1 the result is always GetUrl2Node,
            // while with meth 0 buildUrlAction may still choose GetUrlNode.
            return buildUrlAction(urlparams, meth, "unloadMovie");
        }
    }

    Operation toLevelTarget(Node param)
    {
        Operation levelRef = null;
        // A literal level is folded into the string now, so 2 gives "_level2". No range check is
        // made here, so -1 gives "_level-1".
        if (param instanceof IntegerLiteral) {
            int level = ((IntegerLiteral) param).getIntValue();
            levelRef = new ConstantString("_level"+level);
        } else {
            // Any other expression is joined after the "_level" prefix with StringAddNode instead
            // of being folded.
            levelRef = new StringAddNode(new ConstantString("_level"), 
                                                   param);
        }
        return levelRef;
    }

    public Node translateCall(Node target, ExpressionList args,
                                     boolean isTimeline)
        throws UnsupportedOperationException
    {
        Node ret = null;
        // For an opcode 226 target, child 0 holds what is being called: either a name or a
        // computed expression.
        if (target.getOpcode() == 226) {

            Node child = target.getChild(0);
            if (child instanceof NamedEntity) {
                String funcName = child.getLabel();
                // The lookup and the timeline check both use the lowercased name, so Trace and
                // trace reach the same builtin. The error message keeps the name as written.
                BuiltinFunction bif = (BuiltinFunction) 
                    functions.get(funcName.toLowerCase());

                if (bif != null && !isTimelineFunction(isTimeline, funcName.toLowerCase())) {
                    // The count is checked before invoke, which is what lets each invoke index
                    // params without its own length checks. For example, trace() with no arguments
                    // throws with "1 parameter" in the message.
                    if (!bif.acceptsArgCount(args.getChildCount()))
                        throw new UnsupportedOperationException
                            ("Function'"+funcName+"' must be called with exactly "+
                             bif.getArgDescription());

                    // invoke receives the children array. Some builtins replace entries in it
                    // before building their node.
                    ret = bif.invoke(args.getChildren());
                } else {

                    // Unknown names, and listed timeline names when isTimeline is set, are allowed
                    // only from version 5 on.
                    if (version <= 4) {
                        throw new UnsupportedOperationException
                            ("Function'"+funcName+"' not supported in Versions < 5");
                    }

                    // The name node itself, not the opcode 226 wrapper, is passed as the function
                    // to call.
                    ret = new CallFunctionNode(child, args);
                }
            } else {

                // A computed function expression is also called through CallFunctionNode, again
                // only from version 5 on.
                if (version <= 4) {
                    throw new UnsupportedOperationException
                        ("Functions not supported in Versions < 5");
                }
                /* dynamically resolved function name/path */
                ret = new CallFunctionNode(child, args);
            }
        } else if (target.getOpcode() == 222 && version > 4) {
            /* method invocation on target object or movie */
            
            Node obj = target.getChild(0);
            // Child 0 is the object and child 1 the member name. With version 4 or below this
            // branch is skipped, and the last branch throws.
            Node method = target.getChild(1);
            
            ret = new MemberCall(obj, method, args);
        } else {
            if (version <= 4) {
                throw new UnsupportedOperationException
                    ("Functions not supported in Versions < 5");
            }
            // Here the whole target node is passed, unlike the name case above, which passes only
            // child 0.
            ret = new CallFunctionNode(target, args);
        }
        
        return ret;
    }

    /**
     * Returns true only when isTimeline is set and the lowercased name is in the set.
     * translateCall then skips the builtin expansion.
     */
    private boolean isTimelineFunction(boolean isTimeline, 
                                       String funcName)
    {
        if (!isTimeline)
            return false;

        return timelineFunctions.contains(funcName);
    }

    /**
     * Reads the table filled from the clip events for this version. 0 is returned when the name is
     * unknown.
     */
    public int getTopLevelProperty(String name)
    {
        ClipEvent ce = (ClipEvent) topLevelProperties.get(
                                                            name.toLowerCase());
        if (ce == null)
            return 0;
        else 
            return ce.getFlag();
    }

    /**
     * Reads the table filled from the button events, with the same lowercasing and the same 0 for
     * an unknown name.
     */
    public int getMovieProperty(String name)
    {
        ClipEvent ce = (ClipEvent) movieProperties.get(name.toLowerCase());
        if (ce == null)
            return 0;
        else 
            return ce.getFlag();
    }

    /**
     * Reads the table filled from the button flag events, with the same lowercasing and the same 0
     * for an unknown name.
     */
    public int getObjectProperty(String name)
    {
        ClipEvent ce = (ClipEvent) objectProperties.get(
                                                          name.toLowerCase());
        if (ce == null)
            return 0;
        else 
            return ce.getFlag();
    }

    public int parseCharacter(String chrident)
    {
        // A single character is returned as its own code only when it lies in 0 to 127, since (ch
        // & 0x7f) == ch holds only then. For example 'a' gives 97, and any character above 127
        // gives 0.
        if (chrident.length() == 1) {
            char ch = chrident.charAt(0);
            if ((ch & 0x7f) == ch)
                return ch;
            else
                return 0;
        } else if (chrident.startsWith("<") && chrident.endsWith(">")) {
            // The text between the brackets is lowercased and looked up in keyCodes, so "<PageUp>"
            // gives 16. An unknown name gives 0.
            String symb = chrident.substring(1, 
                                chrident.length() - 1).toLowerCase();
            Character c = (Character) keyCodes.get(symb);
            if (c != null)
                return c.charValue();
            else
                return 0;
        } else if (chrident.startsWith("#")) {
            // The decimal code after "#" is parsed. Non-digits make parseInt throw
            // NumberFormatException, and the cast keeps the low 16 bits, so "#65601" gives 65.
            return (char) Integer.parseInt(chrident.substring(1));
        } else {
            // Any other text gives 0.
            return 0;
        }
    }

    /* Constructs a compound statement */
    public ActionBlock toActionBlock(Node n)
    {
        // null gives an empty block. A node with opcode 157 is returned itself, cast to
        // ActionBlock, not copied. Anything else becomes the only child of a new block.
        if (n == null) {
            return new ActionBlock();
        } else if (n.getOpcode() == 157) {
            return (ActionBlock) n;
        } else {
            ActionBlock block = new ActionBlock();
            block.addChild(n);
            return block;
        }
    }

    public ForStatement buildForStatement(Node init, Node cond,
                                             Node loop, Node body) 
    {
        // The body is always made a block, and an omitted condition becomes literal true. The loop
        // step is wrapped in an ExpressionStatement. init is passed on as given, even when null.
        ActionBlock action = toActionBlock(body);
        if (cond == null)
            cond = new BooleanConstant(true);
        // loop is wrapped as given, even when null, unlike cond, which gets a default.
        ExpressionStatement inst = new ExpressionStatement(loop);
        return new ForStatement(init, cond, inst, action);
    }

    /**
     * Creates an expression, statement, or clip event handler 
     * that defines a value.  When <code>isDeclaration</code> is set,
     * an assignment to a plain name that is a known property becomes
     * a property assignment.
     */
    public Node buildAssignment(Node lval, Node value,
                                       boolean isDeclaration)
    {
        // Only Operand lvalues are handled. Anything else, or an Operand whose opcode is not 226,
        // 222 or 223, returns null, so callers must check the result.
        if (lval instanceof Operand) {
            int xpr = lval.getOpcode();
            if (xpr == 226) {
                Node ref = lval.getChild(0);
                // Only in a declaration does a plain name known to PropertyRegistry become a
                // property assignment, with an empty ConstantString as its target. Otherwise the
                // name and value go into SetVariableNode.
                if (ref instanceof NamedEntity && isDeclaration) {
                    ClipProperty ni = PropertyRegistry.getInstance().findProperty(
                                                                                  ref.getLabel());
                    if (ni != null) {
                        return new StatementValue(
                                                         new SetPropertyNode(new ConstantString(""), 
                                                                             ni.getIndex(), value));
                    }
                }
                return new StatementValue(new SetVariableNode(ref, 
                                                                      value));
            } else if (xpr == 222) {
                // For opcode 222, child 0 is the object and child 1 the member, the same split
                // translateCall uses for MemberCall. For example, x.y = 1 gives SetMemberNode(x,
                // y, 1).
                Node obj = lval.getChild(0);
                Node member = lval.getChild(1);
                return new StatementValue(new SetMemberNode(obj, 
                                                                        member,
                                                                        value));
            } else if (xpr == 223) {
                // An opcode 223 lvalue, cast to GetPropertyNode, supplies its own index and uses its
                // child 0 as the target.
                return new StatementValue
                    (new SetPropertyNode(lval.getChild(0),
                                                     ((GetPropertyNode) 
                                                      lval).getIndex(),
                                                     value));
            }
        }
        
        // Reached for lvalues that are not Operands and for unhandled opcodes. null tells the
        // caller that no assignment node was built.
        return null;
    }

    public Node toPathExpression(Node expr)
    {
        int opc = expr.getOpcode();
        // A plain name returns its child 0 as it is, with no "_root" or "_parent" rewriting, which
        // happens only inside joinPath.
        if (opc == 226) {
            Node ref = expr.getChild(0);
            return ref;
        } else if (opc == 222) {
            Node parent = expr.getChild(0);
            Node name = expr.getChild(1);
            // A member expression is joined at depth 0, so its outermost separator is ":".
            return joinPath(parent, name);
        }
        // Opcodes other than 226 and 222 cannot be turned into a path and throw.
        throw new UnsupportedOperationException("Illegal enumeration expression");
    }

    public static Node getBaseTarget(Node path)
    {
        // Starts at depth 0, but getBaseTargetAt adds one before joining, so even the outermost
        // join uses "/". A member path whose parts are names gives "a/b" here where joinPath gives
        // "a:b".
        return getBaseTargetAt(path, 0);
    }

    private static Node getBaseTargetAt(Node path, int depth)
    {
        int opcode = path.getOpcode();
        if (opcode == 222) {
            return joinPathAt(path.getChild(0), path.getChild(1), 
                                 depth + 1);
        } else if (opcode == 226) {
            // A plain name yields its child 0 unchanged. Any other opcode returns path itself.
            return path.getChild(0);
        }

        return path;
    }

    public static Node joinPath(Node path1, Node path2)
    {
        return joinPathAt(path1, path2, 0);
    }

    private static Node joinPathAt(Node path1, Node path2, int depth)
    {
        // The separator is chosen from the incoming depth, and depth is then incremented before
        // both segments are resolved. So only the outermost join of joinPath uses ":". For a.b.c,
        // the inner join of a and b uses "/" and the outer join puts ":" before c.
        String sep = (depth++ == 0) ? ":" : "/";

        // The left segment gets special-name rewriting and keeps the incremented depth. The right
        // segment is resolved with rootLevel false.
        Node p1 = pathSegment(path1, true, depth);
        Node p2 = pathSegment(path2, false, depth);
        
        Operation ret = null;
        // When both segments reduce to names, the whole path is concatenated now into one
        // ConstantString. When only one does, that named part carries the separator and is joined
        // to the other at run time. Otherwise the separator is joined between them as a third
        // piece.
        if (p1 instanceof NamedEntity) {
            StringBuffer buf = new StringBuffer();
            buf.append(((NamedEntity) p1).getName());
            // The root "/" already ends in the "/" separator.
            if (!sep.equals("/") || !buf.toString().equals("/"))
                buf.append(sep);
            // When both sides are names, everything is folded into one ConstantString. For
            // example, names clip and x at depth 0 give ConstantString("clip:x").
            if (p2 instanceof NamedEntity) {
                buf.append(p2.getLabel());
                ret = new ConstantString(buf.toString());
            } else {
                ret = new StringAddNode
                    (new ConstantString(buf.toString()), p2);
            }
        } else if (p2 instanceof NamedEntity) {
            // When only the right side is named, the separator is put in front of its label, and
            // the string is joined after the left expression with StringAddNode.
            StringBuffer buf = new StringBuffer();
            buf.append(sep);
            buf.append(p2.getLabel());
            ConstantString nr = new ConstantString(buf.toString());
            ret = new StringAddNode
                (p1, new ConstantString(buf.toString()));
        } else {
            // When neither side is named, two nested StringAddNodes give p1, then sep, then p2.
            ret = new StringAddNode
                (new StringAddNode
                 (p1, new ConstantString(sep)),
                 p2);
        }
        return ret;
    }

    private static Node pathSegment(Node expr, boolean rootLevel, 
                                    int depth)
    {
        Node ret = expr;

        // An opcode 226 node is unwrapped to its name, and checked for "_parent" or "_root", only
        // on the left side of a join. On the right it is kept as it is.
        if (expr.getOpcode() == 226) {
            if (rootLevel)
                ret = resolveSpecialPath(expr.getChild(0));
        } else if (expr instanceof NamedEntity) {
            // A bare NamedEntity that is not an opcode 226 node is checked for the special names
            // on either side.
            ret = resolveSpecialPath(expr);
        } else if (expr.getOpcode() == 222) {
            // A nested member expression on the left keeps the current depth, so its join uses
            // "/". One on the right starts again at depth 0 and uses ":". The right-hand result is
            // always wrapped in GetVariableNode; the left-hand one is wrapped only when it did not
            // collapse to a single name.
            int ddepth = rootLevel ? depth : 0;
            ret = joinPathAt(expr.getChild(0), expr.getChild(1), 
                                   ddepth);
            if (ret instanceof NamedEntity) {
                if (!rootLevel)
                    ret = new GetVariableNode(ret);
            } else {
                ret = new GetVariableNode(ret);
            }
        }
        return ret;
    }

    private static Node resolveSpecialPath(Node node)
    {
        Node p2;
        String name = node.getLabel();
        // Matching is exact and case-sensitive. "_parent" becomes ".." and "_root" becomes "/";
        // any other name is returned unchanged.
        if (name.equals("_parent")) {
            p2 = new ConstantString("..");
        } else if (name.equals("_root")) {
            p2 = new ConstantString("/");
        } else {
            p2 = node;
        }
        return p2;
    }
}
