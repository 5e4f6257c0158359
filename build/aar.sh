#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# and links the app's resources with theirs through Debian's aapt (R classes + resource apk).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aar="$target/aar"
out="$aar/unpacked"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" "$target/classes" "$aar/test-classes" "$target/generated-sources/r"
res_args=()
packages="net.melvelin.baselibrary:net.melvelin.coproject"
for f in "$aar"/*.aar; do
  name="$(basename "$f" .aar)"
  dir="$out/$name"
  classes="$target/classes"
  case "$name" in androidx.test*) classes="$aar/test-classes" ;; esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  fi
  case "$name" in androidx.test*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    packages="$packages:$pkg"
  fi
done
old_r="$( (md5sum < "$target/generated-sources/r/net/melvelin/zkb/R.java") 2>/dev/null || true)"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -A "$aar/assets" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$aar/resources.ap_"
# R's ids are inlined into the classes that use them: when R changes, they are all compiled again
[ "$old_r" = "$(md5sum < "$target/generated-sources/r/net/melvelin/zkb/R.java")" ] || rm -rf "$target/classes/net/melvelin" "$target/test-classes"
# zkb/Manifest.java is kept as source
rm -f "$target/generated-sources/r/net/melvelin/zkb/Manifest.java"
cfg="$target/generated-test-resources/robolectric/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$aar/resources.ap_
android_custom_package=net.melvelin.zkb
CFG
