package com.talvara;

import java.io.IOException;

/** Represents a play sound command
 *
 */
public class PlaySoundCommand extends Tag {

	protected Operand action;

	public PlaySoundCommand(Symbol soundName, Operand stopStart) {
		super(soundName);
		this.action = stopStart;
	}

	public Operand getAction() {
		return action;
	}

	/**
	 * Returns false with a warning when the symbol's state is not a SoundTag.
	 */
	public boolean play(ClassEmitter emitter) throws IOException {
		Symbol symbol = this.getSymbol();
		Assignment instance = symbol.getState();
		if(!(instance instanceof SoundTag)) {
			LOG.warn("Cannot find Sound with name: " + emitter.getNames().nameOf(symbol) );
			return false;
		}
		instance.writeTo(emitter, symbol);
		return true;
	}

	public void writeTo(ClassEmitter emitter) throws IOException {
		// The packet is sent even when play returns false.
		play(emitter);
		int slot = emitter.getNames().indexOf(getSymbol());
		emitter.getRecordWriter().sendPacket( slot, action);
	}

    public Object accept(Visitor visitor, Object param) throws Exception {
        return visitor.visit(this, param);
    }
}
