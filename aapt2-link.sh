#!/bin/bash
# Links the app's resources with those of every AAR (Debian's aapt2) and writes R classes
# and Robolectric's test_config.properties. Argument: the build directory.
set -e
T="$1"
B="$(cd "$(dirname "$0")" && pwd)"
rm -rf "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aapt/flat" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkgs=haimenghaimengproduct.com.ysepaycore
for aar in "$T"/aar/main/*/*.aar; do
  d="$(dirname "$aar")"; n="$(basename "$d")"
  rm -rf "$d/res" "$d/AndroidManifest.xml"
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$T/aapt/flat/$n.zip"; fi
done
aapt2 compile --dir "$B/src/main/res" -o "$T/aapt/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest "$B/src/main/AndroidManifest.xml" \
  --java "$T/generated-sources/r" --auto-add-overlay --extra-packages "$pkgs" \
  -o "$T/resources.ap_" -R "$T"/aapt/flat/*.zip "$T/aapt/app.zip"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.sylania
PROPS
