#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied into target/aar/{main,test}
# into something javac/surefire/Robolectric can use:
#   - classes.jar of every main AAR  -> unpacked into target/classes
#   - classes.jar of every test AAR  -> unpacked into target/test-classes
#   - res/ + manifest package of every main AAR -> one aapt run that writes
#     R.java for the app AND every library package, plus target/resources.ap_
# Usage: aar-res.sh <project.build.directory> <framework-res.apk>
set -euo pipefail
T=$1
FRAMEWORK=$2
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

res_args=(-S src/main/res)
pkgs=()
for kind in main test; do
  out="$T/classes"; [ "$kind" = test ] && out="$T/test-classes"
  mkdir -p "$out"
  for aar in "$T"/aar/"$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -q -o "$d/classes.jar" -d "$out"
    fi
    if [ "$kind" = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
gen="$T/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$gen" --extra-packages "$extra" \
  -F "$T/resources.ap_"
echo "aar-res.sh: ${#pkgs[@]} AARs, R.java for com.webgearing.evrotra + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
