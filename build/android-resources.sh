#!/bin/bash
# Puts the AARs' classes on the class path (Maven leaves AARs off it) and compiles the app's resources with
# Debian's aapt into com.qk.qingka.R and the resource APK that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T="${1:-$PWD/target}"
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for f in "$T"/aar-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$f")
  (cd "$T/classes" && jar xf "$d/classes.jar")
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay --custom-package com.qk.qingka --extra-packages com.facebook.drawee \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$T/aar/com.facebook.fresco.drawee-2.6.0/res" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qk.qingka
PROPS
