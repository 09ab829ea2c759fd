#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into BUILD/aars: their classes go into
# BUILD/classes (so javac and surefire see them), their resources are linked with the app's by
# Debian's aapt, which writes R for the app and every library and the resource package app.ap_.
set -euo pipefail
build=$1
top=$(cd "$(dirname "$0")/.." && pwd)
out=$build/aar-unpacked
gen=$build/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out" "$gen" "$build/classes"
res=()
packages=()
for aar in "$build"/aars/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$build/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res[@]}" \
    -A "$top/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$gen" -F "$build/app.ap_"
# The first commit holds its own Manifest.java.
rm -f "$gen/com/sellero/deliveryEmpire/Manifest.java"
