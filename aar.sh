#!/bin/bash
# Resource step of the Maven build (generate-sources). Maven puts no AAR on a class path, so each
# AAR that it copied to target/aar is unpacked here: its classes go to target/classes, its res/ to
# Debian's aapt, which makes R for the app, its two libraries and each AAR package, and the
# resource apk that Robolectric's binary resources read (named in test_config.properties).
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=br.gov.tordetra.pvlibrary:br.gov.tordetra.mobile.fotodocumento
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x META-INF/MANIFEST.MF
  done
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=br.gov.garlatro.idestudantil\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
