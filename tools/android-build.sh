#!/usr/bin/env bash
# Android build steps Maven lacks: unpack each AAR's classes and resources, make R with Debian's
# aapt, and relocate the kotlin-android-extensions compiler plugin for the plain Kotlin compiler.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
res_dirs=() packages=()
unpack() { # $1 = aar, $2 = class folder
  local name dir
  name=$(basename "$1" .aar); dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  return 0
}
IFS=":" read -ra main_aars < $T/aar-main.txt || true
for aar in "${main_aars[@]}"; do [ -n "$aar" ] && unpack "$aar" $T/classes; done
IFS=":" read -ra test_aars < $T/aar-test.txt || true
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] && [[ ":$(cat $T/aar-main.txt):" != *":$aar:"* ]] && unpack "$aar" $T/test-classes
done
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.ap_
if [ ! -f $T/tools/kotlin-android-extensions-relocated.jar ]; then
  java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar tools/Relocate.java \
    $T/tools/kotlin-android-extensions.jar $T/tools/kotlin-android-extensions-relocated.jar
fi
