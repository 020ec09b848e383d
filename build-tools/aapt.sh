#!/bin/bash
# Build step of the pom (generate-sources): puts each unpacked AAR's classes on the class path
# (into target/classes) and runs Debian's aapt over src/main/res and the AARs' res/ folders.
# It writes R.java for the app's package and every other R package, and the resource APK that Robolectric loads.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
gen=$T/generated-sources/r
mkdir -p "$gen" "$T/classes"
res_args=(-S src/main/res)
for a in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
done
pkgs=(com.norsavik.android.reader com.netease.nim.uikit com.netease.nimlib net.cpacm.library android.support.design)
for d in "$T"/aar/*/; do
  d=${d%/}
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unzipped" ]; then
    unzip -qo "$d/classes.jar" -x "META-INF/*" -d "$T/classes" || [ $? = 11 ]
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x "META-INF/*" -d "$T/classes" || true; done
    touch "$d/.unzipped"
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.norsavik.android.sfreader$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" --extra-packages "$extra"
