package com.hg.townsmen6.sound;

import android.media.MediaPlayer;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;

/**
 * One MediaPlayer per sound. Each sound's state lives in Sound.soundTable, 11 ints per sound: slot
 * 0 is the play state, slot 1 the type bits, slot 9 the load flag.
 */
public class AndroidSound implements MediaPlayer.OnCompletionListener {

    private static int[] soundTable;
    
    public static MediaPlayer[] sounds;
    private static int bgm;

    public AndroidSound() {
        // For example, a 110-entry table gives 10 player slots.
        soundTable = Sound.soundTable;
        // each sound occupies 11 entries in the sound table
    	sounds = new MediaPlayer[soundTable.length / 11];
    }

    /**
     * Creates the player for a sound if it is not loaded yet.
     * @param index sound index
     */
    public void prefetch(int index) {
    	// Any failure leaves the slot null, and play then does nothing for that sound.
    	try {
        int base = index * 11;
        int type = soundTable[base + 1];

        // A sound with type -1 never gets a player.
        if ( sounds[index] == null && type != -1 ) {
        	int resIdx = soundTable[base + 2];
        	int resource = Sound.getSoundResource(index);
        	MediaPlayer sound;
        	sound = MediaPlayer.create(J2MEActivity.getInstance(), resource);
        	sounds[index] = sound;
        	try {
        		// With looping off the player finishes, and onCompletion reports the sound to
        		// Sound.
        		sound.setLooping(false);
        	} catch ( Throwable e ) {}

        	sound.setOnCompletionListener(this);
        }
    	}catch(Throwable t){
    		
    	}
    }

    public void play(int index) {
        try {
        	MediaPlayer player = sounds[index];
        	if ( player == null ) return;
 
        	player.start(); // play one loop
        	// State 0 marks playing. Stop sets 1 and mute sets 3.
        	soundTable[index * 11 + 0] = 0;
        } catch ( Throwable e ) {
        	HG.handleError(e, "JSR135Sound.PLAY" + index + "(#" + e + ")");
        }
    }

    public void updateOptions() {
    }

    public void updateOptionsVolume(int gain, int db) {
    }

    public void stop(int id) {
    	try {
    		int base = id * 11;
    		MediaPlayer player = sounds[id];
    		// The state is set before the player is touched, so a null slot still ends up marked
    		// stopped. A muted sound is paused, not playing, so here it is only marked stopped,
    		// and resume will not restart it.
    		soundTable[base + 0] = 1;
    		if ( player.isPlaying() ) {
    			player.stop();
    			// Sounds with type bits 0x18 are released and their slot cleared, so play does
    			// nothing until prefetch creates the player again.
    			if ((soundTable[base + 1] & 0x18) != 0) {
    				try {
    					// The listener is cleared before release so the released player reports no
    					// completion.
    					player.setOnCompletionListener(null);
    					player.release();
    					sounds[id] = null;
    				} catch ( Throwable e ) {
    					HG.handleError(e, "JSR135Sound.stop(" + id + ")#close");
    				}
    			} else {
    				try {
    					// A stopped MediaPlayer has to be prepared again before start can play it.
    					player.prepare(); // restart
						player.seekTo(0);
					} catch (Exception e) {
						//Cannot play sound
					}
    			}
    		}
    	} catch ( Throwable e ) {
    		//cannot stop sound
	    } 
    }

    /** Mute all running sounds. */
    public void mute() {
        for ( int i = 0; i < Sound.soundCount; i++ ) {
            if ( sounds[i] != null && sounds[i].isPlaying() ) {
            	sounds[i].pause();
                // Only sounds paused here get state 3, and resume restarts exactly those.
                soundTable[i * 11 + 0] = 3;
            }
        }
    }

    /** Continue running sounds after mute. */
    public void resume() {
        for ( int i = 0; i < Sound.soundCount; i++ ) {
            int state = i * 11 + 0;
            if ( soundTable[state] == 3 ) {
                sounds[i].start();
                soundTable[state] = 0;
            }
        }
    }

    public void loadSounds() {
        for ( int i = 0; i < sounds.length; i++ ) {
            int base = i * 11;
            // Load flag 0 frees the player. Flag 1 preloads it, unless its type has bits 0x18.
            if ( soundTable[base + 9] == 0 ) {
                if ( sounds[i] != null ) sounds[i].release();
                sounds[i] = null;
            }else if ( soundTable[base + 9] == 1 ) {
                int ftype = soundTable[base + 1] & 0x18;
                if ( ftype == 0 && sounds[i] == null ) {
                	prefetch(i);
                }
            }
            // Progress starts at 66 and stays below 100. With 10 sounds the last step reports 66 +
            // 9*34/10 = 96.
            HG.updateLoadingProgress(66 + (i * 34 / sounds.length));
        }
    }

    @Override
    public void onCompletion(MediaPlayer completedMediaPlayer) {
        try {
            MediaPlayer p = null;
            int id = -1;
            // Players are matched by identity. A player outside the first Sound.soundCount slots
            // is ignored.
            for ( int i = 0; i < Sound.soundCount; i++ ) {
                p = sounds[i];
                if ( p == completedMediaPlayer ) {
                    id = i;
                    break;
                }
            }
            if ( id != -1 ) {
                Sound.onSoundFinished(id);
            }
        } catch ( Throwable e ) {
        	HG.handleError(e, "JSR135Sound.playerUpdate");
        }
		
	}
}
