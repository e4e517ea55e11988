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
def graphics():
    pass


if __name__ == '__main__':
    screens()
    sounds()
    graphics()
