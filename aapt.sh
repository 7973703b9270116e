#!/bin/sh
# Run by Maven (generate-sources) with the build directory, after the AARs were copied to $T/aar.
# Unzips every AAR's classes into target/classes (so they are on the compile and the test class path),
# compiles src/main/res and the AARs' res with Debian's aapt into R.java (app and one R per library
# package) and target/resources.ap_, and tells Robolectric where they are.
set -eu
cd "$(dirname "$0")"
T=$1
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
set --; P=
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"
  unzip -qo "$a" classes.jar 'libs/*.jar' AndroidManifest.xml R.txt 'res/*' -d "$d" 2>/dev/null || [ $? -eq 11 ]
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$T/classes" 2>/dev/null; fi
  done
  if [ -d "$d/res" ]; then
    # two aapt2-only forms that Android 10's aapt1 rejects
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    set -- "$@" -S "$d/res"
  fi
  if [ -s "$d/R.txt" ]; then
    P="$P:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
if [ -d src/main/assets ]; then set -- "$@" -A src/main/assets; fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "$@" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pritabex.lima
PROPS
