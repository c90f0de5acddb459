#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that target/aars holds, puts their classes into
# target/classes, compiles the app's and the AARs' resources with Debian's aapt (v1) into
# target/resources.apk plus the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD; t=$base/target; x=$t/aars/x; ids=$t/aars/ids/values; gen=$t/generated-sources/r
rm -rf "$x" "$ids" "$gen"; mkdir -p "$x" "$ids" "$gen" "$t/classes" "$t/test-classes/com/android/tools"
args=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/MANIFEST.MF'
  done
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt v1 reads neither <id name=".."/> nor a format on a framework attr inside a styleable.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
  args+=(-S "$d/res")
done
# aapt v1 wants an id declared before a forward @id/ reference to it.
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$x"/*/res | sort -u | sed -E 's#@\+id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'; } > "$ids/ids.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res -S "$t/aars/ids" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$t/resources.apk"
# The app's own R.java is the first commit's.
rm -f "$gen/app/belsanix/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=app.belsanix
EOF
