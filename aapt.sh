#!/usr/bin/env bash
# Run by `mvn` (generate-sources): unpacks each AAR that maven-dependency-plugin copied to
# target/aars, puts its classes on the class path (androidx.test:monitor's among the test classes),
# then runs Debian's aapt over src/main/res and the AARs' res to write R (target/generated-sources/r)
# and the resource package target/hubble.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target; res=(); pkgs=()
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"
for aar in "$out"/aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  dest="$out/classes"
  [[ "$(basename "$aar")" == monitor* ]] && dest="$out/test-classes"
  [[ -f "$dir/classes.jar" ]] && unzip -q -o "$dir/classes.jar" -d "$dest"
  if [[ -d "$dir/res" ]] && [[ -n "$(ls -A "$dir/res")" ]]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/hubble.ap_"
