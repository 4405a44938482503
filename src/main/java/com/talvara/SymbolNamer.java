/*
 * Builds a readable, unique name for symbols of a movie and writes those names into the movie's
 * symbol table. assignNames names exports first, then imports, then objects placed on the main
 * timeline, and as a visitor it descends into sprites, text, edit fields, fonts and buttons.
 * Buttons are queued, and their state layers are named afterwards. Finally applyNames copies the
 * map into the symbol table. The names map, usedNames set and prefix are shared by all visits: a
 * symbol keeps the first name it is given, and prefix holds the enclosing clip's name while that
 * clip's timeline is walked.
 */
package com.talvara;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Assigns meaningful names to symbols.
 */
public class SymbolNamer extends DefaultVisitor {

	static Logger2 LOG = LogFactory2.getLog(SymbolNamer.class);
	
	/**
	 * Maps each symbol to its name; every naming step checks for an existing entry first, so a
	 * symbol's first name is never replaced.
	 */
	private Map names = new HashMap();
	/**
	 * Button symbols queued by visit(ButtonDefinition); nameButtonStates names their layers after
	 * the timeline walk.
	 */
	private List buttons = new ArrayList();
	/**
	 * Every name handed out so far, including suffixed ones, so uniqueName can find the next free
	 * suffix.
	 */
	private Set usedNames = new HashSet();
	private Movie movie;
	private MovieSymbolTable symbolTable;
	/**
	 * Name of the clip whose timeline is being walked; it is empty at the top level, where most
	 * generated names start with "Main" instead.
	 */
	private String prefix = "";
	private Set visited = new HashSet();
	
	public SymbolNamer(Movie movie) {
		this.movie = movie;
		this.symbolTable = movie.getSymbolTable();
	}
	
	/**
	 * Write out the names of all characters.
	 */
	public void assignNames() {
		// Exports are named first, so an export name wins over import and timeline names for
		// the same symbol.
		if (movie != null) {
			nameExports(movie);
			nameImports(movie);
			nameTimelineObjects(movie.getTimeline());
		}
		// Runs after the timeline walk so that the buttons found there have been queued.
		nameButtonStates();
		// Runs last, so the symbol table receives each symbol's final name.
		applyNames();
	}
	
	private void nameButtonStates() {
		// Indexed, since a layer visit may queue a nested button; it is named in turn.
		for (int i = 0; i < buttons.size(); i++) {
			Symbol sym = (Symbol)buttons.get(i);
			String baseName = (String)names.get(sym);
			ButtonDefinition button = (ButtonDefinition)sym.getDefinition();
			for (Iterator iter2 = button.getRecords().iterator(); iter2.hasNext();) {
				ButtonRecord state = (ButtonRecord)iter2.next();
				Symbol layerSymbol = state.getSymbol();
				if (names.get(layerSymbol) == null) {
					StringBuffer name = new StringBuffer();
					boolean first = true;
					if (state.isUp()) {
						name.append(".Up");
						first = false;
					}
					if (state.isDown()) {
						if (first) {
							name.append(".");
						}
						name.append("Down");
						first = false;
					}
					if (state.isOver()) {
						if (first) {
							name.append(".");
						}
						name.append("Over");
						first = false;
					}
					if (state.isHit()) {
						if (first) {
							name.append(".");
						}
						name.append("Hit");
						first = false;
					}
					// A record that is both up and over adds ".UpOver", and one that is down and
					// hit adds ".DownHit". A record with no state flags reuses the button's own
					// name, which is already used, so "Main.Button_1" becomes "Main.Button_1_2".
					String uniqueName = uniqueName(baseName + name, false);
					names.put(layerSymbol, uniqueName);
					// now recurse on layer symbol
					try {
						// Visiting the layer names the symbols inside it, and a layer that is
						// itself a button is appended to buttons and handled later by this same
						// loop. A failure is only logged.
						layerSymbol.getDefinition().accept(this, layerSymbol);
					} catch (Exception ex) {
						LOG.warn("Error processing button layer symbol during renaming", ex);
					}
				}
			}
		}
	}
	
	private void applyNames() {
		for (Iterator iter = names.keySet().iterator(); iter.hasNext();) {
			Symbol sym = (Symbol)iter.next();
			String name = (String)names.get(sym);
			symbolTable.setSymbolName(sym, name);
		}
	}
	
	/**
	 * Get a unique name.
	 */
	private String uniqueName(String baseName, boolean forceUnique) {
		// When forceUnique is set, the first "Main.Shape" returns "Main.Shape_1" and records
		// "Main.Shape" as used; later calls return "Main.Shape_2", "Main.Shape_3", and so on.
		// Without the flag, the first "Start" is returned as is and the second becomes "Start_2".
		String result = baseName;
		if (forceUnique) {
			result += "_1";
		}
		int suffix = 2;
		if (usedNames.contains(baseName)) {
			while (usedNames.contains(baseName + "_" + suffix)) {
				suffix++;
			}
			result = baseName + "_" + suffix;
			usedNames.add(result);
		} else {
			usedNames.add(baseName);
		}
		return result;
	}
	
	private void nameExports(Movie movie) {
		// This local array shadows the names field, which is reached here as this.names.
		SymbolExport[] names = movie.getExportSymbols();
		for (int i = 0; i < names.length; i++) {
			SymbolExport name = names[i];
			Symbol sym = name.getType();
			if (this.names.get(sym) == null) {
				String symbolName = name.getName();
				String uniqueName = uniqueName(symbolName, false);
				this.names.put(sym, uniqueName);
			}
		}
		// Visiting starts only after every export has a name, so an export reached inside another
		// export keeps its export name instead of a generated one.
		for (int i = 0; i < names.length; i++) {
			SymbolExport name = names[i];
			Symbol sym = name.getType();
			SymbolDefinition symbol = sym.getDefinition();
			try {
				if (symbol != null) {
					symbol.accept(this, sym);
				}
			} catch (Exception ex) {
				LOG.error("Error while visiting exported symbol", ex);
			}
		}
	}
	
	private void nameImports(Movie movie) {
		List symbols = movie.getImports();
		for (Iterator iter = symbols.iterator(); iter.hasNext();) {
			Symbol sym = (Symbol)iter.next();
			if (names.get(sym) == null) {
				// Every import's state must be a ImportedSymbol, or this cast fails.
				String symbolName = ((ImportedSymbol)sym.getDefinition()).getName();
				// Imports go through uniqueName as well, so an import that shares an export's name
				// "Foo" becomes "Foo_2".
				String uniqueName = uniqueName(symbolName, false);
				names.put(sym, uniqueName);
			}
		}
	}
	
	private void nameTimelineObjects(Timeline list) {
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Frame actions = ((FrameBlock)iter.next()).getPayload();
			if (actions != null) {
				Tag[] tags = actions.getTags();
				for (int i = 0; i < tags.length; i++) {
					Tag tag = tags[i];
					try {
						// Runs each tag against this visitor with a null param. A tag that throws
						// UnsupportedOperationException is skipped silently, while any other
						// failure is logged and the walk moves on to the next tag.
						tag.execute(this, null);
					} catch (UnsupportedOperationException ex) {
						// ignore 
					} catch (Exception ex) {
						LOG.error("Error while visiting timeline object", ex);
					}
				}
			}
		}
	}
	
	public Object visit(ButtonDefinition symbol, Object param) throws Exception {
		LOG.trace("Visit: Button");
		if (names.get(param) == null) {
			// With no enclosing clip, successive buttons become "Main.Button_1", "Main.Button_2",
			// and so on.
			String objectName = (prefix.length() > 0) ? prefix : "Main";
			String baseName = uniqueName(objectName + ".Button", true);
			names.put(param, baseName);
			// Queued so nameButtonStates can name its state layers from this base name.
			buttons.add(param);
		}
		return param;
	}
	
	public Object visit(EditFieldDefinition symbol, Object param) throws Exception {
		LOG.trace("Visit: EditField");
		if (names.get(param) == null) {
			String rootName = (prefix.length() > 0) ? prefix : "Main";
			String objectName = symbol.getText();
			// A field with text "score" inside clip "Main.Clip_1" gets "Main.Clip_1.score"; empty
			// text falls back to ".EditField" and always gets a numbered suffix.
			String baseName = uniqueName(rootName + ((objectName.length() > 0) ? ("." + objectName) : ".EditField"), objectName.length() == 0);
			names.put(param, baseName);
		}
		// The font is visited even when the field already had a name, so the font is named through
		// this path as well.
		Symbol sym = symbol.getFont().getSymbol();
		SymbolDefinition font = sym.getDefinition();
		if (font != null) {
			font.accept(this, sym);
		}
		return param;
	}

	public Object visit(GlyphCollector symbol, Object param) throws Exception {
		LOG.trace("Visit: TextFont");
		if (names.get(param) == null) {
			String modifier = "";
			String baseName = "Unknown";
			if (symbol.getFontSource() != null) {
				TextStyle font = symbol.getFontSource().getSource();
				// An italic bold font called "Body Text" becomes "Body_Text.Italic.Bold"; without
				// a font source the name is "Unknown".
				modifier = (font.isItalic() ? ".Italic" : "") + (font.isBold() ? ".Bold" : "");
				baseName = font.getName().replace(' ', '_');
			} 
			String uniqueName = uniqueName(baseName + modifier, false);
			names.put(param, uniqueName);
		}
		return param;
	}

	public Object visit(MorphShape symbol, Object param) throws Exception {
		LOG.trace("Visit: MorphShape");
		if (names.get(param) == null) {
			String rootName = (prefix.length() > 0) ? prefix : "Main";
			String objectName = rootName + ".MorphShape";
			String uniqueName = uniqueName(objectName, true);
			names.put(param, uniqueName);
		}
		return param;
	}

	public Object visit(SpriteDefinition symbol, Object param) throws Exception {
		LOG.trace("Visit: MovieClip");
		String result = (String)names.get(param);
		if (result == null) {
			String rootName = (prefix.length() > 0) ? prefix : "Main";
			String objectName = rootName + ".Clip";
			result = uniqueName(objectName, true);
			names.put(param, result);
		}
		// The clip's name becomes the prefix, so objects on its timeline are named under it. The
		// old prefix is then restored, so sibling objects go back to the outer name.
		String old = prefix;
		prefix = result;
		nameTimelineObjects(symbol.getTimeline());
		prefix = old;
		return param;
	}

	public Object visit(ShapeDefinition symbol, Object param) throws Exception {
		LOG.trace("Visit: Shape");
		if (names.get(param) == null) {
			String rootName = (prefix.length() > 0) ? prefix : "Main";
			String objectName = rootName + ".Shape";
			String uniqueName = uniqueName(objectName, true);
			names.put(param, uniqueName);
		}
		return param;
	}

	public Object visit(TextDefinition symbol, Object param) throws Exception {
		LOG.trace("Visit: Text");
		if (names.get(param) == null) {
			String rootName = (prefix.length() > 0) ? prefix : "Main";
			String objectName = rootName + ".Text";
			String uniqueName = uniqueName(objectName, true);
			names.put(param, uniqueName);
		}
		// Each run's font is visited, so every font a text uses receives a name.
		ArrayList entries = symbol.getRecords();
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			TextDefinition.TextRecord entry = (TextDefinition.TextRecord)iter.next();
			Symbol sym = entry.getRun().getSymbol();
			SymbolDefinition font = sym.getDefinition();
			if (font != null) {
				font.accept(this, sym);
			}
		}		
		return param;
	}

	public Object visit(PlaceCommand symbol, Object param) throws Exception {
		LOG.trace("Visit: PlaceCommand");
		Symbol sym = symbol.getSymbol();
		// Only instances with a name are named here. Instance "ball" inside clip "Main.Clip_1"
		// becomes "Main.Clip_1.ball", while at the top level it is just "ball", with no "Main"
		// root.
		if (symbol.getInstanceName() != null && names.get(sym) == null) {
			String rootName = (prefix.length() > 0) ? (prefix + ".") : "";
			String objectName = rootName + symbol.getInstanceName();
			String uniqueName = uniqueName(objectName, false);
			names.put(sym, uniqueName);
		}
		// The symbol is marked before descending, so a symbol placed on many frames, or placed
		// inside itself, is visited once instead of again or endlessly.
		if (sym.getDefinition() != null && !visited.contains(sym)) {
			visited.add(sym);
			sym.getDefinition().accept(this, sym);
		}
		return param;
	}

	public Object visit(ReplaceCommand symbol, Object param) throws Exception {
		LOG.trace("Visit: ReplaceCommand");
		Symbol sym = symbol.getSymbol();
		// Follows the same naming and single-visit rules as a place command.
		if (symbol.getInstanceName() != null && names.get(sym) == null) {
			String rootName = (prefix.length() > 0) ? (prefix + ".") : "";
			String objectName = rootName + symbol.getInstanceName();
			String uniqueName = uniqueName(objectName, false);
			names.put(sym, uniqueName);
		}
		if (sym.getDefinition() != null && !visited.contains(sym)) {
			visited.add(sym);
			sym.getDefinition().accept(this, sym);
		}
		return param;
	}

}
