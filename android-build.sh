#!/usr/bin/env bash
# Android part of the Maven build: unpacks the support libraries' AARs (classes into
# target/classes; androidx.test's, for the tests, into target/androidx-test) and runs Debian's aapt
# over the app's and the libraries' resources, giving R.java and the resource apk that Robolectric
# reads.
# Usage: android-build.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/androidx-test" "$target/generated-sources/r"
res=(-S src/main/res) packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  case $(basename "$dir") in
    monitor-*|espresso-*) classes=$target/androidx-test ;;
    *) classes=$target/classes ;;
  esac
  [[ -f $dir/classes.jar ]] && unzip -q -o "$dir/classes.jar" -d "$classes"
  if [[ $classes == "$target/classes" && -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  ${extra:+--extra-packages "$extra"} -J "$target/generated-sources/r" -F "$target/resources.apk"
# The app's own Manifest.java holds the permission names.
rm -f "$target/generated-sources/r/com/caltevan/wordnsound/Manifest.java"
