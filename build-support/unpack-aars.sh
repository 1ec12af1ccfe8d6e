#!/usr/bin/env bash
# Unpacks the Android libraries (aar) that Maven copied into target/aar/, puts their classes on
# the class path (target/classes, or target/test-classes for test scope) and runs Debian's aapt
# to make R.java and the resource apk (target/app.ap_) that Robolectric reads, with the assets of
# src/main/assets and target/assets (the verses, from make-verses.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
out=target/aar-unpacked
rm -rf "$out" && mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res_args=()
packages=()
for scope in compile runtime provided test; do
  [ -d "target/aar/$scope" ] || continue
  dest=target/classes
  [ "$scope" = test ] && dest=target/test-classes
  for aar in "target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$out/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets -A target/assets \
  --extra-packages "$extra" \
  -J target/generated-sources/r -F target/app.ap_
