#!/usr/bin/env bash
# Links the app's resources with every AAR's res (Debian's aapt v1) into resources.ap_ and generates the R classes.
# usage: aapt.sh <app root> <aar dir> <out dir> <manifest>
# (resources.ap_ serves only Robolectric, so it is linked with the tests' merged manifest)
set -euo pipefail
root=$1; aars=$2; out=$3; manifest=$4
mkdir -p "$out/gen" "$out/assets"
args=(); pkgs=()
for d in "$aars"/*/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg")
done
rm -rf "$out/gen"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" -S "$root/src/main/res" "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/gen" -F "$out/resources.ap_" --output-text-symbols "$out"
# The checked-in R classes keep their ids (public.xml pins them): drop the generated copies.
rm -f "$out/gen/com/welbenex/vision/app/R.java" "$out/gen/androidx/viewpager/R.java" \
      "$out/gen/com/umeng/message/push/R.java" "$out/gen/com/umeng/socialize/core/R.java"
