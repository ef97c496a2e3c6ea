#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aars: its classes.jar goes into target/classes,
# its res/ to aapt, which makes R for the app and for each library that has resources.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/gen target/aars-unpacked
res_args=() packages=()
for aar in target/aars/*.aar; do
  dir="target/aars-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J target/gen -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
