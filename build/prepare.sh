#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, packages the resources with aapt v1 (writing R
# for the app and every library package), and writes Robolectric's test config and the process-name
# wrapper that runs the test JVM as the app's main process.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/aar" "$target/generated-sources/r"

stamp="$target/test-classes/.aar-stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aars" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    out="$target/aar/$name"
    rm -rf "$out"; mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    dest="$target/classes"
    case "$name" in androidx.test.*) dest="$target/test-classes";; esac
    [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
    for jar in "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
    # aapt v1 rejects <id name="x"/> in values files
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  touch "$stamp"
fi

res_args=(-S "$base/src/main/res")
packages=
for dir in "$target"/aar/*/; do
  case "$(basename "$dir")" in androidx.test.*) continue;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="${packages:+$packages:}$pkg"
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.lf.camera.peachair
PROPS

# Android names an app's main process after its package; MainApplication reads /proc/self/cmdline.
mkdir -p "$target/process/bin"
printf 'com.lf.camera.peachair' > "$target/process/cmdline"
java_bin=$(readlink -f "$(command -v java)")
cat > "$target/process/bin/java" <<WRAP
#!/bin/sh
exec unshare -m sh -c 'mount --bind "\$0" /proc/\$\$/cmdline && exec "$java_bin" "\$@"' "$target/process/cmdline" "\$@"
WRAP
chmod +x "$target/process/bin/java"
