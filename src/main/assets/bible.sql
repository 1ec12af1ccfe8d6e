-- Schema and data of the KJV Bible store, run statement by statement on first open
-- (a statement ends with ';' at the end of a line; lines starting with '--' are skipped).

-- Books of the canon: numero is the key of notes, comments and headers; 1-39 old, 40-66 new testament.
CREATE TABLE libros (_id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, numero INTEGER NOT NULL, capitulos INTEGER NOT NULL);

-- Verses: mark is '0', '1' (default mark colour) or a colour int; bis '1' shows the verse in italic; fav 1 for a favourite.
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY AUTOINCREMENT, libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, mark TEXT NOT NULL DEFAULT '0', bis TEXT NOT NULL DEFAULT '0', fav INTEGER NOT NULL DEFAULT 0);
CREATE INDEX versiculos_cap ON versiculos (libro, capitulo, numero);

-- Headers shown above a verse, comments (HTML) and the user's notes ("date" is yyyy-MM-dd), keyed by libros.numero.
CREATE TABLE titulos (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero));
CREATE TABLE comentarios (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, texto TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero));
CREATE TABLE notas (libro INTEGER NOT NULL, capitulo INTEGER NOT NULL, numero INTEGER NOT NULL, notas TEXT NOT NULL, date TEXT NOT NULL, PRIMARY KEY (libro, capitulo, numero));

-- Books
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (1, 'Genesis', 1, 50);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (2, 'Exodus', 2, 40);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (3, 'Leviticus', 3, 27);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (4, 'Numbers', 4, 36);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (5, 'Deuteronomy', 5, 34);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (6, 'Joshua', 6, 24);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (7, 'Judges', 7, 21);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (8, 'Ruth', 8, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (9, '1 Samuel', 9, 31);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (10, '2 Samuel', 10, 24);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (11, '1 Kings', 11, 22);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (12, '2 Kings', 12, 25);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (13, '1 Chronicles', 13, 29);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (14, '2 Chronicles', 14, 36);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (15, 'Ezra', 15, 10);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (16, 'Nehemiah', 16, 13);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (17, 'Esther', 17, 10);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (18, 'Job', 18, 42);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (19, 'Psalms', 19, 150);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (20, 'Proverbs', 20, 31);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (21, 'Ecclesiastes', 21, 12);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (22, 'Song of Solomon', 22, 8);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (23, 'Isaiah', 23, 66);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (24, 'Jeremiah', 24, 52);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (25, 'Lamentations', 25, 5);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (26, 'Ezekiel', 26, 48);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (27, 'Daniel', 27, 12);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (28, 'Hosea', 28, 14);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (29, 'Joel', 29, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (30, 'Amos', 30, 9);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (31, 'Obadiah', 31, 1);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (32, 'Jonah', 32, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (33, 'Micah', 33, 7);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (34, 'Nahum', 34, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (35, 'Habakkuk', 35, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (36, 'Zephaniah', 36, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (37, 'Haggai', 37, 2);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (38, 'Zechariah', 38, 14);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (39, 'Malachi', 39, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (40, 'Matthew', 40, 28);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (41, 'Mark', 41, 16);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (42, 'Luke', 42, 24);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (43, 'John', 43, 21);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (44, 'Acts', 44, 28);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (45, 'Romans', 45, 16);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (46, '1 Corinthians', 46, 16);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (47, '2 Corinthians', 47, 13);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (48, 'Galatians', 48, 6);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (49, 'Ephesians', 49, 6);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (50, 'Philippians', 50, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (51, 'Colossians', 51, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (52, '1 Thessalonians', 52, 5);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (53, '2 Thessalonians', 53, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (54, '1 Timothy', 54, 6);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (55, '2 Timothy', 55, 4);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (56, 'Titus', 56, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (57, 'Philemon', 57, 1);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (58, 'Hebrews', 58, 13);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (59, 'James', 59, 5);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (60, '1 Peter', 60, 5);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (61, '2 Peter', 61, 3);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (62, '1 John', 62, 5);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (63, '2 John', 63, 1);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (64, '3 John', 64, 1);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (65, 'Jude', 65, 1);
INSERT INTO libros (_id, nombre, numero, capitulos) VALUES (66, 'Revelation', 66, 22);

INSERT INTO titulos (libro, capitulo, numero, texto) VALUES (19, 23, 1, 'A Psalm of David.');

-- A link's href is "book:chapter:verse" (book = libros._id), for VerseLinkMovementMethod.
INSERT INTO comentarios (libro, capitulo, numero, texto) VALUES (1, 1, 1, 'In the beginning: compare <a href="66:22:13">Revelation 22:13</a>, <i>the beginning and the end, the first and the last</i>.');
