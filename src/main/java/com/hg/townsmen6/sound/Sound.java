/*
 * Holds a static table of sound properties read from a raw resource and uses it to decide whether,
 * and which, sounds the AndroidSound engine should prefetch, play or stop. readSoundTable fills
 * soundTable with one fixed-width row per sound, and init creates the engine; both must run before
 * the other methods, which index the table and call the engine. play applies alternate mapping,
 * the user's sound and music options, grouping rules for music and a priority-based limit on
 * simultaneous effects. The class also tracks the last played sound and group and a background
 * loop group that setBackgroundLoopGroup restarts through playRandom. onSoundFinished then chains
 * looping and follow-up sounds.
 */
package com.hg.townsmen6.sound;

import com.hg.j2me.J2MEActivity;
import com.hg.townsmen6.HG;
import com.hg.townsmen6.R;
import com.hg.townsmen6.conf.Config;
import com.hg.townsmen6.conf.Options;
import com.hg.townsmen6.conf.Sounds;
import com.hg.townsmen6.util.Settings;
import com.hg.townsmen6.util.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Sound {
	public static final int FLAG_PREFETCH = 0x0001;
	public static final int FLAG_KEEP = 0x0002;
	public static final int FLAG_THREADED = 0x0004;
	public static final int FLAG_LOOP = 0x0008;
	public static final int FLAG_MUSIC = 0x0010;
	public static final int FLAG_SOUND = 0x0020;

	private static final int LOCALIZATION = 0;
	/**
	 * Row width in soundTable; it equals PROPERTY_COUNT, so sound n's properties start at n * 11.
	 */
	private static final int SOUND_ENTRY_LENGTH = 11;

	public static final int PROPERTY_STATE = 0;
	public static final int PROPERTY_FLAGS = 1;
	public static final int PROPERTY_TYPE = 2;
	public static final int PROPERTY_PRIORITY = 3;
	public static final int PROPERTY_GROUP = 4;
	public static final int PROPERTY_NEXT = 5;
	public static final int PROPERTY_LENGTH = 6;
	public static final int PROPERTY_VCONTROL = 7;
	public static final int PROPERTY_RESUME = 8;
	public static final int PROPERTY_REQUESTED = 9;
	public static final int PROPERTY_ALTERNATE = 10;
	public static final int PROPERTY_COUNT = 11;

	public static final int FILE_TYPE_MIDI = 0x0001;
	public static final int FILE_TYPE_AMR = 0x0002;
	public static final int FILE_TYPE_OTT = 0x0003;
	public static final int FILE_TYPE_MMF = 0x0004;
	public static final int FILE_TYPE_SPF = 0x0005;
	public static final int FILE_TYPE_WAV = 0x0006;
	public static final int FILE_TYPE_MP3 = 0x0007;
	public static final int FILE_TYPE_AWB = 0x0008;

	// 0: playing
	// 1: stopped
	// 2: finished
	// 3: resumable
	// 4: start
	// -1: undefined
	public static final int STATE_PLAYING = 0x0000;
	public static final int STATE_STOPPED = 0x0001;
	public static final int STATE_FINISHED = 0x0002;
	public static final int STATE_RESUMABLE = 0x0003;
	public static final int STATE_START = 0x0004;
	public static final int STATE_UNDEFINED = -1;

	/**
	 * Every path that touches psIn closes it and sets it to null; nothing in this class opens it.
	 */
	private static int currentPackedSound = -1;
	private static DataInputStream psIn;


	private static int playingSound = -1;
	private static int playingGroup = -1;	
	protected static int soundCount;
	/**
	 * Flat array of soundCount rows, each SOUND_ENTRY_LENGTH ints addressed by the PROPERTY_*
	 * offsets. It is protected so code in this package can read and update entries such as
	 * PROPERTY_STATE.
	 */
	protected static int[] soundTable;
	protected static long[] soundTimeout;
	/**
	 * Group that setBackgroundLoopGroup last started; -1 means none, and stopAll resets it to -1.
	 */
	private static int backgroundGroup = -1;
	private static long frameTimeout = -1;
	private static AndroidSound soundEngine;

	/**
	 * The body is empty, so messages are dropped, though callers still build their argument
	 * strings.
	 */
	private static final void logMessage(String message) {
	}

	/**
	 * Must run before any method that indexes soundTable. A read or open failure goes to
	 * HG.handleError and leaves the table partly filled or null.
	 */
	public static final void readSoundTable() {
		try {
			final DataInputStream din = new DataInputStream(J2MEActivity.getInstance().getResources()
					.openRawResource(R.raw.st));
			soundCount = din.readShort();
			soundTable = new int[soundCount * PROPERTY_COUNT];
			soundTimeout = new long[soundCount];
			logMessage("Soundtable-Entries: " + soundCount);
			for (int i = 0; i < soundCount; i++) {
				// LOCALIZATION is 0, so row i starts at i * 11; for example, sound 3 starts at 33.
				final int index = i * SOUND_ENTRY_LENGTH + LOCALIZATION;
				// A flags byte of -1 marks an absent sound, whose record is that one byte. A
				// present record is flags, type, priority, group and next as bytes, length as a
				// 4-byte int, then vcontrol and alternate bytes, 11 bytes in all.
				if ((soundTable[index + PROPERTY_FLAGS] = din.readByte()) != -1) {
					soundTable[index + PROPERTY_TYPE] = din.readByte();
					soundTable[index + PROPERTY_PRIORITY] = din.readByte();
					soundTable[index + PROPERTY_GROUP] = din.readByte();
					soundTable[index + PROPERTY_NEXT] = din.readByte();
					soundTable[index + PROPERTY_LENGTH] = din.readInt();
					soundTable[index + PROPERTY_VCONTROL] = din.readByte();
					soundTable[index + PROPERTY_REQUESTED] = 0;
					soundTable[index + PROPERTY_STATE] = STATE_UNDEFINED;
					soundTable[index + PROPERTY_ALTERNATE] = din.readByte();
				} else {
					soundTable[index + PROPERTY_FLAGS] = 0;
					soundTable[index + PROPERTY_TYPE] = -1;
					soundTable[index + PROPERTY_PRIORITY] = 0;
					soundTable[index + PROPERTY_GROUP] = -1;
					soundTable[index + PROPERTY_NEXT] = -1;
					soundTable[index + PROPERTY_LENGTH] = -1;
					soundTable[index + PROPERTY_VCONTROL] = -1;
					soundTable[index + PROPERTY_REQUESTED] = 0;
					soundTable[index + PROPERTY_STATE] = STATE_UNDEFINED;
					soundTable[index + PROPERTY_ALTERNATE] = -1;
				}
			}
			din.close();
		} catch (final Throwable error) {
			HG.handleError(error, "JSR135Sound.<init>()");
		}
	}

	public static void init() {
		try {
			// loadSounds, updateOptions and updateOptionsVolume call soundEngine with no null
			// check, so this must run before them.
			soundEngine = new AndroidSound();
			if (psIn != null) {
				psIn.close();
				psIn = null;
			}
		} catch (final Throwable error) {
			HG.handleError(error, "Sound.init()");
		}
	}

	public static void updateSounds() {
	}

	protected static InputStream getSoundFile(final int sound) throws IOException {
		InputStream in = null;
		try {
			String extension = null;
			// Only WAV, MMF, MIDI, AMR and MP3 set an extension; any other type leaves extension
			// null.
			final int type = soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_TYPE];
			switch (type) {
			case FILE_TYPE_WAV:
				extension = ".wav";
				break;
			case FILE_TYPE_MMF:
				extension = ".mmf";
				break;
			case FILE_TYPE_MIDI:
				extension = ".mid";
				break;
			case FILE_TYPE_AMR:
				extension = ".amr";
				break;
			case FILE_TYPE_MP3:
				extension = ".mp3";
				break;
			}
			in = Util.getResourceAsStream((sound < 10 ? "/0" : "/") + sound + extension);
		} catch (final Throwable error) {
			HG.handleError(error, "Sound.getSoundFile(" + sound + ")");
		}
		return in;
	}

	protected static byte[] getSoundData(final int sound) throws IOException {
		return null;
	}

	/**
	 * A negative sound id yields priority 1 instead of indexing the table.
	 */
	public static int getPriority(final int sound) {
		if (sound < 0) {
			return 1;
		}
		return soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_PRIORITY];
	}

	/**
	 * Any index other than -1 is stored in Settings.activeLoopGroup. If that group is already the
	 * playing group, or already the background group, playback continues untouched. Otherwise
	 * everything is stopped first, because stopAll clears backgroundGroup and the new group must
	 * be assigned afterwards. The group is started only when one of the two music options is on.
	 */
	public static void setBackgroundLoopGroup(final int index) {
		
		if (index != -1) {
			Settings.activeLoopGroup = index;
		}
		if (getPlayingGroup() == index) {
			backgroundGroup = index;
			return;
		}
		if (backgroundGroup == index) {
			return;
		}
		
		Sound.stopAll();
		backgroundGroup = index;
		if (index == -1) {
			return;
		}

		if (HG.getOption(Options.SOUND_MUSIC) != 0 || HG.getOption(Options.SOUND_SFX_MUSIC) != 0) {
			Sound.playRandom(backgroundGroup);
		}
	}

	public static int getBackgroundLoopGroup() {
		return backgroundGroup;
	}

	public static int getPlayingSound() {
		return playingSound;
	}

	public static int getPlayingGroup() {
		return playingGroup;
	}

	/**
	 * Properties are read under two indexes. The flags, state, group and music-limit checks use
	 * the requested id, while type, priority and the engine calls use the alternate id the entry
	 * may map to. Errors go to HG.handleError.
	 */
	public final static void play(final int sound) {
		try {
			if (soundEngine != null) {
				logMessage("try to play sound # " + sound);
				int soundIndex = sound;
				if (soundTable[soundIndex * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE] != -1) {
					logMessage("sound # " + sound + " mapped to " + soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE]);
					soundIndex = soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE];
				}
				if (soundTable[soundIndex * SOUND_ENTRY_LENGTH + PROPERTY_TYPE] == -1) {
					logMessage("sound # "+ soundIndex + " not available");
					return;
				}
				// A sound is skipped if it is flagged as an effect while effects are off, or
				// flagged as music while music is off.
				final boolean isSound = (soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_FLAGS] & FLAG_SOUND) != 0;
				final boolean isMusic = (soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_FLAGS] & FLAG_MUSIC) != 0;
				final boolean isSoundEnabled = HG.getOption(Options.SOUND_SFX) != 0;
				final boolean isMusicEnabled = HG.getOption(Options.SOUND_MUSIC) != 0;
				if ((isSound && !isSoundEnabled) || (isMusic && !isMusicEnabled)) {
					return;
				}
				if (soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_STATE] == STATE_PLAYING) {
					logMessage("Sound is already playing.");
					return;
				}

				// For music, only rows next to this one are scanned, outward in each direction
				// until the group value changes. The rule "one playing track per group" therefore
				// holds only when a group's sounds have consecutive ids.
				if ((soundTable[soundIndex * SOUND_ENTRY_LENGTH + PROPERTY_FLAGS] & FLAG_MUSIC) == FLAG_MUSIC) {
					final int group = soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_GROUP];
					final int entry = sound * SOUND_ENTRY_LENGTH;
					for (int i = entry - SOUND_ENTRY_LENGTH; i >= 0; i -= SOUND_ENTRY_LENGTH) {
						if (soundTable[i + PROPERTY_GROUP] != group) {
							break;
						}
						if (soundTable[i + PROPERTY_STATE] == STATE_PLAYING) {
							logMessage("Sound within the same group is already playing.");
							return;
						}
					}
					for (int i = entry + SOUND_ENTRY_LENGTH, n = soundTable.length - SOUND_ENTRY_LENGTH; i <= n; i += SOUND_ENTRY_LENGTH) {
						if (soundTable[i + PROPERTY_GROUP] != group) {
							break;
						}
						if (soundTable[i + PROPERTY_STATE] == STATE_PLAYING) {
							logMessage("Sound within the same group is already playing.");
							return;
						}
					}
				} else {
					// For effects, the loop counts playing non-music sounds and keeps the
					// lowest-priority one; on equal priority the first found is kept.
					int playSoundCount = 0, lowPrioritySound = -1;
					for (int i = 0; i < soundCount; i++) {
						if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_STATE] == STATE_PLAYING
								&& (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_FLAGS] & FLAG_MUSIC) != FLAG_MUSIC) {
							playSoundCount++;
							if (lowPrioritySound == -1) {
								lowPrioritySound = i;
							} else if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_PRIORITY] < soundTable[lowPrioritySound
									* SOUND_ENTRY_LENGTH + PROPERTY_PRIORITY]) {
								lowPrioritySound = i;
							}
						}
					}
					// At the limit, the new sound is dropped if its priority is below the lowest
					// playing one; otherwise that one is stopped to make room. With a limit of 2
					// and playing priorities 3 and 5, a new priority 2 is dropped, while a new
					// priority 4 stops the priority-3 sound.
					if (playSoundCount >= Config.SOUND_MAX_SIMULTANEOUS_SOUND_SFX) {
						logMessage(" maximum number of simultaneous sounds reached ");
						if (soundTable[soundIndex * SOUND_ENTRY_LENGTH + PROPERTY_PRIORITY] < soundTable[lowPrioritySound
								* SOUND_ENTRY_LENGTH + PROPERTY_PRIORITY]) {
							return;
						}
						stop(lowPrioritySound);
					}
				}
				soundEngine.prefetch(soundIndex);
				soundEngine.play(soundIndex);
				if (psIn != null) {
					psIn.close();
					psIn = null;
				}
				// playingSound records the alternate id actually played, while playingGroup comes
				// from the requested id's row.
				playingSound = soundIndex;
				playingGroup = soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_GROUP];
			}
		} catch (final Throwable error) {
			HG.handleError(error, "Sound.play(" + sound + ")");
		}
	}

	/**
	 * Counts the group's members, then plays the member at zero-based position groupSound among
	 * them in id order. For members 4, 7 and 9 with groupSound 1, it plays 7. A group with no
	 * members plays nothing.
	 */
	public final static void playRandom(final int group) {
		int groupSounds = 0;
		for (int i = 0; i < soundCount; i++) {
			if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_GROUP] == group) {
				groupSounds++;
			}
		}
		if (groupSounds > 0) {
			final int groupSound = Util.random(groupSounds);
			int sound = 0;
			for (int i = 0; i < soundCount; i++) {
				if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_GROUP] == group) {
					if (sound == groupSound) {
						play(i);
						break;
					}
					sound++;
				}
			}
		}
	}

	/**
	 * Stops the alternate target if one is set, and clears playingSound and playingGroup whichever
	 * sound was stopped.
	 */
	public final static void stop(final int sound) {
		if (soundEngine != null) {
			int soundIndex = sound;
			if (soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE] != -1){
				soundIndex = soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE];
			}
			soundEngine.stop(soundIndex);
			playingGroup = -1;
			playingSound = -1;
		}
	}

	/**
	 * Stops by raw index only the rows whose state is STATE_PLAYING, then clears all three
	 * tracking fields, including backgroundGroup.
	 */
	public final static void stopAll() {
		if (soundEngine != null) {
			for (int i = 0; i < soundCount; i++) {
				if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_STATE] == STATE_PLAYING) {
					soundEngine.stop(i);
				}
			}
			playingGroup = -1;
			playingSound = -1;
			backgroundGroup = -1;
		}
	}

	public final static void mute() {
		try {
			if (soundEngine != null) {
				soundEngine.mute();
			}
		} catch (final Throwable error) {
			HG.handleError(error, "Sound.mute()");
		}
	}

	public final static void resume() {
		try {
			if (soundEngine != null) {
				soundEngine.resume();
			}
		} catch (final Throwable error) {
			HG.handleError(error, "Sound.resume()");
		}
	}

	/**
	 * Clears the requested mark on every row, so a later requestSound or requestSoundGroup pass
	 * marks only what is currently wanted.
	 */
	public static void resetSoundRequests() {
		for (int i = 0; i < soundCount; i++) {
			soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_REQUESTED] = 0;
		}
	}

	/**
	 * A negative group is ignored, which also skips absent rows, since those have group -1.
	 */
	public static void requestSoundGroup(final int group) {
		if (group < 0) {
			return;
		}
		for (int i = 0; i < soundCount; i++) {
			if (soundTable[i * SOUND_ENTRY_LENGTH + PROPERTY_GROUP] == group) {
				Sound.requestSound(i);
				logMessage("REQUEST SOUND ID: " + i);
			}
		}
	}

	public static void requestSound(final int sound) {
		requestSound(sound, true);
	}

	/**
	 * Only in-range sounds that have no alternate and carry FLAG_PREFETCH are marked. force true
	 * sets the mark to 1, and false clears it.
	 */
	public static void requestSound(final int sound, final boolean force) {
		if (sound < 0 || sound >= soundCount) {
			return;
		}
		if (soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_ALTERNATE] != -1){
			return;
		}
		if ((soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_FLAGS] & FLAG_PREFETCH) != 0) {
			soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_REQUESTED] = force ? 1 : 0;
		}
	}

		/**
		 * Closes psIn after the engine loads, as play and init do.
		 */
		public static void loadSounds() {
			try {
				soundEngine.loadSounds();
				if (psIn != null) {
					psIn.close();
					psIn = null;
				}
			} catch (final Throwable t) {
				HG.handleError(t, "loadSounds()");
			}
		}

	public static void updateOptions() {
		soundEngine.updateOptions();
	}

	public static void updateOptionsVolume(final int optionKey, final int volume) {
		soundEngine.updateOptionsVolume(optionKey, volume);
	}
	
	/**
	 * stop clears the playing fields before any restart. A looping sound with a group plays a
	 * random member of that group, and one without a group replays itself. A non-negative
	 * PROPERTY_NEXT then also plays that follow-up sound, so a sound can both loop and chain.
	 */
	protected static void onSoundFinished(final int sound) {
		logMessage("Sound finished: " + sound);
		final int soundStart = sound * SOUND_ENTRY_LENGTH;
		Sound.stop(sound);
		if ((soundTable[soundStart + PROPERTY_FLAGS] & FLAG_LOOP) != 0) {
			final int group = soundTable[soundStart + PROPERTY_GROUP];
			if (group != -1) {
				Sound.playRandom(group);
			} else {
				Sound.play(sound);
			}
		}
		if (soundTable[soundStart + PROPERTY_NEXT] != -1) {
			final int nextSound = soundTable[soundStart + PROPERTY_NEXT];
			final int nextGroup = soundTable[nextSound * SOUND_ENTRY_LENGTH + PROPERTY_GROUP];
			Sound.play(nextSound);
		}
	}

	/**
	 * True unless the row's type is -1, the value readSoundTable gives absent entries.
	 */
	public static boolean isAvailable(final int sound) {
		return soundTable[sound * SOUND_ENTRY_LENGTH + PROPERTY_TYPE] != -1;
	}

	/**
	 * Maps Sounds ids to Android raw resource ids; any id not listed returns -1.
	 */
	protected static int getSoundResource(final int sound) throws IOException {
		switch (sound) {
		case Sounds.MENU_LOOP_1:
			return com.hg.townsmen6.R.raw.music_menu;
		case Sounds.MENU_END:
			return com.hg.townsmen6.R.raw.music_end;
		case Sounds.IGM_VARIATION1:
			return com.hg.townsmen6.R.raw.music_ingame_1;
		case Sounds.IGM_VARIATION2:
			return com.hg.townsmen6.R.raw.music_ingame_2;
		case Sounds.IGM_VARIATION3:
			return com.hg.townsmen6.R.raw.music_ingame_3;
		case Sounds.IGM_VARIATION4:
			return com.hg.townsmen6.R.raw.music_ingame_4;
		case Sounds.IGM_VARIATION5:
			return com.hg.townsmen6.R.raw.music_ingame_5;
		case Sounds.IGM_VARIATION6:
			return com.hg.townsmen6.R.raw.music_ingame_6;
		case Sounds.AMBIENT_THUNDER:
			return com.hg.townsmen6.R.raw.ambient_thunder;
		case Sounds.AMBIENT_BARRACKS:
			return com.hg.townsmen6.R.raw.ambient_barracks;
		case Sounds.AMBIENT_BELL_HOUR:
			return com.hg.townsmen6.R.raw.ambient_bell_hour;
		case Sounds.AMBIENT_BELL_QUARTER:
			return com.hg.townsmen6.R.raw.ambient_bell_quarter;
		case Sounds.AMBIENT_CONSTRUCTION_1:
			return com.hg.townsmen6.R.raw.ambient_construction_1;
		case Sounds.AMBIENT_CONSTRUCTION_2:
			return com.hg.townsmen6.R.raw.ambient_construction_2;
		case Sounds.AMBIENT_FARM_1:
			return com.hg.townsmen6.R.raw.ambient_farm_1;
		case Sounds.AMBIENT_FARM_2:
			return com.hg.townsmen6.R.raw.ambient_farm_2;
		case Sounds.AMBIENT_FOREST_1:
			return com.hg.townsmen6.R.raw.ambient_forest_1;
		case Sounds.AMBIENT_FOREST_2:
			return com.hg.townsmen6.R.raw.ambient_forest_2;
		case Sounds.AMBIENT_MARKET:
			return com.hg.townsmen6.R.raw.ambient_market;
		case Sounds.AMBIENT_MINE:
			return com.hg.townsmen6.R.raw.ambient_mine;
		case Sounds.AMBIENT_PIG:
			return com.hg.townsmen6.R.raw.ambient_pig;
		case Sounds.AMBIENT_RAIN:
			return com.hg.townsmen6.R.raw.ambient_rain;
		case Sounds.AMBIENT_SMITH:
			return com.hg.townsmen6.R.raw.ambient_smith;
		case Sounds.AMBIENT_TIMBER:
			return com.hg.townsmen6.R.raw.ambient_timber;
		case Sounds.AMBIENT_WOODCHUCK:
			return com.hg.townsmen6.R.raw.ambient_woodchuck;
		case Sounds.EVENT_COMBAT_1:
			return com.hg.townsmen6.R.raw.event_combat_1;
		case Sounds.EVENT_COMBAT_2:
			return com.hg.townsmen6.R.raw.event_combat_2;
		case Sounds.EVENT_COMBAT_3:
			return com.hg.townsmen6.R.raw.event_combat_3;
		case Sounds.EVENT_PROPAGANDA_1:
			return com.hg.townsmen6.R.raw.event_propaganda_1;
		case Sounds.GUI_BUILD:
			return com.hg.townsmen6.R.raw.gui_build;
		case Sounds.GUI_CHANGE:
			return com.hg.townsmen6.R.raw.gui_change;
		case Sounds.GUI_DEMOLISH:
			return com.hg.townsmen6.R.raw.gui_demolish;
		case Sounds.GUI_FINISHED:
			return com.hg.townsmen6.R.raw.gui_finished;
		case Sounds.GUI_MONEY:
			return com.hg.townsmen6.R.raw.gui_money;
		case Sounds.GUI_NOTIFY:
			return com.hg.townsmen6.R.raw.gui_notify;
		case Sounds.GUI_POP:
			return com.hg.townsmen6.R.raw.gui_pop;
		case Sounds.GUI_PROPAGANDIST:
			return com.hg.townsmen6.R.raw.gui_propagandist;
		case Sounds.GUI_SELECT:
			return com.hg.townsmen6.R.raw.gui_select;
		case Sounds.GUI_TROOPS:
			return com.hg.townsmen6.R.raw.gui_troops;
		case Sounds.COIN_THROW:
			return com.hg.townsmen6.R.raw.coinflip;
		case Sounds.COIN_STRIKE:
			return com.hg.townsmen6.R.raw.map_strike_ending;
		case Sounds.COIN_ENEMY:
			return com.hg.townsmen6.R.raw.map_enemy_ending;
		default:
			return -1;
		}
	}
}
