#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each AAR's classes on the class path (test-only AARs on the
# test class path) and has Debian's aapt make R for the app and every AAR package with resources,
# and the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes" "$target/aar-res" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  classes="$target/test-classes"
  [ -f "$target/aars-main/$name.aar" ] && classes="$target/classes"
  if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
    unzip -qo -p "$aar" classes.jar > "$target/aar-res/$name.jar"
    unzip -qo "$target/aar-res/$name.jar" -d "$classes"
  fi
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "$target/aar-res/$name"
    res_args+=(-S "$target/aar-res/$name/res")
  fi
  if [ -n "$(unzip -p "$aar" R.txt 2> /dev/null)" ]; then
    packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
