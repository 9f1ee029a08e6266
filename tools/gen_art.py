#!/usr/bin/env python3
"""Writes the placeholder art and sounds under src/main: plain solid shapes and short tones.

Run from the project's root: python3 tools/gen_art.py. Its output is committed.
"""
import math
import os
import struct
import zlib

RES = "src/main/res"


def png(path, w, h, pixel):
    """Writes an RGBA PNG; pixel(x, y) gives (r, g, b, a)."""
    rows = b"".join(b"\0" + b"".join(struct.pack("4B", *pixel(x, y)) for x in range(w)) for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def disc(rgb, size=32):
    """A solid disc of one colour on a transparent square."""
    r = size / 2.0

    def pixel(x, y):
        inside = (x + 0.5 - r) ** 2 + (y + 0.5 - r) ** 2 <= (r - 1) ** 2
        return rgb + (255,) if inside else (0, 0, 0, 0)
    return pixel


def wav(path, freq, millis=120, rate=8000):
    """A short sine tone, 8 bit mono."""
    n = rate * millis // 1000
    data = bytes(128 + int(60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(n))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(b"RIFF" + struct.pack("<I", 36 + n) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
                + b"data" + struct.pack("<I", n) + data)


# The options menu icons: green when on, grey when off, one colour a setting.
ON, OFF = (40, 170, 60), (120, 120, 120)
for setting in ("sound", "vibra", "backlight"):
    png(f"{RES}/drawable/settings_{setting}_on.png", 32, 32, disc(ON))
    png(f"{RES}/drawable/settings_{setting}_off.png", 32, 32, disc(OFF))

SOUNDS = ["ambient_barracks", "ambient_bell_hour", "ambient_bell_quarter", "ambient_construction_1",
          "ambient_construction_2", "ambient_farm_1", "ambient_farm_2", "ambient_forest_1", "ambient_forest_2",
          "ambient_market", "ambient_mine", "ambient_pig", "ambient_rain", "ambient_smith", "ambient_thunder",
          "ambient_timber", "ambient_woodchuck", "coinflip", "event_combat_1", "event_combat_2", "event_combat_3",
          "event_propaganda_1", "gui_build", "gui_change", "gui_demolish", "gui_finished", "gui_money", "gui_notify",
          "gui_pop", "gui_propagandist", "gui_select", "gui_troops", "map_enemy_ending", "map_strike_ending",
          "music_end", "music_ingame_1", "music_ingame_2", "music_ingame_3", "music_ingame_4", "music_ingame_5",
          "music_ingame_6", "music_menu"]
for i, name in enumerate(SOUNDS):
    wav(f"{RES}/raw/{name}.wav", 220 + 20 * i)
