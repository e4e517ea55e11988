#!/usr/bin/env python3
"""Writes every binary resource of the game into src/main/resources from the readable tables below.

Run: python3 tools/mkres.py   (.ci/run re-runs it and fails when the committed files differ)
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(bytes(data))


# == framework: /mt screen table, /st sound table, silent MIDI files ==
S, H = 0x20000, 0x30000


def T(s, al=17): return [101, s, al]
def B(s, cmd, arg=0): return [201, s, cmd, arg]
def R(cmd, label=16504): return [2, cmd, label]
def SL(i): return [207, i, 3, 1, 106, 106, 106, 106]
def O(n): return 0x4000 | n


def screens():
    scr = {1: (3, [B(S + 9, 0x1005), B(S + 18, 3, 1), B(S + 19, 3, 0), R(0x1005)])}
    for n in (2, 4, 6, 10, 19) + tuple(range(22, 31)) + tuple(range(32, 39)):
        scr[n] = (3, [T(H + n)])
    scr[39] = (1, [B(S + 1, O(40)), B(S + 2, O(49)), B(S + 3, O(50)), B(S + 4, O(55)), B(S + 5, 8), R(8)])
    scr[40] = (1, [B(S + 6, 0), B(S + 7, 0), B(S + 8, 0)])
    scr[43] = (1, [B(S + 9, 12), B(S + 10, 11)])
    scr[47] = (1, [T(S + 20), SL(0), T(S + 21), SL(1), T(S + 22), SL(2), B(S + 11, 14)])
    scr[49] = (1, [[205, S + 12, 0, 1, 0], B(S + 13, O(52))])
    scr[50] = (1, [T(H + 50)])
    scr[52] = (1, [T(S + 14), B(S + 15, O(54))])
    scr[54] = (1, [T(S + 16), B(S + 17, 17)])
    scr[55] = (1, [T(S + 23), T(S + 24)])
    mt = bytearray([57])
    for i in range(57):
        style, rows = scr.get(i, (1, []))
        mt += bytes([style, len(rows)])
        for r in rows:
            mt += bytes([len(r) + 2, r[0]]) + b''.join(struct.pack('>i', v) for v in r[1:])
    write('mt', mt)


def sounds():
    snd = {0: (1, 0), 1: (2, 1), 2: (1, 2), 8: (3, -1)}
    snd.update({i: (2, -1) for i in (12, 13, 19, 24)})
    snd.update({i: (3, -1) for i in (29, 30, 31, 34, 35, 36, 37)})
    st = bytearray(struct.pack('>h', 38))
    for i in range(38):
        st += struct.pack('>bbbbbibb', 0x10, 1, snd[i][0], snd[i][1], 0, 0, 0, -1) if i in snd else b'\xff'
    write('st', st)
    mid = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', 4) + b'\x00\xff\x2f\x00'
    for i in snd:
        write('%02d.mid' % i, mid)


# == graphics: /gt image and frame table, /c colours, /f fonts ==
# /gt: int imageCount; per image 8 int (width, height, offsetX, variants, colour, offsetY, top, n) and n pairs
#      (int cell, int colour); int frameCount; per frame 7 int (width, height, offsetX, 0, colour, offsetY, 0).
#      Offset = top-left corner relative to the point drawn at. Colour 0xRRGGBB; image colour -1 = transparent,
#      frame colour -1 = the image's colour. A cell (frame without 0x4000: row f >> 4, column f & 15) without its
#      own pair is the image colour, as is / a quarter lighter / a quarter darker by (row + column) % 3.
# /c:  int count, count x int 0xRRGGBB.   /f: int count, per font id int face, style, size (MIDP Font constants).
P = [0xE06060, 0x60B060, 0x6080E0, 0xE0C040, 0xC060C0, 0x40C0C0, 0xE09040, 0xA0A0A0, 0x80C0F0, 0xC0E060, 0xF0A0C0,
     0xB08060]
# goods 0..20: wood, stone, bread, grain, meat, water, planks, fish, ore, tools, cloth, jewellery, guards (kind 3),
# soldiers (kind 2), research, crate, morale, money, people, neighbours, water carriers
GOODS = [0x8B5A2B, 0xA0A0A0, 0xD8A050, 0xF0D848, 0xC83C3C, 0x3C8CE0, 0xD2B48C, 0x70B0C0, 0x5A4A6A, 0x4A6A8A, 0xB070D0,
         0xE060C0, 0x3050E0, 0xE03030, 0x30C0C0, 0x9A7A4A, 0x60E060, 0xF0C020, 0xFFE0B0, 0x402040, 0xA0D0FF]
# building image per type 0..14 (town centre, store, well, house, sawmill, farm, bakery, smithy, fisher, woodcutter,
# quarry, market, academy, guard house, barracks) and its colour
BUILDINGS = [(45, 0xC03030), (47, 0x8B5A2B), (48, 0x3070D0), (40, 0xE07830), (30, 0xC8A070), (31, 0xE8D040),
             (35, 0xF0A0A0), (42, 0x505050), (36, 0x40B0C0), (37, 0xA0A040), (41, 0x8080B0), (44, 0x00B080),
             (49, 0x7040C0), (38, 0x203070), (39, 0x801828)]
# unit images: kind 0 people 191..200, kind 1 water carriers 201..205, kind 2 soldiers, kind 3 guards, kind 4 neighbours
UNITS = [(range(191, 201), 0xFFE0B0), (range(201, 206), 0xA0D0FF), ([206], 0xE03030), ([207], 0x3050E0),
         ([208], 0x402040)]


def tint(c): return ((c >> 1) & 0x7F7F7F) + 0x808080


def graphics():
    img = {i: (18, 18, 0, 0, P[i % 12], 1, {}) for i in range(209)}

    def I(ids, w, h, dx, dy, col, var=1, cells=None):
        for i in ids:
            img[i] = (w, h, dx, dy, col, var, cells or {})

    I([0], 10, 10, 0, 0, 0x206020, cells={0: 0x30C030, 1: 0xA0A0A0})   # checkbox: col 0 on, col 1 off
    I([1], 176, 16, 0, -16, 0x303030)                                   # touch soft-key bar (never shown)
    I([12], 176, 24, -88, 0, 0x6B4423)                                  # menu title banner
    I([13], 160, 8, -80, 0, 0x8B5A2B)                                   # menu header bar = menu width
    I([14], 32, 32, 0, 0, -1)                                           # weather layers: transparent
    I([16], 64, 32, -32, -32, 0x6AAA48, 2, {16: 0x62A242})              # grass, 2 variants
    I([17], 64, 32, -32, -32, 0x8C7B62)                                 # mountain
    I([18], 64, 32, -32, -32, 0x3C6FA8)                                 # border (water)
    I([21], 64, 32, -32, -32, 0x5A5A3A)                                 # blocked
    I([24], 18, 30, -9, -34, 0x1E6B1E)                                  # forest (type 16), frames 3..6
    I([25], 24, 16, -12, -20, 0xB4B4B4, 2, {16: 0x9C9CA8})              # rock (type 32), 2 variants
    I([26], 48, 12, -24, -18, 0x50F090, cells={0: 0x50F090, 16: 0xFF3030})  # site slab / marker ok, blocked
    I([28], 40, 40, -20, -44, 0x7A7A7A)                                 # map object type 48
    I([29], 40, 40, -20, -44, 0x9A8A6A)                                 # map object type 64
    for image, col in BUILDINGS:
        I([image], 38, 40, -19, -44, col)
    I([32], 44, 14, -22, -22, 0x9A7040)                                 # field (type 112), frames 12..15
    I([33], 44, 14, -22, -22, 0xC8A848)                                 # field being harvested, frames 16, 17
    I([34], 16, 12, -8, -18, 0xF0F0F0)                                  # animals (type 96), cells = animation
    I([43], 64, 32, -32, -32, 0x9A7A4A)                                 # market ground, the cell lattice
    I([50], 16, 16, -8, -52, 0xFFD700)                                  # animation over the city
    I([51], 40, 40, -20, -44, 0x303030)                                 # city (type 192)
    for t in range(21):
        I([52 + t, 118 + t], 10, 10, 4, 4, GOODS[t])                    # goods icons inside an 18x18 slot
        I([73 + t], 14, 14, 2, 2, tint(GOODS[t]))                       # goods slot fills / bar fills
    I([94], 4, 16, 0, 0, 0x3A2A1A)                                      # bar frame
    I([95], 4, 16, 0, 0, 0xF0C040)                                      # bar frame, focused
    I([96], 4, 12, 2, 2, 0x8A8478)                                      # empty bar fill
    I([97], 14, 14, 2, 2, 0xB8E090)                                     # slot fill, count > 0
    I([98], 4, 12, 2, 2, 0x50B040)                                      # bar fill
    I([106], 18, 18, 0, 0, 0xB8A888)                                    # icon slot
    I([107], 18, 18, 0, 0, 0xF0C040)                                    # icon slot, focused
    I([108], 14, 14, 2, 2, 0xD0C8B8)                                    # slot fill, empty
    I([109], 26, 26, 0, 0, 0xC8A060)                                    # HUD top left (day)
    I([110], 20, 22, -20, 0, 0xC8A060)                                  # HUD top right (people)
    I([112], 6, 6, -3, -8, 0xE08030, cells={t: GOODS[t] for t in range(21)})  # carried goods, cell t = goods t
    I([113], 8, 8, 0, 0, 0xFFFFFF, cells={16: 0xFFD700})                # badges and bubbles
    I([114], 16, 16, -16, 0, 0xF0E060, cells={0: 0x505078, 16: 0x4080E0, 32: 0xF8E030, 48: 0x40D040,
                                              64: 0xE04040, 80: 0xFFA020, 96: 0xFF2020})  # HUD status icons
    I([115], 8, 8, 0, 0, 0xF0E0B8)                                      # text box
    I([116], 6, 10, 0, 0, 0x000000)                                     # digits: number colour
    I([117], 36, 36, 0, 0, 0xC8A878)                                    # panel pieces; cell = half cursor menu
    I([148], 20, 20, -10, -16, 0x4060A0)                                # info-box mode icons
    I([149], 26, 18, 0, -18, 0x6B4423)                                  # bottom corners
    I([151], 26, 14, 0, -14, 0x50A050, cells={5: 0x4090C0})             # soft keys (label: text id n); cell 5 help
    I([152], 8, 8, 0, -4, 0x3A2A1A)                                     # separators
    I([161], 18, 18, -9, -9, 0x40A040, cells={0: 0x60C060, 1: 0xE0A030, 2: 0xE04040, 3: 0x8080E0, 4: 0x40A0E0,
                                              5: 0xC060C0})              # panel actions
    I([162], 18, 18, -9, -9, 0x909090)                                  # panel actions, disabled
    I([163], 5, 6, -5, 0, 0x6B4423, cells={48: 0xF0C040})               # scroll track; row 3 thumb
    I([164], 10, 10, -5, -5, 0x707070, cells={1: 0xFFD020})             # stars: col 0 empty, col 1 full
    I([165], 8, 8, 0, 0, 0xD04020)                                      # arrows
    I([166], 18, 18, -9, -9, 0x4080C0)                                  # cursor-menu options
    I([168], 8, 8, -4, -4, 0xFF20FF)                                    # cursor
    for ids, col in UNITS:
        I(ids, 10, 16, -5, -16, col)                                    # rows = facing, cols = animation

    fr = [(40, 40, -20, -44, -1)] * 149

    def F(ns, w, h, dx, dy, col=-1):
        for n in ns:
            fr[n] = (w, h, dx, dy, col)

    F([0, 2], 6, 8, 0, 0)                                               # 13 left, right
    F([1], 8, 8, 0, 0)                                                  # 13 middle
    F([3], 18, 30, -9, -34)                                             # forest grown
    F([4], 20, 28, -10, -32, 0x2A7F2A)
    F([5], 14, 20, -7, -24, 0x3C9A3C)                                   # forest half grown
    F([6], 8, 10, -4, -14, 0x7CC050)                                    # forest young
    for base in (9, 18, 21, 24, 27, 30, 33, 36, 39, 52, 55, 58):        # building levels 0..2
        F([base], 34, 34, -17, -38)
        F([base + 1], 38, 40, -19, -44)
        F([base + 2], 42, 46, -21, -50)
    F([46], 48, 50, -24, -54)                                           # town centre, main cell
    F([49], 40, 30, -20, -34)                                           # town centre, second cell
    F([61], 44, 48, -22, -52)                                           # academy
    F([12], 44, 14, -22, -22, 0x9A7040)                                 # field idle
    F([13], 44, 14, -22, -22, 0xA8C050)                                 # field growing
    F([14, 15], 44, 14, -22, -22, 0xE8C840)                             # field ripe; preview
    F([16], 44, 14, -22, -22, 0xC8A848)                                 # field harvested
    F([17], 44, 14, -22, -22, 0xB09060)
    F([72, 74, 76], 2, 12, 2, 2)                                        # bar fill caps
    F([73], 8, 12, 2, 2)                                                # bar fill tile
    F([75], 1, 12, 2, 2)                                                # bar fill small piece
    F([77], 1, 12, 2, 2, 0x000000)                                      # bar tick
    F([78, 80], 4, 18, 0, 0)                                            # segment bar caps
    F([79], 10, 18, 0, 0)                                               # segment
    F([81, 83], 18, 4, 0, 0)                                            # boxed value top, bottom
    F([82], 18, 12, 0, 0)                                               # boxed value middle
    for n, col in ((84, 0xF0E060), (85, 0xFFA040), (86, 0xFF8080), (87, 0xFF3030)):
        F([n], 16, 16, -8, -16, col)                                    # bubbles partial, full, short, missing
    F([88], 8, 8, 0, 0, 0xFFD700)                                       # level badge
    F([89], 16, 16, -16, 0, 0xFF6030)                                   # HUD: no building needs workers
    for base, h, col in ((90, 10, 0xA07848), (93, 16, 0xA07848), (96, 18, 0x8B6B3B), (99, 18, -1),
                         (104, 18, 0xE0D0A8), (107, 18, -1), (110, 16, -1)):
        F([base, base + 2], 6, h, 0, 0, col)                            # header, footer, divider, row,
        F([base + 1], 8, h, 0, 0, col)                                  # text row, unused, preview row
    F([102, 103], 72, 36, -36, -36, 0xD8C8A0)                           # cursor menu halves
    for n, col in ((113, 0x4060A0), (114, 0x5080C0), (115, 0xA04060), (116, 0xC06080)):
        F([n], 20, 20, -10, -16, col)                                   # info-box mode icons
    F([117], 26, 18, -26, -18)                                          # bottom right corner
    for n, dx, col in ((118, -26, 0xD06050), (119, 0, -1), (120, -26, 0xC09040), (121, -26, -1),
                       (122, -26, 0x6070C0), (123, 0, 0xE0B020)):
        F([n], 26, 14, dx, -14, col)                                    # soft keys, 26 wide: labels in font 1
    F([124], 8, 8, 0, -4)
    F([125, 126], 8, 8, 0, 12)                                          # separators between boxed values
    for n, dx, dy, col in ((127, -4, -12, -1), (128, -4, 4, -1), (129, -12, -4, -1), (130, 4, -4, -1),
                           (131, -4, -4, 0xFF20FF), (132, -4, -4, 0xFF20FF), (133, -4, -4, 0xFF20FF),
                           (134, -4, -4, 0xFF20FF), (135, -10, 5, -1), (136, 2, 5, -1), (137, 0, 0, -1),
                           (138, 0, 0, -1), (139, -10, -4, -1), (140, 2, -4, -1), (141, -4, -20, -1),
                           (147, -4, -4, 0xFF20FF), (148, -4, -4, 0xFFFFFF)):
        F([n], 8, 8, dx, dy, col)                                       # arrows, edge cursors, cursors
    for n, dx, dy, col in ((142, -9, -31, -1), (143, -31, -9, -1), (144, 13, -9, 0x909090), (145, 13, -9, -1),
                           (146, -9, 13, -1)):
        F([n], 18, 18, dx, dy, col)                                     # cursor-menu options

    gt = bytearray(struct.pack('>i', len(img)))
    for i in range(len(img)):
        w, h, dx, dy, col, var, cells = img[i]
        gt += struct.pack('>8i', w, h, dx, var, col, dy, 0, len(cells))
        for cell in sorted(cells):
            gt += struct.pack('>2i', cell, cells[cell])
    gt += struct.pack('>i', len(fr))
    for w, h, dx, dy, col in fr:
        gt += struct.pack('>7i', w, h, dx, 0, col, dy, 0)
    write('gt', gt)

    colours = {5: 0x203080, 6: 0xC0C8E0, 7: 0xA02000, 8: 0xF0C080, 9: 0x2B1B0E, 10: 0xE8D9B0, 11: 0x7A5230,
               12: 0x3C2814, 13: 0xD8C8A0, 15: 0x000000, 16: 0xA02000, 17: 0xF0C080, 21: 0x202020, 22: 0x602000,
               23: 0x006000, 24: 0x900000, 25: 0x202040, 28: 0x003070, 34: 0x006000, 35: 0x808080, 37: 0x000000}
    write('c', struct.pack('>i', 38) + b''.join(struct.pack('>i', colours.get(i, 0)) for i in range(38)))
    fonts = [(0, 0, 0), (0, 0, 8), (0, 1, 0)]                           # 1 body text (small), 2 buttons (bold)
    write('f', struct.pack('>i', len(fonts)) + b''.join(struct.pack('>3i', *f) for f in fonts))


if __name__ == '__main__':
    screens()
    sounds()
    graphics()
