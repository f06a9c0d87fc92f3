#!/bin/bash
# Puts each support-library AAR's classes.jar on the class path (unpacked into target/classes,
# which javac and the tests read) and runs aapt over the app's and the AARs' resources: it makes
# com.zebra.android.R, the libraries' own R classes and the resources apk that Robolectric reads.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zebra.android
PROPS
# The IM connector's AIDL interfaces become Java beside R.
if [ -d "$base/src/main/aidl" ]; then
  for f in $(grep -rl '^interface\|^oneway interface' "$base/src/main/aidl"); do
    aidl --lang=java -I "$base/src/main/aidl" -o "$target/generated-sources/r" "$f"
  done
fi
