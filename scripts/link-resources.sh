#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path (the app's in target/classes,
# test-only ones in target/test-classes), then links the app's resources with the AARs' through Debian's
# aapt into R.java (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  name=$(basename "$aar" .aar)
  out=$t/classes
  if [[ $aar == "$t"/test-aars/* ]]; then
    [[ -e $t/aars/$name.aar ]] && continue
    out=$t/test-classes
  fi
  d=$t/aar-x/$name
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$out"
  done
  if [[ $out == "$t/classes" && -n $(ls -A "$d/res" 2>/dev/null) ]]; then
    # aapt v1 knows no <id name="..."/> shorthand
    sed -i 's#<id name=\("[^"]*"\) */>#<item type="id" name=\1/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
