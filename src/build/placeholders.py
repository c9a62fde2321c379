# Writes the plain placeholder art the code names (one solid shape each); run once, the PNGs are committed.
import struct, sys, zlib

def png(path, rgb, shape, size=48):
    rows = b""
    c = (size - 1) / 2.0
    for y in range(size):
        row = b"\x00"
        for x in range(size):
            inside = shape == "rect" or (x - c) ** 2 + (y - c) ** 2 <= (size / 2.0) ** 2
            if shape == "up":
                inside = abs(x - c) <= (y * 0.5) and y > size * 0.2
            if shape == "down":
                inside = abs(x - c) <= ((size - y) * 0.5) and y < size * 0.8
            row += bytes(rgb + (255,)) if inside else b"\x00\x00\x00\x00"
        rows += row
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

ACTIVE = (30, 136, 229)    # pressed / on / selected: blue
IDLE = (158, 158, 158)     # normal / off / unselected: grey
ALERT = (229, 57, 53)      # faults: red
for name in sys.argv[2:]:
    n = name.lower()
    shape = "up" if ("up" in n and "pop_up" not in n) else "down" if "down" in n else "circle"
    if any(k in n for k in ("item_", "rb_")):
        shape = "rect"
    if "error_press" in n:
        rgb = ALERT
    elif any(k in n for k in ("press", "_on", "open", "xuan")) and not n.endswith("_no"):
        rgb = ACTIVE
    else:
        rgb = IDLE
    png("%s/%s.png" % (sys.argv[1], name), rgb, shape)
