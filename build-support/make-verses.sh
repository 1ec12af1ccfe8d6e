#!/usr/bin/env bash
# Makes target/assets/verses.sql, the verses of the whole KJV, from Debian's bible-kjv: `bible`
# prints each chapter as a line "Book N" (canonical order, so the n-th book is libros._id n)
# followed by a line "  V text" per verse. One INSERT into versiculos per chapter.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/assets
bible -l 100000 gen1:1-rev22:21 | awk '
  function flush() { if (rows != "") print "INSERT INTO versiculos (libro, capitulo, numero, texto) VALUES " rows ";"; rows = "" }
  /^  [0-9]+ / {
    verse = $1; text = $0; sub(/^  [0-9]+ /, "", text); gsub(/\047/, "\047\047", text)
    rows = rows (rows == "" ? "" : ", ") "(" book ", " chapter ", " verse ", \047" text "\047)"
    next
  }
  NF {
    flush(); chapter = $NF; name = $0; sub(/ [0-9]+$/, "", name)
    if (name != last) { book++; last = name }
  }
  END { flush() }' > target/assets/verses.sql
