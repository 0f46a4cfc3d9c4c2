#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their
# classes on the class path, compiles the app's and the libraries' resources with Debian's aapt and writes
# the R classes of the library packages, BuildConfig and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_dirs=(-S src/main/res)
packages=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/test-classes"
  [ -f "$T/aar/main/$name.aar" ] && out="$T/classes"
  dir="$T/aar/x/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=..>, nor format on android: attrs, nor forward @id references.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.dalritia' | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  "${res_dirs[@]}" -A src/main/assets -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The project's own R classes stand in src/main/java.
rm -f "$T/generated-sources/r/com/dalritia/R.java" "$T/generated-sources/r/androidx/fragment/R.java"
# Android's build also writes BuildConfig; here it holds the manifest's version name alone.
version=$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/generated-sources/r/com/dalritia/BuildConfig.java" <<JAVA
package com.dalritia;

public final class BuildConfig {
    public static final String VERSION_NAME = "$version";
}
JAVA
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalritia
PROPS
