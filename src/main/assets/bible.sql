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

-- Verses (KJV): Genesis 1, Psalm 23, Revelation 22; bis marks the verses spoken wholly by Jesus in Revelation 22.
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 1, 'In the beginning God created the heaven and the earth.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 2, 'And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 3, 'And God said, Let there be light: and there was light.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 4, 'And God saw the light, that it was good: and God divided the light from the darkness.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 5, 'And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 6, 'And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 7, 'And God made the firmament, and divided the waters which were under the firmament from the waters which were above the firmament: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 8, 'And God called the firmament Heaven. And the evening and the morning were the second day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 9, 'And God said, Let the waters under the heaven be gathered together unto one place, and let the dry land appear: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 10, 'And God called the dry land Earth; and the gathering together of the waters called he Seas: and God saw that it was good.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 11, 'And God said, Let the earth bring forth grass, the herb yielding seed, and the fruit tree yielding fruit after his kind, whose seed is in itself, upon the earth: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 12, 'And the earth brought forth grass, and herb yielding seed after his kind, and the tree yielding fruit, whose seed was in itself, after his kind: and God saw that it was good.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 13, 'And the evening and the morning were the third day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 14, 'And God said, Let there be lights in the firmament of the heaven to divide the day from the night; and let them be for signs, and for seasons, and for days, and years:', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 15, 'And let them be for lights in the firmament of the heaven to give light upon the earth: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 16, 'And God made two great lights; the greater light to rule the day, and the lesser light to rule the night: he made the stars also.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 17, 'And God set them in the firmament of the heaven to give light upon the earth,', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 18, 'And to rule over the day and over the night, and to divide the light from the darkness: and God saw that it was good.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 19, 'And the evening and the morning were the fourth day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 20, 'And God said, Let the waters bring forth abundantly the moving creature that hath life, and fowl that may fly above the earth in the open firmament of heaven.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 21, 'And God created great whales, and every living creature that moveth, which the waters brought forth abundantly, after their kind, and every winged fowl after his kind: and God saw that it was good.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 22, 'And God blessed them, saying, Be fruitful, and multiply, and fill the waters in the seas, and let fowl multiply in the earth.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 23, 'And the evening and the morning were the fifth day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 24, 'And God said, Let the earth bring forth the living creature after his kind, cattle, and creeping thing, and beast of the earth after his kind: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 25, 'And God made the beast of the earth after his kind, and cattle after their kind, and every thing that creepeth upon the earth after his kind: and God saw that it was good.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 26, 'And God said, Let us make man in our image, after our likeness: and let them have dominion over the fish of the sea, and over the fowl of the air, and over the cattle, and over all the earth, and over every creeping thing that creepeth upon the earth.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 27, 'So God created man in his own image, in the image of God created he him; male and female created he them.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 28, 'And God blessed them, and God said unto them, Be fruitful, and multiply, and replenish the earth, and subdue it: and have dominion over the fish of the sea, and over the fowl of the air, and over every living thing that moveth upon the earth.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 29, 'And God said, Behold, I have given you every herb bearing seed, which is upon the face of all the earth, and every tree, in the which is the fruit of a tree yielding seed; to you it shall be for meat.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 30, 'And to every beast of the earth, and to every fowl of the air, and to every thing that creepeth upon the earth, wherein there is life, I have given every green herb for meat: and it was so.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (1, 1, 31, 'And God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 1, 'The LORD is my shepherd; I shall not want.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 2, 'He maketh me to lie down in green pastures: he leadeth me beside the still waters.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 3, 'He restoreth my soul: he leadeth me in the paths of righteousness for his name''s sake.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 4, 'Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 5, 'Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (19, 23, 6, 'Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 1, 'And he shewed me a pure river of water of life, clear as crystal, proceeding out of the throne of God and of the Lamb.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 2, 'In the midst of the street of it, and on either side of the river, was there the tree of life, which bare twelve manner of fruits, and yielded her fruit every month: and the leaves of the tree were for the healing of the nations.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 3, 'And there shall be no more curse: but the throne of God and of the Lamb shall be in it; and his servants shall serve him:', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 4, 'And they shall see his face; and his name shall be in their foreheads.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 5, 'And there shall be no night there; and they need no candle, neither light of the sun; for the Lord God giveth them light: and they shall reign for ever and ever.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 6, 'And he said unto me, These sayings are faithful and true: and the Lord God of the holy prophets sent his angel to shew unto his servants the things which must shortly be done.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 7, 'Behold, I come quickly: blessed is he that keepeth the sayings of the prophecy of this book.', '1');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 8, 'And I John saw these things, and heard them. And when I had heard and seen, I fell down to worship before the feet of the angel which shewed me these things.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 9, 'Then saith he unto me, See thou do it not: for I am thy fellowservant, and of thy brethren the prophets, and of them which keep the sayings of this book: worship God.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 10, 'And he saith unto me, Seal not the sayings of the prophecy of this book: for the time is at hand.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 11, 'He that is unjust, let him be unjust still: and he which is filthy, let him be filthy still: and he that is righteous, let him be righteous still: and he that is holy, let him be holy still.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 12, 'And, behold, I come quickly; and my reward is with me, to give every man according as his work shall be.', '1');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 13, 'I am Alpha and Omega, the beginning and the end, the first and the last.', '1');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 14, 'Blessed are they that do his commandments, that they may have right to the tree of life, and may enter in through the gates into the city.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 15, 'For without are dogs, and sorcerers, and whoremongers, and murderers, and idolaters, and whosoever loveth and maketh a lie.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 16, 'I Jesus have sent mine angel to testify unto you these things in the churches. I am the root and the offspring of David, and the bright and morning star.', '1');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 17, 'And the Spirit and the bride say, Come. And let him that heareth say, Come. And let him that is athirst come. And whosoever will, let him take the water of life freely.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 18, 'For I testify unto every man that heareth the words of the prophecy of this book, If any man shall add unto these things, God shall add unto him the plagues that are written in this book:', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 19, 'And if any man shall take away from the words of the book of this prophecy, God shall take away his part out of the book of life, and out of the holy city, and from the things which are written in this book.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 20, 'He which testifieth these things saith, Surely I come quickly. Amen. Even so, come, Lord Jesus.', '0');
INSERT INTO versiculos (libro, capitulo, numero, texto, bis) VALUES (66, 22, 21, 'The grace of our Lord Jesus Christ be with you all. Amen.', '0');

INSERT INTO titulos (libro, capitulo, numero, texto) VALUES (19, 23, 1, 'A Psalm of David.');

-- A link's href is "book:chapter:verse" (book = libros._id), for VerseLinkMovementMethod.
INSERT INTO comentarios (libro, capitulo, numero, texto) VALUES (1, 1, 1, 'In the beginning: compare <a href="66:22:13">Revelation 22:13</a>, <i>the beginning and the end, the first and the last</i>.');
