package com.hg.townsmen6.sound;

import android.media.MediaPlayer;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.conf.Loading;

/**
 * One MediaPlayer per sound. Each sound's state lives in Sound.soundTable, 11 ints per sound: slot
 * 0 is the play state, slot 1 the flag bits, slot 9 the load flag.
 */
public class AndroidSound implements MediaPlayer.OnCompletionListener {

    private static int[] soundTable;
    
    public static MediaPlayer[] sounds;
    private static int bgm;

    public AndroidSound() {
        // For example, a 110-entry table gives 10 player slots.
        soundTable = Sound.soundTable;
        // each sound occupies 11 entries in the sound table
    	sounds = new MediaPlayer[soundTable.length / Sound.PROPERTY_COUNT];
    }

    /**
     * Creates the player for a sound if it is not loaded yet.
     * @param index sound index
     */
    public void prefetch(int index) {
    	// Any failure leaves the slot null, and play then does nothing for that sound.
    	try {
        int base = index * Sound.PROPERTY_COUNT;
        int flags = soundTable[base + Sound.PROPERTY_FLAGS];

        // A sound with flags -1 never gets a player.
        if ( sounds[index] == null && flags != -1 ) {
        	int resIdx = soundTable[base + Sound.PROPERTY_TYPE];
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
        	soundTable[index * Sound.PROPERTY_COUNT + Sound.PROPERTY_STATE] = Sound.STATE_PLAYING;
        } catch ( Throwable e ) {
        	HG.handleError(e, "JSR135Sound.PLAY" + index + "(#" + e + ")");
        }
    }

    public void updateOptions() {
    }

    public void updateOptionsVolume(int optionKey, int volume) {
    }

    public void stop(int id) {
    	try {
    		int base = id * Sound.PROPERTY_COUNT;
    		MediaPlayer player = sounds[id];
    		// The state is set before the player is touched, so a null slot still ends up marked
    		// stopped. A muted sound is paused, not playing, so here it is only marked stopped,
    		// and resume will not restart it.
    		soundTable[base + Sound.PROPERTY_STATE] = Sound.STATE_STOPPED;
    		if ( player.isPlaying() ) {
    			player.stop();
    			// Sounds with flag bits 0x18 are released and their slot cleared, so play does
    			// nothing until prefetch creates the player again.
    			if ((soundTable[base + Sound.PROPERTY_FLAGS] & 0x18) != 0) {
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
                soundTable[i * Sound.PROPERTY_COUNT + Sound.PROPERTY_STATE] = Sound.STATE_RESUMABLE;
            }
        }
    }

    /** Continue running sounds after mute. */
    public void resume() {
        for ( int i = 0; i < Sound.soundCount; i++ ) {
            int state = i * Sound.PROPERTY_COUNT + Sound.PROPERTY_STATE;
            if ( soundTable[state] == Sound.STATE_RESUMABLE ) {
                sounds[i].start();
                soundTable[state] = Sound.STATE_PLAYING;
            }
        }
    }

    public void loadSounds() {
        for ( int i = 0; i < sounds.length; i++ ) {
            int base = i * Sound.PROPERTY_COUNT;
            // Load flag 0 frees the player. Flag 1 preloads it, unless its flags have bits 0x18.
            if ( soundTable[base + Sound.PROPERTY_REQUESTED] == 0 ) {
                if ( sounds[i] != null ) sounds[i].release();
                sounds[i] = null;
            }else if ( soundTable[base + Sound.PROPERTY_REQUESTED] == 1 ) {
                int ftype = soundTable[base + Sound.PROPERTY_FLAGS] & 0x18;
                if ( ftype == 0 && sounds[i] == null ) {
                	prefetch(i);
                }
            }
            // Progress starts at 66 and stays below 100. With 10 sounds the last step reports 66 +
            // 9*34/10 = 96.
            HG.updateLoadingProgress(Loading.INTERVAL_SOUNDS + (i * 34 / sounds.length));
        }
    }

    @Override
    public void onCompletion(MediaPlayer completedMediaPlayer) {
        try {
            MediaPlayer player = null;
            int id = -1;
            // Players are matched by identity. A player outside the first Sound.soundCount slots
            // is ignored.
            for ( int i = 0; i < Sound.soundCount; i++ ) {
                player = sounds[i];
                if ( player == completedMediaPlayer ) {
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
