/*
 * Stores four button sound slots (rollout, rollover, press and release) and emits them for one
 * button. renderButton first runs playSounds. That method evaluates the definition of each present
 * sound against the emitter, in the order rollout, rollover, press, release, and logs a warning
 * instead when the definition is not a SoundTag. renderButton then looks up each present sound's
 * id in the emitter's symbol table and writes a single define-button-sound tag, passing 0 for
 * absent slots. The presence flags are fixed in the constructor, and no method in this class
 * changes any field afterwards.
 */
package com.talvara;

import java.io.IOException;

/**
 * Holds up to four button sounds, each paired with an effect, and writes them out with a button. A
 * sound counts as present only when its Symbol was non-null. Effects are kept whether or not their
 * sound is present.
 */
public class ButtonSounds {
    /**
     * Shared by all instances; used only for the warnings about sounds whose definition is not a
     * SoundTag.
     */
    protected static Logger2 log = LogFactory2.getLog(ButtonSounds.class);
        
    /**
     * Presence flags are package-private and derived once from whether the matching Symbol was
     * null. The effect fields beside them may hold a value even when the flag is false.
     */
    boolean hasRollover;
    protected Symbol rolloverSound;
    protected SoundInfo rolloverEffect;
    boolean hasRollout;
    protected Symbol rolloutSound;
    protected SoundInfo rolloutEffect;
    boolean hasPress;
    protected Symbol pressSound;
    protected SoundInfo pressEffect;
    boolean hasRelease;
    protected Symbol releaseSound;
    protected SoundInfo releaseEffect;
    
    /**
     * Parameters come rollout first, then rollover, which is not the order the fields are declared
     * in, so callers must keep this order. Null effects are stored as given and later passed
     * straight to the tag writer.
     */
    public ButtonSounds(Symbol rolloutSound, SoundInfo rolloutEffect, Symbol rolloverSound, SoundInfo rolloverEffect, Symbol pressSound, SoundInfo pressEffect, Symbol releaseSound, SoundInfo releaseEffect) {
        hasRollover = rolloverSound != null;
        this.rolloverSound = rolloverSound;
        this.rolloverEffect = rolloverEffect;
        
        hasRollout = rolloutSound != null;
        this.rolloutSound = rolloutSound;
        this.rolloutEffect = rolloutEffect;
    
        hasPress = pressSound != null;
        this.pressSound = pressSound;
        this.pressEffect = pressEffect;
    
        hasRelease = releaseSound != null;
        this.releaseSound = releaseSound;
        this.releaseEffect = releaseEffect;
    }
    public boolean hasRollover() {
        return hasRollover;
            
    }
    public boolean hasRollout() {
        return hasRollout;
                
    }
    public boolean hasPress() {
        return hasPress;
                    
    }
    public boolean hasRelease() {
        return hasRelease;
                        
    }
    public Symbol getRolloverSound() {
        return rolloverSound;                    
    }
    public Symbol getRolloutSound() {
        return rolloutSound;                    
    }
    public Symbol getPressSound() {
        return pressSound;                    
    }
    public Symbol getReleaseSound() {
        return releaseSound;                    
    }
    public SoundInfo getRolloverEffect() {
        return rolloverEffect;
    }
    public SoundInfo getRolloutEffect() {
        return rolloutEffect;
    }
    public SoundInfo getPressEffect() {
        return pressEffect;
    }
    public SoundInfo getReleaseEffect() {
        return releaseEffect;
    }
    /**
     * Evaluates each present sound's definition ahead of the id lookups in renderButton. A null
     * definition fails the instanceof test as well, so it takes the warning path rather than being
     * evaluated. The result is always true, and renderButton ignores it.
     */
    private boolean playSounds(MovieOutput emitter, String fileName) throws IOException {
        if (hasRollout) {
            Symbol image = rolloutSound;
            // The hasRollout flag guarantees the stored Symbol is non-null here, so getDefinition
            // can be called on it directly.
            SymbolDefinition state = image.getDefinition();
            if (state instanceof SoundTag) {
                state.evaluate(emitter, rolloutSound);
            } else {
                // The warning names the sound through the symbol table and the button through
                // fileName, which this class uses for nothing else.
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(rolloutSound)+ " For rollout sound on button "+fileName);
            }
        }
        if (hasRollover) {
            Symbol image = rolloverSound;
            SymbolDefinition state = image.getDefinition();
            if (state instanceof SoundTag) {
                state.evaluate(emitter, rolloverSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(rolloverSound)+ " For rollover sound on button "+fileName);
            }
        }
        if (hasPress) {
            Symbol image = pressSound;
            SymbolDefinition state = image.getDefinition();
            if (state instanceof SoundTag) {
                state.evaluate(emitter, pressSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(pressSound)+ " For press sound on button "+fileName);
            }
        }
        if (hasRelease) {
            Symbol image = releaseSound;
            SymbolDefinition state = image.getDefinition();
            if (state instanceof SoundTag) {
                state.evaluate(emitter, releaseSound);
            } else {
                log.warn("Cannot find symbol for sound "+emitter.getSymbolTable().getSymbolName(releaseSound)+ " For release sound on button "+fileName);
            }
        }
        return true;
    }
    public void renderButton(MovieOutput emitter, int id, String fileName) throws IOException {
        // Sound definitions are evaluated before the symbol ids are read below.
        playSounds(emitter, fileName);
        MovieSymbolTable symbolTable = emitter.getSymbolTable();
        SwfTagWriter button = emitter.getTagWriter();
        // A slot with no sound gets id 0 while its effect is still passed. For example, with only
        // a press sound whose id is 7, the call is (id, 0, rolloutEffect, 0, rolloverEffect, 7,
        // pressEffect, 0, releaseEffect). A present sound whose definition was not a SoundTag
        // still has its id looked up here.
        button.tagDefineButtonSound(id, 
                hasRollout ? symbolTable.getSymbolId(rolloutSound) : 0, rolloutEffect,  hasRollover ? symbolTable.getSymbolId(rolloverSound) : 0, rolloverEffect, hasPress ? symbolTable.getSymbolId(pressSound) : 0, pressEffect, hasRelease ? symbolTable.getSymbolId(releaseSound) : 0, releaseEffect);
    }
            
}
