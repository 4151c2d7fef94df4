#!/bin/sh
# Unpacks the AARs onto the class paths and runs aapt to make R and the resource APK.
# usage: sh aapt.sh <basedir> <builddir>      (paths without spaces)
set -e
B="$1"; T="$2"; APK="$T/resources.ap_"
FW=/usr/share/android-framework-res/framework-res.apk

need=""
command -v aapt >/dev/null 2>&1 || need="$need aapt"
[ -f "$FW" ] || need="$need android-framework-res"
command -v unzip >/dev/null 2>&1 || need="$need unzip"
if [ -n "$need" ]; then
  echo "installing:$need" >&2
  apt-get update -qq >/dev/null
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends $need >/dev/null
fi

mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes"
RES="-S $B/src/main/res"          # first -S wins: the app's resources override the libraries'
for f in "$T"/aar/*.aar; do
  d="${f%.aar}"
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; unzip -qo "$f" -d "$d"; fi
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
done
for f in "$T"/aar-test/*.aar; do
  [ -f "$f" ] || continue
  d="${f%.aar}"; rm -rf "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/test-classes"; fi
done
# an R class for every AAR whose R.txt is not empty (the library's code refers to it)
PKGS=$(for d in "$T"/aar/*/; do if [ -s "$d/R.txt" ]; then grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1; fi; done \
       | cut -d'"' -f2 | sort -u | paste -sd: -)
ASSETS=""; if [ -d "$B/src/main/assets" ]; then ASSETS="-A $B/src/main/assets"; fi

# aapt only when an input changed, so R.java stays untouched and javac has nothing to redo
if [ -f "$APK" ] && [ -z "$(find "$B/pom.xml" "$B/src/main/AndroidManifest.xml" "$B/src/main/res" \
      "$B/src/main/assets" "$T/aar" -newer "$APK" 2>/dev/null | head -1)" ]; then
  exit 0
fi
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" $RES $ASSETS \
  -I "$FW" \
  -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" \
  -F "$APK"
