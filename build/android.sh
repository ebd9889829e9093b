#!/usr/bin/env bash
# Unpacks the support AARs (classes into target/classes, androidx.test monitor into target/aar-test-classes)
# and makes R for com.priviren.xcloud.app and the AARs' packages with Debian's aapt.
set -euo pipefail
target="$1"; gen="$2"
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/aar-res" "$gen" "$target/tmp"
res_args=(); pkgs=()
while IFS= read -r aar; do
  name=$(basename "$aar" .aar)
  dest="$target/classes"; case "$aar" in */androidx/test/*) dest="$target/aar-test-classes";; esac
  tmp="$target/aar-res/$name"; rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$tmp/res" ] && [ "$dest" = "$target/classes" ]; then
    res_args+=(-S "$tmp/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
done < <(find "$target/aars" -name '*.aar' | sort)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_"
