#!/usr/bin/env python3
"""Writes the placeholder art and sounds under src/main: plain solid shapes and short tones, and the
graphics tables (raw-mdpi/gt, c, f), the name dictionaries (values-mdpi/cf_*.xml) and the images
(drawable-mdpi/*.png) that util/Gfx and HG read.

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


# ---------------------------------------------------------------------------------------------
# Game graphics: images in assets/drawable-mdpi, the tables Gfx.readGraphicsTable reads and the
# name dictionaries HG.getImage/getImageFrame/getImageGroup/getOffset read.
# ---------------------------------------------------------------------------------------------
ASSETS = "src/main/assets"
CLEAR = (0, 0, 0, 0)

# 3x5 glyphs, rows top to bottom
GLYPHS = dict(zip("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-+=!?. ", """
010101111101101 110101110101110 011100100100011 110101101101110 111100110100111 111100110100100
011100101101011 101101111101101 111010010010111 001001001101010 101101110101101 100100100100111
101111111101101 110101101101101 010101101101010 110101110100100 010101101110011 110101110101101
011100010001110 111010010010010 101101101101111 101101101101010 101101111111101 101101010101101
101101010010010 111001010100111 111101101101111 010110010010111 110001010100111 110001010001110
101101111001001 111100110001110 011100110101010 111001010010010 010101010101010 010101011001110
000000111000000 000010111010000 000111000111000 010010010000010 110001010000010 000000000000010
000000000000000""".split()))


class Pic:
    """An RGBA picture with the few drawing operations the placeholders need."""

    def __init__(self, w, h):
        self.w, self.h = w, h
        self.p = [[CLEAR] * w for _ in range(h)]

    def dot(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.p[y][x] = c + (255,)

    def rect(self, x, y, w, h, c):
        for j in range(y, y + h):
            for i in range(x, x + w):
                self.dot(i, j, c)

    def triangle(self, pts, c):
        """A filled triangle through the three points pts."""
        xs, ys = [p[0] for p in pts], [p[1] for p in pts]
        for j in range(int(min(ys)), int(max(ys)) + 1):
            for i in range(int(min(xs)), int(max(xs)) + 1):
                x, y, inside = i + 0.5, j + 0.5, False
                for (x1, y1), (x2, y2) in zip(pts, pts[1:] + pts[:1]):
                    if (y1 > y) != (y2 > y) and x < x1 + (y - y1) * (x2 - x1) / (y2 - y1):
                        inside = not inside
                if inside:
                    self.dot(i, j, c)

    def diamond(self, x, y, w, h, c, grow=0.04):
        for j in range(y, y + h):
            for i in range(x, x + w):
                if abs(i + 0.5 - x - w / 2) / (w / 2) + abs(j + 0.5 - y - h / 2) / (h / 2) <= 1 + grow:
                    self.dot(i, j, c)

    def disc(self, cx, cy, rx, c, ry=None):
        ry = ry or rx
        for j in range(int(cy - ry), int(cy + ry) + 1):
            for i in range(int(cx - rx), int(cx + rx) + 1):
                if ((i + 0.5 - cx) / rx) ** 2 + ((j + 0.5 - cy) / ry) ** 2 <= 1:
                    self.dot(i, j, c)

    def text(self, s, cx, cy, c, scale=1, edge=None):
        """Centred text in the 3x5 glyphs, with a one pixel outline in edge if given."""
        x0, y0 = cx - (4 * scale * len(s) - scale) // 2, cy - 5 * scale // 2
        for pass_, col in ((0, edge), (1, c)):
            if col is None:
                continue
            for n, ch in enumerate(s):
                for k, bit in enumerate(GLYPHS[ch]):
                    if bit == "1":
                        x, y = x0 + n * 4 * scale + k % 3 * scale, y0 + k // 3 * scale
                        if pass_:
                            self.rect(x, y, scale, scale, col)
                        else:
                            self.rect(x - 1, y - 1, scale + 2, scale + 2, col)

    def paste(self, o, x, y):
        for j in range(o.h):
            for i in range(o.w):
                if o.p[j][i][3]:
                    self.p[y + j][x + i] = o.p[j][i]

    def save(self, name):
        png(f"{ASSETS}/drawable-mdpi/{name}.png", self.w, self.h, lambda x, y: self.p[y][x])


def strip(cw, ch, cells, draw, rows=False):
    """A sheet of cells side by side (or stacked), draw(pic, cell) painting each cell alone."""
    sheet = Pic(cw * (1 if rows else len(cells)), ch * (len(cells) if rows else 1))
    for n, cell in enumerate(cells):
        pic = Pic(cw, ch)
        draw(pic, cell)
        sheet.paste(pic, 0 if rows else n * cw, n * ch if rows else 0)
    return sheet


def one(w, h, draw):
    """A picture of one shape: draw(pic) paints it."""
    pic = Pic(w, h)
    draw(pic)
    return pic


BLACK, WHITE, DARK = (0, 0, 0), (255, 255, 255), (60, 40, 20)
PAPER, EDGE, GRASS, WATER, SAND, EARTH = (236, 218, 172), (110, 70, 30), (90, 160, 60), (50, 110, 200), \
    (220, 200, 130), (120, 85, 50)


def ink(fill):
    """Black text on a light colour, white on a dark one."""
    return BLACK if 0.3 * fill[0] + 0.59 * fill[1] + 0.11 * fill[2] > 140 else WHITE


def label(text, fill, w=32, h=32, shape="box"):
    """A button or icon: a solid shape in one colour with a word on it."""
    pic = Pic(w, h)
    if shape == "disc":
        pic.disc(w / 2, h / 2, w / 2 - 1, fill)
    else:
        pic.rect(1, 1, w - 2, h - 2, fill)
    pic.text(text, w // 2, h // 2 + 1, ink(fill), 2 if 8 * len(text) <= w - 4 else 1)
    return pic


def cells(cw, ch, items):
    """A sheet of labelled cells from (text, colour[, shape]) items."""
    return strip(cw, ch, items, lambda p, it: p.paste(label(*it[:2], cw, ch, *it[2:]), 0, 0))


# Stock types: label and colour. The icon, box and bar images are named after them.
STOCKS = {"WOOD": ("WD", (139, 90, 43)), "STONE": ("ST", (150, 150, 150)), "FISH": ("FI", (80, 140, 200)),
          "GRAIN": ("GR", (220, 190, 70)), "MEAT": ("ME", (200, 70, 70)), "WATER": ("WA", (60, 120, 230)),
          "FLOUR": ("FL", (200, 200, 190)), "BREAD": ("BR", (200, 140, 60)), "STEEL": ("SL", (110, 130, 150)),
          "WEAPONS": ("WE", (90, 90, 110)), "TOOLS": ("TO", (160, 110, 70)), "COFFEE": ("CO", (100, 60, 30)),
          "PROPAGANDIE": ("PR", (230, 140, 40)), "SOLDIER": ("SO", (200, 40, 40)),
          "RESEARCH": ("RE", (120, 80, 200)), "CONSTRUCTION": ("CN", (200, 160, 80)),
          "TOWNIE": ("TW", (60, 90, 200)), "GOLD": ("GO", (230, 190, 20)), "ROYALS": ("RY", (150, 50, 170)),
          "TOWNETTE": ("TT", (230, 100, 170))}
ALPHA = ["BREAD", "COFFEE", "FISH", "FLOUR", "GOLD", "GRAIN", "MEAT", "PROPAGANDIE", "RESEARCH", "ROYALS",
         "SOLDIER", "STEEL", "STONE", "TOOLS", "TOWNETTE", "TOWNIE", "WATER", "WEAPONS", "WOOD"]
CARRY = ["WOOD", "STONE", "FISH", "GRAIN", "MEAT", "WATER", "FLOUR", "BREAD", "STEEL", "WEAPONS", "TOOLS",
         "COFFEE", "GOLD"]


def building(text, colour, height):
    """A block standing on a one-tile footprint, 64x64, its foot above the bottom centre."""
    p = Pic(64, 64)
    p.rect(12, 40 - height, 40, 14 + height, colour)
    p.text(text, 32, 47 - height // 2, ink(colour))
    return p


def levels(text, colour, n=3):
    """One building frame a tech level, each a little taller."""
    return [building(text, colour, 14 + 6 * k) for k in range(n)]


def row(pics):
    sheet = Pic(sum(pic.w for pic in pics), pics[0].h)
    for n, pic in enumerate(pics):
        sheet.paste(pic, n * pic.w, 0)
    return sheet


def tile(colour, inset=0):
    """A 64x32 ground diamond."""
    return one(64, 32, lambda p: p.diamond(inset, inset // 2, 64 - 2 * inset, 32 - inset, colour))


def make_images():
    """Draws every image file; returns nothing, the table below names the files."""
    # splash and menu: the menu's figures are plain blocks, the townie's mouth in its body's colour
    one(200, 100, lambda p: p.rect(0, 0, 200, 100, (40, 60, 120))).save("s0")
    one(200, 64, lambda p: p.rect(0, 0, 200, 64, (180, 40, 40))).save("menu_logo")
    one(160, 32, lambda p: p.rect(0, 4, 160, 24, (170, 30, 30))).save("menu_banner")
    one(320, 96, lambda p: p.rect(0, 36, 320, 60, (80, 100, 140))).save("menu_city")
    for name, w, h in (("menu_cloud1", 64, 24), ("menu_cloud2", 48, 18)):
        one(w, h, lambda p: p.disc(w / 2, h / 2, w / 2, (250, 250, 250), h / 2)).save(name)
    one(32, 24, lambda p: p.rect(0, 0, 32, 24, GRASS)).save("menu_ground")
    one(48, 40, lambda p: p.triangle([(0, 8), (48, 40), (0, 40)], (72, 128, 48))).save("menu_ground_left")
    one(48, 40, lambda p: p.triangle([(48, 8), (48, 40), (0, 40)], (72, 128, 48))).save("menu_ground_right")
    advisor, townie = (60, 140, 70), STOCKS["TOWNIE"][1]
    one(40, 56, lambda p: p.rect(6, 0, 28, 56, advisor)).save("menu_advisor")
    strip(40, 32, [0, 1, 2], lambda p, k: p.rect(6, 0, 28, 32, advisor)).save("menu_advisor_head")
    one(48, 72, lambda p: p.rect(10, 0, 28, 72, townie)).save("menu_townie")
    one(12, 6, lambda p: p.disc(6, 3, 6, townie, 3)).save("menu_townie_mouth")
    strip(64, 40, [0, 1], lambda p, k: p.triangle([(5, 2), (60, 6 + 6 * k), (5, 26)], (200, 40, 40))
          ).save("menu_flag")
    cells(16, 16, [("X", (40, 120, 220), "disc"), ("O", (220, 40, 40), "disc"), ("+", (40, 180, 80), "disc"),
                   ("-", (220, 140, 220), "disc")]).save("psx_icons")

    # windows and controls: a window's parts and the mini window are rectangles of one colour
    win = Pic(192, 132)
    win.rect(0, 0, 32, 132, PAPER)
    win.rect(96, 0, 96, 96, PAPER)
    win.save("gui_window")
    one(24, 24, lambda p: p.rect(0, 0, 24, 24, (250, 240, 215))).save("gui_scroll")
    bar = Pic(16, 16)
    bar.rect(0, 0, 8, 16, (200, 180, 140))
    bar.rect(8, 0, 8, 12, EDGE)
    bar.save("gui_scrollbar")
    cells(40, 40, [("OK", (40, 150, 60)), ("HELP", (60, 110, 200)), ("TIME", (60, 110, 200)),
                   ("BACK", (180, 60, 40)), ("NO", (180, 60, 40)), ("OFF", (180, 60, 40))]).save("gui_softkeys")
    strip(48, 48, [0, 1], lambda p, k: p.rect(0, 0, 48, 48, (132, 84, 36))).save("gui_sk_border")
    one(48, 48, lambda p: p.rect(0, 0, 48, 48, (132, 84, 36))).save("gui_sk_border_v")
    cal = one(48, 48, lambda p: p.rect(0, 0, 48, 48, WHITE))
    cal.text("DAY", 24, 8, BLACK)
    cal.save("gui_calendar")
    idle = one(48, 48, lambda p: p.rect(0, 0, 48, 48, (170, 190, 220)))
    idle.text("IDLE", 24, 9, BLACK)
    idle.save("gui_idle")
    cells(32, 32, [("SAD", (120, 120, 200), "disc"), ("JOY", (60, 180, 60), "disc"), ("HOME", (200, 100, 60), "disc"),
                   ("DRY", (60, 140, 220), "disc"), ("SUN", (240, 200, 40), "disc"), ("RAIN", (90, 120, 170), "disc"),
                   ("STRM", (70, 70, 100), "disc"), ("SHIP", (160, 110, 60), "disc")]).save("gui_events")
    strip(16, 16, [WHITE, (250, 210, 60)], lambda p, c: p.triangle([(0, 0), (0, 15), (11, 10)], c)).save("gui_cursor")
    arrows = {"l": [(2, 8), (13, 1), (13, 15)], "r": [(14, 8), (3, 1), (3, 15)], "u": [(8, 2), (1, 13), (15, 13)],
              "d": [(8, 14), (1, 3), (15, 3)]}
    strip(16, 16, "lrud", lambda p, d: p.triangle(arrows[d], DARK)).save("gui_arrows")
    strip(16, 16, [(60, 120, 250), (230, 40, 40)], lambda p, c: p.triangle(arrows["d"], c)).save("gui_markers")
    cells(32, 32, [("BLD", (200, 160, 80)), ("TRD", (230, 190, 20)), ("STO", (150, 110, 70)), ("STAT", (60, 110, 200)),
                   ("LOG", (120, 120, 120))]).save("gui_actions")
    cells(32, 32, [("GO", (40, 150, 60)), ("ARMY", (200, 40, 40)), ("LUCK", (230, 190, 20)),
                   ("RES", (150, 110, 70))]).save("gui_map_actions")
    icons = [("STOP", (180, 60, 40)), ("DEL", (180, 60, 40)), ("ECO", (60, 110, 200)), ("IN", (40, 150, 60)),
             ("UP", (230, 170, 20))]
    cells(32, 32, icons).save("gui_window_icons")
    cells(32, 32, [(t, (150, 150, 150)) for t, c in icons]).save("gui_window_icons_off")
    strip(12, 12, [(120, 100, 80), (250, 210, 60)], lambda p, c: p.disc(6, 6, 5.5, c)).save("gui_stars")
    one(48, 28, lambda p: p.disc(24, 14, 24, (200, 170, 110), 14)).save("gui_header_arc")
    cells(24, 24, [(t, (170, 120, 60)) for t in ("FLAG", "HOME", "MILL", "FARM", "BAKE", "FORG", "FISH", "WOOD",
                                                 "MINE", "UNI", "CAFE")]).save("gui_header_icons")
    label("TRADE", (230, 190, 20), 48, 32).save("gui_header_trade")
    label("STORE", (150, 110, 70), 48, 32).save("gui_header_store")
    eq = Pic(24, 40)
    eq.text("=", 6, 20, WHITE, 2, BLACK)
    eq.text("+", 18, 20, WHITE, 2, BLACK)
    eq.save("gui_equation")
    cells(48, 48, [("KING", (150, 50, 170)), ("ADV", (60, 140, 70)), ("GIRL", (230, 100, 170)),
                   ("MAN", (60, 90, 200))]).save("gui_portraits")
    one(24, 24, lambda p: p.triangle([(2, 21), (12, 3), (22, 21)], (250, 200, 30))).save("gui_crown")
    strip(64, 32, [(40, 220, 40), (230, 40, 40)], lambda p, c: p.diamond(0, 0, 64, 32, c)).save("gui_placement")
    label("!", (230, 40, 40), 24, 24, shape="disc").save("fx_inbound")
    strip(32, 32, [0, 1], lambda p, k: p.disc(16, 16 + k, 14 - 2 * k, (200, 200, 190))).save("fx_cloud")
    strip(24, 32, range(6), lambda p, k: p.triangle([(4, 32), (11 + k % 3, 2), (20, 32)], (230, 40, 40))
          ).save("fx_flag")

    # resources: number font, status, carried goods, icons, boxes, bars. A box or bar stands inside its
    # frame or highlight, which shows round it.
    num = Pic(88, 12)
    for n, ch in enumerate("0123456789-"):
        num.text(ch, n * 8 + 4, 6, WHITE, 2, BLACK)
    num.save("gui_numbers")
    cells(12, 12, [("!", (230, 40, 40), "disc"), ("!", (240, 190, 20), "disc"), ("J", (60, 180, 60), "disc"),
                   ("?", (230, 40, 40), "disc"), ("?", (240, 190, 20), "disc"), ("Z", (90, 90, 160), "disc")]
          ).save("gui_status")
    strip(8, 8, CARRY, lambda p, s: p.rect(0, 0, 8, 8, STOCKS[s][1])).save("gui_carry")
    for name, (text, colour) in STOCKS.items():
        pic = one(24, 24, lambda p: p.disc(12, 12, 10, colour))
        pic.text(text, 12, 13, ink(colour))
        pic.save("icon_" + name.lower())
    for name, c in (("box_fill", (250, 240, 210)), ("box_empty", (200, 200, 200))):
        one(24, 24, lambda p: p.rect(2, 2, 20, 20, c)).save(name)
    for name, c in (("box_frame", DARK), ("box_highlight", (255, 220, 0))):
        one(24, 24, lambda p: p.rect(0, 0, 24, 24, c)).save(name)
    for name, c in (("bar_fill", (70, 180, 60)), ("bar_empty", (170, 160, 140))):
        pic = one(22, 16, lambda p: p.rect(0, 0, 20, 16, c))
        pic.rect(20, 0, 2, 16, DARK)
        pic.save(name)
    for name, c in (("bar_frame", EDGE), ("bar_highlight", (255, 220, 0))):
        one(24, 20, lambda p: p.rect(0, 0, 24, 20, c)).save(name)

    # map tiles
    strip(64, 32, [GRASS, (99, 176, 66), (82, 147, 55), (110, 165, 70)], lambda p, c: p.paste(tile(c), 0, 0),
          True).save("tile_grass")
    strip(64, 32, range(4), lambda p, k: p.paste(tile(WATER), 0, 0)).save("tile_water")
    strip(64, 32, range(4), lambda p, k: p.paste(tile((90, 160, 230)), 0, 0)).save("tile_shallow")
    strip(64, 32, range(4), lambda p, k: p.rect(14 + 9 * k, 12 + 3 * (k % 2), 3, 1, WHITE)).save("tile_sparkle")
    strip(64, 32, range(12), lambda p, k: p.paste(tile(SAND, 6), 0, 0), True).save("tile_coast")
    strip(64, 32, [(150, 120, 90), (162, 130, 97)], lambda p, c: p.paste(tile(c), 0, 0), True).save("tile_foundation")
    def edge(p, k):
        """The map's rim: a strip along a top side, a cliff under a bottom side, a post under a corner."""
        if k < 4:
            p.triangle([[(0, 16), (32, 0), (32, 3)], [(32, 0), (64, 16), (64, 19)], [(0, 16), (32, 32), (32, 44)],
                        [(64, 16), (32, 32), (32, 44)]][k], [(54, 96, 36), (54, 96, 36), EARTH, (96, 68, 40)][k])
        else:
            x, y = [(32, 0), (0, 16), (64, 16), (32, 32)][k - 4]
            p.rect(min(x, 62) - (0 if x < 32 else 1), y, 2, 12, (84, 60, 35))
    strip(64, 48, range(8), edge).save("tile_edge")
    one(64, 32, lambda p: p.disc(32, 17, 4, (140, 140, 130), 3)).save("var_pebbles")
    one(64, 32, lambda p: p.disc(32, 14, 7, (40, 110, 40), 6)).save("var_bush")
    one(64, 32, lambda p: p.disc(32, 15, 6, (120, 120, 120), 4)).save("var_water_rock")

    # details and buildings
    forest = [[(16, 50), (32, 14), (48, 50)], [(18, 50), (32, 18), (46, 50)], [(22, 50), (32, 34), (42, 50)]]
    strip(64, 56, range(4), lambda p, k: p.triangle(forest[k], (30, 100, 40)) if k < 3 else p.rect(26, 44, 12, 4, DARK)
          ).save("detail_forest")
    one(64, 40, lambda p: p.disc(32, 25, 16, (140, 140, 140), 10)).save("detail_rock")
    planks = (150, 100, 50)
    strip(64, 40, [0, 1], lambda p, k: p.diamond(10, 13, 44, 22, planks)).save("detail_bridge")
    strip(64, 40, range(4), lambda p, k: p.diamond(10, 21 - 8 * (k % 2), 28, 14, (120, 80, 40))
          ).save("detail_bridge_end")
    strip(64, 32, [(130, 90, 50), (90, 180, 60), (150, 190, 60), (220, 200, 60), (240, 210, 80)],
          lambda p, c: p.diamond(4, 2, 56, 28, c), True).save("detail_field")
    strip(64, 32, [(140, 120, 60), (120, 170, 70), (120, 200, 80)], lambda p, c: p.diamond(4, 2, 56, 28, c), True
          ).save("detail_regrow")
    strip(64, 40, [0, 1], lambda p, k: p.diamond(8, 16, 48, 24, (220, 150, 160))).save("detail_pigsty")
    one(64, 40, lambda p: p.triangle([(14, 36), (32, 18), (50, 36)], (110, 100, 95))).save("detail_ruin")
    strip(64, 56, range(6), lambda p, k: p.disc(32, 40 - k, 24 - 3 * k, (190, 180, 160), 14 - 2 * k)
          ).save("fx_collapse")
    tile((210, 200, 180)).save("detail_market")
    strip(64, 48, [(200, 40, 40), (40, 90, 200), (40, 160, 60), (230, 190, 20)],
          lambda p, c: p.triangle([(18, 40), (32, 18), (46, 40)], c)).save("detail_stalls")
    row(levels("HALL", (200, 50, 50), 2) * 2).save("detail_townhall")
    row([building("HALL", (230, 190, 30), 30)] * 2).save("detail_townhall2")
    row(levels("WARE", (150, 110, 70)) * 2).save("detail_warehouse")
    for name, text, colour in (("fountain", "WELL", (80, 150, 230)), ("houses", "HOME", (240, 160, 120)),
                               ("farm", "FARM", (190, 200, 60)), ("quarry", "MINE", (200, 200, 200)),
                               ("woodchuck", "WOOD", (100, 70, 30)), ("fisher", "FISH", (40, 160, 160)),
                               ("bakery", "BAKE", (230, 130, 40)), ("forge", "FORG", (90, 90, 100)),
                               ("coffeehouse", "CAFE", (150, 90, 110)), ("barracks", "ARMY", (130, 20, 30))):
        row(levels(text, colour)).save("detail_" + name)
    row([building("UNI", c, 26) for c in ((140, 90, 200), (70, 45, 100), (250, 230, 90))]).save("detail_university")
    row([building("MILL", (230, 230, 210), 28)] * 3).save("detail_windmill")
    building("WORK", (210, 190, 150), 20).save("detail_construction")
    strip(64, 64, range(7), lambda p, k: p.disc(32 + k % 2, 20 - 2 * k, 3 + k / 2, (120, 120, 120))
          ).save("detail_chimney")
    strip(64, 64, [(20, 10, 1, 8), (40, 30, 1, 8), (30, 20, 2, 16)], lambda p, r: p.rect(*r, (200, 220, 255))
          ).save("fx_rain")

    # people: a block in the kind's colour, bobbing as it walks
    for name in ("TOWNIE", "TOWNETTE", "ROYALS", "PROPAGANDIE", "SOLDIER"):
        strip(16, 96, range(4), lambda p, col: [p.rect(4, 24 * r + 4 + col % 2, 8, 20 - col % 2, STOCKS[name][1])
                                                for r in range(4)]).save("people_" + name.lower())

    # world map
    for name, c in (("world_a", (130, 180, 90)), ("world_b", (160, 195, 105))):
        one(128, 100, lambda p: p.rect(2, 2, 124, 96, c)).save(name)
    # a turning coin: full red face at frame 0, full blue face at frame 5
    strip(32, 32, range(10), lambda p, k: p.disc(16, 16, max(1.0, 15 * abs(math.cos(k * math.pi / 5))),
                                                 (40, 90, 220) if 3 <= k <= 7 else (200, 40, 40), 15), True
          ).save("world_coin")
    one(24, 24, lambda p: p.rect(0, 0, 24, 24, (60, 40, 20))).save("world_soldier_frame")


# Anchors (lcdui Graphics constants) and image groups (bit masks, requested by Dispatch.onLoad).
TL, TR, BL, BR, BC, TC, C = 20, 24, 36, 40, 33, 17, 3
GROUPS = ["ALWAYS", "MENU", "GUI_RESOURCES", "TILES", "DETAILS", "FX", "GUI", "WORLD", "TOWNIES", "VARIATORS_LAND",
          "VARIATORS_WATER"]
A, M, R, T, D, F, G, W, P, VL, VW = (1 << n for n in range(len(GROUPS)))

# The image table in id order: name, file, columns, rows, anchor, offset x, offset y, groups. The id of
# an image is its place here; several names may share one file.
IMAGES = [
    ("IMG_MENU_LOGO", "menu_logo", 1, 1, TC, 0, 0, A | M), ("IMG_MENU_REVOLUTION", "menu_banner", 1, 1, C, 0, 0, M),
    ("IMG_MENU_BG_CITY", "menu_city", 1, 1, BC, 0, 0, M), ("IMG_MENU_BG_CLOUD1", "menu_cloud1", 1, 1, TL, 0, 0, M),
    ("IMG_MENU_BG_CLOUD2", "menu_cloud2", 1, 1, TL, 0, 0, M),
    ("IMG_MENU_BOTTOM_CENTER", "menu_ground", 1, 1, BL, 0, 0, M),
    ("IMG_MENU_BOTTOM_LEFT", "menu_ground_left", 1, 1, BL, 0, 0, M),
    ("IMG_MENU_BOTTOM_RIGHT", "menu_ground_right", 1, 1, BR, 0, 0, M),
    ("IMG_MENU_POOPSY_BODY", "menu_advisor", 1, 1, BR, 0, 0, M),
    ("IMG_MENU_POOPSY_HEAD", "menu_advisor_head", 3, 1, BR, 0, -56, M),
    ("IMG_MENU_TOWNIE", "menu_townie", 1, 1, BL, 0, 0, M),
    ("IMG_MENU_TOWNIE_MOUTH", "menu_townie_mouth", 1, 1, BL, 18, -45, M),
    ("IMG_MENU_TOWNIE_FLAG", "menu_flag", 2, 1, BL, 34, -50, M), ("IMG_PSX_ICONS", "psx_icons", 4, 1, C, 0, 0, A),
    ("IMG_GUI_WINDOW", "gui_window", 2, 2, TL, 0, 0, G), ("IMG_GUI_SCROLL", "gui_scroll", 3, 3, TL, 0, 0, G),
    ("IMG_WINDOW_SCROLLBAR", "gui_scrollbar", 1, 1, TL, 0, 0, G),
    ("IMG_GUI_SK_ICONS", "gui_softkeys", 6, 1, BL, 0, 0, G),
    ("IMG_GUI_SK_BORDER_HORIZONTAL", "gui_sk_border", 2, 1, BL, 0, 0, G),
    ("IMG_GUI_SK_BORDER_VERTICAL", "gui_sk_border_v", 1, 1, BL, 0, 0, G),
    ("IMG_GUI_CALENDAR", "gui_calendar", 1, 1, TL, 0, 0, G), ("IMG_GUI_UNEMPLOYED", "gui_idle", 1, 1, TR, 0, 0, G),
    ("IMG_GUI_EVENTS", "gui_events", 8, 1, TR, 0, 0, G), ("IMG_GUI_CURSOR", "gui_cursor", 2, 1, TL, 0, 0, G),
    ("IMG_ARROWS", "gui_arrows", 4, 1, TL, 0, 0, G), ("IMG_ICONS_ACTION", "gui_actions", 5, 1, C, 0, 0, G),
    ("IMG_ICONS_MAP", "gui_map_actions", 4, 1, C, 0, 0, G),
    # Gui hit-tests the window icons as standing on the bar line plus the image's y offset.
    ("IMG_WINDOW_ICONS_ENABLED", "gui_window_icons", 5, 1, BC, 0, 16, G),
    ("IMG_WINDOW_ICONS_DISABLED", "gui_window_icons_off", 5, 1, BC, 0, 16, G),
    ("IMG_WINDOW_TECH_STARS", "gui_stars", 2, 1, C, 0, 0, G),
    ("IMG_HEADER_ILLUS_ARC", "gui_header_arc", 1, 1, C, 0, 0, G),
    ("IMG_HEADER_ILLUS_ICONS", "gui_header_icons", 11, 1, C, 0, 0, G),
    ("IMG_HEADER_ILLUS_TRADE", "gui_header_trade", 1, 1, C, 0, 0, G),
    ("IMG_HEADER_ILLUS_STORE", "gui_header_store", 1, 1, C, 0, 0, G),
    ("IMG_GUI_EQUATION", "gui_equation", 2, 1, TL, 0, 0, G), ("IMG_GUI_PORTRAITS", "gui_portraits", 4, 1, BC, 0, 0, G),
    ("IMG_GUI_CROWN", "gui_crown", 1, 1, TL, 0, 0, G), ("IMG_GUI_PLACEMENT", "gui_placement", 2, 1, BC, 0, 0, G),
    ("IMG_GUI_MARKER", "gui_markers", 2, 1, TL, 0, 0, G), ("IMG_GUI_FIGHT_INBOUND", "fx_inbound", 1, 1, BC, 0, 0, G),
    ("IMG_GUI_FIGHT_CLOUD", "fx_cloud", 2, 1, BC, 0, 0, G), ("IMG_GUI_FIGHT_FLAG", "fx_flag", 6, 1, BC, 0, 0, G),
    ("IMG_GUI_NUMBER_FONT", "gui_numbers", 11, 1, TL, 0, 0, R), ("IMG_STATUS_ICONS", "gui_status", 6, 1, TL, 0, 0, R),
    ("IMG_CARRY_ICONS", "gui_carry", 13, 1, BC, 0, 0, R)]
# Gfx.loadImages picks bitmap formats by id ranges (BAR_EMPTY..BAR_STEEL, BOX_WOOD..BOX_EMPTY, ...), so
# these keep that order.
IMAGES += [("IMG_GUI_ICON_" + n, "icon_" + n.lower(), 1, 1, TL, 0, 0, R) for n in ALPHA + ["CONSTRUCTION"]]
IMAGES += [("IMG_GUI_BOX_" + n, "box_fill", 1, 1, TL, 0, 0, R) for n in ALPHA]
IMAGES += [("IMG_GUI_BOX_EMPTY", "box_empty", 1, 1, TL, 0, 0, R), ("IMG_GUI_BOX_FRAME", "box_frame", 1, 1, TL, 0, 0, R),
           ("IMG_GUI_BOX_HIGHLIGHT", "box_highlight", 1, 1, TL, 0, 0, R),
           ("IMG_GUI_BAR_EMPTY", "bar_empty", 1, 1, TL, 0, 0, R)]
IMAGES += [("IMG_GUI_BAR_" + n, "bar_fill", 1, 1, TL, 0, 0, R) for n in ALPHA]
IMAGES += [
    ("IMG_GUI_BAR_FRAME", "bar_frame", 3, 1, TL, 0, 0, R),
    ("IMG_GUI_BAR_HIGHLIGHT", "bar_highlight", 3, 1, TL, 0, 0, R),
    ("IMG_TILE_GRASS", "tile_grass", 1, 4, BC, 0, 0, T), ("IMG_TILE_WATER", "tile_water", 4, 1, BC, 0, 0, T),
    ("IMG_TILE_WATER_SHALLOW", "tile_shallow", 4, 1, BC, 0, 0, T),
    ("IMG_TILE_WATER_SPARKLE", "tile_sparkle", 4, 1, BC, 0, 0, T), ("IMG_TILE_COAST", "tile_coast", 1, 12, BC, 0, 0, T),
    ("IMG_TILE_FOUNDATION", "tile_foundation", 1, 2, BC, 0, 0, T), ("IMG_TILE_EDGE", "tile_edge", 8, 1, TL, 0, 0, T),
    ("IMG_TILE_CORNER", "tile_edge", 8, 1, TL, 0, 0, T),
    # Level picks a land variator as IMG_VARIATOR_ROCKS + random(OFFSET_VARIATOR_IMAGES_LAND_X).
    ("IMG_VARIATOR_ROCKS", "var_pebbles", 1, 1, BC, 0, 0, VL), ("IMG_VARIATOR_BUSH", "var_bush", 1, 1, BC, 0, 0, VL),
    ("IMG_VARIATOR_ROCK_WATER", "var_water_rock", 1, 1, BC, 0, 0, VW),
    ("IMG_DETAIL_FOREST", "detail_forest", 4, 1, BC, 0, 0, D), ("IMG_DETAIL_ROCK", "detail_rock", 1, 1, BC, 0, 0, D),
    ("IMG_DETAIL_BRIDGE", "detail_bridge", 2, 1, BC, 0, 0, D),
    ("IMG_DETAIL_BRIDGE_TERMINAL", "detail_bridge_end", 4, 1, BC, 0, 0, D),
    ("IMG_DETAIL_FIELD", "detail_field", 1, 5, BC, 0, 0, D),
    ("IMG_DETAIL_FIELD_REGROW", "detail_regrow", 1, 3, BC, 0, 0, D),
    ("IMG_DETAIL_PIGSTY", "detail_pigsty", 2, 1, BC, 0, 0, D), ("IMG_DETAIL_RUIN", "detail_ruin", 1, 1, BC, 0, 0, D),
    ("IMG_DETAIL_MARKET", "detail_market", 1, 1, BC, 0, 0, D),
    ("IMG_DETAIL_MARKET_STALLS", "detail_stalls", 4, 1, BC, 0, 0, D),
    ("IMG_DETAIL_TOWNHALL0", "detail_townhall", 4, 1, BC, 0, 0, D),
    ("IMG_DETAIL_TOWNHALL2", "detail_townhall2", 2, 1, BC, 0, 0, D),
    ("IMG_DETAIL_WAREHOUSE", "detail_warehouse", 6, 1, BC, 0, 0, D),
    ("IMG_DETAIL_CONSTRUCTION", "detail_construction", 1, 1, BC, 0, 0, D),
    ("IMG_DETAIL_CHIMNEY", "detail_chimney", 7, 1, BC, 0, 0, D)]
IMAGES += [("IMG_DETAIL_" + n, "detail_" + n.lower(), 3, 1, BC, 0, 0, D) for n in (
    "FOUNTAIN", "HOUSES", "WINDMILL", "FARM", "QUARRY", "WOODCHUCK", "FISHER", "BAKERY", "FORGE", "UNIVERSITY",
    "COFFEEHOUSE", "BARRACKS")]
IMAGES += [("IMG_FX_RAIN", "fx_rain", 3, 1, TL, 0, 0, F), ("IMG_COLLAPSE", "fx_collapse", 6, 1, BC, 0, 0, F)]
IMAGES += [(name, "people_" + kind, 4, 4, BC, 0, 0, P) for name, kind in (
    ("IMG_TOWNIE_IDLE", "townie"), ("IMG_TOWNIE_MOVE", "townie"), ("IMG_TOWNIE_HAUL", "townie"),
    ("IMG_TOWNIE_COMPLAIN", "townie"), ("IMG_TOWNIE_STRIKE", "townie"), ("IMG_TOWNIE_WORK_GENERIC", "townie"),
    ("IMG_TOWNIE_WORK_HAMMER", "townie"), ("IMG_TOWNIE_WORK_SAW", "townie"), ("IMG_TOWNIE_WORK_BAKE", "townie"),
    ("IMG_TOWNIE_WORK_FISH", "townie"), ("IMG_TOWNETTE_IDLE", "townette"), ("IMG_TOWNETTE_MOVE", "townette"),
    ("IMG_TOWNETTE_HAUL", "townette"), ("IMG_TOWNETTE_COMPLAIN", "townette"), ("IMG_TOWNETTE_WORK_PUMP", "townette"),
    ("IMG_PROPAGANDIE_MOVE", "propagandie"), ("IMG_SOLDIER_MOVE", "soldier"), ("IMG_ROYAL_MOVE", "royals"))]
# The world map walks IMG_WORLD_DEP_01..16 as consecutive ids; each department sits at its image offset.
IMAGES += [("IMG_WORLD_DEP_%02d" % (k + 1), "world_" + "ab"[(k // 4 + k % 4) % 2], 1, 1, TL, k // 4 * 128,
            k % 4 * 100, W) for k in range(16)]
IMAGES += [("IMG_WORLD_COIN", "world_coin", 1, 10, C, 0, 0, W),
           ("IMG_WORLD_SOLDIER_FRAME", "world_soldier_frame", 1, 1, TL, 0, 0, W)]


def cell(name, col, row=0, ox=0, oy=0):
    return name, col, row, 0, 0, ox, oy


def part(name, x, y, w, h, ox=0, oy=0):
    return name, x, y, w, h, ox, oy


# The frame table: a frame name's id is 0x4000 | its place here. A width of 0 means x and y count cells of
# the image the frame is drawn from; otherwise they are pixels. Consecutive frames are reached by adding
# to a frame id (levels, growth, coin turns).
FRAMES = [part("FRM_GUI_BOX_TOP", 0, 0, 24, 4), part("FRM_GUI_BOX_VCENTER", 0, 4, 24, 16),
          part("FRM_GUI_BOX_BOTTOM", 0, 20, 24, 4), part("FRM_GUI_BOX_LEFT", 0, 0, 4, 24),
          part("FRM_GUI_BOX_HCENTER", 4, 0, 16, 24), part("FRM_GUI_BOX_RIGHT", 20, 0, 4, 24),
          part("FRM_BAR_CENTER", 0, 0, 8, 16, 2, 2), part("FRM_BAR_SHORT", 8, 0, 4, 16, 2, 2),
          part("FRM_BAR_MICRO", 0, 0, 1, 16, 2, 2), part("FRM_BAR_LEFT", 16, 0, 4, 16, 2, 2),
          part("FRM_BAR_RIGHT", 12, 0, 4, 16, 2, 2), part("FRM_BAR_NOTCH", 20, 0, 2, 16, 1, 2)]
for band, y, h in (("TOP", 0, 20), ("MID", 20, 28), ("SEP", 48, 8), ("BOT", 56, 16), ("TALL", 72, 24),
                   ("HALFTILE", 96, 24), ("FLAT", 120, 12)):
    FRAMES += [part("FRM_WND_%s_L" % band, 0, y, 8, h), part("FRM_WND_%s_M" % band, 8, y, 16, h),
               part("FRM_WND_%s_R" % band, 24, y, 8, h)]
FRAMES += [
    part("FRM_REVOLUTION_L", 0, 0, 16, 32), part("FRM_REVOLUTION_C", 16, 0, 16, 32),
    part("FRM_REVOLUTION_R", 144, 0, 16, 32), part("FRM_WND_MINI_TOP", 96, 0, 96, 48, -48, -48),
    part("FRM_WND_MINI_BOTTOM", 96, 48, 96, 48, -48, -48),
    part("FRM_SCROLLBAR_TOP", 0, 0, 8, 4), part("FRM_SCROLLBAR_CENTER", 0, 4, 8, 8),
    part("FRM_SCROLLBAR_BOTTOM", 0, 12, 8, 4), part("FRM_SCROLLBAR_GRIP", 8, 0, 8, 12),
    cell("FRM_STATIC_ARROW_LEFT", 0, 0, -16, 6), cell("FRM_STATIC_ARROW_RIGHT", 1, 0, 0, 6),
    cell("FRM_CHOICE_ARROW_LEFT", 0, 0, -16, -8), cell("FRM_CHOICE_ARROW_RIGHT", 1, 0, 0, -8),
    cell("FRM_CHOICE_ARROW_UP", 2, 0, -8, -16), cell("FRM_CHOICE_ARROW_DOWN", 3, 0, -8, 0),
    cell("FRM_MENU_LEFT", 0), cell("FRM_MENU_RIGHT", 1), cell("FRM_MENU_UP", 2), cell("FRM_MENU_DOWN", 3),
    cell("FRM_ACTION_TOP", 2, 0, -8, -64), cell("FRM_ACTION_BOTTOM", 3, 0, -8, 48),
    cell("FRM_ACTION_LEFT", 0, 0, -64, -8), cell("FRM_ACTION_RIGHT", 1, 0, 48, -8),
    cell("FRM_MARKER_BLUE", 0, 0, -8, -16), cell("FRM_MARKER_RED", 1, 0, -8, -16),
    cell("FRM_ACTION_BUILD", 0, 0, 0, -32), cell("FRM_ACTION_TRADE", 1, 0, 32, 0),
    cell("FRM_ACTION_STORES", 2, 0, 32, 0), cell("FRM_ACTION_STATS", 3, 0, -32, 0),
    cell("FRM_ACTION_LOG", 4, 0, 0, 32), cell("FRM_ACTION_PLAY", 0, 0, 0, 32),
    cell("FRM_ACTION_TROOPS", 1, 0, 0, -32), cell("FRM_ACTION_CHANCE", 2, 0, -32, 0),
    cell("FRM_ACTION_RESOURCES", 3, 0, 32, 0), cell("FRM_CURSOR_POINT", 0), cell("FRM_CURSOR_SPADE", 1),
    cell("FRM_SK_YES", 0), cell("FRM_SK_HELP", 1), cell("FRM_SK_TIME", 2), cell("FRM_SK_BACK", 3, 0, -40),
    cell("FRM_SK_NO", 4, 0, -40), cell("FRM_SK_OFF", 5, 0, -40), cell("FRM_GUI_SKL_HORIZONTAL", 0),
    cell("FRM_GUI_SKR_HORIZONTAL", 1, 0, -48), cell("FRM_GUI_SKL_VERTICAL", 0),
    part("FRM_EQUATION_EQUAL", 0, 14, 12, 12, 0, -6), cell("FRM_EQUATION_EQUAL_TALL", 0),
    cell("FRM_EQUATION_PLUS_TALL", 1), cell("FRM_CROWN", 0), cell("FRM_PLACEMENT_GREEN", 0),
    cell("FRM_PLACEMENT_RED", 1)]
FRAMES += [cell("FRM_GUI_EVENT_" + n, k) for k, n in enumerate(
    ("UNHAPPY", "HAPPY", "HOMELESS", "WATERLESS", "SUNNY", "RAIN", "STORM", "TRADER"))]
FRAMES += [cell("FRM_ICON_" + n, k) for k, n in enumerate(("CANCELUPGRADE", "DEMOLISH", "ECONOMY", "ENTER", "UPGRADE"))]
FRAMES += [cell("FRM_TECH_EMPTY", 0), cell("FRM_TECH_FULL", 1)]
FRAMES += [cell("FRM_ILLUS_" + n, k) for k, n in enumerate(
    ("FLAG", "HOUSES", "WINDMILL", "FARM", "BAKERY", "FORGE", "FISHER", "WOODCHUCK", "MINE", "SCROLL", "COFFEE"))]
FRAMES += [cell("FRM_GUI_PORTRAITS_" + n, k) for k, n in enumerate(("KING", "POOPSY", "TOWNETTE", "TOWNIE"))]
FRAMES += [cell("FRM_STATUS_" + n, k) for k, n in enumerate(
    ("EXCLA_CRIT", "EXCLA_WARN", "HAPPINESS", "QUEST_CRIT", "QUEST_WARN", "ZZ"))]
FRAMES += [cell("FRM_CARRY_" + n, k) for k, n in enumerate(CARRY)]
FRAMES += [cell("FRM_TILE_" + n, k, 0, -32, -32) for k, n in enumerate(
    ("EDGE_TOP_135", "EDGE_TOP_45", "EDGE_BOTTOM_45", "EDGE_BOTTOM_135", "CORNER_TOP", "CORNER_LEFT", "CORNER_RIGHT",
     "CORNER_BOTTOM"))]
FRAMES += [cell("FRM_FOREST_" + n, k) for k, n in enumerate(("A", "B", "HALF", "EMPTY"))]
FRAMES += [cell("FRM_BRIDGE_" + n, k) for k, n in enumerate(
    ("HORIZONTAL", "VERTICAL"))]
FRAMES += [cell("FRM_BRIDGE_" + n, k) for k, n in enumerate(
    ("START_HORIZONTAL", "START_VERTICAL", "END_HORIZONTAL", "END_VERTICAL"))]
FRAMES += [cell("FRM_FIELD%d" % k, 0, k) for k in range(5)] + [cell("FRM_GROW%d" % k, 0, k) for k in range(3)]
FRAMES += [cell("FRM_MARKTSTAND0" + n, k) for k, n in enumerate("ABCD")]
FRAMES += [cell("FRM_TOWNHALL" + n, k) for k, n in enumerate(("0A", "1A", "0B", "1B"))]
FRAMES += [cell("FRM_TOWNHALL2A", 0), cell("FRM_TOWNHALL2B", 1)]
FRAMES += [cell("FRM_WAREHOUSE" + n, k) for k, n in enumerate(("0A", "1A", "2A", "0B", "1B", "2B"))]
for n in ("FOUNTAIN", "HOUSES", "FARM", "QUARRY", "WOODCHUCK", "FISHER", "BAKERY", "FORGE", "COFFEEHOUSE", "BARRACKS"):
    FRAMES += [cell("FRM_%s%d" % (n, k), k) for k in range(3)]
FRAMES += [cell("FRM_UNIVERSITY0", 0), cell("FRM_LIGHT0", 1), cell("FRM_LIGHT1", 2)]
FRAMES += [cell("FRM_RAIN_" + n, k) for k, n in enumerate(("LIGHT_A", "LIGHT_B", "HEAVY"))]
FRAMES += [cell("FRM_WORLD_COIN_%d" % k, 0, k) for k in range(10)]

OFFSETS = {
    "OFFSET_TILE_WIDTH": 64, "OFFSET_TILE_HEIGHT": 32, "OFFSET_BLOCK_BASE_WIDTH": 24, "OFFSET_BLOCK_SQUARE_WIDTH": 16,
    "OFFSET_BLOCK_BASE_HEIGHT": 24, "OFFSET_ITEM_SPACING_X": 4, "OFFSET_BAR_INDENT_X": 0, "OFFSET_BAR_INDENT_Y": 4,
    "OFFSET_BAR_INTERIOR_MARGIN_WIDTH": 4, "OFFSET_WINDOW_TOP_HEIGHT": 20, "OFFSET_WINDOW_BODY_HEIGHT": 28,
    "OFFSET_WINDOW_SEPARATOR_HEIGHT": 8, "OFFSET_WINDOW_BOTTOM_HEIGHT": 16, "OFFSET_WINDOW_TALL_HEIGHT": 20,
    "OFFSET_WINDOW_HALFTILE_HEIGHT": 24, "OFFSET_WINDOW_FLAT_HEADER_HEIGHT": 12,
    "OFFSET_WINDOW_FLAT_FOOTER_HEIGHT": 8, "OFFSET_WINDOW_LEFT_X": 8, "OFFSET_WINDOW_RIGHT_X": 8,
    "OFFSET_GUI_WINDOW_LEFT_X": 8, "OFFSET_GUI_WINDOW_RIGHT_X": 8, "OFFSET_WINDOW_ICON_X": 24,
    "OFFSET_WINDOW_BORDER_LEFT_WIDTH": 4, "OFFSET_WINDOW_BORDER_RIGHT_WIDTH": 4,
    "OFFSET_SCROLL_OUTER_MARGIN_WIDTH": 4, "OFFSET_SCROLL_INTERIOR_MARGIN_WIDTH": 8,
    "OFFSET_SCROLL_INTERIOR_MARGIN_HEIGHT": 8, "OFFSET_SCROLL_SCROLLBAR_MARGIN_WIDTH": 4,
    "OFFSET_SCROLL_MINIMUM_SCROLL_HEIGHT": 30, "OFFSET_TECH_STAR_WIDTH": 12, "OFFSET_TECH_STAR_HEIGHT": 10,
    "OFFSET_WORDLMAP_ICON_OFFSET_WIDTH": 10, "OFFSET_WORDLMAP_ICON_OFFSET_HEIGHT": 10,
    "OFFSET_CALENDAR_FONT_POS_X": 24, "OFFSET_CALENDAR_FONT_POS_Y": 31, "OFFSET_UNEMPLOYED_FONT_POS_X": -24,
    "OFFSET_UNEMPLOYED_VERTICAL_FONT_POS_X": -24, "OFFSET_UNEMPLOYED_FONT_POS_Y": 31,
    "OFFSET_COIN_FRAME_COUNT_Y": 10, "OFFSET_DEPARTMENT_14_ICON_X": 0, "OFFSET_DETAIL_FIELD_FRAMES_Y": 5,
    "OFFSET_DETAIL_FIELD_REGROW_FRAMES_Y": 3, "OFFSET_GUI_INBOUND_SHAKE_Y": 4, "OFFSET_TOWNIE_WORK_BAKE_X": -10,
    "OFFSET_TOWNIE_WORK_BAKE_Y": -4, "OFFSET_TOWNIE_WORK_FORGE_X": 10, "OFFSET_TOWNIE_WORK_FORGE_Y": -4,
    "OFFSET_VARIATOR_IMAGES_LAND_X": 2, "OFFSET_VARIATOR_IMAGES_WATER_X": 1}

# Gfx.getColor(n): 0 and 1 are the splash backgrounds, 9-11 the menu, 12-17 and 5-8 menu labels (front,
# shadow), 21-25, 28, 30, 34-37 texts on parchment, 31-33 the world map sea bands.
COLORS = [0xFFFFFF, 0x203040, 0, 0, 0, 0x000080, 0xA0A0FF, 0xFFFFFF, 0x000080, 0x70A0D0, 0xE8D8B0, 0x604020,
          0x3A2410, 0xC8B088, 0, 0x3A2410, 0xFFFFFF, 0x802000, 0, 0, 0, 0x3A2410, 0x902010, 0x107010, 0x901010,
          0x2A1A08, 0, 0, 0x1030A0, 0, 0x902010, 0x3060A0, 0x3870B0, 0x4080C0, 0x105010, 0x702010, 0x303030,
          0x102080]

# Gfx fonts: lcdui face | style | size bits, then x, y, extra line space and line height (-1: font height + 4).
# 0 bold medium (menu labels), 1 plain small (texts), 2 bold large, 3 plain medium.
FONTS = [(0x01, 0, 0, 0, -1), (0x08, 0, 0, 0, -1), (0x11, 0, 0, 0, -1), (0x00, 0, 0, 0, -1)]


def graphics_table(name, chunks):
    """A graphics table: type and version, then chunks of short type, short length and body, ended by -1."""
    data = struct.pack(">hh", 0x4754, 0x0501)
    for kind, body in chunks:
        data += struct.pack(">hh", kind, min(len(body), 0x7FFF)) + body
    path = f"{ASSETS}/raw-mdpi/{name}"
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data + struct.pack(">h", -1))


def dictionary(name, entries):
    path = f"{ASSETS}/values-mdpi/{name}.xml"
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write('<?xml version="1.0" encoding="UTF-8"?><plist version="1.0"><dict>'
                + "".join(f"<key>{k}</key><integer>{v}</integer>" for k, v in entries) + "</dict></plist>\n")


make_images()
images = struct.pack(">h", len(IMAGES))
for name, file, cols, rows, anchor, ox, oy, groups in IMAGES:
    images += struct.pack(">bbBbhhhH", 0, 0, cols << 4 | rows, anchor, ox, oy, groups, len(file)) + file.encode()
frames = struct.pack(">h", len(FRAMES)) + b"".join(struct.pack(">hhhhhhb", *f[1:], 0) for f in FRAMES)
graphics_table("gt", [(0x4954, images), (0x4654, frames)])
graphics_table("c", [(0x434F, struct.pack(">h", len(COLORS)) + b"".join(struct.pack(">i", c) for c in COLORS))])
graphics_table("f", [(0x464E, struct.pack(">h", len(FONTS)) + b"".join(struct.pack(">5b", *f) for f in FONTS))])
dictionary("cf_img", [(im[0], n) for n, im in enumerate(IMAGES)])
dictionary("cf_img_frames", [(f[0], 0x4000 | n) for n, f in enumerate(FRAMES)])
dictionary("cf_img_group", [("IMG_GRP_" + g, 1 << n) for n, g in enumerate(GROUPS)])
dictionary("cf_offset", sorted(OFFSETS.items()))
