#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that the build copied to target/aar, puts its classes
# on the compile and test class paths (target/classes; target/aar-classes holds them alone), and runs Debian's aapt over src/main/res and the
# AARs' res/: it writes R for the app and every other R package (target/generated-sources/r), the resource
# APK, and the test config that Robolectric reads in binary resources mode.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

# The R packages that the program's code imports, besides the app's own; the given R.java files
# (lorriren.*, pay, uistandard, lockscreen, ...) are compiled as they are and pinned by res/values/public.xml.
packages=com.ss.android.article.base:com.ss.android.detail:com.ss.android.feed:com.ss.android.bling
packages+=:com.ss.android.ugc:com.ss.android.eyeu:com.ss.android.account:com.ss.android.common
packages+=:com.ss.android.mine:com.ss.android.newmedia:com.ss.android.article.share
packages+=:com.ss.android.article.common.share:com.ss.android.camera:com.ss.android.action:com.ss.android.ui
packages+=:com.ss.android.feedback:com.ss.android.deviceregister:com.ss.android.ad:com.ss.android.download
packages+=:com.ss.android.image:com.ss.android.video:com.facebook

mkdir -p "$target/classes" "$target/aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resources=(-S "$base/src/main/res")
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit code 11: a jar that holds nothing but META-INF
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$target/aar-classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    done
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resources+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done

cp -ru "$target/aar-classes/." "$target/classes"
# the app's assets go into the resource APK, where Robolectric's binary resources mode reads them
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ss.android.article.lite
PROPS
