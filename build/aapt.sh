#!/usr/bin/env bash
# Unpacks each AAR that Maven copied: the app's (target/aars) give their classes.jar to
# target/classes and their res/ to aapt, which makes R for the app and for each library with
# resources; those only the tests use (target/test-aars) give theirs to target/test-aar-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/test-aar-classes target/gen target/aars-unpacked

unpack() { # aar classes-dir; prints the unpacked folder
  local dir="target/aars-unpacked/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  fi
  echo "$dir"
}

res_args=() packages=()
for aar in target/aars/*.aar; do
  dir=$(unpack "$aar" target/classes)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in target/test-aars/*.aar; do
  [ -f "target/aars/$(basename "$aar")" ] || unpack "$aar" target/test-aar-classes >/dev/null
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
