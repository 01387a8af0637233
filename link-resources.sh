#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources): unpacks the support library's AARs that
# maven-dependency-plugin copied to target/aars, puts their classes where javac and surefire see
# them, and links src/main/res with the AARs' res/ into R classes and the resource file that
# Robolectric reads (through com/android/tools/test_config.properties).
set -eu
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  # androidx.test:monitor comes with Robolectric and is needed by the tests alone
  case "$aar" in */androidx.test.*) classes=test-classes ;; *) classes=classes ;; esac
  [ -f "$dir/classes.jar" ] && (cd "$target/$classes" && jar xf "$dir/classes.jar")
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
