# Writes the plain placeholder art the code names (one solid shape each); run once, the PNGs are committed.
# The title bar's icon-only buttons get a word, drawn with Pillow (pip install pillow) in a font the machine has.
import struct, subprocess, sys, zlib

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
# Own colours where the rule above can't tell things apart or a state from its pair; all show on the
# blue title bar and on the pages they sit on, and keep their word or the text on them readable.
OWN = {"arrow_left": (255, 255, 255), "icon_add": (255, 235, 59), "saocode": (38, 50, 56),
       "icon_set": (74, 20, 140), "fb_power_on": (46, 125, 50), "fb_power_on_pressed": (117, 117, 117),
       "pub_pop_up": (144, 202, 249), "pub_pop_down": (189, 189, 189)}
# The title bar's buttons: the word, and the English one where no font of the machine has the glyphs.
WORDS = {"arrow_left": ("返回", "Back"), "icon_add": ("添加", "Add"), "saocode": ("扫码", "Scan"),
         "icon_set": ("设置", "Set")}

# Looked up once: a font with Chinese glyphs, else the bold sans.
ZH = subprocess.run(["fc-list", ":lang=zh", "file"], capture_output=True, text=True).stdout.split(":")[0].strip()
FONT_FILE = ZH or subprocess.run(["fc-match", "-f", "%{file}", "sans:bold"], capture_output=True, text=True).stdout

def label(path, rgb, word, size=48):
    from PIL import Image, ImageDraw, ImageFont
    word = word[0] if ZH else word[1]
    img = Image.new("RGBA", (size, size), (0, 0, 0, 0))
    draw = ImageDraw.Draw(img)
    draw.ellipse((0, 0, size - 1, size - 1), fill=rgb + (255,))
    light = 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2] > 140
    points = 20
    while True:
        font = ImageFont.truetype(FONT_FILE, points)
        box = draw.textbbox((0, 0), word, font=font)
        if box[2] - box[0] <= size - 8:
            break
        points -= 1
    draw.text(((size - box[2] - box[0]) / 2, (size - box[3] - box[1]) / 2), word, font=font,
              fill=(33, 33, 33) if light else (255, 255, 255))
    img.save(path)

for name in sys.argv[2:]:
    n = name.lower()
    shape = "up" if "up" in n else "down" if "down" in n else "circle"
    if any(k in n for k in ("item_", "rb_")):
        shape = "rect"
    if name in OWN:
        rgb = OWN[name]
    elif "error_press" in n:
        rgb = ALERT
    elif any(k in n for k in ("press", "_on", "open", "xuan")) and not n.endswith("_no"):
        rgb = ACTIVE
    else:
        rgb = IDLE
    if name in WORDS:
        label("%s/%s.png" % (sys.argv[1], name), rgb, WORDS[name])
    else:
        png("%s/%s.png" % (sys.argv[1], name), rgb, shape)
