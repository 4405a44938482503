/*
 * A timeline command that makes sure its sound symbol is defined and then writes a start-sound tag
 * for it with the stored SoundInfo.
 */
package com.talvara;

import java.io.IOException;

/** Represents a play sound command
 *
 */
public class PlaySoundCommand extends Tag {

	protected SoundInfo soundInfo;

	public PlaySoundCommand(Symbol symbol, SoundInfo soundInfo) {
		super(symbol);
		this.soundInfo = soundInfo;
	}

	public SoundInfo getSoundInfo() {
		return soundInfo;
	}

	public boolean play(MovieOutput emitter) throws IOException {
		Symbol symbol = this.getSymbol();
		SymbolDefinition instance = symbol.getDefinition();
		// A missing or non-sound definition is logged by symbol name and reported as false without
		// evaluating anything.
		if(!(instance instanceof SoundTag)) {
			log.warn("Cannot find Sound with name: " + emitter.getSymbolTable().getSymbolName(symbol) );
			return false;
		}
		instance.evaluate(emitter, symbol);
		return true;
	}

	public void writeTo(MovieOutput emitter) throws IOException {
		// play runs first, so the definition is evaluated before the symbol id is looked up.
		play(emitter);
		int slot = emitter.getSymbolTable().getSymbolId(getSymbol());
		emitter.getTimelineWriter().tagStartSound( slot, soundInfo);
	}

    public Object execute(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
