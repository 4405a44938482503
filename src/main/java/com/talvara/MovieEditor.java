package com.talvara;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Holds the state of the movie being edited
 *
 */
public class MovieEditor
{
    protected static Logger2 log = LogFactory2.getLog(MovieEditor.class);

    protected ActionCodec context = null;

    /**
     * The movie being edited
     */
    protected Movie movie;

    protected Timeline timeline;

    protected MovieSymbolTable symbolTable = null;

    protected TextSegmentIndex frameInfo = null;

    protected Frame sounds = null;

    protected Renderer actions = null;

    protected String pendingTitle = null;

    protected MorphShape styles = null;

    protected Symbol rootObject = null;

    protected TextDefinition fonts = null;

    protected FontData currentFont = null;

    /**
     * The object currently being edited
     */
    protected Symbol currentObject = null;

    protected List objectList = null;

    protected List pendingEdits = new ArrayList();

    protected double lastTimestamp = -1;

    protected TwipPoint pendingText = null;

    protected XMLReader xmlReader = null;

    protected SymbolTable state;

    /**
     * Sets the movie being edited and initializes the editing state
     */
    public void setMovie(Movie movie)
    {
        // These are cached views of the movie. symbolTable stays null until this runs, so a
        // description on a current object needs setMovie first.
        this.movie = movie;
        timeline = movie.getTimeline();
        symbolTable = movie.getSymbolTable();
        frameInfo = movie.getSegmentIndex();
        // Each movie gets a fresh state table, and earlier state is dropped.
        state = new SymbolTable();
        // The codec matches the movie's factor and starts disabled.
        context = CodecPool.forFactor(movie);
        context.setEnabled(false);
    }

    /**
     * Sets the object that receives descriptions
     */
    public void setCurrentObject(Symbol object)
    {
        currentObject = object;
    }

    /**
     * Clears the current object, so descriptions go to the movie
     */
    public void clearCurrentObject()
    {
        currentObject = null;
    }

    public void setTitle(String name)
    {
        if (movie == null)
            log.warn("No movie in which to set title");
        else
            movie.setTitle(name);
    }

    public void setDescription(String desc)
    {
        // Goes to the current object's symbol entry if one is set, otherwise to the movie. With
        // neither, only a warning is logged.
        if (currentObject == null)
        {
            if (movie == null)
                log.warn("No object in which to set description");
            else
                movie.setDescription(desc);
        }
        else
            symbolTable.setStringValue(currentObject, desc);
    }
}
