#!/usr/bin/env python3
# Makes the sample lesson data: src/main/assets/data/data.zip (the four lesson databases), the
# topic audio archives and the topic images served by the local stand-in server (stubs/server).
# Run from anywhere: python3 build/make_data.py (needs sox with MP3 support for the placeholder).
import os
import sqlite3
import struct
import subprocess
import tempfile
import zipfile
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ASSETS = os.path.join(ROOT, "src/main/assets/data")
FILES = os.path.join(ROOT, "stubs/server/files")
IMAGES = os.path.join(FILES, "203.0.113.10/generalgkfgkhjfkfkjgkfjgkgjkeiei/imagetopic")
VOCAB_MP3 = os.path.join(FILES, "203.0.113.10/data/app/speakenglishcommunication/commonvocabulary/mp3")
DROPS = os.path.join(FILES, "downloads.example/s")
LANGS = ["en", "vi", "es", "fr", "hi"]


def encryption_(text, code):
    # Same formula as Util.encryption_ in the app.
    shift = code % 10 + 49
    return "".join(chr((64 if c == " " else ord(c)) + shift) for c in text)


# Phrases and words: english -> (vi, es, fr, hi)
P = {
    "Hello": ("Xin chào", "Hola", "Bonjour", "नमस्ते"),
    "Good morning": ("Chào buổi sáng", "Buenos días", "Bonjour", "सुप्रभात"),
    "How are you?": ("Bạn có khỏe không?", "¿Cómo estás?", "Comment allez-vous ?", "आप कैसे हैं?"),
    "Thank you very much": ("Cảm ơn bạn rất nhiều", "Muchas gracias", "Merci beaucoup", "बहुत-बहुत धन्यवाद"),
    "What is your name?": ("Bạn tên là gì?", "¿Cómo te llamas?", "Comment vous appelez-vous ?", "आपका नाम क्या है?"),
    "Nice to meet you": ("Rất vui được gặp bạn", "Mucho gusto", "Enchanté de vous rencontrer", "आपसे मिलकर खुशी हुई"),
    "Where is the station?": ("Nhà ga ở đâu?", "¿Dónde está la estación?", "Où est la gare ?", "स्टेशन कहाँ है?"),
    "How much is this?": ("Cái này giá bao nhiêu?", "¿Cuánto cuesta esto?", "Combien ça coûte ?", "यह कितने का है?"),
    "I would like a coffee": ("Tôi muốn một ly cà phê", "Quisiera un café", "Je voudrais un café", "मुझे एक कॉफ़ी चाहिए"),
    "See you later": ("Hẹn gặp lại sau", "Hasta luego", "À plus tard", "बाद में मिलते हैं"),
    "apple": ("quả táo", "manzana", "pomme", "सेब"),
    "water": ("nước", "agua", "eau", "पानी"),
    "book": ("quyển sách", "libro", "livre", "किताब"),
    "family": ("gia đình", "familia", "famille", "परिवार"),
    "house": ("ngôi nhà", "casa", "maison", "घर"),
    "dog": ("con chó", "perro", "chien", "कुत्ता"),
    "cat": ("con mèo", "gato", "chat", "बिल्ली"),
    "bird": ("con chim", "pájaro", "oiseau", "पक्षी"),
    "fish": ("con cá", "pez", "poisson", "मछली"),
    "eat": ("ăn", "comer", "manger", "खाना"),
    "drink": ("uống", "beber", "boire", "पीना"),
    "run": ("chạy", "correr", "courir", "दौड़ना"),
}

# Topic titles: english -> (vi, es, fr, hi)
T = {
    "Greetings": ("Chào hỏi", "Saludos", "Salutations", "अभिवादन"),
    "Getting to know people": ("Làm quen", "Conocer gente", "Faire connaissance", "लोगों से परिचय"),
    "Travel and shopping": ("Du lịch và mua sắm", "Viajes y compras", "Voyages et achats", "यात्रा और खरीदारी"),
    "Everyday phrases": ("Câu nói hằng ngày", "Frases cotidianas", "Phrases du quotidien", "रोज़मर्रा के वाक्य"),
    "Questions": ("Câu hỏi", "Preguntas", "Questions", "प्रश्न"),
    "Out and about": ("Ra ngoài", "De paseo", "En ville", "बाहर घूमना"),
    "Food and drink": ("Đồ ăn và thức uống", "Comida y bebida", "Nourriture et boissons", "खाना-पीना"),
    "Home and family": ("Nhà và gia đình", "Hogar y familia", "Maison et famille", "घर और परिवार"),
    "Animals": ("Động vật", "Animales", "Animaux", "जानवर"),
    "Things": ("Đồ vật", "Cosas", "Objets", "चीज़ें"),
    "Actions": ("Hành động", "Acciones", "Actions", "क्रियाएँ"),
}

# Per database: (topic title, image name ic_<name>.png and, in database 3, <name>.zip, words)
DB1 = [("Greetings", "greetings", ["Hello", "Good morning", "How are you?", "See you later"]),
       ("Getting to know people", "meeting", ["What is your name?", "Nice to meet you", "Thank you very much"]),
       ("Travel and shopping", "travel", ["Where is the station?", "How much is this?", "I would like a coffee"])]
DB2 = [("Everyday phrases", "everyday", ["Hello", "Good morning", "Thank you very much", "See you later"]),
       ("Questions", "questions", ["How are you?", "What is your name?", "Where is the station?"]),
       ("Out and about", "outside", ["Nice to meet you", "How much is this?", "I would like a coffee"])]
DB3 = [("Food and drink", "food", ["apple", "water", "eat", "drink"]),
       ("Home and family", "home", ["family", "house", "book"]),
       ("Animals", "animals", ["dog", "cat", "bird"])]
DB4 = [("Things", "things", ["apple", "water", "book", "house"]),
       ("Animals", "pets", ["dog", "cat", "fish"]),
       ("Actions", "actions", ["eat", "drink", "run"])]

COLOURS = [(229, 57, 53), (30, 136, 229), (67, 160, 71), (251, 140, 0), (142, 36, 170), (0, 172, 193),
           (253, 216, 53), (109, 76, 65), (216, 27, 96), (84, 110, 122), (124, 179, 66), (57, 73, 171)]


def make_db(path, cat_title_col, thumb_col, link, phrase_table, cat_col, voice, topics):
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    # Translation columns are named by language code; "en" holds the English text itself.
    tr = ", ".join(l + " TEXT" for l in LANGS)
    cat_cols = tr if cat_title_col == "en" else cat_title_col + " TEXT, " + tr
    extra = ", link TEXT" if link else ""
    db.execute("CREATE TABLE category (_id INTEGER PRIMARY KEY, %s, %s TEXT%s)" % (cat_cols, thumb_col, extra))
    db.execute("CREATE TABLE %s (_id INTEGER PRIMARY KEY, %s INTEGER, english TEXT, %s%s)"
               % (phrase_table, cat_col, tr, ", voice TEXT" if voice else ""))
    archives = {}
    pid = 0
    for cid, (title, thumb, words) in enumerate(topics, 1):
        row = [cid] + ([] if cat_title_col == "en" else [title]) + [title] + list(T[title]) + [thumb] + ([thumb + ".zip"] if link else [])
        db.execute("INSERT INTO category VALUES (%s)" % ",".join("?" * len(row)), row)
        names = []
        for w in words:
            pid += 1
            row = [pid, cid, encryption_(w, pid), w] + list(P[w])
            if voice:
                slug = w.lower().replace("?", "").replace(" ", "_")
                row.append(encryption_(slug, pid))
                names.append(slug + ".m4a")
            elif phrase_table == "word":
                names.append(w.replace(" ", "").replace("-", "") + ".mp3")
            else:
                names.append(encryption_(str(pid), pid) + ".mp3")
            db.execute("INSERT INTO %s VALUES (%s)" % (phrase_table, ",".join("?" * len(row))), row)
        archives[thumb] = names
    db.commit()
    db.close()
    return archives


def write_zip(path, files, comment):
    # files: {entry name: bytes}; fixed dates keep the output the same from run to run.
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        z.comment = comment.encode()
        for name, data in files.items():
            z.writestr(zipfile.ZipInfo(name, (2024, 1, 1, 0, 0, 0)), data, zipfile.ZIP_DEFLATED)


def write_png(path, colour, size=96):
    # One filled circle in the given colour on a transparent square.
    raw = b""
    r = size / 2 - 4
    for y in range(size):
        raw += b"\0"
        for x in range(size):
            inside = (x - size / 2 + 0.5) ** 2 + (y - size / 2 + 0.5) ** 2 <= r * r
            raw += bytes(colour + (255,)) if inside else b"\0\0\0\0"

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n")
        f.write(chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0)))
        f.write(chunk(b"tEXt", b"Comment\0Stand-in topic image for the local test server"))
        f.write(chunk(b"IDAT", zlib.compress(raw, 9)))
        f.write(chunk(b"IEND", b""))


def placeholder_mp3():
    # A short quiet tone, the same file for every phrase.
    with tempfile.TemporaryDirectory() as tmp:
        out = os.path.join(tmp, "tone.mp3")
        subprocess.run(["sox", "-n", "-r", "22050", "-c", "1", "-C", "32", out,
                        "synth", "0.4", "sine", "660", "vol", "0.3"], check=True)
        with open(out, "rb") as f:
            return f.read()


def main():
    os.makedirs(ASSETS, exist_ok=True)
    os.makedirs(IMAGES, exist_ok=True)
    mp3 = placeholder_mp3()
    with tempfile.TemporaryDirectory() as tmp:
        dbs = [("learnenglishdaily_v6.db", ("en", "thumbnail", False, "phrase", "category_id", True, DB1)),
               ("database_1000phrase_v5.db", ("en", "icon", False, "phrases", "cat_id", False, DB2)),
               ("englishwords_v5.db", ("en", "icon", True, "englishwords", "cat_id", False, DB3)),
               ("learn_play_english_v4.db", ("english", "icon", False, "word", "cat_id", False, DB4))]
        made = {}
        for name, args in dbs:
            made[name] = make_db(os.path.join(tmp, name), *args)
        files = {}
        for name, _ in dbs:
            with open(os.path.join(tmp, name), "rb") as f:
                files[name] = f.read()
        write_zip(os.path.join(ASSETS, "data.zip"), files, "Sample lesson databases")

    note = "Stand-in for the lesson audio archive at %s (local test server)"
    for name, url in [("learnenglishdaily_v6.db", "communicate.zip"), ("database_1000phrase_v5.db", "1000phrase.zip"),
                      ("learn_play_english_v4.db", "basic_word_uk.zip")]:
        entries = [n for names in made[name].values() for n in names]
        write_zip(os.path.join(DROPS, url), {n: mp3 for n in entries}, note % ("downloads.example/s/" + url))
    for thumb, entries in made["englishwords_v5.db"].items():
        write_zip(os.path.join(VOCAB_MP3, thumb + ".zip"), {n: mp3 for n in entries},
                  note % ("commonvocabulary/mp3/" + thumb + ".zip"))

    thumbs = [t for name, _ in dbs for t in made[name]]
    for thumb, colour in zip(thumbs, COLOURS):
        write_png(os.path.join(IMAGES, "ic_" + thumb + ".png"), colour)


if __name__ == "__main__":
    main()
