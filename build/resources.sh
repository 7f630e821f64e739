#!/usr/bin/env bash
# Maven puts no AAR on a class path. "main": unpacks the AARs in target/aars, puts their classes in
# target/classes and makes R (for the app and every library) and target/resources.ap_ with Debian's
# aapt. "test": puts the classes of the test-only AARs in target/test-aar-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
if [ "$1" = test ]; then
  rm -rf "$t/test-aar-classes"; mkdir -p "$t/test-aar-classes"
  for a in "$t"/test-aars/*.aar; do
    [ -f "$t/aars/$(basename "$a")" ] && continue
    d=$(mktemp -d); (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/test-aar-classes" && jar xf "$j"); done
    rm -rf "$d"
  done
  rm -rf "$t/test-aar-classes/META-INF"
  exit 0
fi
rm -rf "$t/aar" "$t/generated-sources/r"; mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(); pkgs=()
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$a")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$t/classes" && jar xf "$j"); done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_"
