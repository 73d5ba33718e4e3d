#!/usr/bin/env bash
# Build step run by Maven (pom.xml): puts the classes of the AARs copied to target/aar and
# target/test-aar on the main and test class paths, packages the app's manifest with the main AARs'
# resources by Debian's aapt, compiles their R classes, and writes Robolectric's settings.
set -euo pipefail
t=$PWD/target
[ -f "$t/app.ap_" ] && exit 0
mkdir -p "$t/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/r"
res=() pkgs=()
for d in aar test-aar; do
  out=$t/classes; [ $d = test-aar ] && out=$t/test-classes
  for a in "$t/$d"/*.aar; do
    x=$t/x/$(basename "$a" .aar)
    rm -rf "$x"; unzip -q -o "$a" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out"
    if [ $d = aar ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      # Debian's aapt1 reads no <id name=…/> shorthand, and its API 29 framework lacks android:lStar.
      find "$x/res" -path '*values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      res+=(-S "$x/res")
      pkgs+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/r" -F "$t/app.ap_.tmp"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=app.raqsz35x
P
printf "sdk=35\nqualifiers=w320dp-h640dp\n" > "$t/test-classes/robolectric.properties"
mv "$t/app.ap_.tmp" "$t/app.ap_"
